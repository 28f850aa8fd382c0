/*
 * Drives the new-prospect form end to end against the test server that ServerTestCase provides.
 * The test signs in, answers three server-loaded questions, picks an address through the map
 * activity and attaches a camera photo through the crop activity, then checks the stored prospect
 * record. Each outside activity is simulated in the same way: the intent the home started for a
 * result is taken, that activity is built from it, and its result code and data are handed back
 * with receiveResult. The submit button is pressed at four stages, and each refusal (blank field,
 * no photo, no network) is checked before the missing piece is supplied.
 */
package com.melretia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melretia.activity.ContactAddressMapActivity;
import com.melretia.activity.HomeActivity;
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
 * Native graphics mode makes Bitmap creation and JPEG compression produce real image data, which
 * the camera and crop steps read back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragmentNewProspectTest extends ServerTestCase {

    @Test
    public void newProspectTakesAnswersAddressAndPhotoAndIsSaved() throws Exception {
        // The intent from signIn opens the home as the signed-in employee, and setup takes the
        // activity through create, start and resume before the menu item is selected.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("employee@example.com", "secret1")).setup().get();
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_employee_new_prospect));
        // The questions arrive from the server asynchronously, so the test polls until all three
        // rows exist; the three answers set below depend on that count.
        waitUntil("the questions", () -> home.findViewById(R.id.llAdditionalInfo) != null
                && ((ViewGroup) home.findViewById(R.id.llAdditionalInfo)).getChildCount() == 3);
        View form = home.getSupportFragmentManager().findFragmentByTag("FragmentNewProspect").getView();
        ViewGroup questions = form.findViewById(R.id.llAdditionalInfo);
        // These first checks show that the question rows and their answer options are built from
        // server data.
        assertEquals("Does the outlet have a cooler?", text(questions.getChildAt(0), R.id.tvQuestion));
        assertEquals("Very large", text(questions.getChildAt(1), R.id.rbAns4));
        ((SwitchCompat) questions.getChildAt(0).findViewById(FragmentNewProspect.SWITCH_ID)).setChecked(true);
        // The third option of the second question is stored as "Large", one step below the "Very
        // large" fourth option checked above.
        questions.getChildAt(1).findViewById(R.id.rbAns3).performClick();
        questions.getChildAt(2).findViewById(R.id.rbAns3).performClick();

        // a blank required field, then a missing photo, are refused
        form.findViewById(R.id.btnSubmit).performClick();
        // With every text field blank, the toast names the first one the form checks, the outlet
        // name.
        assertEquals("Outlet name", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edtOutLetName)).setText("Sunrise Kiosk");
        ((EditText) form.findViewById(R.id.edtContactName)).setText("Lan Tran");
        ((EditText) form.findViewById(R.id.edtContactNumber)).setText("0901234567");

        // the address picked on the map: the map centres on the device's position, looked up by the server
        form.findViewById(R.id.ivSearchAddress).performClick();
        // The search icon starts the map for a result; the recorded intent is used both to build
        // the map and later to route its result back.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        ContactAddressMapActivity map = Robolectric.buildActivity(ContactAddressMapActivity.class, pick.intent).setup().get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(10.7770);
        here.setLongitude(106.7070);
        here.setTime(System.currentTimeMillis());
        // Delivering the fix through the shadowed LocationManager lets the map receive a position
        // and ask the server for the address, which the next line waits for.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        waitUntil("the map's address", () -> ((TextView) map.findViewById(R.id.tvAddress)).getText().toString().contains("Ton Duc Thang"));
        map.findViewById(R.id.tvSubmit).performClick();
        // receiveResult is given the intent exactly as the home started it, so Robolectric can
        // match it to its request code and pass the map's result to the form.
        shadowOf(home).receiveResult(pick.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        String address = ((EditText) form.findViewById(R.id.edtAddress)).getText().toString();
        assertTrue(address, address.contains("Ton Duc Thang"));

        form.findViewById(R.id.btnSubmit).performClick();
        // With the fields and address filled, the photo is the only thing still missing, and
        // nothing reaches the server's prospect list.
        assertEquals(app.getString(R.string.outlet_photo_required), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.store.list("prospects").size());

        // a photo from the camera, cropped with its text
        form.findViewById(R.id.ivAddImage).performClick();
        // The image dialog offers camera and gallery; choosing camera starts the capture intent
        // that the next line takes.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        // The camera app is simulated by writing a JPEG to the file named by the intent's
        // EXTRA_OUTPUT URI.
        writePhoto(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The data intent is null, so the form has to find the photo through the output URI it
        // supplied, not through the result.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
        // The crop request carries overlay text built from the outlet name, which is why the name
        // is entered before the photo is taken.
        assertTrue(crop.getStringExtra("overlay_text").contains("Sunrise Kiosk"));
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(home).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertEquals(1, ((ViewGroup) form.findViewById(R.id.llPhotosOfOutlet)).getChildCount());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is saved first so it can be put back. Removing it makes the submit
        // refuse without finishing the home or clearing the entered fields.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        form.findViewById(R.id.btnSubmit).performClick();
        assertFalse(home.isFinishing());
        assertEquals("Sunrise Kiosk", ((EditText) form.findViewById(R.id.edtOutLetName)).getText().toString());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        form.findViewById(R.id.btnSubmit).performClick();
        // The last submit goes through; the test waits for the success alert and then reads the
        // one stored prospect.
        waitUntil("the saved alert", () -> latestDialogText().contains(app.getString(R.string.saved_successfully)));
        JsonObject prospect = server.store.list("prospects").get(0).getAsJsonObject();
        assertEquals("Sunrise Kiosk", prospect.get("outletName").getAsString());
        assertEquals(address, prospect.get("contactAddress").getAsString());
        assertEquals(1, prospect.getAsJsonArray("prospectImage").size());
        // The answers are stored in question order, each response given as the text of the chosen
        // option.
        assertEquals("Yes", prospect.getAsJsonArray("prospectDetail").get(0).getAsJsonObject().get("response").getAsString());
        assertEquals("Large", prospect.getAsJsonArray("prospectDetail").get(1).getAsJsonObject().get("response").getAsString());
        assertEquals("Two shelves", prospect.getAsJsonArray("prospectDetail").get(2).getAsJsonObject().get("response").getAsString());
        // The stored date-time has no dash separators; the history test seeds the same compact
        // form.
        assertFalse(prospect.get("prospectDateTime").getAsString().contains("-"));
    }

    /** What the camera app does: writes a photo to the EXTRA_OUTPUT address. */
    private void writePhoto(Uri output) throws Exception {
        // A plain 400 by 300 green image is enough for the cropper to decode.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        // The file goes into the external cache directory under the URI's last path segment, so
        // the test depends on the form's output URI pointing there.
        try (FileOutputStream out = new FileOutputStream(new File(app.getExternalCacheDir(), output.getLastPathSegment()))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
