package com.melretia.testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;

import com.melretia.activity.LoginActivity;
import com.melretia.activity.R;
import com.melretia.config.UrlPrefixUtils;
import com.melretia.database.sqlite.SQLiteHelper;
import com.melretia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Base of the tests that drive the app against the stand-in server: starts the server on a free local
 * port, points the app at it with the app.server.url setting, and lets the test wait for background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

    protected StubServer server;
    protected Application app;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    @Before
    public void startServer() throws Exception {
        closeDatabase();
        // RewardDataUploadService replaces the process-wide handler with one that exits; keep the test JVM's
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        server = StubServer.start(0);
        System.setProperty(UrlPrefixUtils.LOCAL_SERVER_URL_PROPERTY, server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // FileProvider keeps each authority's roots in a static cache, but every test gets new storage
        // directories: forget the previous test's roots.
        java.lang.reflect.Field providerRoots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        providerRoots.setAccessible(true);
        ((java.util.Map<?, ?>) providerRoots.get(null)).clear();
        // LocalBroadcastManager keeps one process-wide instance with the receivers of earlier tests'
        // screens and services: give each test a new one.
        java.lang.reflect.Field broadcastManager = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcastManager.setAccessible(true);
        broadcastManager.set(null, null);
    }

    @After
    public void stopServer() {
        System.clearProperty(UrlPrefixUtils.LOCAL_SERVER_URL_PROPERTY);
        server.stop();
        closeDatabase();
        Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
    }

    /** SQLiteHelper keeps one process-wide handle, while each test gets a fresh app and database. */
    private static void closeDatabase() {
        if (SQLiteHelper.dbWritableDatabase != null) {
            SQLiteHelper.dbWritableDatabase.close();
        }
        SQLiteHelper.dbWritableDatabase = null;
        SQLiteHelper.sqLiteHelper = null;
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The next activity the given one started (null when none). */
    protected Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until the activity starts another one and returns its intent. */
    protected Intent waitForStart(Activity activity) {
        Intent[] started = new Intent[1];
        waitUntil("an activity start", () -> (started[0] = nextStarted(activity)) != null);
        return started[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** The texts of the latest dialog shown (title, message, buttons), one a line; "" when none. */
    protected static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder texts = new StringBuilder();
        if (dialog != null && dialog.getWindow() != null) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        return texts.toString();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The text of the TextView with this id inside the view. */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The preferences the app keeps its login in. */
    protected SharedPreferences prefs() {
        return app.getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
    }

    /**
     * Signs in through the login screen as a person would and returns the intent it starts. The
     * screen then closes, as it does on a device, so it no longer hears the app's broadcasts.
     */
    protected Intent signIn(String email, String password) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        type(login, R.id.edt_emailid, email);
        type(login, R.id.edt_password, password);
        click(login, R.id.txt_login);
        Intent next = waitForStart(login);
        controller.pause().stop().destroy();
        return next;
    }
}
