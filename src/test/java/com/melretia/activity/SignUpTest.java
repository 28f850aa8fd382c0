/*
 * Runs the whole sign-up path. A location fix is planted in the LocationManager shadow, the login
 * screen opens sign-up, a photo is picked from a generated JPEG and passed through the crop
 * library's activity, the form is filled and submitted, and the new account then signs in. Each
 * hand-off between activities is done by hand: nextStarted gives the intent the app started, and
 * receiveResult feeds the result back. The last check compares the cropped file's bytes with what
 * is served at the photo address in the sign-in response.
 */
package com.melretia.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;

import com.melretia.testsupport.ServerTestCase;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

public class SignUpTest extends ServerTestCase {

    @Test
    public void signsUpWithPhotoAndTheNewAccountSignsIn() throws Exception {
        // a location fix, which the sign-up form waits for
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(10.5);
        fix.setLongitude(106.7);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both the enabled flag and the last-known fix are set, so a request for the network
        // provider's last location returns this fix.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.txt_signup);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, nextStarted(login)).setup().get();

        // photo: gallery pick, then the crop step
        click(signUp, R.id.txt_add_your_photo);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_gallery).performClick();
        Intent pick = nextStarted(signUp);
        // The gallery option must launch ACTION_PICK. The test then answers it as a gallery app
        // would, with a file URI as the data.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A real 200×100 JPEG is written, so the crop step has an actual image to decode.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(signUp).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent crop = nextStarted(signUp);
        // Only create() is run. The assertion below relies on the crop activity setting its result
        // while it is created.
        Activity cropActivity = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropActivity).getResultCode());
        // Handing the crop's own result intent back gives the sign-up screen the URI of the
        // cropped file.
        shadowOf(signUp).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropActivity).getResultIntent());

        type(signUp, R.id.edt_firstname, "Nina");
        type(signUp, R.id.edt_lastname, "New");
        type(signUp, R.id.edt_emailid, "nina@example.com");
        type(signUp, R.id.edt_password, "fresh1");
        click(signUp, R.id.txt_signup);

        // The answer shows up later as a dialog, so the newest dialog's text is checked until the
        // success message appears.
        waitUntil("the registration answer", () -> latestDialogText().contains("Registration successful"));
        assertTrue("the photo was uploaded", server.store.account("nina@example.com").has("profileImageURL"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK on the success dialog is what closes the sign-up screen.
        waitUntil("the sign-up screen to close", signUp::isFinishing);

        Intent next = signIn("nina@example.com", "fresh1");
        // A successful sign-in for the new account leads to HomeActivity.
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        // the photo comes back from the address the sign-in gives
        String photoUrl = new JSONObject(prefs().getString("sp_userlogin_response", "")).getString("profileImageURL");
        // Crop.getOutput yields the URI of the cropped file. Its bytes must equal the served bytes
        // exactly, so the server stores and returns the cropped file unchanged.
        byte[] cropped = Files.readAllBytes(new File(Crop.getOutput(shadowOf(cropActivity).getResultIntent()).getPath()).toPath());
        try (InputStream served = new URL(photoUrl).openStream()) {
            assertArrayEquals(cropped, served.readAllBytes());
        }
    }
}
