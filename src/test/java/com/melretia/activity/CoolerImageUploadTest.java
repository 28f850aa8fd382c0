/*
 * Tests of the retailer menu's cooler photo upload against the test server. takePhotoFromMenu
 * picks the menu item and answers the camera intent by writing a JPEG to the file the app asked
 * for. The app then uploads it. The first test checks the stored record, the width of the uploaded
 * image, the confirmation dialog and the saved upload time. The second checks that being offline
 * starts no camera and that a revoked token stores nothing. dialogShown and contains search each
 * showing dialog's view tree for an exact text.
 */
package com.melretia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melretia.testsupport.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

/**
 * Native graphics make compress and decodeByteArray handle real pixels, which the width check
 * depends on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoolerImageUploadTest extends ServerTestCase {

    @Test
    public void theRetailerMenuTakesStampsAndUploadsACoolerPhoto() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("retailer@example.com", "secret2")).setup().get();
        takePhotoFromMenu(home);
        waitUntil("the stored cooler image", () -> server.store.list("coolerImages").size() == 1);
        JsonObject image = server.store.list("coolerImages").get(0).getAsJsonObject();
        assertEquals("OUT-001", image.get("outletCode").getAsString());
        // Expects IMG_ followed by 8 digits, an underscore, 6 digits and .jpg.
        assertTrue(image.get("fileName").getAsString().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        // rotated, scaled into 720 x 1280 and stamped before the upload
        String id = Uri.parse(image.get("url").getAsString()).getQueryParameter("id");
        // The 400 x 300 photo turned upright is 300 x 400. Fitting that into 720 x 1280 with its
        // aspect ratio kept scales it by 2.4 to 720 x 960, hence the width of 720.
        byte[] sent = Base64.getDecoder().decode(server.store.find("uploads", "id", id).get("data").getAsString());
        assertEquals(720, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());
        waitUntil("the confirmation", () -> dialogShown("Cooler image uploaded successfully."));
        // The default is 0, so a positive value means the upload time was written.
        assertTrue(prefs().getLong("sp_imageuploadedtimestamp", 0) > 0);
    }

    @Test
    public void noNetworkAndExpiredToken() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("retailer@example.com", "secret2")).setup().get();
        // Drains what setup started, so the later null check sees only what the menu starts.
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
            // only what the menu starts from here on
        }
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline check.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_retailer_upload_image, 0);
        // Runs the work the menu action posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogShown(app.getString(R.string.no_network_available)));
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // With the token revoked, the upload reply is a token error, so a dialog shows and no
        // image is stored.
        server.store.revokeToken(prefs().getString("sp_authtoken", ""));
        takePhotoFromMenu(home);
        waitUntil("the token dialog", () -> dialogShown(app.getString(R.string.tokeninvalid_message)));
        assertEquals(0, server.store.list("coolerImages").size());
    }

    /** Picks "Upload cooler image" and answers the camera intent as a camera app would. */
    private void takePhotoFromMenu(HomeActivity home) throws Exception {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_retailer_upload_image, 0);
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo is written into the external cache directory under the Uri's last path
        // segment, so the app must read it from there.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(app.getExternalCacheDir(), output.getLastPathSegment()))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data is null, as from a camera app that was given EXTRA_OUTPUT.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    private static boolean dialogShown(String text) {
        // The list keeps dialogs that have been dismissed, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && contains(dialog.getWindow().getDecorView(), text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(View view, String text) {
        // Matches the whole text, not a substring.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
