/*
 * Checks the service that uploads stored feedback surveys. Three rows are stored: two for the
 * signed-in employee, at location 1, which the server accepts, and at 999, which it refuses, and
 * one for another user. The upload service is started with feedback upload enabled, and the test
 * waits until it stops itself. Only the accepted survey reaches the server; its row and photo are
 * removed, while the refused and other-user rows and files are kept. A second test sends a
 * connectivity broadcast and waits for the network receiver's log line.
 */
package com.melretia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.melretia.database.model.FeedbackDataModel;
import com.melretia.receiver.NetworkChangeReceiver;
import com.melretia.testsupport.ServerTestCase;
import com.melretia.webservice.SurveySave;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class FeedbackUploadTest extends ServerTestCase {

    /** Stores a survey as the feedback screen leaves it for upload: its fields and one photo. */
    private File storeSurvey(String userId, int locationId) throws Exception {
        // Each survey gets its own small temporary file in the app files directory, so its
        // deletion or survival can be checked per survey.
        File photo = File.createTempFile("survey", ".jpg", app.getFilesDir());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        JSONObject survey = new JSONObject();
        survey.put(SurveySave.RQ_KEY.LOCATIONID, locationId);
        survey.put(SurveySave.RQ_KEY.SURVEYTYPEID, SurveySave.RQ_VALUE.SURVEYTYPEID_FEEDBACK_SURVEY);
        survey.put(SurveySave.RQ_KEY.OVERALLFEEDBACK, SurveySave.RQ_VALUE.HAPPY);
        survey.put(SurveySave.RQ_KEY.SURVEYDETAIL, new JSONArray().put(new JSONObject().put("SurveyQuestionId", 7).put("Response", "Yes").put("Photo", true)));
        // Each image entry gives a form key, a file name and an absolute path; the service uploads
        // the file from that path under that key.
        survey.put(SurveySave.RQ_KEY.IMAGEFILE_LIST, new JSONArray().put(new JSONObject()
                .put(SurveySave.RQ_KEY.IMAGEFILE_KEY, "Question_1_1")
                .put(SurveySave.RQ_KEY.IMAGEFILE_NAME, photo.getName())
                .put(SurveySave.RQ_KEY.IMAGEFILE_PATH, photo.getAbsolutePath())));
        FeedbackDataModel row = new FeedbackDataModel();
        row.setUserId(userId);
        row.setJSONResponse(survey.toString());
        row.setTimeStamp(String.valueOf(System.currentTimeMillis()));
        // Saving the row puts it where the upload service reads pending surveys.
        row.save(app);
        return photo;
    }

    private List<FeedbackDataModel> rows() {
        return new FeedbackDataModel().list(app);
    }

    @Test
    public void storedSurveysOfTheUserAreUploadedAndRemovedAndAFailedOneIsKept() throws Exception {
        signIn("employee@example.com", "secret1");
        // Taking the count first keeps the later check independent of surveys already seeded on
        // the server.
        int stored = server.store.list("surveys").size();
        File uploaded = storeSurvey("employee@example.com", 1);
        File refused = storeSurvey("employee@example.com", 999);
        File otherUsers = storeSurvey("someone@example.com", 1);

        Intent start = new Intent(app, DataUploadService.class).putExtra(DataUploadService.EXTRA_FEEDBACKUPLOAD_ENABLE, true);
        // The extra turns on the feedback upload, and startCommand passes no flags and start id 1.
        DataUploadService service = Robolectric.buildService(DataUploadService.class, start).create().startCommand(0, 1).get();
        // The run is over when the service stops itself; the checks below rely on every row having
        // been tried by then.
        waitUntil("the upload run", () -> shadowOf(service).isStoppedBySelf());

        // Two rows remain, the refused survey and the other user's; only the accepted one was
        // removed.
        assertEquals(2, rows().size());

        assertEquals(stored + 1, server.store.list("surveys").size());
        JsonObject saved = server.store.list("surveys").get(stored).getAsJsonObject();
        assertEquals(1, saved.get("locationId").getAsInt());
        // The server records each image as key, slash, file name, for example
        // "Question_1_1/survey123.jpg".
        assertEquals("Question_1_1/" + uploaded.getName(), saved.getAsJsonArray("images").get(0).getAsString());
        assertFalse(uploaded.exists());
        // The outlet the server did not accept and the other user's survey stay stored.
        assertTrue(refused.exists());
        assertTrue(otherUsers.exists());
        // The remaining rows come back in the order they were stored, so the refused survey is
        // first and the other user's second.
        assertEquals(999, new JSONObject(rows().get(0).getJSONResponse()).getInt("locationId"));
        assertEquals("someone@example.com", rows().get(1).getUserId());
    }

    @Test
    public void networkChangeReachesTheManifestReceiverWhichLogsIt() {
        // The connectivity action is sent as a plain broadcast; the test expects the receiver
        // declared in the manifest to get it and log under its class name.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("the log", () -> ShadowLog.getLogsForTag(NetworkChangeReceiver.class.getName()).stream()
                .anyMatch(log -> log.msg.equals("Internet connected")));
    }
}
