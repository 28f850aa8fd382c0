/*
 * Robolectric tests that drive FeedbackActivity, the outlet visit screen, against the stub server
 * from ServerTestCase. Opening a visit starts a session, camera results become scene and image
 * rows in the local database, and submit ends the session; RewardDataUploadService then sends
 * those rows to the server. openVisit registers a local broadcast receiver that fills mBroadcasts,
 * so received, statuses and waitForQuietQueue see only broadcasts sent after a visit opens.
 * Offline cases point the server URL system property at an unreachable address, then set it back
 * before expecting a retry. closeVisit tears down whatever the test left in mVisit and mService.
 */
package com.melretia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melretia.database.model.EndSessionDataModel;
import com.melretia.database.model.SceneImageDataModel;
import com.melretia.database.model.StartSceneDataModel;
import com.melretia.database.model.StartSessionDataModel;
import com.melretia.feedbackscene.FragmentSceneDetailTwo;
import com.melretia.feedbackscene.FragmentSessionDetails;
import com.melretia.feedbackscene.SceneDetailsActivity;
import com.melretia.ircamera.activities.CameraActivity;
import com.melretia.model.LocationModel;
import com.melretia.service.RewardDataUploadService;
import com.melretia.stubserver.StubServer;
import com.melretia.testsupport.ServerTestCase;
import com.melretia.utility.LogoutUtils;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class FeedbackActivityTest extends ServerTestCase {

    /**
     * Every broadcast caught by openVisit's receiver, in arrival order. JUnit builds a new test
     * instance for each test, so the list starts empty each time.
     */
    private final List<Intent> mBroadcasts = new ArrayList<>();
    /**
     * Set by openVisit so that closeVisit can take the activity through pause, stop and destroy
     * after the test.
     */
    private ActivityController<FeedbackActivity> mVisit;
    /**
     * Set only by startUploadService; most tests never start the service, so it stays null.
     */
    private ServiceController<RewardDataUploadService> mService;

    /**
     * Each controller is null-checked because a test may open no visit or start no service, for
     * example the forgot-password style tests that never call openVisit.
     */
    @After
    public void closeVisit() {
        if (mVisit != null) {
            mVisit.pause().stop().destroy();
        }
        if (mService != null) {
            mService.destroy();
        }
    }

    @Test
    public void visitRecordsSessionScenesAndEnd() throws Exception {
        signIn("employee@example.com", "secret1");
        FeedbackActivity visit = openVisit();
        // Only sessions still marked deleteSession = 0 count, so exactly one live session exists
        // right after opening, tied to outlet OUT-001.
        List<StartSessionDataModel> sessions = new StartSessionDataModel().list(app, 0, "deleteSession = ? ", new String[]{"0"});
        assertEquals(1, sessions.size());
        assertEquals("OUT-001", sessions.get(0).outletNumber);
        // Checked as at least one rather than an exact count, unlike the later actions.
        assertTrue(received("start_session") > 0);

        // The cooler button maps to scene type 1 with four captures per scene, read back from the
        // JSON the camera was started with.
        Intent camera = captureScene(visit, R.id.add_cooler_image_fab);
        JSONObject request = new JSONObject(camera.getStringExtra("cameraRequestJson"));
        assertEquals(1, request.getInt("sceneTypeId"));
        assertEquals(4, request.getInt("captureCount"));

        // The ambient button first asks for a sub-type; list position 2 is stored as sceneSubType
        // 3, one more than the position (position 1 gives "2" in the upload test).
        click(visit, R.id.add_ambiant_image_fab);
        AlertDialog subTypes = (AlertDialog) ShadowDialog.getLatestDialog();
        subTypes.getListView().performItemClick(null, 2, 2);
        captureStarted(visit);

        List<SceneImageDataModel> images = new SceneImageDataModel().list(app, 0, "sessionUid = ? ", new String[]{sessions.get(0).sessionUid});
        // Two scenes of four captures each give 4 + 4 = 8 image rows for the session.
        assertEquals(8, images.size());
        List<StartSceneDataModel> scenes = new StartSceneDataModel().list(app, 0, "sessionUid = ?", new String[]{sessions.get(0).sessionUid});
        assertEquals(2, scenes.size());
        assertEquals(1, scenes.get(0).sceneType);
        assertEquals(2, scenes.get(1).sceneType);
        assertEquals(3, scenes.get(1).sceneSubType);
        // One upload_image broadcast per captured scene, and the scene list shows both scenes.
        assertEquals(2, received("upload_image"));
        assertEquals(2, ((RecyclerView) visit.findViewById(R.id.scene_recyclerview)).getAdapter().getItemCount());

        // Submitting writes one EndSessionDataModel row, broadcasts end_session once and goes back
        // to HomeActivity.
        click(visit, R.id.txt_submit);
        List<EndSessionDataModel> ends = new EndSessionDataModel().list(app, 0, "sessionUid = ?", new String[]{sessions.get(0).sessionUid});
        assertEquals(1, ends.size());
        assertEquals(1, received("end_session"));
        assertEquals(HomeActivity.class.getName(), nextStarted(visit).getComponent().getClassName());
    }

    @Test
    public void backBeforeTheEndAsksAndEndsTheSessionOnOk() {
        signIn("employee@example.com", "secret1");
        FeedbackActivity visit = openVisit();
        // A full back press, down then up, is dispatched; the screen must stay open and show the
        // end-session question instead of closing.
        visit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        visit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(visit.isFinishing());
        assertTrue(latestDialogText().contains("Do you want to EndSession?"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, new EndSessionDataModel().list(app).size());
        assertTrue(new EndSessionDataModel().list(app).get(0).aborted);
        assertEquals(1, received("end_session"));
        assertTrue(visit.isFinishing());
    }

    @Test
    public void uploadQueueSendsTheVisitInOrder() {
        signIn("employee@example.com", "secret1");
        // The upload service runs here, unlike the first test, so the ended visit really reaches
        // the server.
        startUploadService();
        FeedbackActivity visit = openVisit();
        click(visit, R.id.add_ambiant_image_fab);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        captureStarted(visit);
        click(visit, R.id.txt_submit);

        waitUntil("the visit uploaded", () -> visitUploaded());
        JsonObject session = server.store.list("irSessions").get(0).getAsJsonObject();
        assertEquals("OUT-001", session.get("outletCode").getAsString());
        // One scene of four captures gives totalImagesClicked 4 and four irImages records. Submit
        // was pressed, so aborted is false.
        assertEquals(4, session.get("totalImagesClicked").getAsInt());
        assertFalse(session.get("aborted").getAsBoolean());
        assertEquals(1, server.store.list("irScenes").size());
        assertEquals("2", server.store.list("irScenes").get(0).getAsJsonObject().get("sceneSubType").getAsString());
        assertEquals(4, server.store.list("irImages").size());
        // statuses reads the status extra of image_uploaded broadcasts, and "Processing" shows the
        // server took the scene's images.
        assertTrue(statuses().contains("Processing"));
        assertTrue(received("data_uploaded") > 0);
    }

    @Test
    public void failedUploadIsRetriedAndExpiredTokenSignsInAgain() {
        // Nothing reached the server, and all four images of the one scene are still marked
        // isUploaded = 0.
        finishVisitOffline();
        assertEquals(0, server.store.list("irSessions").size());
        assertEquals(4, new SceneImageDataModel().list(app, 0, "isUploaded = ?", new String[]{"0"}).size());

        // Back online, but the stored token has expired meanwhile: the service signs in again.
        System.setProperty(StubServer.SERVER_URL_PROPERTY, server.getBaseUrl());
        // The old token is revoked on the server before the retry, so the upload can only succeed
        // after a fresh sign-in.
        String token = prefs().getString("sp_authtoken", "");
        server.store.revokeToken(token);
        // A connectivity-change broadcast is what sets off the retry here.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("the retried upload", () -> visitUploaded());
        // A different stored token shows that the service signed in again.
        assertNotEquals(token, prefs().getString("sp_authtoken", ""));
        assertEquals(4, server.store.list("irImages").size());
    }

    @Test
    public void switchingAccountFirstUploadsTheSignedOutAccountsVisit() {
        // The employee signs out while the offline visit is still unsent.
        LogoutUtils.doLogout(finishVisitOffline());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_emailid, "retailer@example.com");
        type(login, R.id.edt_password, "secret2");
        click(login, R.id.txt_login);
        // Signing in as another account while a visit is unsent raises the "Before Switching
        // Account" question.
        AlertDialog question = switchingQuestion();
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog shown after OK is the uploading progress dialog. It is kept so the test can
        // check that it closes when the employee's sign-in fails.
        Dialog uploading = ShadowDialog.getLatestDialog();
        // The employee's sign-in can't reach the server: the question comes back, the screen is usable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // It waits for a new question dialog, not the first instance, which proves the question
        // was shown again after the failure.
        waitUntil("the question again", () -> switchingQuestion() != null && switchingQuestion() != question);
        assertFalse(uploading.isShowing());

        // With the server reachable again, a second OK uploads the employee's visit, which the
        // "Data Uploaded" toast and one irSessions record confirm.
        System.setProperty(StubServer.SERVER_URL_PROPERTY, server.getBaseUrl());
        switchingQuestion().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil("the employee's visit uploaded", () -> "Data Uploaded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.store.list("irSessions").size());
    }

    @Test
    public void processedSceneShowsItsFacingsAndTheSessionTotal() {
        signIn("employee@example.com", "secret1");
        startUploadService();
        FeedbackActivity visit = openVisit();
        captureScene(visit, R.id.add_cooler_image_fab);
        // The scene must reach Processing first, since that starts the 20 s delay before polling.
        waitUntil("the scene's images uploaded", () -> statuses().contains("Processing"));

        // Polling starts 20 s after the scene turned to Processing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        RecyclerView scenes = visit.findViewById(R.id.scene_recyclerview);
        // frame() advances the looper 20 ms on each check so the list rows get laid out. It always
        // returns true and only runs for that side effect.
        waitUntil("the processed status", () -> frame() && ":Processed".contentEquals(
                ((TextView) scenes.getChildAt(0).findViewById(R.id.scene_status_textview)).getText()));

        // Tapping the row opens SceneDetailsActivity, and with the scene's extras the activity
        // shows FragmentSceneDetailTwo.
        scenes.getChildAt(0).findViewById(R.id.scene_layout).performClick();
        Intent details = nextStarted(visit);
        assertEquals(SceneDetailsActivity.class.getName(), details.getComponent().getClassName());
        SceneDetailsActivity scene = Robolectric.buildActivity(SceneDetailsActivity.class, details).setup().get();
        assertTrue(scene.getSupportFragmentManager().findFragmentById(R.id.scene_details_container) instanceof FragmentSceneDetailTwo);
        RecyclerView facings = scene.findViewById(R.id.scene_details_recyclerView);
        // The list is filled later, so it waits for two facing rows and then lets one more frame
        // lay them out before reading the first row's count of "4".
        waitUntil("the scene's facings", () -> facings.getAdapter() != null && facings.getAdapter().getItemCount() == 2);
        frame();
        assertEquals("4", ((TextView) facings.getChildAt(0).findViewById(R.id.product_count_textview)).getText().toString());

        // An intent carrying only session_id makes the same activity show FragmentSessionDetails
        // with the session total.
        Intent sessionDetails = new Intent(app, SceneDetailsActivity.class).putExtra("session_id", details.getStringExtra("session_id"));
        SceneDetailsActivity session = Robolectric.buildActivity(SceneDetailsActivity.class, sessionDetails).setup().get();
        assertTrue(session.getSupportFragmentManager().findFragmentById(R.id.scene_details_container) instanceof FragmentSessionDetails);
        RecyclerView total = session.findViewById(R.id.scene_details_recyclerView);
        waitUntil("the session's facings", () -> total.getAdapter() != null && total.getAdapter().getItemCount() == 2);
    }

    @Test
    public void addedLocationImageIsUploadedAndShown() throws Exception {
        signIn("employee@example.com", "secret1");
        FeedbackActivity visit = openVisit();
        // The add-image tile opens a picker dialog; its gallery option starts an ACTION_PICK
        // intent.
        click(visit, R.id.llay_addmoreimage);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.txt_gallery).performClick();
        Intent pick = nextStarted(visit);
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A real 200 x 100 JPEG is written to the cache directory so the picked file URI points at
        // readable image data.
        File picture = new File(app.getCacheDir(), "shelf.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The file comes back as the pick result, and the visit then starts the crop activity.
        shadowOf(visit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = nextStarted(visit);
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // CropImageActivity is only created, not resumed, and whatever result it set is passed
        // back to the visit.
        returnResult(visit, Robolectric.buildActivity(CropImageActivity.class, crop).create().get(), crop);

        ViewGroup strip = visit.findViewById(R.id.llay_addmoreimage_container);
        // After the upload, the strip holds one image and the server's outlet with locationId 1
        // lists one location image.
        waitUntil("the uploaded image in the strip", () -> strip.getChildCount() == 1);
        JsonObject outlet = server.store.find("outlets", "locationId", "1");
        assertEquals(1, outlet.getAsJsonArray("locationImages").size());

        // Tapping the strip image opens MediaGalleryActivity, whose pager holds that one image.
        strip.getChildAt(0).findViewById(R.id.img_locationLogoUrl).performClick();
        Intent gallery = nextStarted(visit);
        assertEquals(MediaGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        MediaGalleryActivity media = Robolectric.buildActivity(MediaGalleryActivity.class, gallery).setup().get();
        assertEquals(1, ((android.support.v4.view.ViewPager) media.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    /** Opens the visit for outlet OUT-001 as the home list does, and lets the session start. */
    private FeedbackActivity openVisit() {
        // The outlet is taken from the server store and passed as the serialized key_locationmodel
        // extra, the same way the home list starts a visit.
        LocationModel outlet = new Gson().fromJson(server.store.find("outlets", "locationCode", "OUT-001"), LocationModel.class);
        // The receiver is registered before the activity is built, so the start_session broadcast
        // sent during setup is caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mBroadcasts.add(intent);
            }
        }, filter("start_session", "upload_image", "end_session", "image_uploaded", "data_uploaded"));
        mVisit = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(app, FeedbackActivity.class).putExtra("key_locationmodel", outlet)).setup();
        // Two seconds of main-looper time let delayed work posted during setup run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return mVisit.get();
    }

    /**
     * Signs the employee in and ends a one-scene visit while the server can't be reached, so the
     * visit stays unsent; the caller points the app at the server again.
     */
    private FeedbackActivity finishVisitOffline() {
        signIn("employee@example.com", "secret1");
        startUploadService();
        // The service is already running, then the URL is pointed at port 1 on loopback, so every
        // request fails and the visit stays unsent.
        System.setProperty(StubServer.SERVER_URL_PROPERTY, "http://127.0.0.1:1");
        FeedbackActivity visit = openVisit();
        captureScene(visit, R.id.add_cooler_image_fab);
        click(visit, R.id.txt_submit);
        // It waits until the failing upload attempts stop, so the caller's URL change cannot race
        // a run that is still going.
        waitForQuietQueue();
        return visit;
    }

    /** Taps the scene button and lets the camera capture; returns the camera's request. */
    private Intent captureScene(FeedbackActivity visit, int button) {
        click(visit, button);
        return captureStarted(visit);
    }

    /**
     * The next started activity must be the camera. It is created with that intent, and its result
     * is handed back to the visit, which makes the visit record the scene.
     */
    private Intent captureStarted(FeedbackActivity visit) {
        Intent camera = nextStarted(visit);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        returnResult(visit, Robolectric.buildActivity(CameraActivity.class, camera).create().get(), camera);
        return camera;
    }

    /**
     * It copies the result code and data the started activity set onto the caller's pending
     * request, as if the started activity had finished.
     */
    private static void returnResult(Activity caller, Activity started, Intent request) {
        shadowOf(caller).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** The upload service as the system runs it; its crash handler (System.exit) is not left installed. */
    private void startUploadService() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // startCommand(0, 1) gives flags 0 and start id 1; the default handler is saved and
        // restored around the call.
        mService = Robolectric.buildService(RewardDataUploadService.class).create().startCommand(0, 1);
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /** The login screen's showing question about the unsent visit (null when none). */
    private static AlertDialog switchingQuestion() {
        // All shown dialogs are scanned, not only the latest, so the question is found even when a
        // progress dialog came after it. It returns the first one that is showing and has the
        // phrase.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog && ((TextView) dialog.findViewById(android.R.id.message))
                    .getText().toString().contains("Before Switching Account")) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** Lets the next frame be drawn (for lists); always true. */
    private static boolean frame() {
        // 20 ms of looper time is enough for pending layout passes in the lists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return true;
    }

    /** Waits until the queue has finished after the visit ended and no further run follows. */
    private void waitForQuietQueue() {
        // First it waits until a data_uploaded has arrived and is also the newest broadcast, so
        // the last queue run has ended.
        waitUntil("a run after the visit ended", () -> received("data_uploaded") > 0
                && mBroadcasts.get(mBroadcasts.size() - 1).getAction().equals("data_uploaded"));
        int runs;
        // Then it records the data_uploaded count, spins the main looper for one wall-clock second
        // and compares. For example 2 then 3 means another run happened, so it waits again; 3 then
        // 3 ends the loop.
        do {
            runs = received("data_uploaded");
            long end = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        } while (runs != received("data_uploaded"));
    }

    /** The server holds the ended session, and the app has marked it done (deleteSession = 1). */
    private boolean visitUploaded() {
        // All three must hold: one session on the server, with sessionEndTime set, and no local
        // session left with deleteSession = 0.
        return server.store.list("irSessions").size() == 1
                && server.store.list("irSessions").get(0).getAsJsonObject().has("sessionEndTime")
                && new StartSessionDataModel().list(app, 0, "deleteSession = ? ", new String[]{"0"}).isEmpty();
    }

    private int received(String action) {
        // Local broadcasts are posted to the main looper, so it idles first to deliver pending
        // ones before counting.
        shadowOf(Looper.getMainLooper()).idle();
        int count = 0;
        for (Intent intent : mBroadcasts) {
            if (action.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Unlike received, this does not idle, so it sees only broadcasts already delivered.
     */
    private List<String> statuses() {
        List<String> statuses = new ArrayList<>();
        for (Intent intent : mBroadcasts) {
            if ("image_uploaded".equals(intent.getAction())) {
                statuses.add(intent.getStringExtra("status"));
            }
        }
        return statuses;
    }

    private static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }
}
