/*
 * Runs as a foreground service that uploads queued scene and session data through
 * FeedbackSceneDataQueue, logging in again with stored credentials when needed. An upload starts
 * when connectivity changes while online and logged in, or when a start_session, end_session or
 * upload_image local broadcast arrives; auto_login first runs a login task and starts the queue
 * only for employee accounts. mIsDataUploadingDone guards against overlapping runs, and local
 * actions that arrive during a run set mActionPending, which triggers one more run when the queue
 * calls dataUploadedSuccessFully. Status is reported through local broadcasts and a single
 * foreground notification.
 */
package com.melretia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.melretia.activity.R;
import com.melretia.config.SPConstant;
import com.melretia.database.model.StartSessionDataModel;
import com.melretia.model.UserLoginModel;
import com.melretia.utility.AppInfoUtils;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.webservice.WebConfig;
import com.google.gson.Gson;
import com.zendeto.androidlelibrary.Utils;

import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * The queue reports back through dataUploadedSuccessFully, which ends a run, and sessionExpired,
 * which starts a re-login.
 */
public class RewardDataUploadService extends Service implements FeedbackSceneDataQueue.FeedbackSceneDataQueueListener {

    public static final String TAG = RewardDataUploadService.class.getSimpleName();

    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Set when any local broadcast arrives during a run, and consumed once in
     * dataUploadedSuccessFully, so several such broadcasts collapse into a single rerun.
     */
    private boolean mActionPending;
    /**
     * Set before each auto-login and cleared in dataUploadedSuccessFully.
     */
    private boolean mIsAutoLogin;

    private NotificationCompat.Builder mNotificationBuilder;
    private String CONTENT_INFO = "DataUpload Service";
    private CharSequence VERBOSE_NOTIFICATION_CHANNEL_NAME = "DataUpload Service";
    /**
     * Used only on Android O and above, where the builder and channel are created once, on the
     * first showNotification call.
     */
    private String CHANNEL_ID = "50";

    /**
     * Null when idle; a new instance is created for each run and released in
     * dataUploadedSuccessFully.
     */
    private FeedbackSceneDataQueue mFeedbackSceneDataQueue = null;

    /**
     * Set only in onDestroy and read by canStop.
     */
    private boolean stopService = false;

    /**
     * False from initializeFeedbackSceneDataQueue until dataUploadedSuccessFully or a failed
     * auto-login sets it back to true.
     */
    private boolean mIsDataUploadingDone = true;

