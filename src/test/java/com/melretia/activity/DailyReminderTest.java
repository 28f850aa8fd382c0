/*
 * Tests of the retailer's daily reminder. Signing in schedules an alarm at the 10 o'clock hour.
 * When the alarm is delivered to AlarmReceiver, it starts NotificationActivity, whose Upload
 * button takes and uploads a cooler photo, and the activity finishes after the confirmation is
 * accepted. A boot broadcast schedules the alarm again, and logging out cancels it. The second
 * test covers Upload while offline and an upload with a revoked token. openReminder and takePhoto
 * stand in for the alarm and the camera app.
 */
package com.melretia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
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
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melretia.receiver.AlarmReceiver;
import com.melretia.testsupport.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * Native graphics are needed so the written JPEG holds real pixels for the upload.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DailyReminderTest extends ServerTestCase {

    @Test
    public void signInSetsTheReminderWhichUploadsTheCoolerPhotoBootSetsItAgainLogoutCancelsIt() throws Exception {
        Intent signedIn = signIn("retailer@example.com", "secret2");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Signing in alone must leave an alarm scheduled.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Only the hour of the trigger time is checked.
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));

        // the alarm goes off: the receiver opens the reminder, which takes and uploads the photo
        NotificationActivity reminder = openReminder(alarm);
        // The photo is taken from the reminder, not from the home menu.
        takePhoto(reminder);
        waitUntil("the stored cooler image", () -> server.store.list("coolerImages").size() == 1);
        assertEquals("OUT-001", server.store.list("coolerImages").get(0).getAsJsonObject().get("outletCode").getAsString());
        waitUntil("the confirmation", () -> dialogShown("Cooler image uploaded successfully."));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the OK button's work so the reminder can finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reminder.isFinishing());

        // after a reboot the receiver sets the alarm again
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(NotificationActivity.getAlarmManagerPendingIntent(app));
        // Cancelling with getAlarmManagerPendingIntent removes the alarm, so sign-in scheduled it
        // with an equal PendingIntent.
        assertNull(alarms.getNextScheduledAlarm());
        // The boot broadcast is delivered to the receiver directly.
        new AlarmReceiver().onReceive(app, new Intent("android.intent.action.BOOT_COMPLETED"));
        assertNotNull(alarms.getNextScheduledAlarm());

        // logout cancels it
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signedIn).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_retailer_logout, 0);
        // Runs the menu action so the logout confirmation dialog is shown.
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The cancel follows the logout, so the test waits for it.
        waitUntil("the cancelled alarm", () -> alarms.getNextScheduledAlarm() == null);
    }

    @Test
    public void noNetworkAndExpiredToken() throws Exception {
        signIn("retailer@example.com", "secret2");
        // The alarm that sign-in scheduled.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        NotificationActivity reminder = openReminder(alarm);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // While offline, Upload shows the no-network dialog and starts no camera.
        click(reminder, R.id.btnDialogUpload);
        assertTrue(dialogShown(app.getString(R.string.no_network_available)));
        assertNull(shadowOf(reminder).getNextStartedActivityForResult());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // With the token revoked, the upload must fail with the token dialog and store no image.
        server.store.revokeToken(prefs().getString("sp_authtoken", ""));
        takePhoto(reminder);
        waitUntil("the token dialog", () -> dialogShown(app.getString(R.string.tokeninvalid_message)));
        assertEquals(0, server.store.list("coolerImages").size());
    }

    /** Delivers the alarm's broadcast to the receiver and opens the activity it starts. */
    private NotificationActivity openReminder(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The alarm's PendingIntent targets AlarmReceiver. Alarms do not fire here, so the test
        // delivers the intent by hand.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        new AlarmReceiver().onReceive(app, fired);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), started.getComponent().getClassName());
        NotificationActivity reminder = Robolectric.buildActivity(NotificationActivity.class, started).setup().get();
        // Drains what setup started, so later checks see only what Upload starts.
        while (shadowOf(reminder).getNextStartedActivityForResult() != null) {
            // only what the reminder starts from here on
        }
        return reminder;
    }

    /** Taps Upload and answers the camera intent as a camera app would. */
    private void takePhoto(NotificationActivity reminder) throws Exception {
        click(reminder, R.id.btnDialogUpload);
        ShadowActivity.IntentForResult camera = shadowOf(reminder).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 300 x 400 portrait photo in a single colour.
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        // The photo is written to the Uri's path, so the reminder's output Uri must name a file.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data is null, as from a camera app that was given EXTRA_OUTPUT.
        shadowOf(reminder).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    private static boolean dialogShown(String text) {
        // Dismissed dialogs stay in the list, so only showing ones count.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && contains(dialog.getWindow().getDecorView(), text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(View view, String text) {
        // Requires the whole text to match.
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
