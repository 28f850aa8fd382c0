/*
 * Checks the Language helper that reads strings from a JSON asset. The tests cover English as the
 * start language, a caller fallback for missing keys (a null fallback gives an empty string) and
 * the available language names. Switching to Spanish is saved, so a new instance starts in
 * Spanish, and an unknown name drops back to English. These tests use the plain Robolectric runner
 * without a test server.
 */
package com.melretia.language;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    private static final String ASSET = "ired_irca_localization.json";

    @Test
    public void readsAssetInEnglishWithFallbackForMissingKeys() {
        Language language = new Language(RuntimeEnvironment.getApplication(), ASSET);
        assertEquals(Language.ENGLISH, language.getCurrentLanguageName());
        assertEquals("Change Language", language.get("ChangeLanguage", "x"));
        assertEquals("Fallback", language.get("NoSuchKey", "Fallback"));
        // A null fallback does not come back as null; a missing key then gives an empty string.
        assertEquals("", language.get("NoSuchKey", null));
        // The names are compared as sets, so the order in which the asset lists them does not
        // matter.
        assertEquals(new HashSet<>(Arrays.asList(Language.ENGLISH, Language.SPANISH)),
                new HashSet<>(Arrays.asList(language.getLanguageNameList())));
    }

    @Test
    public void switchesLanguageAndKeepsTheChoice() {
        Application app = RuntimeEnvironment.getApplication();
        Language language = new Language(app, ASSET);

        // The setter takes a context because the choice is saved, which the fresh instance below
        // depends on.
        language.setCurrentLanguageName(app, Language.SPANISH);
        assertEquals(Language.SPANISH, language.getCurrentLanguageName());
        assertEquals("Iniciar sesión", language.get("Login", "x"));
        assertEquals("Fallback", language.get("NoSuchKey", "Fallback"));
        // the choice is saved, so a fresh instance starts in Spanish
        assertEquals("Cancelar", new Language(app, ASSET).get("Cancel", "x"));

        // a name the asset lacks falls back to English
        language.setCurrentLanguageName(app, "Klingon");
        assertEquals(Language.ENGLISH, language.getCurrentLanguageName());
        // After the drop back to English, the same key gives its English text.
        assertEquals("Login", language.get("Login", "x"));
    }
}
