/*
 * Covers the retailer home screen. The first test checks the leaderboard, rank, name, out-of-stock
 * SKUs and active promotion, then edits the name, replaces and removes the photo, redeems a
 * promotion through a simulated QR scan and opens the order screen. The second test covers a start
 * with no network, a code the server refuses, and a revoked token that ends in sign-out. Every
 * home section loads asynchronously, so each check polls with waitUntil. The helpers simulate the
 * scanner, compare against the server store, and search dialogs either at the latest one only
 * (dialogShows) or across all shown (dialogShown).
 */
package com.melretia.fragment.retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.client.android.CaptureActivity;
import com.melretia.activity.HomeActivity;
import com.melretia.activity.LoginActivity;
import com.melretia.activity.R;
import com.melretia.testsupport.ServerTestCase;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics mode gives the camera photo real JPEG data for the crop activity.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RetailerHomeTest extends ServerTestCase {

    @Test
    public void retailerHomeShowsItsDataEditsTheProfileAndRedeemsAPromotion() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("retailer@example.com", "secret2")).setup().get();
        ViewGroup leaderboard = home.findViewById(R.id.llay_leaderboard_container);
        // The leaderboard shows three retailers; the first row's name and the second row's points
        // are checked.
        waitUntil("the leaderboard", () -> leaderboard.getChildCount() == 3);
        assertEquals("Riverside Cafe", text(leaderboard.getChildAt(0), R.id.txt_retailer_leaderboard_soap_name));
        assertEquals("450", text(leaderboard.getChildAt(1), R.id.txt_retailer_leaderboard_points));
        assertEquals("#2", text(home, R.id.txt_rank_level));
        assertEquals("RITA SHOP", text(home, R.id.txt_user_name));
        ViewGroup outOfStock = home.findViewById(R.id.llay_chilled_oss_sku_in_cooler_container);
        waitUntil("the out-of-stock SKUs", () -> outOfStock.getChildCount() == 2);
        assertEquals("Cola 330ml can", text(outOfStock.getChildAt(0), R.id.txt_oos_sku_name));
        // The promotion's redeemed count is "3" before the scan; after one redemption the server
        // records 4.
        waitUntil("the active promotion", () -> "3".equals(text(home, R.id.tv_counted_redeem)));
        assertEquals("Cola summer deal", text(home, R.id.tv_detail_title));
        assertEquals("21% Redemption", text(home, R.id.tv_chart_value));

        // the name
        click(home, R.id.img_edit);
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.edt_firstname)).setText("Rosa");
        ((EditText) nameDialog.findViewById(R.id.edt_lastname)).setText("Store");
        nameDialog.findViewById(R.id.txt_submit).performClick();
        // The header shows the new name in upper case, while the server stores the first name as
        // typed.
        waitUntil("the new name", () -> "ROSA STORE".equals(text(home, R.id.txt_user_name)));
        assertEquals("Rosa", account().get("firstName").getAsString());

        // a new photo from the camera, cropped, then removed
        click(home, R.id.img_add_your_photo);
        // The camera path works as on the prospect form: the file at EXTRA_OUTPUT is written, a
        // null result is returned, and the crop activity's result is fed back.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        writePhoto(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(home).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        waitUntil("the uploaded photo", () -> dialogShows("Your profile has been updated."));
        // The uploaded image URL points at the test server, so the photo was stored there and not
        // kept as a local path.
        assertTrue(account().get("profileImageURL").getAsString().startsWith(server.getBaseUrl()));
        click(home, R.id.img_add_your_photo);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_remove_image).performClick();
        waitUntil("the removed photo", () -> account().get("profileImageURL").getAsString().isEmpty());

        // the QR scan redeems the promotion
        scan(home, "PROMO-501");
        waitUntil("the redemption", () -> "Promotion redeemed.".equals(ShadowToast.getTextOfLatestToast()));
        // The promotion lookup uses the digits of the scanned code, and its count rises by one
        // from 3 to 4.
        assertEquals(4, server.store.find("promotions", "promotionId", "501").get("countRedeemed").getAsInt());

        click(home, R.id.llay_oss_order);
        // Idling the main looper lets the fragment transaction commit before the fragment is
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("FragmentRetailersOrder"));
    }

    @Test
    public void noNetworkRefusalAndExpiredToken() {
        // One signed-in intent is reused, so the offline home and the later online home share the
        // same session.
        Intent signedIn = signIn("retailer@example.com", "secret2");

        // no network: the home says so and loads nothing
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The current network is saved, then removed before the home is built, so the home's first
        // load sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HomeActivity offline = Robolectric.buildActivity(HomeActivity.class, signedIn).setup().get();
        // Idling runs the posted work that shows the no-network dialog; dialogShown then searches
        // every dialog shown so far.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogShown(app.getString(R.string.no_network_available)));
        // An empty leaderboard shows that nothing was loaded while offline.
        assertEquals(0, ((ViewGroup) offline.findViewById(R.id.llay_leaderboard_container)).getChildCount());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // the server refuses a code of no promotion of the outlet
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signedIn).setup().get();
        // Waiting for the promotion ensures the home has fully loaded before the scan is made.
        waitUntil("the active promotion", () -> "3".equals(text(home, R.id.tv_counted_redeem)));
        scan(home, "PROMO-601");
        waitUntil("the refusal", () -> "This code belongs to no promotion of your outlet.".equals(ShadowToast.getTextOfLatestToast()));

        // an expired token: the home load ends in the sign-out dialog, then the login screen
        server.store.revokeToken(prefs().getString("sp_authtoken", ""));
        click(home, R.id.img_refresh);
        waitUntil("the token dialog", () -> dialogShows(app.getString(R.string.tokeninvalid_message)));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStart(home).getComponent().getClassName());
    }

    /**
     * Each scan must start the zxing CaptureActivity. The code goes in as SCAN_RESULT on a copy of
     * the scan intent, so the original can still be matched by receiveResult to its request code.
     */
    private void scan(HomeActivity home, String code) {
        click(home, R.id.img_qrcode_scan);
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, new Intent(scan).putExtra("SCAN_RESULT", code)).setup().get();
        shadowOf(home).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    private JsonObject account() {
        return server.store.account("retailer@example.com");
    }

    /** What the camera app does: writes a photo to the EXTRA_OUTPUT address. */
    private void writePhoto(Uri output) throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(app.getExternalCacheDir(), output.getLastPathSegment()))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only the latest dialog is checked, it must still be showing, and its text need only contain
     * the message.
     */
    private static boolean dialogShows(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && containsText(dialog.getWindow().getDecorView(), message);
    }

    /**
     * Dialogs that have already been dismissed are included, so a message shown earlier still
     * counts.
     */
    private static boolean dialogShown(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (containsText(dialog.getWindow().getDecorView(), message)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the view tree depth first and stops at the first TextView whose text contains the
     * given string.
     */
    private static boolean containsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (containsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
