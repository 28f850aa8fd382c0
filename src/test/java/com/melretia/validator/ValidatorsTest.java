/*
 * Checks the validators' IsValid overloads under Robolectric. Each case builds an EditText or a
 * plain string, calls one overload, and check compares both the boolean result and any toast that
 * call showed. setUp fixes the app language to English, which every expected message assumes.
 */
package com.melretia.validator;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;

import com.melretia.language.Language;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ValidatorsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Language.init(app);
        Language.getInstance().setCurrentLanguageName(app, Language.ENGLISH);
    }

    /**
     * The EditText cases name the field by its hint, as in "You need to enter Email". With a null
     * hint they expect the generic blank-record text.
     */
    private EditText field(String text, String hint) {
        EditText editText = new EditText(app);
        editText.setText(text);
        editText.setHint(hint);
        return editText;
    }

    /** Asserts the result, and the toast text (null: no toast shown by this call). */
    private void check(boolean expected, String toast, BooleanSupplier call) {
        // Counting toasts before the call keeps toasts from earlier checks out. The latest-toast
        // text alone could not show this, since it still holds an earlier toast's text.
        int toastsBefore = ShadowToast.shownToastCount();
        assertEquals(expected, call.getAsBoolean());
        if (toast == null) {
            assertEquals(toastsBefore, ShadowToast.shownToastCount());
        } else {
            // Exactly one toast must come from this call, and it must carry this text.
            assertEquals(toastsBefore + 1, ShadowToast.shownToastCount());
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void blankValidatorEditText() {
        BlankValidator v = new BlankValidator(app);
        check(false, "Please fill blank record", () -> v.IsValid(field("", null), "Name", true));
        // With only the hint, the message is built from it: hint Email gives "You need to enter
        // Email".
        check(false, "You need to enter Email", () -> v.IsValid(field("", "Email"), true));
        // A message argument replaces the text built from the hint.
        check(false, "Name is missing", () -> v.IsValid(field("", "Email"), "Name is missing", true));
        check(true, null, () -> v.IsValid(field("", "Email"), false));
        // whitespace fails even when not mandatory
        check(false, "You need to enter Email", () -> v.IsValid(field("  ", "Email"), false));
        // Spaces around real text still pass a mandatory check.
        check(true, null, () -> v.IsValid(field(" a ", "Email"), true));
    }

    @Test
    public void blankValidatorString() {
        BlankValidator v = new BlankValidator(app);
        // A null value gives the generic text even though a custom message is passed.
        check(false, "Please fill blank record", () -> v.IsValid(null, "", "Custom", true));
        check(false, "You need to enter Outlet", () -> v.IsValid("", "Outlet", true));
        check(false, "Custom", () -> v.IsValid("", "Outlet", "Custom", true));
        // The cast picks the String overload, since a bare null would also match the EditText
        // form.
        check(true, null, () -> v.IsValid((String) null, "Outlet", false));
        check(false, "You need to enter Outlet", () -> v.IsValid(" \t", "Outlet", false));
        check(true, null, () -> v.IsValid("x", "Outlet", true));
    }

    @Test
    public void emailValidator() {
        EmailValidator v = new EmailValidator(app);
        check(false, "You need to enter Email", () -> v.IsValid(field("", "Email"), true));
        check(true, null, () -> v.IsValid(field("", "Email"), false));
        // The rejection text embeds the entered value, here jane@.
        check(false, "Sorry, your email id (jane@) is not valid like.\nmyemail@xyz.com",
                () -> v.IsValid(field("jane@", "Email"), true));
        // The address is accepted despite its surrounding spaces.
        check(true, null, () -> v.IsValid(field(" jane@x.com ", "Email"), true));
        // String form: an invalid address overrides the caller's message
        check(false, "Sorry, your email id (a b) is not valid like.\nmyemail@xyz.com",
                () -> v.IsValid("a b", "Email", "Custom", true));
        // A blank value that is not mandatory still fails, with the caller's message as the toast.
        check(false, "Custom", () -> v.IsValid(" ", "Email", "Custom", false));
        check(true, null, () -> v.IsValid("jane@x.com", "Email", true));
    }

    @Test
    public void confirmPasswordValidator() {
        ConfirmPasswordValidator v = new ConfirmPasswordValidator(app);
        check(false, "Please fill blank record", () -> v.IsValid(field("", null), "pw", true));
        // Whitespace-only input fails even when not mandatory, and the toast names the hint
        // Confirm.
        check(false, "You need to enter Confirm", () -> v.IsValid(field(" ", "Confirm"), "pw", false));
        check(true, null, () -> v.IsValid(field("", "Confirm"), "pw", false));
        check(true, null, () -> v.IsValid(field("Secret1", "Confirm"), "Secret1", true));
        // untrimmed comparison; the mismatch text replaces the given fieldName
        check(false, "Confirm password does not match the new password",
                () -> v.IsValid(field("Secret1 ", "Confirm"), "Secret1", "Field", true));
    }

    @Test
    public void otpValidator() {
        OTPValidator v = new OTPValidator(app);
        // An empty code with a custom message shows that message.
        check(false, "Code needed", () -> v.IsValid(field("", "OTP"), "1234", "Code needed", true));
        check(false, "You need to enter OTP", () -> v.IsValid(field("  ", "OTP"), "1234", false));
        check(true, null, () -> v.IsValid(field("", "OTP"), "1234", false));
        check(true, null, () -> v.IsValid(field("1234", "OTP"), "1234", true));
        // The trailing space makes "1234 " differ from 1234, so the match fails, and the fixed
        // text replaces the given Field.
        check(false, "OTP is not valid", () -> v.IsValid(field("1234 ", "OTP"), "1234", "Field", true));
    }
}
