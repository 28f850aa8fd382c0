/*
 * Tests of the beacon prompt, using the inherited app, server, signIn, waitUntil, click and
 * waitForStart helpers. startScanning signs in, opens home and runs the BLEService that home
 * started. scanSees feeds a fake scan result into that service's scan callback, and the service
 * looks up the outlet for the tag. The outcome depends on the lookup and app state: a single
 * outlet in the foreground starts the BeaConActivity popup, and in the background it posts a
 * notification. An unknown tag, or one shared by two outlets, gives neither. stopScanning destroys
 * the service after each test.
 */
package com.melretia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.gson.JsonObject;
import com.melretia.ble.BLEService;
import com.melretia.model.LocationModel;
import com.melretia.testsupport.ServerTestCase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

public class BeaconPromptTest extends ServerTestCase {

    /**
     * Prefix of the beacon tag ids stored on the server's outlets. The third test appends a suffix
     * to it so that a second outlet carries outlet 1's tag.
     */
    private static final String TAG_PREFIX = "48F8C9EF-AEF9-482D-987F-3752F1C51DA1-";

    private ActivityController<HomeActivity> mHome;
    private ServiceController<BLEService> mService;

    /** Signs the employee in, opens home (which starts the beacon scan) and runs the started service. */
    private void startScanning() {
        // Declares Bluetooth LE on the device so that the code's LE feature check passes.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        mHome = Robolectric.buildActivity(HomeActivity.class, signIn("employee@example.com", "secret1")).setup();
        Intent started;
        // Home may start other services first, so they are skipped until BLEService appears. If it
        // never starts, the queue empties and the loop fails with a NullPointerException.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!BLEService.class.getName().equals(started.getComponent().getClassName()));
        // Robolectric does not run started services by itself. The service is built from the
        // captured intent and given one start command with flags 0 and start id 1.
        mService = Robolectric.buildService(BLEService.class, started).create().startCommand(0, 1);
    }

    /** A beacon of the code's MAC prefix, named so that its tag id ends in the given 8 characters. */
    private void scanSees(String mac, String tagEnd) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName("SBC-ST-" + tagEnd);
        // Uses the first registered scan callback and reports the device once, with RSSI -60 and
        // timestamp 0.
        ScanCallback callback = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -60, 0));
    }

    private Intent waitForAppStart(Class<?> screen) {
        // A one-element array lets the lambda hand the matching intent back.
        Intent[] found = new Intent[1];
        waitUntil(screen.getSimpleName(), () -> {
            Intent next;
            // Drains started activities and discards other screens. waitUntil keeps calling this
            // until the wanted screen turns up.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (screen.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @After
    public void stopScanning() {
        // Null when a test failed before the service was built.
        if (mService != null) {
            mService.destroy();
        }
    }

    @Test
    public void beaconOfOneOutletOpensThePopupWhoseButtonOpensTheVisit() {
        startScanning();
        scanSees("1C:CA:E3:00:01:01", "00010001");

        Intent popup = waitForAppStart(BeaConActivity.class);
        assertEquals("Corner Mart", ((LocationModel) popup.getSerializableExtra("key_locationmodel")).getLocationName());
        ActivityController<BeaConActivity> beacon = Robolectric.buildActivity(BeaConActivity.class, popup).setup();
        // The popup's feedback button must open FeedbackActivity, flagged as coming from a beacon,
        // for outlet 1.
        click(beacon.get(), R.id.txt_feedback);
        Intent visit = waitForStart(beacon.get());
        assertEquals(FeedbackActivity.class.getName(), visit.getComponent().getClassName());
        assertTrue(visit.getBooleanExtra("key_beacon", false));
        assertEquals(1, ((LocationModel) visit.getSerializableExtra("key_locationmodel")).getLocationId());
        beacon.destroy();
    }

    @Test
    public void beaconSeenWithTheAppInBackgroundPostsTheNotification() {
        startScanning();
        // Home is paused and stopped before the scan, so the app is in the background when the
        // beacon is seen.
        mHome.pause().stop();
        scanSees("1C:CA:E3:00:02:01", "00020001");

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("the notification", () -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getNotification(2);
        assertEquals("Hi Erin, you are near Riverside Cafe. Tap to give your feedback.",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent visit = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(FeedbackActivity.class.getName(), visit.getComponent().getClassName());
        assertEquals(2, ((LocationModel) visit.getSerializableExtra("key_locationmodel")).getLocationId());
        // In the background no screen is started; the notification is the only prompt.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void beaconOfNoOutletOrOfSeveralOutletsPromptsNothing() {
        // A second outlet carries the tag of the first.
        JsonObject riverside = server.store.find("outlets", "locationId", "2");
        // The stored outlet is changed before scanning, so the lookup already sees two outlets for
        // that tag.
        riverside.getAsJsonArray("beaconTagIds").add(TAG_PREFIX + "0001-0001");
        startScanning();
        scanSees("1C:CA:E3:00:09:09", "00090009");
        scanSees("1C:CA:E3:00:01:01", "00010001");

        Context context = app;
        // Both lookups are done once preferences hold a key of "Mac" plus the MAC without colons;
        // for example, 1C:CA:E3:00:09:09 gives Mac1CCAE3000909.
        waitUntil("both lookups", () -> context.getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE).contains("Mac1CCAE3000909")
                && context.getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE).contains("Mac1CCAE3000101"));
        Intent next;
        // Every activity started so far is checked, and none may be the popup.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            assertNotEquals(BeaConActivity.class.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }
}
