/*
 * Covers LoginActivity through the ServerTestCase helpers. Two tests check the successful sign-ins
 * of an employee and a retailer: which screen starts next and what is saved in shared preferences.
 * One test steps a single login screen through local validation and then through refusals from the
 * server. The last switches the screen to Spanish and puts English back afterwards, because the
 * language is shared across the process.
 */
package com.melretia.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.melretia.language.Language;
import com.melretia.testsupport.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerTestCase {

    @Test
    public void employeeSignsInWithPrefixLoadsSceneTypesAndLandsOnHome() {
        // The saved username lacks the "test:" part, and the prefix is recorded as an index under
        // sp_prefix_index instead.
        Intent next = signIn("test:employee@example.com", "secret1");

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, prefs().getInt("sp_prefix_index", -1));
        assertEquals("employee@example.com", prefs().getString("sp_username", ""));
        assertTrue(prefs().getBoolean("sp_isemployee", false));
        // Scene types are saved as one string, so the check is a substring match on a name from
        // the server's data.
        assertTrue(prefs().getString("scene_type", "").contains("Cooler"));
    }

    @Test
    public void retailerSignsInAndLandsOnHome() {
        Intent next = signIn("retailer@example.com", "secret2");

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(prefs().getBoolean("sp_isretailer", false));
        assertEquals("OUT-001", prefs().getString("sp_outlet_code", ""));
    }

    @Test
    public void refusesBlankAndInvalidEmailWrongPasswordAndAccountWithoutAccess() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Only the password is filled in, so the first refusal is the empty-email check, shown as
        // a toast.
        type(login, R.id.edt_password, "secret1");
        click(login, R.id.txt_login);
        assertEquals("You need to enter Email ID", ShadowToast.getTextOfLatestToast());

        type(login, R.id.edt_emailid, "not-an-email");
        click(login, R.id.txt_login);
        // The rejected address is echoed inside the message, so the expected text must match it
        // exactly, line break included.
        assertEquals("Sorry, your email id (not-an-email) is not valid like.\nmyemail@xyz.com",
                ShadowToast.getTextOfLatestToast());

        type(login, R.id.edt_emailid, "employee@example.com");
        type(login, R.id.edt_password, "wrong");
        click(login, R.id.txt_login);
        // Refusals from the server arrive later and are shown in a dialog rather than a toast, so
        // the test waits for the latest dialog text instead of asserting at once.
        waitUntil("the wrong-password message", () -> latestDialogText().contains("Invalid email or password."));

        type(login, R.id.edt_emailid, "consumer@example.com");
        type(login, R.id.edt_password, "secret3");
        click(login, R.id.txt_login);
        waitUntil("the no-access message", () -> latestDialogText().contains("This user hasn't employee access."));
        // Valid credentials for an account without access must not start any next screen.
        assertEquals(null, nextStarted(login));
    }

    @Test
    public void changesLanguageFromTheLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        try {
            click(login, R.id.change_language_layout);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The dialog lists English at position 0 and Spanish at position 1, which is picked
            // next.
            assertArrayEquals(new String[]{"English", "Spanish"}, new String[]{
                    "" + dialog.getListView().getAdapter().getItem(0), "" + dialog.getListView().getAdapter().getItem(1)});

            dialog.getListView().performItemClick(null, 1, 1);

            // Picking an item saves the language name in preferences and relabels the open screen
            // at once, including the login and forgot-password texts.
            assertEquals("Spanish", prefs().getString("Locale.Helper.Selected.Language.name", ""));
            assertEquals("Spanish", ((TextView) login.findViewById(R.id.lang_textview)).getText().toString());
            assertEquals("Iniciar sesión", ((TextView) login.findViewById(R.id.txt_login)).getText().toString());
            assertEquals("Olvidé mi contraseña", ((TextView) login.findViewById(R.id.txt_forgot_password)).getText().toString());
        } finally {
            // the language is held process-wide: leave it as the other tests expect it
            Language.getInstance().setCurrentLanguageName(app, Language.ENGLISH);
        }
    }
}
