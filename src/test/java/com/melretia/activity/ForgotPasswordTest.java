/*
 * Tests of the forgotten-password flow against the stub server: LoginActivity opens
 * ForgotPasswordActivity, which asks the server for a one-time password, and ResetPasswordActivity
 * sets a new password. requestOtp drives the first half up to the intent that opens the reset
 * screen. The reset test then takes the code from the server's account store, since it is not
 * passed to the app.
 */
package com.melretia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.melretia.testsupport.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordTest extends ServerTestCase {

    /** From the login screen, asks for an OTP and returns the intent that opens the reset screen. */
    private Intent requestOtp(String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.txt_forgot_password);
        // The forgot screen is built from the intent the login screen started, so the extras match
        // a real launch.
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, nextStarted(login)).setup().get();
        type(forgot, R.id.edt_emailid, email);
        click(forgot, R.id.txt_submit);
        waitUntil("the OTP answer", () -> latestDialogText().contains("one-time password"));
        pressOk();
        // Pressing OK on the OTP answer starts the reset screen, whose intent is returned.
        return waitForStart(forgot);
    }

    private void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void forgotPasswordSendsOtpAndOpensReset() {
        // The typed value has a prefix before the address. The intent carries the bare address and
        // key_prefix_index 4, and key_otp is absent (default 0).
        Intent reset = requestOtp("test:employee@example.com");

        assertEquals(ResetPasswordActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals("employee@example.com", reset.getStringExtra("key_emailid"));
        // The code goes to the mailbox (the server's store), not to the app.
        assertTrue(server.store.account("employee@example.com").has("otp"));
        assertEquals(0, reset.getIntExtra("key_otp", 0));
        assertEquals(4, reset.getIntExtra("key_prefix_index", 0));
    }

    @Test
    public void resetPasswordChecksOtpAndConfirmThenTheNewPasswordSignsIn() {
        Intent intent = requestOtp("employee@example.com");
        String otp = server.store.account("employee@example.com").get("otp").getAsString();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();

        // A wrong code, made by appending a digit, is refused by the server in a dialog, and the
        // screen stays open.
        type(reset, R.id.edt_otp, otp + "9");
        type(reset, R.id.edt_new_password, "renewed1");
        type(reset, R.id.edt_confirm_password, "renewed1");
        click(reset, R.id.txt_submit);
        waitUntil("the server's OTP check", () -> latestDialogText().contains("one-time password is not valid"));
        pressOk();
        assertFalse(reset.isFinishing());

        type(reset, R.id.edt_otp, otp);
        type(reset, R.id.edt_confirm_password, "renewed2");
        click(reset, R.id.txt_submit);
        // A mismatched confirmation is caught on the device with a toast and no server round trip,
        // so no wait is needed.
        assertEquals("Confirm password does not match the new password", ShadowToast.getTextOfLatestToast());

        type(reset, R.id.edt_confirm_password, "renewed1");
        click(reset, R.id.txt_submit);
        waitUntil("the reset answer", () -> latestDialogText().contains("password has been reset"));
        pressOk();
        waitUntil("the reset screen to close", reset::isFinishing);

        // Signing in with the new password reaches HomeActivity, which proves the reset took
        // effect on the server.
        Intent next = signIn("employee@example.com", "renewed1");
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
