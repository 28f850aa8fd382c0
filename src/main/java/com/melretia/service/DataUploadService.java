/*
 * A foreground IntentService that uploads the logged-in user's stored survey feedback records to
 * the server, one record at a time. onCreate reads the private preferences and shows the ongoing
 * notification. onHandleIntent runs on the worker thread and uploads only when the intent asks for
 * it. For each record, getFeedbackMultipartBody turns the stored JSON into a multipart form and
 * collects its image paths in imageFileLocation. feedbackUpload then posts the form. On success it
 * deletes the record and its images; on an invalid token it clears the login preferences. canStop
 * is checked before the work and before each record, so the run ends after onDestroy or a logout.
 */
package com.melretia.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.melretia.activity.R;
import com.melretia.database.model.FeedbackDataModel;
import com.melretia.model.SurveySaveModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.Constant;
import com.melretia.utility.CountingRequestBody;
import com.melretia.utility.LogoutUtils;
import com.melretia.webservice.SurveySave;
import com.melretia.webservice.WebConfig;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataUploadService extends IntentService {

    private static final String TAG = DataUploadService.class.getName();
    /**
     * Passed to startForeground, which requires a non-zero id.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Intents without this extra, or with it set to false, are still taken from the queue but
     * upload nothing.
     */
    public static final String EXTRA_FEEDBACKUPLOAD_ENABLE = "extra_FeedbackUpload_Enable";

    /**
     * Assigned in onCreate; every other method reads it afterwards.
     */
    private SharedPreferences mSharedPreferences_Private = null;

    /**
     * Volatile because onDestroy sets it on the main thread while the worker thread reads it in
     * canStop.
     */
    private volatile boolean stopService = false;

    /**
     * With redelivery on, if the process dies before onHandleIntent returns, the system restarts
     * the service and delivers the last intent again.
     */
    public DataUploadService() {
        super(DataUploadService.class.getName());

        // It is necessary to call this method before your
        // IntentService begins to execute
        setIntentRedelivery(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MyBugfender.Log.e(TAG, "DataUploadService onCreate!");

        stopService = false;

        mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);

        // Entering the foreground here, before any intent is handled, keeps the notification shown
        // for the service's whole life.
        startForegroundService();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        MyBugfender.Log.e(TAG, "DataUploadService Started!");

        try {

            // stopSelf() without a start id stops the service even when more intents are still
            // queued.
            if (canStop()) {
                stopSelf();
                return;
            }

            // A null intent or a missing extra counts as false, so no upload happens.
            if (intent != null && intent.getBooleanExtra(EXTRA_FEEDBACKUPLOAD_ENABLE, false))
                feedbackUpload();

            // IntentService itself calls stopSelf with this intent's start id when it returns, so
            // intents still queued are handled before the service stops.

        } catch (Exception e) {
            // Exceptions are logged rather than rethrown, so one failing intent does not end the
            // worker thread.
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * On API 26 and above a notification only shows if its channel exists, so the channel is
     * created first. Creating a channel whose id already exists leaves the existing one in place.
     */
    private void startForegroundService() {
        Context context = getApplicationContext();

        // If Android Oreo or above, create a Notification Channel on NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("DATA_UPLOADING_NOTIFICATION", Constant.NotificationChannelConstants.NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("Shows notifications whenever work starts");
            // Sound and vibration are turned off, so the ongoing upload notification does not
            // alert.
            mChannel.setSound(null, null);
            mChannel.enableVibration(false);
            mChannel.setVibrationPattern(null);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            // getSystemService may return null, in which case no channel is created.
            if (notificationManager != null)
                notificationManager.createNotificationChannel(mChannel);
        }

        // Create notification to display while service is running
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "DATA_UPLOADING_NOTIFICATION")
                .setSmallIcon(R.drawable.ic_foreground)
                .setContentTitle(Constant.NotificationChannelConstants.NOTIFICATION_TITLE)
                .setContentText("Uploading...")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[]{0L})
                .setSound(null)
                .setOnlyAlertOnce(true);

        // Display notification and place service in foreground
        startForeground(NOTIFICATION_ID, builder.build());
    }

    /**
     * Feedback Upload
     */
    private void feedbackUpload() {
        try {
            // If no username is stored, the query matches records whose UserId is "".
            String userName = mSharedPreferences_Private.getString("sp_username", "");

            // The username is bound as a selection argument, so only this user's records are
            // loaded.
            List<FeedbackDataModel> list_FeedbackDataModel = new FeedbackDataModel().list(getApplicationContext(), 0, "UserId = ?", new String[]{userName});
            if (list_FeedbackDataModel == null)
                return;

            MyBugfender.Log.w(TAG, "FeedbackDataModel " + list_FeedbackDataModel.size());

            for (FeedbackDataModel feedbackDataModel : list_FeedbackDataModel) {

                // Checked per record, so a logout or destroy between uploads stops the rest.
                // Records not yet sent stay stored for a later run.
                if (canStop()) {
                    stopSelf();
                    return;
                }

                if (feedbackDataModel == null)
                    continue;

                //File Delete
                if (imageFileLocation != null)
                    imageFileLocation.clear();

                String feedbackMobileData = feedbackDataModel.getJSONResponse();
                // imageFileLocation was cleared just above, so after this call it holds only this
                // record's paths. A null result (empty or unparseable JSON) skips the record and
                // keeps it stored.
                MultipartBody feedbackMultipartBody = getFeedbackMultipartBody(feedbackMobileData);
                if (feedbackMultipartBody != null) {
                    new CountingRequestBody(feedbackMultipartBody, new CountingRequestBody.Listener() {
                        @Override
                        public void onRequestProgress(long bytesWritten, long contentLength) {
                            float f = 0;
                            try {
                                f = (float) bytesWritten / contentLength * 100;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            MyBugfender.Log.w(TAG, "Percentage : " + (int) f);
                        }
                    });

                    // Posts to "survey/save" on the server chosen by the stored prefix index,
                    // which defaults to 0.
                    String resultFeedbackMobile = new CommonUtils().OKHTTP_PostConnection(
                            SurveySave.getURIV1(
                                    mSharedPreferences_Private.getInt("sp_prefix_index", 0),
                                    "survey/save"), feedbackMultipartBody);
                    // An empty reply leaves the record stored, so it is retried on a later run.
                    if (!TextUtils.isEmpty(resultFeedbackMobile)) {

                        SurveySaveModel mSurveySaveModel = null;

                        try {

                            // A no-permission reply becomes a failed model with the message "Token
                            // not valid", so the failure branch below can test that message with
                            // the invalid-token check.
                            if (WebConfig.NoPermission(resultFeedbackMobile)) {
                                mSurveySaveModel = new SurveySaveModel();
                                mSurveySaveModel.setSuccess(false);
                                mSurveySaveModel.setMessage("Token not valid");
                            } else {
                                // A reply that is not a JSON object throws here; the model stays
                                // null and the record is kept.
                                String toString = new JSONObject(resultFeedbackMobile).toString();
                                mSurveySaveModel = new Gson().fromJson(toString, SurveySaveModel.class);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        if (mSurveySaveModel != null) {
                            if (mSurveySaveModel.getSuccess()) {
                                //status true
                                MyBugfender.Log.d(TAG, "SurveySave Upload Successfully. Id : " + feedbackDataModel.getId());

                                // The record is deleted only after a successful reply, so it is
                                // not sent again.
                                feedbackDataModel.delete(getApplicationContext());

                                //File Delete
                                if (imageFileLocation != null) {
                                    // Only the images listed in this record's JSON are removed,
                                    // and only those that still exist.
                                    for (String fileLocation : imageFileLocation) {
                                        File file = new File(fileLocation);
                                        if (file.exists()) {
                                            boolean isDeleted = file.delete();
                                            MyBugfender.Log.d(TAG, "SurveySave Upload ImageFile isDeleted : " + isDeleted);
                                        }
                                    }
                                }

                            } else {
                                //status false
                                MyBugfender.Log.d(TAG, "SurveySave Fail To Upload. Id : " + feedbackDataModel.getId());

                                // Clearing the login preferences makes canStop true, so the next
                                // record ends the run.
                                if (LogoutUtils.isTokenInvaildCheck(mSurveySaveModel.getMessage())) {
                                    MyBugfender.Log.d(TAG, "SurveySave Fail TokenInvaild Then Logout");
                                    LogoutUtils.doClearLogoutPreferences(getApplicationContext());
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            // An exception anywhere aborts the remaining records in this pass; they stay stored.
            MyBugfender.Log.e(TAG, ex);
        }
    }

    /**
     * Shared between getFeedbackMultipartBody, which fills it, and feedbackUpload, which clears it
     * and deletes its files. It is used only from the worker thread.
     */
    private ArrayList<String> imageFileLocation = new ArrayList<>();

    /**
     * @param data Passing JSON Data
     * @return MultipartBody
     */
    private MultipartBody getFeedbackMultipartBody(String data) {
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            // FORM sends the body as multipart/form-data.
            builder.setType(MultipartBody.FORM);

            if (TextUtils.isEmpty(data))
                return null;

            // Every image part is declared image/jpg, whatever the file holds.
            MediaType media = MediaType.parse("image/jpg");

            JSONObject feedbackJson = new JSONObject(data);

            //Set Authtoken
            builder.addFormDataPart("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));

            // Each optional field is sent only when it is present and not JSON null. getString
            // turns numbers into text, e.g. locationId 42 is sent as "42".
            if (feedbackJson.has("locationId") && !feedbackJson.isNull("locationId"))
                builder.addFormDataPart("locationId", feedbackJson.getString("locationId"));

            if (feedbackJson.has("latitude") && !feedbackJson.isNull("latitude"))
                builder.addFormDataPart("latitude", feedbackJson.getString("latitude"));

            if (feedbackJson.has("longitude") && !feedbackJson.isNull("longitude"))
                builder.addFormDataPart("longitude", feedbackJson.getString("longitude"));

            if (feedbackJson.has("surveyTypeId") && !feedbackJson.isNull("surveyTypeId"))
                builder.addFormDataPart("surveyTypeId", feedbackJson.getString("surveyTypeId"));

            if (feedbackJson.has("surveyDateTime") && !feedbackJson.isNull("surveyDateTime"))
                builder.addFormDataPart("surveyDateTime", feedbackJson.getString("surveyDateTime"));

            // Arrays are sent as their JSON text in a single form field.
            if (feedbackJson.has("surveyDetail") && !feedbackJson.isNull("surveyDetail"))
                builder.addFormDataPart("surveyDetail", feedbackJson.getJSONArray("surveyDetail").toString());

            if (feedbackJson.has("overAllFeedback") && !feedbackJson.isNull("overAllFeedback"))
                builder.addFormDataPart("overAllFeedback", feedbackJson.getString("overAllFeedback"));

            if (feedbackJson.has("opportunityDetail") && !feedbackJson.isNull("opportunityDetail"))
                builder.addFormDataPart("opportunityDetail", feedbackJson.getJSONArray("opportunityDetail").toString());

            if (feedbackJson.has("QRCodeSearch") && !feedbackJson.isNull("QRCodeSearch"))
                builder.addFormDataPart("QRCodeSearch", feedbackJson.getString("QRCodeSearch"));

            if (feedbackJson.has("QRCodeCaptureTime") && !feedbackJson.isNull("QRCodeCaptureTime"))
                builder.addFormDataPart("QRCodeCaptureTime", feedbackJson.getString("QRCodeCaptureTime"));

            // Image
            if (feedbackJson.has("ImageFile_List") && !feedbackJson.isNull("ImageFile_List")) {
                JSONArray array = feedbackJson.getJSONArray("ImageFile_List");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    // Each entry needs all three keys. A missing key throws, the catch below
                    // returns null, and the record is skipped.
                    String ImageFile_Key = jsonObject.getString("ImageFile_Key");
                    String ImageFile_Name = jsonObject.getString("ImageFile_Name");
                    String ImageFile_Path = jsonObject.getString("ImageFile_Path");

                    // The path is recorded before its part is added. If a later entry throws, the
                    // earlier paths stay in the list until the next record clears it.
                    if (imageFileLocation != null)
                        imageFileLocation.add(ImageFile_Path);

                    // The file is read only when the body is written, so a missing image fails
                    // during the post rather than here.
                    builder.addFormDataPart(ImageFile_Key, ImageFile_Name, RequestBody.create(media, new File(ImageFile_Path)));
                }
            }

            return builder.build();
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            return null;
        }
    }

    private boolean canStop() {
        // Login is read from preferences on every call, so a logout from elsewhere is noticed at
        // the next check.
        boolean isLogin = LogoutUtils.isLogin(mSharedPreferences_Private);
        return (stopService || !isLogin);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyBugfender.Log.e(TAG, "DataUploadService onDestroy!");

        // IntentService's own onDestroy has already quit the worker's queue; an upload in progress
        // only stops at its next canStop check.
        stopService = true;
    }
}
