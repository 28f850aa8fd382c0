/*
 * Drives the issue-report screen under Robolectric, from opening to the returned result.
 * IssueActivity is opened with an outlet name and a survey model whose issue types are copied from
 * the server's store. The test checks that reporting is refused until a type and a note are given,
 * then adds one gallery photo that goes through the crop screen, and reads back the
 * OpportunityDetailModel returned in the result intent. choose answers the type and subtype choice
 * dialogs, and writePhoto puts a real JPEG on disk for the gallery result to point at.
 */
package com.melretia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melretia.model.OpportunityDetailModel;
import com.melretia.model.SurveyQuestionFeedbackModel;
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
 * Native graphics mode gives the bitmaps created and compressed here real pixels, so the image
 * files written during the flow have content and the length check at the end can pass.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IssueActivityTest extends ServerTestCase {

    @Test
    public void issueTakesTypeSubtypeNoteAndPhotoAndReturnsIt() throws Exception {
        // the issue types its opener has from the older home's survey (the stand-in's seed)
        JsonObject survey = new JsonObject();
        // The survey is built as JSON and converted with Gson, so the issue types can be copied
        // straight from the store's list without building model objects by hand.
        survey.addProperty("surveyTypeId", 1);
        survey.add("opportunityTypeModel", server.store.list("issueTypes"));
        Intent open = new Intent(app, IssueActivity.class)
                .putExtra(IssueActivity.KEY_LOCATIONNAME, "Corner Mart")
                .putExtra(IssueActivity.KEY_SURVEYQUESTION_FEEDBACK_MODEL, new Gson().fromJson(survey, SurveyQuestionFeedbackModel.class));
        IssueActivity issue = Robolectric.buildActivity(IssueActivity.class, open).setup().get();

        // no type, then no note: refused
        click(issue, R.id.txt_report);
        // Nothing is set yet, and the refusal names the missing type rather than the missing note,
        // so the type is checked first.
        assertEquals(app.getString(R.string.issue_type_validation_message), ShadowToast.getTextOfLatestToast());
        click(issue, R.id.txt_type);
        // Type at position 1 and subtype at position 0; the final asserts expect these to give
        // type id 2 and the subtype "Out of stock".
        choose(1);
        click(issue, R.id.txt_subtype);
        choose(0);
        click(issue, R.id.txt_report);
        assertEquals("You need to enter Note", ShadowToast.getTextOfLatestToast());
        // A refused report must leave the screen open, because the same activity is used for the
        // successful report below.
        assertTrue(!issue.isFinishing());

        // a photo from the gallery, cropped with the outlet's name written on it
        click(issue, R.id.img_addmoreimage);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_gallery).performClick();
        // Tapping the gallery choice starts an activity for result; its request is answered with
        // RESULT_OK and the photo's file URI, as a gallery app would answer.
        ShadowActivity.IntentForResult gallery = shadowOf(issue).getNextStartedActivityForResult();
        shadowOf(issue).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(writePhoto()));
        // Receiving the gallery result makes the screen start the crop activity, whose
        // overlay_text extra carries the outlet name passed in when the screen was opened.
        Intent crop = shadowOf(issue).getNextStartedActivityForResult().intent;
        assertTrue(crop.getStringExtra("overlay_text").contains("Corner Mart"));
        // The crop screen is actually run on the received intent, and its own result code and
        // result intent are handed back to the issue screen.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(issue).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        ((EditText) issue.findViewById(R.id.edt_note)).setText("Shelf is empty");
        click(issue, R.id.txt_report);
        // With type, subtype, note and one photo set, reporting finishes the screen with RESULT_OK
        // and the model under KEY_OPPORTUNITYDETAIL_MODEL.
        assertTrue(issue.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(issue).getResultCode());
        OpportunityDetailModel reported = (OpportunityDetailModel) shadowOf(issue).getResultIntent()
                .getSerializableExtra(IssueActivity.KEY_OPPORTUNITYDETAIL_MODEL);
        assertEquals(2, reported.getOpportunityTypeId());
        assertEquals("Out of stock", reported.getSubOpportunityType());
        assertEquals("Shelf is empty", reported.getNote());
        assertEquals(1, reported.getImageCount());
        // The stored image URL is used as a file path, and a non-zero length shows that an image
        // file was actually written there.
        assertTrue(new File(reported.getLocationImages().get(0).getLocationImageUrl()).length() > 0);
    }

    /** Picks the item at this place in the open choice dialog and confirms it. */
    private static void choose(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, position, position);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A photo on the device, as the gallery picks it. */
    private Uri writePhoto() throws Exception {
        // A 400x300 solid red bitmap saved as JPEG at quality 90 in the cache dir; the file name
        // is fixed, so every call overwrites the same file.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File file = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
