/*
 * Runs one feedback visit for a location. On creation it opens a locally stored session with a
 * fresh id, and then lets the user capture Cooler or Ambient scenes through the camera screen,
 * saving each scene's images and a start-scene record against that id. Uploading happens outside
 * this class and is driven by in-process broadcasts: this screen sends start_session, upload_image
 * and end_session, and it reacts to upload, connectivity, expiry and session-id-change broadcasts.
 * Once a Processing status arrives for the current session, a 5-second polling loop starts 20
 * seconds later and asks for each processing scene's result, updating mNotProcessedSceneHashMap
 * and the scene adapter. Finish, or a confirmed back, writes the end-session record, clears the
 * last active session id and returns to the home screen.
 */
package com.melretia.iredarca.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.bugfender.MyBugfender;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melretia.ircamera.activities.CameraActivity;
import com.melretia.iredarca.R;
import com.melretia.iredarca.common.base.BaseActivity;
import com.melretia.iredarca.common.database.model.EndSessionDataModel;
import com.melretia.iredarca.common.database.model.SceneImageDataModel;
import com.melretia.iredarca.common.database.model.StartSceneDataModel;
import com.melretia.iredarca.common.database.model.StartSessionDataModel;
import com.melretia.iredarca.common.manager.PreferenceManager;
import com.melretia.iredarca.common.model.LocationImageModel;
import com.melretia.iredarca.common.model.LocationModel;
import com.melretia.iredarca.common.model.MediaGalleryModel;
import com.melretia.iredarca.common.model.SurveyQuestionModel;
import com.melretia.iredarca.common.net.VolleyHelper;
import com.melretia.iredarca.feedbackscene.DialogAddScene;
import com.melretia.iredarca.feedbackscene.FeedbackSceneAdapter;
import com.melretia.iredarca.feedbackscene.SceneDetailsActivity;
import com.melretia.iredarca.feedbackscene.manager.SceneManager;
import com.melretia.iredarca.feedbackscene.model.CameraResponse;
import com.melretia.iredarca.feedbackscene.model.SceneItem;
import com.melretia.iredarca.feedbackscene.model.SceneType;
import com.melretia.iredarca.language.Language;
import com.melretia.iredarca.utils.CommonUtils;
import com.melretia.iredarca.utils.FontUtils;
import com.melretia.iredarca.utils.LogoutUtils;
import com.melretia.iredarca.utils.NetworkUtils;
import com.melretia.iredarca.utils.TextViewUtils;
import com.melretia.iredarca.utils.location.GetLocationUtils;
import com.google.gson.Gson;
import com.insigmainc.permissionutil.CPCallback;
import com.insigmainc.permissionutil.CheckPermission;
import com.zendeto.androidlelibrary.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback Activity with Scene items
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener, CPCallback, DialogAddScene.DialogAddSceneListener {
    /**
     * Extra keys for intents that open this screen; in this class only KEY_LOCATIONMODEL and
     * KEY_ONLY_CODE_AVAILABLE are read, both in onCreate.
     */
    public static final String KEY_SURVEYTYPEID = "key_surveytypeid";
    public static final String KEY_SURVEYQUESTIONFEEDBACKMODEL = "key_surveyquestionfeedbackmodel";
    public static final String KEY_QRCODECAPTURETIME = "key_qrcodecapturetime";
    public static final String KEY_QRCODESEARCH = "key_qrcodesearch";
    public static final String KEY_OFFLINE = "key_offline";
    public static final String KEY_LOCATIONMODEL = "key_locationmodel";
    public static final String KEY_BEACON = "key_beacon";
    public static final String KEY_ONLY_CODE_AVAILABLE = "key_only_code_available";
    public static final int REQUEST_FEEDBACK = 7000;
    private static final String TAG = FeedbackActivity.class.getName();
    /**
     * Request code that lets onActivityResult tell a camera capture apart from the location and
     * permission results that are also forwarded there.
     */
    private static final int CAMERA_REQUEST = 1001;
    private ImageView img_locationLogoUrl = null;
    private HorizontalScrollView hsview_addmoreimage_parentcontainer = null;
    private LinearLayout llay_addmoreimage_parentcontainer = null;
    private LinearLayout llay_addmoreimage_container = null;
    private LocationModel locationModel = null;
    private SurveyQuestionModel referenceSurveyQuestionModel = null;
    private GetLocationUtils getLocationUtils = null;
    /**
     * Set true only when the user acknowledges the offline pending-upload alert; after that, each
     * data_uploading_start broadcast shows the Uploading dialog. It is never cleared in this
     * class.
     */
    private boolean mDisplayProgressDialog;
    private Language mLanguage;
    private CheckPermission checkPermission = null;
    private RecyclerView mSceneRecyclerView;
    private FeedbackSceneAdapter mFeedbackSceneAdapter;
    /**
     * Scenes captured in this session, in capture order. putCameraDataIntoDb only appends to it,
     * and the add paths refuse a new capture once it holds 10 scenes. The adapter is built from it
     * and the polling pass walks it.
     */
    private List<SceneItem> mSceneList = new ArrayList<>();
    /**
     * Type of the scene being captured, set before the camera starts; onActivityResult labels the
     * stored scene with it, and builds one from the camera response when it is null.
     */
    private SceneType mSelectedSceneType;
    private ArrayList<SceneType> mSceneTypeList;
    /**
     * Message shown when a scene is tapped instead of opening its details, keyed by the scene
     * object. A scene leaves the map only when a result with facings arrives in getSceneResult.
     */
    private HashMap<SceneItem, String> mNotProcessedSceneHashMap = new HashMap<>();
    /**
     * Uids of scenes that have reported a Processing status; only these are polled. Each
     * Processing status adds the uid again, and each removal drops one occurrence.
     */
    private List<String> mStartResultApiSceneList = new ArrayList<>();
    private TextView mTitleTextView;
    private TextView mFinishTextView;
    /**
     * Subtype written into the next StartSceneDataModel: 1 for Cooler, and for Ambient the id
     * picked from the sub-type resource array.
     */
    private int mSceneSubType;
    private ProgressDialog mProgressDialog;
    /**
     * Posted 20 seconds after the first Processing status so that the polling timer starts then,
     * not on the first upload.
     */
    private Runnable mStartSchedulingResultApiRunnable = () -> scheduleSceneResultAPI();
    /**
     * Set true when the first Processing status posts the delayed start, so later statuses do not
     * post it again.
     */
    private boolean mIsResultApiScheduled;
    private Handler mStartSchedulingResultApi;
    private Timer mTimer;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Dispatches in-process broadcasts by action string; the actions handled here are the same
     * ones added in getLocalIntentFilter.
     */
    private BroadcastReceiver mLocalBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                MyBugfender.Log.d(TAG, "action: " + intent.getAction());
                switch (intent.getAction()) {
                    case "image_uploaded":

                        // The uploader reports one scene's new status with scene_id, session_id
                        // and status extras; statuses for other sessions are dropped in
                        // notifyImageUploaded.
                        notifyImageUploaded(FeedbackActivity.this, intent.getStringExtra("scene_id"), intent.getStringExtra("session_id"), intent.getStringExtra("status"));
                        break;
                    case "data_uploaded":

                        // Upload finished: dismisses whichever Uploading dialog is showing.
                        hideProgressBar();
                        break;

                    case "data_uploading_start":

                        // Shows progress only after the user has acknowledged the offline
                        // pending-upload alert.
                        if (mDisplayProgressDialog)
                            showProgressDialog(mLanguage.get("Uploading", "Uploading..."));
                        break;
                    case "ebest_connectivity_change_action":

                        // Redraws the scene list when connectivity changes, but only if at least
                        // one scene exists.
                        handleConnectivityChangeAction();
                        break;

                    case "com.melretia.action.SESSION_EXPIRED":
                        // Session expiry and a failed auto-login both go through the same
                        // token-invalid handling.
                        LogoutUtils.isTokenInvaild(FeedbackActivity.this, "Token not valid");
                        break;
                    case "auto_login_fail":
                        LogoutUtils.isTokenInvaild(FeedbackActivity.this, "Token not valid");
                        break;

                    case "duplicate_session_uid":
                        // The uploader replaced the session id; local rows and mSessionId are
                        // rewritten to the new one.
                        handleDuplicateSessionUid(intent);

                        break;
                }
            } else {
                // An intent without an action cannot match any case, so it is only logged.
                MyBugfender.Log.d(TAG, "LocalBroadCast: onReceive: with null intent/action");
            }
        }
    };
    private boolean mIsEndSession;
    private TextView mCoolerTextView;
    private TextView mAmbientTextView;
    /**
     * Callbacks from the scene list: a tap on the scene button opens its details, and a tap on a
     * thumbnail opens the gallery at that image.
     */
    private FeedbackSceneAdapter.FeedbackSceneAdapterListener mFeedbackSceneAdapterListener = new FeedbackSceneAdapter.FeedbackSceneAdapterListener() {
        @Override
        public void onSceneButtonClick(SceneItem sceneItem) {
            // Without a network the details screen is never opened; a toast shows instead.
            if (Utils.isNetworkAvailable(FeedbackActivity.this)) {
                // A null message means no pending message is stored for the scene, so its details
                // can be opened; otherwise the stored message is shown.
                String text = mNotProcessedSceneHashMap.get(sceneItem);
                if (text == null) {
                    Intent intent = new Intent(FeedbackActivity.this, SceneDetailsActivity.class);
                    intent.putExtra("session_id", mSessionId);
                    intent.putExtra("scene_id", sceneItem.sceneUid);
                    intent.putExtra("scene_name", sceneItem.sceneTitle);
                    startActivity(intent);
                } else {
                    showToast(text);
                }
            } else {
                showToast(mLanguage.get("NoNetworkAvailable", "No network available"));
            }
        }

        @Override
        public void onSceneImageClick(int position, List<SceneImageDataModel> sceneImageDataModels) {
            // Opens the full-screen gallery over this scene's local image files, starting at the
            // tapped position.
            Intent intent = new Intent(FeedbackActivity.this, MediaGalleryActivity.class);
            intent.putExtra("key_model", getMediaGalleryModel(position, sceneImageDataModels));
            startActivity(intent);
        }
    };
    /**
     * Handler and Runnable for the last adapter update posted by notifyImageUploaded, kept so that
     * onDestroy can remove it.
     */
    private Handler mNotifyImageUploadHandler;
    private Runnable mNotifyImageRunnable;
    /**
     * GUID created in handleStartSession. It tags every stored image, scene and end record, as
     * well as each result query, and a duplicate_session_uid broadcast can replace it.
     */
    private String mSessionId;
    private boolean SystemDismiss = false;

    private Runnable mStopSchedulingResultApiRunnable = () -> {
        Log.i(TAG, "mStopSchedulingResultApiRunnable");
        stopTimer();
        mIsResultApiScheduled = false;
        if (mSceneList != null && !mSceneList.isEmpty()) {
            for (SceneItem sceneItem : mSceneList) {
                if (!sceneItem.processed) {
                    sceneItem.noResult = true;
                }
                notifyImageUploaded(FeedbackActivity.this, sceneItem.sceneUid, mSessionId, mLanguage.get("NoResult", "No Result"));
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        mLanguage = Language.getInstance();

          /*Check Permissions*/
        checkPermission = new CheckPermission(this, null, this);

        checkPermission.IsPermissionsGranted();

        findViewById(R.id.img_back_arrow).setOnClickListener(this);
        this.img_locationLogoUrl = findViewById(R.id.img_locationLogoUrl);
        this.img_locationLogoUrl.setOnClickListener(this);

        TextView txt_locationName = findViewById(R.id.txt_locationName);
        TextView txt_locationAddress = findViewById(R.id.txt_locationAddress);
        TextView txt_locationSalesRep = findViewById(R.id.txt_locationSalesRep);
        this.hsview_addmoreimage_parentcontainer = findViewById(R.id.hsview_addmoreimage_parentcontainer);
        this.llay_addmoreimage_parentcontainer = findViewById(R.id.llay_addmoreimage_parentcontainer);
        this.llay_addmoreimage_container = findViewById(R.id.llay_addmoreimage_container);

        mFinishTextView = findViewById(R.id.txt_submit);
        mFinishTextView.setOnClickListener(this);
        ImageButton collapseImagebutton = findViewById(R.id.collapse_imagebutton);
        mSceneRecyclerView = findViewById(R.id.scene_recyclerview);
        LinearLayout linearLayout = findViewById(R.id.add_scene_and_summary_linear_layout);
        collapseImagebutton.setOnClickListener(this);
        findViewById(R.id.add_scene_layout_1).setOnClickListener(this);
        findViewById(R.id.summary_layout_1).setOnClickListener(this);
        // The summary entry is hidden here and never made visible again in this class.
        findViewById(R.id.summary_layout_1).setVisibility(View.GONE);

        // Phones show a single-column list. Larger screens hide the add-scene and summary bar and
        // use a two-column vertical staggered grid instead.
        if (getResources().getBoolean(R.bool.is_phone)) {
            mSceneRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        } else {
            linearLayout.setVisibility(View.GONE);
            StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
            mSceneRecyclerView.setLayoutManager(mLayoutManager);
        }
        // Fixed size and no nested scrolling let the list scroll together with its parent layout.
        mSceneRecyclerView.setHasFixedSize(true);
        mSceneRecyclerView.setNestedScrollingEnabled(false);

        TextView finishTextView = findViewById(R.id.finish_textview);
        finishTextView.setOnClickListener(this);

        mCoolerTextView = findViewById(R.id.add_cooler_image_fab);
        mCoolerTextView.setOnClickListener(this);

        mAmbientTextView = findViewById(R.id.add_ambiant_image_fab);
        mAmbientTextView.setOnClickListener(this);

        mTitleTextView = findViewById(R.id.txt_feedback_title);

        // handleStartSession and putCameraDataIntoDb read the location code, so this screen needs
        // KEY_LOCATIONMODEL in its extras.
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                this.locationModel = (LocationModel) getIntent().getExtras().getSerializable(KEY_LOCATIONMODEL);

                if (this.locationModel != null) {
                    setLocationImageUrl(img_locationLogoUrl, this.locationModel.getLocationLogoUrl());
                    TextViewUtils.setText(txt_locationName, locationModel.getLocationName());

                    TextViewUtils.setText(txt_locationAddress, getAddressText(this.locationModel));
                    if (!TextUtils.isEmpty(this.locationModel.getLocationSalesRep())) {
                        // The sales rep name goes into the localized "%s" format with a leading
                        // space; an empty name hides the field.
                        TextViewUtils.setText(txt_locationSalesRep, mLanguage.get("SalesRep", "Sales Rep: %s"), locationModel.getLocationSalesRep() != null ? " " + locationModel.getLocationSalesRep() : "");
                    } else {
                        txt_locationSalesRep.setVisibility(View.GONE);
                    }

                    // When only the location code is known, the code replaces the name and tapping
                    // the logo does nothing.
                    if (getIntent().hasExtra(KEY_ONLY_CODE_AVAILABLE)) {
                        if (getIntent().getBooleanExtra(KEY_ONLY_CODE_AVAILABLE, false)) {
                            TextViewUtils.setText(txt_locationName, locationModel.getLocationCode());
                            this.img_locationLogoUrl.setOnClickListener(null);
                        }
                    }
                }


            }
        }


        // Order matters: localized labels first, then the session is opened, and only then is the
        // receiver registered. Because of this, the first broadcasts already match the new
        // mSessionId.
        setLocalisedText();

        startSmartRewardServiceIfNeeded();

        handleStartSession();

        registerLocalBroadCastReceiver();
    }

    /**
     * Fills the title, Finish and category buttons from the Language table, with English defaults.
     */
    private void setLocalisedText() {
        mTitleTextView.setText(mLanguage.get("Feedback", "Feedback"));

        mFinishTextView.setText(mLanguage.get("Finish", "Finish"));
        mCoolerTextView.setText(mLanguage.get("Cooler", "Cooler"));
        mAmbientTextView.setText(mLanguage.get("Ambient", "Ambient"));
    }

    private void getTestSceneData() {
        mSceneList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            SceneItem sceneItem = new SceneItem();
            sceneItem.sceneTitle = i + " cooler scene";
            sceneItem.sceneStatus = "Processing";
            sceneItem.sceneTypeCategory = "Cooler";
            sceneItem.sceneImageItems = new ArrayList<>();
            for (int j = 0; j < i + 1; j++) {
                sceneItem.sceneImageItems.add(new SceneImageDataModel());
            }
            mSceneList.add(sceneItem);
        }
    }

    /**
     * Registers with LocalBroadcastManager, so only broadcasts from within this app reach the
     * receiver; onDestroy unregisters it.
     */
    private void registerLocalBroadCastReceiver() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mLocalBroadcastManager.registerReceiver(mLocalBroadCastReceiver, getLocalIntentFilter());
    }


    /**
     * Must stay in step with the switch in mLocalBroadCastReceiver: an action left out here is
     * never delivered to it.
     */
    private IntentFilter getLocalIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("image_uploaded");
        intentFilter.addAction("ebest_connectivity_change_action");
        intentFilter.addAction("com.melretia.action.SESSION_EXPIRED");
        intentFilter.addAction("data_uploaded");
        intentFilter.addAction("auto_login_fail");
        intentFilter.addAction("data_uploading_start");
        intentFilter.addAction("duplicate_session_uid");

        return intentFilter;
    }

    /**
     * Moves local data to a new session id, but only when the old id equals the current one
     * (case-sensitive here, unlike notifyImageUploaded). Scene-image, start-scene and end-session
     * rows with the old id are each re-saved with the new id.
     */
    private void handleDuplicateSessionUid(Intent intent) {
        if (intent != null) {
            String oldSessionId = intent.getStringExtra("old_session_id");
            if (!TextUtils.isEmpty(oldSessionId) && !TextUtils.isEmpty(mSessionId) && oldSessionId.equals(mSessionId)) {
                String newSessionId = intent.getStringExtra("new_session_id");
                // From here on, broadcasts that still carry the old id fail the session check in
                // notifyImageUploaded and are ignored.
                mSessionId = newSessionId;
                SceneImageDataModel sceneImageDataModel = new SceneImageDataModel();
                List<SceneImageDataModel> sceneImageDataModelList = sceneImageDataModel.list(this, 0, "sessionUid = ? ", new String[]{oldSessionId});
                for (SceneImageDataModel model : sceneImageDataModelList
                ) {
                    model.sessionUid = newSessionId;
                    model.save(this);
                }
                StartSceneDataModel startSceneDataModel = new StartSceneDataModel();
                List<StartSceneDataModel> startSceneDataModelList = startSceneDataModel.list(this, 0, "sessionUid = ?",
                        new String[]{oldSessionId});
                for (StartSceneDataModel model : startSceneDataModelList
                ) {
                    model.sessionUId = newSessionId;
                    model.save(this);

                }

                EndSessionDataModel endSessionDataModel = new EndSessionDataModel();
                List<EndSessionDataModel> endSessionDataModelList = endSessionDataModel.list(this, 0, "sessionUid = ?",
                        new String[]{oldSessionId});
                for (EndSessionDataModel model : endSessionDataModelList
                ) {
                    model.sessionUId = newSessionId;
                    model.save(this);
                }
            }
        }
    }

    private void handleConnectivityChangeAction() {
        if (mSceneList != null && !mSceneList.isEmpty()) {
            setSceneAdapter();
        }
    }

    /**
     * Reached from the local receiver and from the polling pass, and kept synchronized.
     * Statuses for any session other than the current one are ignored; the check needs both ids
     * non-null and ignores case. The Processing comparison uses the localized status text, so both
     * sides must come from the same Language table.
     */
    private synchronized void notifyImageUploaded(Context context, String sceneId, String sessionId, String status) {
        if (mSessionId != null && sessionId != null && mSessionId.equalsIgnoreCase(sessionId)) {
            Log.i(TAG, "mIsResultApiScheduled: " + mIsResultApiScheduled);
            if (!TextUtils.isEmpty(status)) {
                if (status.equalsIgnoreCase(mLanguage.get("ProcessingStatus", "Processing"))) {
                    // A scene reported Processing twice is added twice; the polling pass removes
                    // one occurrence each time the scene stops polling.
                    mStartResultApiSceneList.add(sceneId);
                }
            }
            // Only the first Processing status posts the start: 20 * 1000 = 20000 ms later,
            // scheduleSceneResultAPI runs on the thread whose looper the Handler was created on.
            if (!mIsResultApiScheduled) {
                if (!TextUtils.isEmpty(status)) {
                    if (status.equalsIgnoreCase(mLanguage.get("ProcessingStatus", "Processing"))) {
                        mIsResultApiScheduled = true;
                        if (mStartSchedulingResultApi == null) {
                            mStartSchedulingResultApi = new Handler();
                        }
                        mStartSchedulingResultApi.postDelayed(mStartSchedulingResultApiRunnable, 20 * 1000);
                    }
                }
            }
            // The adapter update is posted to the main looper. Each call replaces the stored
            // Handler and Runnable, so
            // onDestroy can remove only the most recent post.
            mNotifyImageUploadHandler = new Handler(Looper.getMainLooper());
            mNotifyImageRunnable = () -> {
                if (mFeedbackSceneAdapter != null) {

                    mFeedbackSceneAdapter.notifyImageUploaded(context, sceneId, status);
                }

            };
            mNotifyImageUploadHandler.post(mNotifyImageRunnable);
        }
    }

    private void getSceneType() {
        ProgressDialog progressDialog = getProgressDialog();

        SceneManager.getSceneType(this, FeedbackActivity.class.getSimpleName(), responses -> {
            progressDialog.dismiss();
        }, error -> {
            progressDialog.dismiss();
        });

    }

    /**
     * Opens a session before any capture. It stores a new GUID, the start time in milliseconds,
     * the current date, the outlet code, the default time zone id, the latitude and longitude last
     * saved in preferences, and the device attributes. It then marks the id as last active and,
     * 2000 ms later, broadcasts start_session so the uploader can pick up the saved row.
     */
    private void handleStartSession() {
        mSessionId = com.melretia.iredarca.utils.Utils.getGUID();
        StartSessionDataModel startSessionDataModel = new StartSessionDataModel();
        startSessionDataModel.sessionUid = mSessionId;
        startSessionDataModel.sessionStartTime = String.valueOf(System.currentTimeMillis());
        String date = com.melretia.iredarca.utils.Utils.getCurrentDate();
        startSessionDataModel.visitDate = date;
        startSessionDataModel.clientReferenceIid = "";
        // Fails if locationModel is null, which is why KEY_LOCATIONMODEL is needed in the extras.
        startSessionDataModel.outletNumber = this.locationModel.getLocationCode();
        startSessionDataModel.localTimezone = TimeZone.getDefault().getID();

        String latitude = PreferenceManager.getInstance(this).getLatitude();

        Log.i(TAG, "latitude: " + latitude);
        String longitude = PreferenceManager.getInstance(this).getLongitude();

        Log.i(TAG, "longitude: " + longitude);

        startSessionDataModel.latitude = latitude;
        startSessionDataModel.longitude = longitude;

        startSessionDataModel.attributes = getAttributes();

        startSessionDataModel.save(this);

        PreferenceManager.getInstance(this).setLastActiveSessionUUID(mSessionId);
        new Handler().postDelayed(() -> {
            sendLocalBroadCast("start_session");
        }, 2000);

    }

    /**
     * Device attributes sent with the session: manufacturer, model and OS version name. The three
     * camera fields are stored as empty strings.
     */
    private String getAttributes() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceName", Build.MANUFACTURER);
            jsonObject.put("deviceModel", Build.MODEL);
            jsonObject.put("osVersion", com.melretia.iredarca.utils.Utils.getAndroidVersionName());
            jsonObject.put("cameraManufacturer", "");
            jsonObject.put("cameraModel", "");
            jsonObject.put("cameraResolution", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sets the adapter on first use and reattaches it if the view lost it. Otherwise it redraws
     * everything with notifyDataSetChanged, because callers append to mSceneList without telling
     * the adapter which rows changed.
     */
    private void setSceneAdapter() {
        if (mFeedbackSceneAdapter == null) {
            mFeedbackSceneAdapter = new FeedbackSceneAdapter(mSceneList, mFeedbackSceneAdapterListener);
            mSceneRecyclerView.setAdapter(mFeedbackSceneAdapter);
        } else {
            if (mSceneRecyclerView.getAdapter() == null) {
                mSceneRecyclerView.setAdapter(mFeedbackSceneAdapter);
            } else {
                mFeedbackSceneAdapter.notifyDataSetChanged();

            }
        }
    }

    private MediaGalleryModel getMediaGalleryModel(int position, List<SceneImageDataModel> sceneImageDataModels) {
        MediaGalleryModel mediaGalleryModel = new MediaGalleryModel();
        mediaGalleryModel.setPosition(position);
        List<LocationImageModel> locationImageModelList = new ArrayList<>();
        for (SceneImageDataModel sceneImageDataModel : sceneImageDataModels
        ) {
            LocationImageModel locationImageModel = new LocationImageModel();
            locationImageModel.setLocationImageUrl("file://" + sceneImageDataModel.imagePath);
            locationImageModelList.add(locationImageModel);
        }
        mediaGalleryModel.setLocationImages(locationImageModelList);
        return mediaGalleryModel;
    }

    /**
     * Called by the permission helper once its permissions are granted; only then is the location
     * helper created and started.
     */
    @Override
    public void isGranted() {
    /*Get Location Check*/
        this.getLocationUtils = new GetLocationUtils(this, null, true, false, true);
        this.getLocationUtils.onCreate();
    }

    /**
     * Permission helper callback: unless already finishing, clears the task and opens
     * LoginActivity with key_exit set to true.
     */
    @Override
    public void onStopApp() {

        if (!this.isFinishing()) {

            Intent intent = new Intent(FeedbackActivity.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("key_exit", true);
            this.startActivity(intent);
            this.finish();

        }

    }


    /**
     * An empty URL loads the add-image drawable; otherwise the URL loads with that drawable as
     * placeholder. Glide errors are only logged.
     */
    private void setLocationImageUrl(ImageView imageView, String locationImageUrl) {
        if (imageView != null) {
            if (TextUtils.isEmpty(locationImageUrl)) {
                try {
                    Glide.with(this).load(R.drawable.ic_add_image).into(imageView);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Glide.with(this).load(locationImageUrl).placeholder(R.drawable.ic_add_image).into(imageView);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Joins the non-empty street, city, state and country with single spaces. For example, street
     * "S", empty city and state "T" give "S T"; if all four are empty the result is "".
     */
    private String getAddressText(LocationModel locationModel) {
        String address = "";

        if (!TextUtils.isEmpty(locationModel.getStreetAddress())) {
            address += locationModel.getStreetAddress();
        }

        if (!TextUtils.isEmpty(locationModel.getCity())) {
            if (!TextUtils.isEmpty(address)) {
                address += " " + locationModel.getCity();
            } else {
                address += locationModel.getCity();
            }
        }

        if (!TextUtils.isEmpty(locationModel.getState())) {
            if (!TextUtils.isEmpty(address)) {
                address += " " + locationModel.getState();
            } else {
                address += locationModel.getState();
            }
        }

        if (!TextUtils.isEmpty(locationModel.getCountry())) {
            if (!TextUtils.isEmpty(address)) {
                address += " " + locationModel.getCountry();
            } else {
                address += locationModel.getCountry();
            }
        }

        return address;
    }

    /**
     * Opens HomeActivity and closes this screen; the isFinishing check stops a second call from
     * starting home twice.
     */
    private void onFeedBackFinish() {
        if (!isFinishing()) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After the session has ended, back goes straight home and the event is consumed.
        // Otherwise a confirmation is shown, and OK ends the session as aborted.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsEndSession) {
                onFeedBackFinish();
                return true;
            } else {
                com.melretia.iredarca.utils.Utils.displayAlertDialog(this, false, getString(R.string.app_name), mLanguage.get("DoYouWantToEndSession", "Do you want to End Session?"), mLanguage.get("OK", "OK"), (dialog, which) -> {
                    dialog.dismiss();
                    // The end record is saved and mIsEndSession set before end_session is
                    // broadcast and home is opened.
                    saveEndSessionData(true);

                    sendLocalBroadCast("end_session");
                    onFeedBackFinish();
                }, mLanguage.get("No", "No"));
            }

        }
        // In the confirmation branch the event is not consumed and still reaches the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click is handled.
        CommonUtils.hideSoftKeyboard(v);
        // The toolbar back arrow follows the same rules as the hardware back key.
        if (v.getId() == R.id.img_back_arrow) {
            if (!mIsEndSession) {
                com.melretia.iredarca.utils.Utils.displayAlertDialog(this, false, getString(R.string.app_name), mLanguage.get("DoYouWantToEndSession", "Do you want to End Session?"), mLanguage.get("OK", "OK"), (dialog, which) -> {
                    dialog.dismiss();
                    saveEndSessionData(true);
                    sendLocalBroadCast("end_session");
                    onFeedBackFinish();
                }, mLanguage.get("No", "No"));
            } else {
                onFeedBackFinish();
            }
        } else if (v.getId() == R.id.txt_submit) {

            // Both Finish controls end the session as not aborted.
            handleOnFinishClick();

        } else if (v.getId() == R.id.collapse_imagebutton) {
            // Toggles the scene list between collapsed and expanded, based on its current
            // visibility.
            if (mSceneRecyclerView.getVisibility() == View.VISIBLE)
                com.melretia.iredarca.utils.Utils.collapse(mSceneRecyclerView);
            else
                com.melretia.iredarca.utils.Utils.expand(mSceneRecyclerView);
        } else if (v.getId() == R.id.add_scene_layout_1) {
            addSceneTypeFragment();
        } else if (v.getId() == R.id.finish_textview) {
            handleOnFinishClick();
        } else if (v.getId() == R.id.summary_layout_1) {
            // Opens details for the whole session (no scene id), but only when scenes exist and
            // the network is up.
            if (mSceneList != null && !mSceneList.isEmpty()) {
                if (Utils.isNetworkAvailable(this)) {
                    Intent intent = new Intent(FeedbackActivity.this, SceneDetailsActivity.class);
                    intent.putExtra("session_id", mSessionId);
                    startActivity(intent);
                } else {
                    showToast(getString(R.string.no_network_available));
                }
            }
        } else if (v.getId() == R.id.add_cooler_image_fab) {
            addSelectedCategoryScene("Cooler");
        } else if (v.getId() == R.id.add_ambiant_image_fab) {
            addSelectedCategoryScene("Ambient");
        }

    }

    /**
     * Checks the limits before capturing. With 250 or more images not yet uploaded, no scene can
     * be added: online, OK shows Uploading and broadcasts start_session after 2 s; offline, OK
     * arms mDisplayProgressDialog. Otherwise, with fewer than 10 scenes, Ambient asks for a
     * subtype and Cooler opens the camera with subtype 1. With 10 scenes a toast shows. For
     * example, 249 pending images and 10 scenes gives the toast.
     */
    private void addSelectedCategoryScene(String sceneTypeCategory) {
        SceneImageDataModel sceneImageDataModel = new SceneImageDataModel();
        // Counts the locally stored images still marked as not uploaded.
        List<SceneImageDataModel> sceneImageDataModels = sceneImageDataModel.list(this, 0, "isUploaded = ?", new String[]{"0"});

        if (sceneImageDataModels != null && sceneImageDataModels.size() >= 250) {
            if (Utils.isNetworkAvailable(this)) {
                com.melretia.iredarca.utils.Utils.displayAlertDialog(this, true, getString(R.string.app_name), mLanguage.get("NeedToUploadPendingDataBeforeAddingNewOne", "Must need to upload pending data before adding new one"), mLanguage.get("OK", "OK"), (dialog, which) -> {
                    showProgressDialog(mLanguage.get("Uploading", "Uploading..."));

                    new Handler().postDelayed(() -> {
                        Intent intent = new Intent(
                                "start_session");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(
                                intent);
                    }, 2000);

                });
            } else {
                com.melretia.iredarca.utils.Utils.displayAlertDialog(this, true, getString(R.string.app_name), mLanguage.get("NeedToUploadPendingDataBeforeAddingNewOneAndStartInternet", "Must need to upload pending data before adding new one. \nPlease turn on internet connection"), mLanguage.get("OK", "OK"), (dialog, which) -> {
                    mDisplayProgressDialog = true;
                });
            }

        } else if (mSceneList != null && mSceneList.size() < 10) {
            if (sceneTypeCategory.equalsIgnoreCase("Ambient")) {
                displayAmbientSubTypeDialog();
            } else {

                navigateToCameraActivity("Cooler", 1);
            }
        } else {
            showToast(String.format(mLanguage.get("MaxSceneLimitMsg", "You can add maximum %s scenes"), 10));
        }
    }

    /**
     * A stored language name of "English" (case ignored) picks the English labels and ids; any
     * other name picks the Spanish arrays. The tapped index selects the id from the matching id
     * array, so the label and id arrays must line up entry by entry.
     */
    private void displayAmbientSubTypeDialog() {
        String[] ambientSubTypes;
        if (PreferenceManager.getInstance(this).getLanguageName().equalsIgnoreCase("English")) {
            ambientSubTypes = getResources().getStringArray(R.array.ambient_sub_type_english);

        } else {
            ambientSubTypes = getResources().getStringArray(R.array.ambient_sub_type_spanish);

        }
        com.melretia.iredarca.utils.Utils.displayAlertDialogWithList(this, mLanguage.get("SelectSubType", "Select Sub Type"), ambientSubTypes, (dialog, which) -> {
            int subType;
            // The language is read again at selection time, so labels and ids come from the same
            // pair of arrays only if it has not changed in between.
            if (PreferenceManager.getInstance(this).getLanguageName().equalsIgnoreCase("English")) {
                subType = getResources().getIntArray(R.array.ambient_sub_type_id_english)[which];
            } else {
                subType = getResources().getIntArray(R.array.ambient_sub_type_id_spanish)[which];
            }

            navigateToCameraActivity("Ambient", subType);
        });
    }

    /**
     * Builds the scene type locally: "Cooler" maps to id "1" and anything else to "2". It stores
     * the type and subtype for onActivityResult, then opens the camera with the request JSON and
     * the language name.
     */
    private void navigateToCameraActivity(String sceneTypeCategory, int subType) {
        mSceneSubType = subType;
        SceneType sceneType = new SceneType();
        sceneType.sceneTypeId = sceneTypeCategory.equalsIgnoreCase("Cooler") ? "1" : "2";
        sceneType.sceneTypeCategory = sceneTypeCategory;
        mSelectedSceneType = sceneType;

        Intent cameraActivity = new Intent(this, CameraActivity.class);
        cameraActivity.putExtra("cameraRequestJson", getCameraRequestJson(mSelectedSceneType));
        cameraActivity.putExtra("language_name", PreferenceManager.getInstance(this).getLanguageName());

        startActivityForResult(cameraActivity, CAMERA_REQUEST);
    }

    private SceneType getSceneFromList(String sceneTypeCategory) {
        if (mSceneTypeList == null || mSceneTypeList.isEmpty()) {
            getSceneTypeData();
        }
        if (mSceneTypeList != null) {
            for (SceneType sceneType : mSceneTypeList
            ) {
                if (sceneType.sceneTypeCategory.equalsIgnoreCase(sceneTypeCategory)) {
                    return sceneType;
                }
            }
        }
        return null;
    }

    private void getSceneTypeData() {
        if (!TextUtils.isEmpty(PreferenceManager.getInstance(this).getSceneType())) {
            SceneType[] sceneTypes = new Gson().fromJson(PreferenceManager.getInstance(this).getSceneType(), SceneType[].class);
            if (sceneTypes != null) {
                mSceneTypeList = new ArrayList<>(Arrays.asList(sceneTypes));
            }
        }

    }

    private void addSceneTypeFragment() {
        SceneImageDataModel sceneImageDataModel = new SceneImageDataModel();
        List<SceneImageDataModel> sceneImageDataModels = sceneImageDataModel.list(this, 0, "isUploaded = ?", new String[]{"0"});

        if (sceneImageDataModels != null && sceneImageDataModels.size() >= 250) {
            if (Utils.isNetworkAvailable(this)) {
                com.melretia.iredarca.utils.Utils.displayAlertDialog(this, true, getString(R.string.app_name), mLanguage.get("NeedToUploadPendingDataBeforeAddingNewOne", "Must need to upload pending data before adding new one"), mLanguage.get("OK", "OK"), (dialog, which) -> {
                    showProgressDialog(mLanguage.get("Uploading", "Uploading..."));
                    new Handler().postDelayed(() -> {
                        Intent intent = new Intent(
                                "start_session");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(
                                intent);
                    }, 2000);
                });
            } else {
                com.melretia.iredarca.utils.Utils.displayAlertDialog(this, true, getString(R.string.app_name), mLanguage.get("NeedToUploadPendingDataBeforeAddingNewOneAndStartInternet", "Must need to upload pending data before adding new one. \nPlease turn on internet connection"), mLanguage.get("OK", "OK"), (dialog, which) -> {
                    mDisplayProgressDialog = true;
                });
            }

            return;
        }
        if (mSceneList != null && mSceneList.size() < 10) {
            TextUtils.isEmpty(PreferenceManager.getInstance(this).getSceneType());
        } else {
            showToast(String.format(mLanguage.get("MaxSceneLimitMsg", "You can add maximum %s scenes"), 10));
        }

    }

    private void showProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(FontUtils.getSpannableFont(FeedbackActivity.this, TextUtils.isEmpty(message) ? mLanguage.get("Loading", "Loading...") : message, "roboto_regular.ttf"));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setOnDismissListener(this);
            mProgressDialog.show();
        } else {
            mProgressDialog.setMessage(FontUtils.getSpannableFont(FeedbackActivity.this, TextUtils.isEmpty(message) ? mLanguage.get("Loading", "Loading...") : message, "roboto_regular.ttf"));
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }

    }

    public void hideProgressBar() {
        Log.i(TAG, "dismissProgressDialog");
        try {
            this.runOnUiThread(() -> {

                if (mProgressDialog != null) {
                    SystemDismiss = true;
                    mProgressDialog.dismiss();
                }


            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    /**
     * Scene chosen from the add-scene dialog. It opens the camera without the language extra and
     * leaves mSceneSubType as it was.
     */
    @Override
    public void onSceneClick(SceneType sceneType) {
        mSelectedSceneType = sceneType;
        Intent cameraActivity = new Intent(this, CameraActivity.class);
        cameraActivity.putExtra("cameraRequestJson", getCameraRequestJson(sceneType));
        startActivityForResult(cameraActivity, CAMERA_REQUEST);
    }

    /**
     * Camera request body with the scene type id as an integer and the capture count. sceneTypeId
     * must be numeric, because a NumberFormatException from parseInt is not caught here.
     */
    private String getCameraRequestJson(SceneType sceneType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sceneTypeId", Integer.parseInt(sceneType.sceneTypeId));
            jsonObject.put("captureCount", sceneType.captureCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(FeedbackActivity.class.getSimpleName(), "request: " + jsonObject.toString());
        return jsonObject.toString();
    }


    /**
     * Stores one capture. For each returned image it saves a scene-image row linked by a new scene
     * GUID and the session id; for example, 3 images give 3 rows and imageCount 3. It appends the
     * scene, saves the start-scene record and marks the scene as awaiting a result. Finally it
     * broadcasts upload_image so the uploader sends the new rows.
     */
    private void putCameraDataIntoDb(CameraResponse cameraResponse, SceneType sceneType, String sensorJsonFilePath) {
        SceneItem sceneItem = new SceneItem();
        sceneItem.sceneImageItems = new ArrayList<>();
        sceneItem.sceneUid = com.melretia.iredarca.utils.Utils.getGUID();
        sceneItem.sceneId = sceneType.sceneTypeId;
        sceneItem.sceneTypeCategory = sceneType.sceneTypeCategory;
        for (int i = 0; i < cameraResponse.data.length; i++
        ) {
            CameraResponse.Data data = cameraResponse.data[i];
            SceneImageDataModel sceneImageDataModel = new SceneImageDataModel();
            sceneImageDataModel.sceneUid = sceneItem.sceneUid;
            sceneImageDataModel.sessionUid = mSessionId;
            sceneImageDataModel.sceneTypeId = sceneType.sceneTypeId;
            sceneImageDataModel.imageCaptureTime = "" + data.captureTime;
            sceneImageDataModel.sceneTypeCategory = sceneType.sceneTypeCategory;

            sceneImageDataModel.imagePath = data.filePath;
            sceneImageDataModel.imageUId = com.melretia.iredarca.utils.Utils.getGUID();
            // imageSerial is the camera's image number; imageData is the attributes JSON from
            // getImageAttributes.
            sceneImageDataModel.imageSerial = data.imageNumber;
            sceneImageDataModel.imageData = getImageAttributes(data.imageAttributes);
            sceneImageDataModel.outletCode = locationModel.getLocationCode();
            sceneImageDataModel.save(this);
            sceneItem.sceneImageItems.add(sceneImageDataModel);

        }
        sceneItem.sceneTitle = sceneType.name;
        sceneItem.sceneStatus = mLanguage.get("StoredStatus", "Stored");
        mSceneList.add(sceneItem);

        StartSceneDataModel startSceneDataModel = new StartSceneDataModel();
        startSceneDataModel.sessionUId = mSessionId;
        startSceneDataModel.sceneUId = sceneItem.sceneUid;
        startSceneDataModel.sceneCaptureTime = "" + System.currentTimeMillis();
        startSceneDataModel.imageCount = cameraResponse.data.length;
        // The scene type stored as a number: Cooler is 1 and anything else is 2, the same mapping
        // that navigateToCameraActivity uses for ids.
        startSceneDataModel.sceneType = sceneType.sceneTypeCategory.equalsIgnoreCase("Cooler") ? 1 : 2;
        startSceneDataModel.sceneSubType = mSceneSubType;
        startSceneDataModel.outletCode = locationModel.getLocationCode();
        startSceneDataModel.sensorDataFilePath = sensorJsonFilePath;
        startSceneDataModel.save(this);

        // Until the scene reaches polling and a result arrives, tapping it shows this message
        // instead of opening details.
        mNotProcessedSceneHashMap.put(sceneItem, mLanguage.get("ResultNotAvailable", "Result not available since images not uploaded"));

        sendLocalBroadCast("upload_image");

    }

    private String getImageData(String sceneUid, CameraResponse.Data data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("imageUid", sceneUid);
            jsonObject.put("imageId", data.imageNumber);
            jsonObject.put("imageCaptureTime", data.captureTime);
            jsonObject.put("imageAttributes", getImageAttributes(data.imageAttributes));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Serializes camera orientation, auto-rotation and image variance into the JSON stored as the
     * image's imageData.
     */
    private String getImageAttributes(CameraResponse.ImageAttributes imageAttributes) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cameraOrientation", imageAttributes.cameraOrientation);
            jsonObject.put("screenRotationAuto", imageAttributes.screenRotationAuto);
            jsonObject.put("imageVariance", imageAttributes.imageVariance);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Finish: the end record is saved as not aborted, end_session is broadcast, and then home
     * opens.
     */
    private void handleOnFinishClick() {
        saveEndSessionData(false);
        sendLocalBroadCast("end_session");
        onFeedBackFinish();

    }

    /**
     * Finish saves the end with aborted = false; ending by back saves aborted = true. Clearing the
     * last active session id to "" and setting mIsEndSession also make later back presses go home
     * directly.
     */
    private void saveEndSessionData(boolean aborted) {
        EndSessionDataModel endSessionDataModel = new EndSessionDataModel();
        endSessionDataModel.sessionUId = mSessionId;
        endSessionDataModel.aborted = aborted;
        endSessionDataModel.sessionEndTime = String.valueOf(System.currentTimeMillis());
        endSessionDataModel.save(this);

        PreferenceManager.getInstance(this).setLastActiveSessionUUID("");

        mIsEndSession = true;

    }

    /**
     * Location and permission results are forwarded first, whatever the request code. A camera
     * result is handled only for CAMERA_REQUEST with RESULT_OK and data; the adapter is then
     * refreshed even if the response is missing or unsuccessful.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, getClass().getSimpleName() + " onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);

        if (this.getLocationUtils != null)
            this.getLocationUtils.onActivityResult(requestCode, resultCode, data);

        if (this.checkPermission != null)
            this.checkPermission.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            String cameraResponseJson = data.getStringExtra("cameraResponse");
            String sensorJsonFilePath = data.getStringExtra("sensorJsonFilePath");
            MyBugfender.Log.d(FeedbackActivity.class.getSimpleName(), "cameraResponseJson: " + cameraResponseJson);
            if (cameraResponseJson != null) {
                // The camera response comes back as JSON in the cameraResponse extra and is parsed
                // with Gson.
                CameraResponse cameraResponse = new Gson().fromJson(cameraResponseJson, CameraResponse.class);
                if (cameraResponse.success) {

                    if (mSelectedSceneType == null) {
                        SceneType sceneType = new SceneType();
                        sceneType.sceneTypeId = cameraResponse.sceneTypeId;
                        // Fallback when no type was selected: response id "1" is Cooler and any
                        // other id is Ambient.
                        sceneType.sceneTypeCategory = cameraResponse.sceneTypeId.equalsIgnoreCase("1") ? "Cooler" : "Ambient";
                        mSelectedSceneType = sceneType;
                    }

                    putCameraDataIntoDb(cameraResponse, mSelectedSceneType, sensorJsonFilePath);
                }

            }
            setSceneAdapter();
        }
    }

    /**
     * Passes permission results to the location helper and the permission helper.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d(TAG, "onRequestPermissionsResult requestCode = " + requestCode + " permissions[] = " + permissions + " grantResults[] = " + grantResults);

        if (this.getLocationUtils != null)
            this.getLocationUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (this.checkPermission != null)
            this.checkPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    private ProgressDialog getProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(FontUtils.getSpannableFont(FeedbackActivity.this, mLanguage.get("Loading", "Loading..."), "roboto_regular.ttf"));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setOnDismissListener(this);
        progressDialog.show();
        return progressDialog;
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered first, so no broadcast can start new work while the screen
        // is torn down.
        unRegisterLocationBroadCastReceiver();
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Removes the pending 20-second start if polling has not begun yet.
        if (mStartSchedulingResultApi != null) {
            mStartSchedulingResultApi.removeCallbacks(mStartSchedulingResultApiRunnable);
        }
        if (mNotifyImageUploadHandler != null && mNotifyImageRunnable != null) {
            mNotifyImageUploadHandler.removeCallbacks(mNotifyImageRunnable);

        }
        // Stops polling; stopTimer is idempotent, because Timer.cancel may be called more than
        // once.
        stopTimer();
        // Cancels pending Volley requests tagged with this class's simple name, the same tag given
        // to SceneManager.
        VolleyHelper.getInstance(this).getRequestQueue().cancelAll(FeedbackActivity.class.getSimpleName());
        if (this.getLocationUtils != null)
            this.getLocationUtils.onDestroy();

        // Posts the dismissal of any Uploading dialog that is still showing.
        hideProgressBar();
    }

    private void unRegisterLocationBroadCastReceiver() {
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager.unregisterReceiver(mLocalBroadCastReceiver);
        }
    }

    /**
     * Broadcasts an action with no extras, in-process only; the uploader tells sessions apart by
     * the stored rows, not by this intent.
     */
    private void sendLocalBroadCast(String action) {
        Log.i(TAG, "sendLocalBroadCast: " + action);
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * A Timer background thread posts each pass to the main thread: the first pass is immediate and later passes come every
     * 5000 ms until stopTimer cancels it. Scenes that have not started polling are kept in
     * mNotProcessedSceneHashMap, so tapping them shows a message instead of opening details. Only
     * scenes in mStartResultApiSceneList are polled, and at most one request per scene is in
     * flight at a time.
     */
    private void scheduleSceneResultAPI() {
        Log.d(TAG, "scheduleSceneResultAPI");
        mTimer = new Timer();
        // Polls the scene result API every 5 seconds for scenes whose images are being processed
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                // Runs on the main thread, so it does not race the adapter callbacks or the result
                // callbacks on mSceneList.
                if (mSceneList != null && !mSceneList.isEmpty()) {
                    for (SceneItem sceneItem : mSceneList) {
                        // A scene that has not started polling keeps its existing message, for
                        // example a server message from an earlier failure, or gets the
                        // not-uploaded message.
                        if (sceneItem.startResultApiTime <= 0) {
                            String text = mNotProcessedSceneHashMap.get(sceneItem);

                            if (text != null) {
                                mNotProcessedSceneHashMap.put(sceneItem, mNotProcessedSceneHashMap.get(sceneItem));
                            } else {
                                mNotProcessedSceneHashMap.put(sceneItem, mLanguage.get("ResultNotAvailable", "Result not available since images not uploaded"));
                            }
                        }

                        if (mStartResultApiSceneList.contains(sceneItem.sceneUid)) {
                            // A scene leaves the polling list once its stopResultApi() returns
                            // true or it is processed. If it is still unprocessed, it is marked
                            // noResult and the adapter is told "No Result". That status is not
                            // Processing, so it does not add the scene back.
                            if (sceneItem.stopResultApi() || sceneItem.processed) {
                                mStartResultApiSceneList.remove(sceneItem.sceneUid);
                                sceneItem.noResult = !sceneItem.processed;
                                if (sceneItem.noResult)
                                    notifyImageUploaded(FeedbackActivity.this, sceneItem.sceneUid, mSessionId, mLanguage.get("NoResult", "No Result"));
                            } else {

                                if (!sceneItem.noResult && !sceneItem.processed) {
                                    // The first poll stamps startResultApiTime, so later passes
                                    // skip the message reset above.
                                    if (sceneItem.startResultApiTime <= 0) {
                                        sceneItem.startResultApiTime = System.currentTimeMillis();
                                    }
                                    Log.i(TAG, "sceneItem.gettingResult: " + sceneItem.gettingResult);
                                    // gettingResult stops a second request for the same scene from
                                    // starting while one is in flight; getSceneResult clears it on
                                    // every outcome.
                                    if (!sceneItem.gettingResult) {
                                        sceneItem.gettingResult = true;
                                        getSceneResult(sceneItem, mSceneList.indexOf(sceneItem));
                                    }
                                }
                            }
                        }

                    }
                }
                });
            }
        };
        // First run after 0 ms, then every 5000 ms on the timer's own thread, which posts each
        // pass to the UI thread.
        mTimer.schedule(doAsynchronousTask, 0, 5000);
    }

    /**
     * A cancelled Timer cannot be scheduled again; scheduleSceneResultAPI always creates a new
     * one.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }


    /**
     * Asks for one scene's result. An empty uid does nothing; with no network, gettingResult is
     * cleared so the next pass tries again. A result counts as ready only when success is true and
     * data and its facings are present. Otherwise, the tap message becomes result.message, else
     * data.message, else the default not-uploaded text.
     */
    private synchronized void getSceneResult(SceneItem sceneItem, int notifyPosition) {
        if (!TextUtils.isEmpty(sceneItem.sceneUid))
        {
            MyBugfender.Log.d("SceneResult", "getSceneResult : " + sceneItem.sceneUid);
            if (NetworkUtils.isNetworkAvailable(this)) {
                SceneManager.getSceneResult(this, FeedbackActivity.class.getSimpleName(), sceneItem.sceneUid, mSessionId, (result) ->
                {
                    if (result != null) {

                        if (result.success && result.data != null && result.data.facings != null) {
                            if (mFeedbackSceneAdapter != null)
                                mFeedbackSceneAdapter.notifyImageUploaded(this, sceneItem.sceneUid, mLanguage.get("ProcessedStatus", "Processed"));
                            mNotProcessedSceneHashMap.remove(sceneItem);
                            sceneItem.processed = true;
                            // notifyPosition comes from indexOf when the request starts;
                            // mSceneList is only appended to, so the index still points at this
                            // scene.
                            mSceneList.get(notifyPosition).processed = true;
                        } else {
                            if (result.message != null) {
                                mNotProcessedSceneHashMap.put(sceneItem, result.message);
                            } else if (result.data != null && result.data.message != null) {
                                mNotProcessedSceneHashMap.put(sceneItem, result.data.message);
                            } else {
                                mNotProcessedSceneHashMap.put(sceneItem, mLanguage.get("ResultNotAvailable", "Result not available since images not uploaded"));
                            }
                        }
                    }
                    // Cleared after every response, ready or not, so the next timer pass may ask
                    // again.
                    sceneItem.gettingResult = false;
                    mSceneList.get(notifyPosition).gettingResult = false;
                }, (error) -> {
                    Log.d("SceneResult", "error: " + sceneItem.sceneUid + error.getMessage());
                    // A failed request only clears the in-flight flag; the scene's message stays
                    // as it was.
                    sceneItem.gettingResult = false;
                    mSceneList.get(notifyPosition).gettingResult = false;
                });
            } else {
                MyBugfender.Log.d(TAG, getString(R.string.no_network_available));
                sceneItem.gettingResult = false;
            }
        }
    }

}
