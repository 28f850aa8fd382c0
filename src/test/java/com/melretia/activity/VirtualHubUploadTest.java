/*
 * Checks the retailer menu's upload item against the Bluetooth state, with Bluetooth LE declared
 * and the default adapter switched on or off through its shadow. Upload starts are read from the
 * application's queue of started services. nextUploadStart drains that queue until it meets an
 * UploadDataService start, so other services started along the way are consumed and ignored.
 */
package com.melretia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;

import com.melreTia.common.preferences;
import com.melreTia.services.UploadDataService;
import com.melretia.testsupport.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class VirtualHubUploadTest extends ServerTestCase {

    /** The next service start of the upload stand-in, skipping others; null when there is none. */
    private Intent nextUploadStart() {
        Intent started;
        // Each call removes entries from the queue, including the ones it skips, so a later call
        // only sees starts made after it.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (UploadDataService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void retailerMenuUploadRestartsTheUploadWithBluetoothOnAndAsksToEnableItWhenOff() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("retailer@example.com", "secret2")).setup().get();

        // The login's VirtualHub settings were copied into the library's preferences.
        assertTrue(preferences.getIsLogin(app));
        assertTrue(preferences.getRunAsService(app));
        assertEquals("test", preferences.getServerURL(app));
        // Drains the upload starts made while home opened, so the next check counts only the start
        // the menu item causes.
        while (nextUploadStart() != null) {
            // starts made while home opened
        }

        NavigationView menu = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(menu.getMenu().findItem(R.id.nav_retailer_upload_data));
        assertTrue(nextUploadStart() != null);
        assertEquals("Uploading data...", ShadowToast.getTextOfLatestToast());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Clearing the started activities first makes the enable request the next started
        // activity.
        shadowOf(home).clearNextStartedActivities();
        home.onNavigationItemSelected(menu.getMenu().findItem(R.id.nav_retailer_upload_data));
        // With the adapter off, the item asks the system to enable Bluetooth and does not start
        // the upload.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(home).getNextStartedActivity().getAction());
        assertNull(nextUploadStart());

        // Bluetooth coming on starts the upload through the manifest's receiver.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // The check is repeated through waitUntil, since the receiver's service start need not be
        // recorded by the time sendBroadcast returns.
        waitUntil("the upload start", () -> nextUploadStart() != null);
    }
}
