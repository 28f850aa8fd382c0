/*
 * Exercises the profile screen for the signed-in employee: the name and coin count are shown, a
 * gallery photo is cropped, uploaded and then removed, and the password is changed through the
 * reset tab. Each change is checked against the server's copy of the account, read through
 * account(). The password steps run in order, blank then mismatched then matching, and the
 * refusals leave the old password in place. Confirming the success alert signs the user out to the
 * login screen.
 */
package com.melretia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.gson.JsonObject;
import com.melretia.activity.HomeActivity;
import com.melretia.activity.LoginActivity;
import com.melretia.activity.R;
import com.melretia.testsupport.ServerTestCase;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics mode gives the picked bitmap real JPEG bytes that the crop activity can decode.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragmentProfileTest extends ServerTestCase {

    @Test
    public void profileShowsTheUserChangesThePhotoAndThePassword() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("employee@example.com", "secret1")).setup().get();
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_employee_profile));
        // The test waits for both the fragment and the reset-password field, because the later
        // password steps look up their fields on the home rather than on the fragment view.
        waitUntil("the profile", () -> home.getSupportFragmentManager().findFragmentByTag("FragmentProfile") != null
                && home.findViewById(R.id.edt_retype_password) != null);
        View profile = home.getSupportFragmentManager().findFragmentByTag("FragmentProfile").getView();
        // The name appears in upper case on the profile.
        assertEquals("ERIN FIELD", text(profile, R.id.txt_user_name));
        assertEquals("120", text(profile, R.id.txt_coin_count));

        // a photo from the gallery, cropped and uploaded, then removed
        profile.findViewById(R.id.img_add_your_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        // Unlike the camera path, the gallery result carries the picked photo's file URI as its
        // data.
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(writePhoto()));
        Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(home).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The upload is complete once the server account holds a non-empty image URL; removing the
        // photo sets that URL back to empty.
        waitUntil("the uploaded photo", () -> account().has("profileImageURL") && !account().get("profileImageURL").getAsString().isEmpty());
        waitUntil("the upload message", () -> latestDialogText().contains("Your profile has been updated."));
        profile.findViewById(R.id.img_add_your_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_remove_image).performClick();
        waitUntil("the removed photo", () -> account().get("profileImageURL").getAsString().isEmpty());

        // the reset-password tab: blank and mismatched passwords are refused
        click(home, R.id.txt_update_password);
        assertEquals(app.getString(R.string.reset_password_blank_new_password), ShadowToast.getTextOfLatestToast());
        type(home, R.id.edt_password, "newsecret");
        type(home, R.id.edt_retype_password, "other");
        click(home, R.id.txt_update_password);
        assertEquals(app.getString(R.string.confirmpassword_not_valid), ShadowToast.getTextOfLatestToast());
        // The mismatched attempt leaves the stored password unchanged.
        assertTrue(server.store.passwordMatches(account(), "secret1"));

        // The first field still holds "newsecret", so correcting only the retype field makes the
        // two match.
        type(home, R.id.edt_retype_password, "newsecret");
        click(home, R.id.txt_update_password);
        waitUntil("the success alert", () -> latestDialogText().contains(app.getString(R.string.reset_password_success_message)));
        assertTrue(server.store.passwordMatches(account(), "newsecret"));
        assertFalse(server.store.passwordMatches(account(), "secret1"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Confirming the success alert leads to the login screen, which waitForStart reports as
        // the next started intent.
        assertEquals(LoginActivity.class.getName(), waitForStart(home).getComponent().getClassName());
    }

    /**
     * The account is read fresh from the server store on each call, so every check sees the latest
     * state.
     */
    private JsonObject account() {
        return server.store.account("employee@example.com");
    }

    /** A photo on the device, as the gallery picks it. */
    private Uri writePhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The photo is written to the app cache as "picked.jpg", and Uri.fromFile turns it into a
        // file URI, as a gallery pick would return.
        File file = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