    @Override
    public void onCreate() {
        super.onCreate();
        MyBugfender.Log.d(TAG, "onCreate");

        stopService = false;

        // This replaces the process-wide handler, so an uncaught exception on any thread is logged
        // and the process exits with status 2.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            MyBugfender.Log.e(TAG, "Unhandled excpetion in UploadDataService" + e.getMessage());
            System.exit(2);
        });

        // Goes into the foreground at once through startForeground inside showNotification, with a
        // null title and no progress bar.
        showNotification(null, "IR Service", 0, 0, false);

        registerLocationBroadCastReceiver();

        // CONNECTIVITY_ACTION is sticky, so registering delivers the current state right away, and
        // an upload can start during onCreate if the device is online and a user is logged in.
        registerBroadCastReceiver();
    }

    private SharedPreferences getPrefs() {
        return getSharedPreferences(SPConstant.SHAREDPREFERENCES, Context.MODE_PRIVATE);
    }

    private void registerBroadCastReceiver() {
        registerReceiver(mBroadCastReceiver, getIntentFilter());
    }

    private void unRegisterBroadCastReceiver() {
        unregisterReceiver(mBroadCastReceiver);
    }

    private IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        return intentFilter;
    }

    private BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                String connectionAnnounce = Utils.isNetworkAvailable(RewardDataUploadService.this) ? "Connected" : "Not Connected";

                MyBugfender.Log.d(TAG, "onReceive: CONNECTIVITY_ACTION Internet " + connectionAnnounce);

                internetChangeAction(context);
            }
        }
    };

    private void internetChangeAction(Context context) {
        // Every change, whether connected or not, is forwarded to in-app listeners before the
        // upload check.
        Intent intent = new Intent("ebest_connectivity_change_action");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        // All three conditions must hold. Unlike a local action, a connectivity change during a
        // running upload is dropped and not recorded as pending.
        if (Utils.isNetworkAvailable(context) && LogoutUtils.isLogin(getPrefs()) && mIsDataUploadingDone) {
            initializeFeedbackSceneDataQueue(context);
        }
    }

    /**
     * Announces data_uploading_start, marks the service busy, then builds a new queue. It does not
     * check mIsDataUploadingDone itself; the two receivers check it before calling.
     */
    private void initializeFeedbackSceneDataQueue(Context context) {
        MyBugfender.Log.d(TAG, "initializeFeedbackSceneDataQueue");

        Intent intent = new Intent("data_uploading_start");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        mIsDataUploadingDone = false;

        mFeedbackSceneDataQueue = new FeedbackSceneDataQueue(context, this);
    }

    /**
     * Creates the builder and channel on the first call and reuses them afterwards. Each call
     * reposts through startForeground with id 2, so it replaces the same notification. Any
     * exception is logged and swallowed.
     */
    public void showNotification(String title, String message, int index, int count, boolean withProgres) {
        try {
            if (mNotificationBuilder == null) {
                int importance;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    importance = NotificationManager.IMPORTANCE_DEFAULT;
                } else {
                    importance = Notification.PRIORITY_DEFAULT;
                }

                // On O and above, a channel with vibration off must exist before the builder can
                // post to it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, VERBOSE_NOTIFICATION_CHANNEL_NAME, importance);
                    notificationChannel.enableVibration(false);

                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(notificationChannel);
                    }

                    mNotificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
                } else {
                    mNotificationBuilder = new NotificationCompat.Builder(this);
                }

                mNotificationBuilder.setSmallIcon(R.drawable.ic_small_notification);
                mNotificationBuilder.setContentInfo(CONTENT_INFO);
                mNotificationBuilder.setPriority(importance);
                mNotificationBuilder.setVibrate(null);
                mNotificationBuilder.setOnlyAlertOnce(true);
            }

            mNotificationBuilder.setNumber(0);

            if (withProgres) {
                mNotificationBuilder.setContentTitle(title);

                // A zero index still counts as the first item for the percentage
                int per = (int) (((float) ((index == 0) ? index + 1 : index) / count) * 100);

                // For example, index 0 with count 4 gives 1/4*100 = 25, and index 2 with count 4
                // gives 50. The float division keeps the fraction until the int cast truncates it.
                MyBugfender.Log.d(TAG, "Index : " + index + ", Count : " + count + ", Percentage : " + per);

                // An index at or past count shows the message followed by Complete and clears the
                // bar. A count of 0 with index 0 also lands here.
                if (index >= count) {
                    mNotificationBuilder.setContentText(String.format("%s Complete", message));
                    mNotificationBuilder.setProgress(0, 0, false);
                } else {
                    // Produces text like "message (25%)"; the percent sign is concatenated outside
                    // the format string, so it needs no escaping.
                    mNotificationBuilder.setContentText(String.format("%s (%s", message, per) + "%)");
                    mNotificationBuilder.setProgress(count, index, false);
                }
            } else {
                mNotificationBuilder.setContentTitle(title);
                mNotificationBuilder.setContentText(message);

                mNotificationBuilder.setProgress(0, 0, false);
            }

            mNotificationBuilder.setContentIntent(getHomePendingIntent());

            Notification notification = mNotificationBuilder.build();

            // Reusing id 2 on every call updates the existing foreground notification instead of
            // adding new ones.
            startForeground(2, notification);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    private PendingIntent getHomePendingIntent() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.setPackage(null);
        // Tapping the notification opens the app's launcher activity, resetting its task if
        // needed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        return PendingIntent.getActivity(this, 0, intent, 0);
    }

    private void registerLocationBroadCastReceiver() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mLocalBroadcastManager.registerReceiver(mLocalBroadCastReceiver, getLocalIntentFilter());
    }

    private IntentFilter getLocalIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();

        // mLocalBroadCastReceiver maps each of these four actions to a type.
        intentFilter.addAction("auto_login");
        intentFilter.addAction("start_session");
        intentFilter.addAction("end_session");
        intentFilter.addAction("upload_image");

        return intentFilter;
    }

    private BroadcastReceiver mLocalBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyBugfender.Log.d(TAG, "LocalBroadCast: onReceive: ");

            // Any local broadcast during a run, even one with a null intent, is recorded as
            // pending and then dropped. The flag brings one fresh upload when the current run
            // finishes.
            if (!mIsDataUploadingDone) {
                mActionPending = true;
            }

            if (intent == null) return;

            if (!mIsDataUploadingDone) {
                return;
            }

            // The action string is mapped to a type first. Type 0 runs a login task, and types 1
            // to 3 all start an upload the same way, without checking login state.
            if (!TextUtils.isEmpty(intent.getAction())) {
                MyBugfender.Log.d(TAG, "action: " + intent.getAction());
                String action = intent.getAction();

                int type = -1;
                switch (action) {
                    case "auto_login":
                        type = 0;
                        break;
                    case "start_session":
                        type = 1;
                        break;
                    case "end_session":
                        type = 2;
                        break;
                    case "upload_image":
                        type = 3;
                        break;
                }

                switch (type) {
                    case 0:
                        // The busy flag is not set here, so it stays true until login succeeds and
                        // the queue starts, and another auto_login arriving in between starts a
                        // second login task.
                        mIsAutoLogin = true;
                        handleAutoLogin();
                        break;
                    case 1:
                    case 2:
                    case 3:
                        initializeFeedbackSceneDataQueue(context);
                        break;
                }
            }
        }
    };

    private void handleAutoLogin() {
        // Runs on the thread pool rather than the serial executor, so it does not wait behind
        // other AsyncTasks.
        new AsyncTask_UserLogin().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UserLogin");
    }

    /**
     * Posts the stored credentials to the login endpoint and returns a UserLoginModel or null. On
     * success it saves the response and starts the queue for employee accounts. A null result, an
     * unsuccessful login and a non-employee account each broadcast auto_login_fail.
     */
    private class AsyncTask_UserLogin extends AsyncTask<String, String, Object> {
        private RequestBody formBody = null;
        /**
         * Set in doInBackground only for a reply that parses as JSON, and read in onPostExecute to
         * store the login response. It stays null for the permission-denied reply.
         */
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            // Because of the string concatenation, a missing username or password is sent as the
            // text "null" ("" + null gives "null").
            formBodyBuilder.add("Email", "" + getPrefs().getString(SPConstant.USERNAME, null));
            formBodyBuilder.add("Password", "" + getPrefs().getString(SPConstant.PASSWORD, null));
            formBodyBuilder.add("language", "" + Locale.getDefault().getLanguage());
            formBodyBuilder.add("AppInfo", "" + AppInfoUtils.getJsonString(RewardDataUploadService.this, null));
            formBody = formBodyBuilder.build();
        }

        @Override
        protected Object doInBackground(final String... params) {
            // The base URL index is read from preferences and defaults to 0.
            String json_url = WebConfig.getURIV1(getPrefs().getInt(SPConstant.PREFIX_INDEX, 0), WebConfig.WS_USER_LOGIN);
            String json = new CommonUtils().OKHTTP_PostConnection(json_url, formBody);

            try {
                // An empty or null reply, for example after a failed connection, returns null and
                // leads to auto_login_fail.
                if (!TextUtils.isEmpty(json)) {
                    // The permission text is not JSON, so it becomes a failed UserLoginModel rather
                    // than a parse exception.
                    if (WebConfig.NoPermission(json)) {
                        UserLoginModel loginResponse = new UserLoginModel();
                        loginResponse.setSuccess(false);
                        loginResponse.setMessage(json);
                        return loginResponse;
                    } else {
                        // Parsing through JSONObject first means invalid JSON throws and falls to
                        // the catch, which returns null.
                        jsonResponse = new JSONObject(json).toString();
                        Gson gson = new Gson();
                        UserLoginModel loginResponse = gson.fromJson(jsonResponse, UserLoginModel.class);
                        return loginResponse;
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                if (o != null) {
                    if (o instanceof UserLoginModel) {
                        UserLoginModel login = (UserLoginModel) o;

                        if (login.getSuccess()) {

                            // commit writes synchronously, so the stored response is in place
                            // before setLoginSharedPreferences runs.
                            getPrefs().edit().putString(SPConstant.USERLOGIN_RESPONSE, jsonResponse).commit();

                            LogoutUtils.setLoginSharedPreferences(getPrefs(), login);

                            // Only employee accounts start an upload. Other accounts get
                            // auto_login_fail, which also resets mIsDataUploadingDone.
                            if (login.getIsEmployee()) {
                                initializeFeedbackSceneDataQueue(RewardDataUploadService.this);
                            } else {
                                MyBugfender.Log.d(TAG, getString(R.string.no_employee_access));

                                sendAutoLoginFailBroadcast();
                            }

                            MyBugfender.Log.d(TAG, "UserLogin Parsing Successfully.");
                        } else {
                            sendAutoLoginFailBroadcast();
                        }
                    }
                } else {
                    MyBugfender.Log.d(TAG, getString(R.string.server_down_message));

                    sendAutoLoginFailBroadcast();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The busy flag is cleared first, so the next connectivity change or local action can start an
     * upload again.
     */
    private void sendAutoLoginFailBroadcast() {
        mIsDataUploadingDone = true;
        Intent intent = new Intent("auto_login_fail");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void dataUploadedSuccessFully() {
        // Releases the finished queue, clears the busy flag and announces data_uploaded before
        // deciding whether to run again or stop.
        mFeedbackSceneDataQueue = null;

        mIsDataUploadingDone = true;

        Log.i(TAG, "dataUploadedSuccessFully");

        Intent intent = new Intent("data_uploaded");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        if (mIsAutoLogin) {
            mIsAutoLogin = false;
        }

        // A pending action starts exactly one new run, which skips the session check, so the
        // service keeps running.
        if (mActionPending) {
            mActionPending = false;
            initializeFeedbackSceneDataQueue(RewardDataUploadService.this);
        } else {
            // Example: two rows with deleteSession 0 keep the service running, while a null or
            // empty list makes it stop itself.
            String whereClause = "deleteSession = ? ";
            String[] whereCondition = {"0"};
            List<StartSessionDataModel> sessionList = new StartSessionDataModel().list(RewardDataUploadService.this, 0, whereClause, whereCondition);
            if (sessionList == null || sessionList.isEmpty()) {
                stopSelf();
            }
        }
    }

    @Override
    public void sessionExpired() {
        MyBugfender.Log.d(TAG, "sessionExpired");
        mIsAutoLogin = true;
        handleAutoLogin();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; other components reach the service only by starting it and
        // through local broadcasts.
        return null;
    }

    private void unRegisterLocationBroadCastReceiver() {
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager.unregisterReceiver(mLocalBroadCastReceiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyBugfender.Log.d(TAG, "onStartCommand");

        // With START_STICKY the system recreates the service after it is killed, and onCreate then
        // registers the receivers and restarts the foreground notification again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        MyBugfender.Log.d(TAG, "onDestroy");

        // Both receivers are removed before the queue is torn down, so no broadcast can start a
        // new upload during destruction.
        unRegisterBroadCastReceiver();

        unRegisterLocationBroadCastReceiver();

        stopService = true;

        if (mFeedbackSceneDataQueue != null) {
            mFeedbackSceneDataQueue.onDestroy();
        }

        super.onDestroy();
    }

    /**
     * True once onDestroy has set stopService, or when no user is logged in.
     */
    private boolean canStop() {
        boolean isLoggedIn = LogoutUtils.isLogin(getPrefs());
        return (stopService || !isLoggedIn);
    }
}
