/*
 * Robolectric tests of HomeActivity against the stub server. They cover the drawer menu and header
 * for each account role, the outlet list and its search filters, starting a visit from a scan or a
 * typed outlet code, badges, help and web pages, logout, and the upload dialog. openHome enables
 * the network location provider before setup, and openEmployeeHome waits until the outlet list has
 * loaded. Helpers read dialog text and find edit fields by walking the view tree, because those
 * dialogs are checked by their contents rather than by view ids.
 */
package com.melretia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.melretia.database.model.SceneImageDataModel;
import com.melretia.fragment.FragmentHome2;
import com.melretia.model.LocationModel;
import com.melretia.service.RewardDataUploadService;
import com.melretia.testsupport.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class HomeTest extends ServerTestCase {

    private HomeActivity openHome(Intent homeIntent) {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled before setup so the home can take the location later fed
        // in by simulateLocation.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
    }

    private HomeActivity openEmployeeHome() {
        HomeActivity home = openHome(signIn("employee@example.com", "secret1"));
        // The employee sees three nearby outlets once the list has loaded.
        waitUntil("outlet list", () -> text(home, R.id.txt_nearest_outlets).contains("3 found"));
        return home;
    }

    private static Menu drawerMenu(HomeActivity home) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** All texts shown in a dialog's window. */
    private static String dialogText(Dialog dialog) {
        StringBuilder texts = new StringBuilder();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /**
     * It walks depth-first and appends each TextView's text plus a newline. An EditText is a
     * TextView, so its contents count too; other leaf views add nothing.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static WebView webViewIn(View container) {
        // The WebView is expected as the first child of the container, which both the help screen
        // and the dialogs use.
        return (WebView) ((ViewGroup) container.findViewById(R.id.llay_webview_container)).getChildAt(0);
    }

    private static void clickPositive(Dialog dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click before the caller checks the result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void search(HomeActivity home, int filterId, String searchText, int expected) {
        ((EditText) home.findViewById(R.id.edt_searchfilter_searchtext)).setText(searchText);
        click(home, filterId);
        click(home, R.id.txt_searchfilter_search);
        // The parentheses make "(1 found)" not match "(11 found)".
        waitUntil(searchText, () -> text(home, R.id.txt_nearest_outlets).contains("(" + expected + " found)"));
    }

    @Test
    public void employeeHomeShowsMenuHeaderAddressOutletsAndSearch() {
        HomeActivity home = openEmployeeHome();
        assertNotNull(drawerMenu(home).findItem(R.id.nav_employee_share));
        assertNull(drawerMenu(home).findItem(R.id.nav_consumer_coca_coins));
        assertEquals("ERIN FIELD", text(home, R.id.txt_user_name));
        // These header values are the employee's coins and the coins needed for the next level;
        // the stored image count is 0 because no visit has run.
        assertEquals("120", text(home, R.id.txt_coin_count));
        assertEquals("80", text(home, R.id.txt_next_level_coins_count));
        assertEquals("0", text(home, R.id.stored_image_count_textview));
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.outlets_recyclerview)).getAdapter().getItemCount());

        // "You are at": the platform Geocoder has nothing here, so the geocode URL answers.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(10.7768);
        location.setLongitude(106.7068);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        waitUntil("address", () -> text(home, R.id.txt_you_are_at_location).startsWith("5 Ton Duc Thang, Ho Chi Minh City"));

        click(home, R.id.img_search);
        // Each filter searches one field. For example, the prefix "OUT-00" matches all three
        // outlet codes, while "Erin" matches the two outlets of that sales rep.
        search(home, R.id.txt_searchfilter_customer, "lotus", 1);
        search(home, R.id.txt_searchfilter_outletcode, "OUT-00", 3);
        search(home, R.id.txt_searchfilter_address, "Ton Duc", 1);
        search(home, R.id.txt_searchfilter_postalcode, "748", 1);
        search(home, R.id.txt_searchfilter_salesrep, "Erin", 2);
    }

    @Test
    public void storedConsumerLoginGetsConsumerHome() {
        HomeActivity home = openConsumerHome();
        assertNotNull(drawerMenu(home).findItem(R.id.nav_consumer_coca_coins));
        assertNull(drawerMenu(home).findItem(R.id.nav_employee_share));
        assertEquals("CORA BUYER", text(home, R.id.txt_user_name));
        assertEquals("10", text(home, R.id.txt_coin_count));
    }

    @Test
    public void consumerLoginWithoutRetailerFlagGetsConsumerHome() {
        // Even without the retailer flag on the server account, the consumer gets the consumer
        // menu and FragmentHome2.
        server.store.account("consumer@example.com").remove("isRetailer");
        HomeActivity home = openConsumerHome();
        assertNotNull(drawerMenu(home).findItem(R.id.nav_consumer_coca_coins));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentHome2);
    }

    /** The stored consumer login: sign-in refuses the app, then home opens from what it saved. */
    private HomeActivity openConsumerHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_emailid, "consumer@example.com");
        type(login, R.id.edt_password, "secret3");
        click(login, R.id.txt_login);
        // Sign-in is refused in a dialog, yet the home is then built from a bare intent, relying
        // on what the login saved.
        waitUntil("refusal", () -> ShadowDialog.getLatestDialog() != null
                && dialogText(ShadowDialog.getLatestDialog()).contains("hasn't employee access"));

        return openHome(new Intent(app, HomeActivity.class));
    }

    @Test
    public void searchFromButtonLetsThePreviousFilterSearchAgain() {
        HomeActivity home = openEmployeeHome();
        click(home, R.id.img_search);
        // The sales-rep filter with "o" matches one outlet. The text is cleared before switching
        // filters and retyped, and customer with "o" matches two.
        search(home, R.id.txt_searchfilter_salesrep, "o", 1);
        type(home, R.id.edt_searchfilter_searchtext, "");
        click(home, R.id.txt_searchfilter_customer);
        type(home, R.id.edt_searchfilter_searchtext, "o");
        click(home, R.id.txt_searchfilter_search);
        waitUntil("customer results", () -> text(home, R.id.txt_nearest_outlets).contains("(2 found)"));
        // Tapping the sales-rep filter again reruns the search with the same text, without
        // pressing search, and gives one outlet.
        click(home, R.id.txt_searchfilter_salesrep);
        waitUntil("sales rep results", () -> text(home, R.id.txt_nearest_outlets).contains("(1 found)"));
    }

    @Test
    public void scanOrOutletCodeStartsVisitAndBadCodesAreRefused() {
        HomeActivity home = openEmployeeHome();

        click(home, R.id.img_qrscanner);
        // The QR button starts the scanner for a result in QR_CODE_MODE.
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("QR_CODE_MODE", scan.getStringExtra("SCAN_MODE"));
        // The scanner is built with SCAN_RESULT already set, and its result is passed back, so the
        // visit starts for OUT-002 with key_only_code_available set.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(scan).putExtra("SCAN_RESULT", "OUT-002")).setup().get();
        shadowOf(home).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        Intent visit = waitForStart(home);
        assertEquals(FeedbackActivity.class.getName(), visit.getComponent().getClassName());
        assertEquals("OUT-002", ((LocationModel) visit.getSerializableExtra("key_locationmodel")).getLocationCode());
        assertTrue(visit.getBooleanExtra("key_only_code_available", false));

        // The outlet scan button uses ONE_D_MODE, and a scanned "000" is refused with "Incorrect
        // Barcode!".
        click(home, R.id.scan_outlet_fab);
        scan = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("ONE_D_MODE", scan.getStringExtra("SCAN_MODE"));
        shadowOf(home).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "000"));
        waitUntil("barcode refusal", () -> dialogText(ShadowDialog.getLatestDialog()).contains("Incorrect Barcode!"));
        assertNoVisit(home);

        click(home, R.id.add_outlet_fab);
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        EditText codeField = findEditText(codeDialog.getWindow().getDecorView());
        // A blank code, a single space, is refused with a toast and starts no visit.
        codeField.setText(" ");
        clickPositive(codeDialog);
        assertEquals("Please enter outlet code", ShadowToast.getTextOfLatestToast());
        assertNoVisit(home);

        click(home, R.id.add_outlet_fab);
        codeDialog = ShadowDialog.getLatestDialog();
        findEditText(codeDialog.getWindow().getDecorView()).setText("OUT-003");
        clickPositive(codeDialog);
        visit = waitForStart(home);
        assertEquals("OUT-003", ((LocationModel) visit.getSerializableExtra("key_locationmodel")).getLocationCode());
    }

    private void assertNoVisit(HomeActivity home) {
        // It drains every pending started intent until nextStarted returns null and fails if any
        // of them opens FeedbackActivity.
        for (Intent started = nextStarted(home); started != null; started = nextStarted(home)) {
            assertFalse(FeedbackActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    /**
     * Depth-first search that returns the first EditText found, or null if none exists.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void retailerAchievementLevelOpensBadgeList() {
        HomeActivity home = openHome(signIn("retailer@example.com", "secret2"));
        click(home, R.id.llay_achievement_level_container);
        Intent badges = waitForStart(home);
        assertEquals(BadgeListActivity.class.getName(), badges.getComponent().getClassName());

        BadgeListActivity badgeList = Robolectric.buildActivity(BadgeListActivity.class, badges).setup().get();
        ListView list = badgeList.findViewById(R.id.lvBadgeList);
        // The badge list has seven rows, and the fifth row (index 4) shows 750 points to achieve.
        assertEquals(7, list.getAdapter().getCount());
        View goldRow = list.getAdapter().getView(4, null, list);
        String row = ((TextView) goldRow.findViewById(R.id.tvPointsToAchieve)).getText().toString();
        assertTrue(row, row.contains("750"));
    }

    @Test
    public void helpLoadsLoginHelpUrlAndOfflinePage() {
        HomeActivity home = openEmployeeHome();
        drawerMenu(home).performIdentifierAction(R.id.nav_employee_help, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView webView = webViewIn(home.findViewById(R.id.llay_help_container));
        // The help PDF address is loaded through an embedded document viewer, URL-encoded as its
        // url parameter.
        assertEquals("https://docs.google.com/gview?embedded=true&url=https%3A%2F%2Fhelp.example.com%2Ffield-app.pdf",
                shadowOf(webView).getLastLoadedUrl());

        // With no active network, a reported page-load error makes the client load the bundled
        // connectivity_error page instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_INTERNET_DISCONNECTED",
                shadowOf(webView).getLastLoadedUrl());
        assertEquals("file:///android_asset/connectivity_error.htm", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void drawerFooterOpensTermsAndPrivacy() {
        HomeActivity home = openEmployeeHome();
        click(home, R.id.txt_term_and_condition);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The terms and privacy pages each open in a dialog holding a WebView in the shared
        // container.
        View terms = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("https://www.example.com/terms", shadowOf(webViewIn(terms)).getLastLoadedUrl());

        click(home, R.id.txt_privacy_policy);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View privacy = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("https://www.example.com/privacy", shadowOf(webViewIn(privacy)).getLastLoadedUrl());
    }

    @Test
    public void logoutAsksThenSignsOutAndShowsLogin() {
        HomeActivity home = openEmployeeHome();
        // The token is kept so the test can check afterwards that the server no longer knows it.
        String token = prefs().getString("sp_authtoken", "");
        drawerMenu(home).performIdentifierAction(R.id.nav_employee_logout, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(confirm).contains("Are you sure?"));
        clickPositive(confirm);
        Intent next = waitForStart(home);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", prefs().getString("sp_authtoken", ""));
        assertNull(server.store.accountForToken(token));
    }

    @Test
    public void logoutRefusedWhileUploadingAndUnknownTokenLogsOut() {
        HomeActivity home = openEmployeeHome();
        // A running RewardDataUploadService is faked through the ActivityManager shadow, so logout
        // is refused with a toast and the latest dialog is still the one from before.
        ActivityManager.RunningServiceInfo upload = new ActivityManager.RunningServiceInfo();
        upload.service = new ComponentName(app, RewardDataUploadService.class);
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setServices(Collections.singletonList(upload));
        Dialog before = ShadowDialog.getLatestDialog();
        drawerMenu(home).performIdentifierAction(R.id.nav_employee_logout, 0);
        assertEquals("Upload is under process, please wait...", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == before);

        shadowOf(activityManager).setServices(Collections.emptyList());
        // Once the service is gone and the token revoked, confirming logout brings the
        // invalid-token dialog, and its OK still clears the token and opens LoginActivity.
        server.store.revokeToken(prefs().getString("sp_authtoken", ""));
        drawerMenu(home).performIdentifierAction(R.id.nav_employee_logout, 0);
        clickPositive(ShadowDialog.getLatestDialog());
        waitUntil("token refusal", () -> dialogText(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.tokeninvalid_message)));
        clickPositive(ShadowDialog.getLatestDialog());
        assertEquals(LoginActivity.class.getName(), waitForStart(home).getComponent().getClassName());
        assertEquals("", prefs().getString("sp_authtoken", ""));
    }

    @Test
    public void uploadServiceBroadcastClosesUploadingDialog() {
        // 250 unsent images are saved before the home opens, so the header shows "250" and the
        // home starts the upload service.
        for (int i = 0; i < 250; i++) {
            SceneImageDataModel image = new SceneImageDataModel();
            image.imageUId = "img-" + i;
            image.isUploaded = 0;
            image.save(app);
        }
        HomeActivity home = openEmployeeHome();
        assertEquals("250", text(home, R.id.stored_image_count_textview));
        Intent serviceIntent = null;
        // The last started intent for RewardDataUploadService is kept, and the service is run from
        // it as the system would.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (RewardDataUploadService.class.getName().equals(started.getComponent().getClassName())) {
                serviceIntent = started;
            }
        }
        assertNotNull(serviceIntent);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Robolectric.buildService(RewardDataUploadService.class, serviceIntent).create().startCommand(0, 1);
        Thread.setDefaultUncaughtExceptionHandler(handler);

        RecyclerView outlets = home.findViewById(R.id.outlets_recyclerview);
        // A manual measure and layout create the view holders, so the first outlet row can be
        // clicked.
        outlets.measure(0, 0);
        outlets.layout(0, 0, 1000, 2000);
        outlets.findViewHolderForAdapterPosition(0).itemView.performClick();
        // OK on the outlet's question shows a showing ProgressDialog, which must close once the
        // service's broadcast arrives.
        clickPositive(ShadowDialog.getLatestDialog());
        Dialog uploading = ShadowDialog.getLatestDialog();
        assertTrue(uploading instanceof android.app.ProgressDialog && uploading.isShowing());
        // The fragment asks the service to upload 2 s after showing the dialog.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        waitUntil("uploading dialog closed", () -> !uploading.isShowing());
        // The app's database handle is static and outlives the test: leave no pending images behind.
        for (SceneImageDataModel image : new SceneImageDataModel().list(app, 0, "isUploaded = ?", new String[]{"0"})) {
            image.delete(app);
        }
    }
}
