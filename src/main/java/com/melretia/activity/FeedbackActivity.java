/*
 * Runs one capture session for a single location: onCreate reads the LocationModel extra, fills
 * the header views, starts RewardDataUploadService if it is not running, saves a new session row
 * under a fresh GUID and registers a local broadcast receiver. Choosing Cooler or Ambient launches
 * CameraActivity; onActivityResult turns its JSON reply into saved scene-image and start-scene
 * rows, a new SceneItem in mSceneList and an "upload_image" broadcast. Upload broadcasts update
 * the adapter, and the first "Processing" status starts result polling: 20 s later a Timer polls
 * every 5 s until a handler stops it at 60 s. Finish, or a confirmed back press, saves an
 * end-session row and returns to HomeActivity. A separate gallery/camera/crop path uploads a
 * location logo or extra location image through an AsyncTask.
 */
package com.melretia.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.bugfender.MyBugfender;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melretia.abstractclass.BaseActivity;
import com.melretia.database.model.EndSessionDataModel;
import com.melretia.database.model.SceneImageDataModel;
import com.melretia.database.model.StartSceneDataModel;
import com.melretia.database.model.StartSessionDataModel;
import com.melretia.feedbackscene.DialogAddScene;
import com.melretia.feedbackscene.FeedbackSceneAdapter;
import com.melretia.feedbackscene.SceneDetailsActivity;
import com.melretia.feedbackscene.manager.SceneManager;
import com.melretia.feedbackscene.model.CameraResponse;
import com.melretia.feedbackscene.model.SceneItem;
import com.melretia.feedbackscene.model.SceneType;
import com.melretia.ircamera.activities.CameraActivity;
import com.melretia.language.Language;
import com.melretia.model.LocationImageModel;
import com.melretia.model.LocationModel;
import com.melretia.model.MediaGalleryModel;
import com.melretia.model.OpportunityDetailModel;
import com.melretia.model.SurveyQuestionModel;
import com.melretia.model.UploadLocationImageModel;
import com.melretia.net.VolleyHelper;
import com.melretia.service.RewardDataUploadService;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.Constant;
import com.melretia.utility.GetLocationUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.NewFontUtils;
import com.melretia.utility.OpenActivity;
import com.melretia.utility.TextViewUtils;
import com.melretia.utility.UriFileUtils;
import com.melretia.viewgenerator.FeedbackIssueRowView;
import com.melretia.viewgenerator.LocationImageRowView;
import com.melretia.webservice.LocationImages;
import com.melretia.webservice.UploadLocationImage;
import com.melretia.webservice.WebConfig;
import com.google.gson.Gson;
import com.insigmainc.permissionutil.CPCallback;
import com.insigmainc.permissionutil.CheckPermission;
import com.zendeto.androidlelibrary.Utils;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides handling its own clicks, the activity is the dismiss listener of every progress dialog
 * it builds, so a dismissal by the user can cancel a running location-image upload. It also
 * receives permission results through CPCallback and scene choices through
 * DialogAddScene.DialogAddSceneListener.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener,
        FeedbackIssueRowView.IssueRowListener, CPCallback, DialogAddScene.DialogAddSceneListener {
    /**
     * getUniqueImageName joins these around a timestamp, giving file names of the form
     * IMG_yyyyMMdd_HHmmss.jpg for camera captures and crop outputs.
     */
    public static final String IMAGE_PREFIX = "IMG_";
    public static final String IMAGE_EXTENSION = ".jpg";

    /**
     * beginCrop passes these settings to the crop library: a 10:10 ratio gives a square image,
     * scaled to at most 720 by 720 pixels and compressed at JPEG quality 90.
     */
    public static final class CROP_DETAIL {
        static final int ASPECT_X = 10;
        static final int ASPECT_Y = 10;
        static final int MAX_WIDTH = 720;
        static final int MAX_HEIGHT = 720;
        static final int QUALITY = 90;
    }

    private static final String TAG = com.melretia.activity.FeedbackActivity.class.getName();
    public static final int REQUEST_FEEDBACK = 7000;

    /**
     * Intent extra keys. Of these, onCreate reads only KEY_LOCATIONMODEL and
     * KEY_ONLY_CODE_AVAILABLE.
     */
    public static final String KEY_SURVEYTYPEID = "key_surveytypeid";
    public static final String KEY_LOCATIONMODEL = "key_locationmodel";
    public static final String KEY_SURVEYQUESTIONFEEDBACKMODEL = "key_surveyquestionfeedbackmodel";
    public static final String KEY_QRCODECAPTURETIME = "key_qrcodecapturetime";
    public static final String KEY_QRCODESEARCH = "key_qrcodesearch";
    public static final String KEY_OFFLINE = "key_offline";
    public static final String KEY_BEACON = "key_beacon";
    public static final String KEY_ONLY_CODE_AVAILABLE = "key_only_code_available";

    /**
     * Content type of the "file" part in the multipart body that AsyncTask_UploadLocationImage
     * sends.
     */
    private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");

    private TextView mFinishTextView, mCoolerTextView, mAmbientTextView, mTakePictureTextView, mTitleTextView;
    /**
     * Private preferences holding the auth token, server prefix index, selected language name,
     * cached scene types as JSON, and the uid of the active session.
     */
    private SharedPreferences mSharedPreferences_Private = null;

    private ImageView img_locationLogoUrl = null;

    /**
     * The horizontal scroll view wraps the parent layout, and the inner container holds one row
     * view per location image; setLocationImageListing fills it and then scrolls to the end.
     */
    private HorizontalScrollView hsview_addmoreimage_parentcontainer = null;
    private LinearLayout llay_addmoreimage_parentcontainer = null;
    private LinearLayout llay_addmoreimage_container = null;

    /**
     * Comes from the KEY_LOCATIONMODEL extra. handleStartSession and putCameraDataIntoDb read its
     * location code without a null check, so the activity expects this extra to be present.
     */
    private LocationModel locationModel = null;

    /**
     * When non-null, it receives the LocationImageModel built for a cropped image on an img_photo
     * anchor, or null when that image is removed.
     */
    private SurveyQuestionModel referenceSurveyQuestionModel = null;
    private GetLocationUtils getLocationUtils = null;

    private CheckPermission checkPermission = null;

    /**
     * One reusable dialog for data uploads, shown by showProgressDialog and dismissed by
     * hideProgressBar; getProgressDialog builds separate dialogs.
     */
    private ProgressDialog mProgressDialog;
    /**
     * mDisplayProgressDialog is set once the user acknowledges the offline pending-data alert, so
     * a later "data_uploading_start" shows the dialog. mIsResultApiScheduled keeps result polling
     * from being scheduled twice. mIsEndSession makes back go straight home. SystemDismiss tells
     * onDismiss that the code, not the user, closed a dialog.
     */
    private boolean mDisplayProgressDialog, mIsResultApiScheduled, mIsEndSession, SystemDismiss;
    /**
     * Target of the system camera capture. OpenCamera sets it, and onActivityResult crops from it
     * because the capture result is written to this uri.
     */
    private Uri fileUri = null;

    private RecyclerView mSceneRecyclerView;
    private FeedbackSceneAdapter mFeedbackSceneAdapter;
    /**
     * Scenes captured in this session. putCameraDataIntoDb appends to it, the adapter is built
     * from it, and the polling and stop runnables iterate it.
     */
    private List<SceneItem> mSceneList = new ArrayList<>();
    /**
     * Scene types parsed from the cached "scene_type" JSON. getSceneFromList loads them on first
     * need.
     */
    private ArrayList<SceneType> mSceneTypeList;
    private Language mLanguage;
    /**
     * GUID created by handleStartSession and written into every scene and end-session row; a
     * "duplicate_session_uid" broadcast can replace it.
     */
    private String mSessionId;

    /**
     * The start handler delays the first poll by 20 s after the first "Processing" status; the
     * stop handler ends polling 60 s after it begins. onDestroy removes both runnables.
     */
    private Handler mStartSchedulingResultApi;
    private Handler mStopSchedulingResultApi;

    /**
     * Fires the scene result poll every 5 s; a new Timer is created each time polling is
     * scheduled.
     */
    private Timer mTimer;
    /**
     * Scenes whose result is not ready yet, mapped to the message shown when their button is
     * tapped. A scene with no entry opens SceneDetailsActivity instead.
     */
    private HashMap<SceneItem, String> mNotProcessedSceneHashMap = new HashMap<>();
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Dispatches on the action string; each case must also be listed in getLocalIntentFilter, or
     * its broadcast never arrives here.
     */
    private BroadcastReceiver mLocalBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                MyBugfender.Log.d(TAG, "action: " + intent.getAction());
                switch (intent.getAction()) {
                    // The upload sender supplies scene_id, session_id and status extras; events
                    // for another session are ignored inside notifyImageUploaded.
                    case "image_uploaded":
                        notifyImageUploaded(FeedbackActivity.this,
                                intent.getStringExtra("scene_id"),
                                intent.getStringExtra("session_id"),
                                intent.getStringExtra("status"));
                        break;
                    case "ebest_connectivity_change_action":
                        handleConnectivityChangeAction();
                        break;
                    // An expired session and a failed auto login both go through the invalid-token
                    // logout handling.
                    case "com.melretia.action.SESSION_EXPIRED":
                    case "auto_login_fail":
                        LogoutUtils.isTokenInvaild(FeedbackActivity.this, "Token not valid");
                        break;
                    // The dialog appears only after the user has acknowledged the offline
                    // pending-data alert, which sets mDisplayProgressDialog.
                    case "data_uploading_start":
                        if (mDisplayProgressDialog)
                            showProgressDialog(mLanguage.get("Uploading", "Uploading..."));
                        break;
                    // hideProgressBar sets SystemDismiss before dismissing, so this dismissal does
                    // not cancel a location-image upload.
                    case "data_uploaded":
                        hideProgressBar();
                        break;
                    case "duplicate_session_uid":
                        handleDuplicateSessionUid(intent);
                        break;
                }
            } else {
                MyBugfender.Log.d(TAG, "LocalBroadCast: onReceive: with null intent/action");
            }
        }
    };

    /**
     * Applies a session uid change only when the old uid equals the current one. Every stored
     * scene-image, start-scene and end-session row is then moved to the new uid, so later uploads
     * and result queries match. Example: current "A", old "A", new "B" makes mSessionId "B" and
     * rewrites each row carrying "A"; if old is "C", nothing changes.
     */
    private void handleDuplicateSessionUid(Intent intent) {
        if (intent != null) {
            String oldSessionId = intent.getStringExtra("old_session_id");
            if (!TextUtils.isEmpty(oldSessionId) && !TextUtils.isEmpty(mSessionId) && oldSessionId.equals(mSessionId)) {
                String newSessionId = intent.getStringExtra("new_session_id");
                mSessionId = newSessionId;
                // Each list call queries by the old uid; each row is saved one at a time after its
                // uid is changed.
                List<SceneImageDataModel> sceneImageDataList = new SceneImageDataModel().list(this, 0, "sessionUid = ? ", new String[]{oldSessionId});
                for (SceneImageDataModel sceneImageDataModel : sceneImageDataList) {
                    sceneImageDataModel.sessionUid = newSessionId;
                    sceneImageDataModel.save(this);
                }

                List<StartSceneDataModel> startSceneDataList = new StartSceneDataModel().list(this, 0, "sessionUid = ?", new String[]{oldSessionId});
                for (StartSceneDataModel startSceneDataModel : startSceneDataList) {
                    startSceneDataModel.sessionUId = newSessionId;
                    startSceneDataModel.save(this);
                }

                List<EndSessionDataModel> endSessionDataList = new EndSessionDataModel().list(this, 0, "sessionUid = ?", new String[]{oldSessionId});
                for (EndSessionDataModel endSessionDataModel : endSessionDataList) {
                    endSessionDataModel.sessionUId = newSessionId;
                    endSessionDataModel.save(this);
                }
            }
        }
    }

    /**
     * With an empty list this does nothing, so no adapter is created before the first scene
     * exists.
     */
    private void handleConnectivityChangeAction() {
        // refresh list
        if (mSceneList != null && !mSceneList.isEmpty())
            setSceneAdapter();
    }

    /**
     * The session comparison ignores case. Only the first matching status equal to the localized
     * "Processing" text schedules polling, because mIsResultApiScheduled stays true until the stop
     * runnable clears it. Every matching status, including "Processed" and "No Result" sent from
     * this class, is then forwarded to the adapter for the scene with that uid.
     */
    private synchronized void notifyImageUploaded(Context context, String sceneUid, String sessionId, String status) {
        if (mSessionId != null && sessionId != null && mSessionId.equalsIgnoreCase(sessionId)) {
            Log.i(TAG, "mIsResultApiScheduled: " + mIsResultApiScheduled);
            // The status is compared with the localized "ProcessingStatus" text, so the sender has
            // to produce the same Language string for polling to start.
            if (!mIsResultApiScheduled && !TextUtils.isEmpty(status) && status.equalsIgnoreCase(mLanguage.get("ProcessingStatus", "Processing"))) {
                mIsResultApiScheduled = true;
                if (mStartSchedulingResultApi == null)
                    mStartSchedulingResultApi = new Handler();
                // 20000 ms means the first result poll comes 20 s after the first "Processing"
                // status.
                mStartSchedulingResultApi.postDelayed(mStartSchedulingResultApiRunnable, 20000);
            }
            // The adapter is null until setSceneAdapter first runs, and then the update is
            // dropped.
            if (mFeedbackSceneAdapter != null) {
                mFeedbackSceneAdapter.notifyImageUploaded(context, sceneUid, status);
            }
        }
    }

    /**
     * Kept in a field so onDestroy can remove exactly this callback from the start handler.
     */
    private Runnable mStartSchedulingResultApiRunnable = () -> {
        scheduleSceneResultAPI();
    };
    private FeedbackSceneAdapter.FeedbackSceneAdapterListener mFeedbackSceneAdapterListener = new FeedbackSceneAdapter.FeedbackSceneAdapterListener() {
        // Needs network. A scene still in mNotProcessedSceneHashMap shows its stored message (the
        // default text, or a server message from getSceneResult) instead of opening the details
        // screen.
        @Override
        public void onSceneButtonClick(SceneItem sceneItem) {
            if (Utils.isNetworkAvailable(FeedbackActivity.this)) {
                if (mNotProcessedSceneHashMap.get(sceneItem) == null) {
                    Intent intent = new Intent(FeedbackActivity.this, SceneDetailsActivity.class);
                    intent.putExtra("session_id", mSessionId);
                    intent.putExtra("scene_id", sceneItem.sceneUid);
                    intent.putExtra("scene_name", sceneItem.sceneTitle);
                    startActivity(intent);
                } else {
                    showToast(mNotProcessedSceneHashMap.get(sceneItem));
                }
            } else {
                showToast(mLanguage.get("NoNetworkAvailable", "No network available"));
            }
        }

        // Opens the gallery at the tapped index over the scene's local image files.
        @Override
        public void onSceneImageClick(int position, List<SceneImageDataModel> sceneImageItems) {
            Intent intent = new Intent(FeedbackActivity.this, MediaGalleryActivity.class);
            intent.putExtra("key_model", getMediaGalleryModel(position, sceneImageItems));
            startActivity(intent);
        }
    };

    /**
     * Shows a new loading dialog and dismisses it on success and on error alike. The tag passed is
     * the same string onDestroy gives to cancelAll on the Volley queue.
     */
    private void getSceneType() {
        ProgressDialog progressDialog = getProgressDialog();
        SceneManager.getSceneType(this, FeedbackActivity.class.getSimpleName(), response -> {
            progressDialog.dismiss();
        }, error -> {
            progressDialog.dismiss();
        });
    }

    /**
     * The order matters: locationModel is read from the extras before handleStartSession, which
     * uses its location code, and the receiver is registered last, after the session uid exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        mLanguage = Language.getInstance();
        // Permission outcomes come back through the CPCallback methods isGranted and onStopApp,
        // and onActivityResult and onRequestPermissionsResult forward their results to this
        // object.
        checkPermission = new CheckPermission(this, null, this);
        checkPermission.IsPermissionsGranted();
        mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
        findViewById(R.id.img_back_arrow).setOnClickListener(this);
        img_locationLogoUrl = findViewById(R.id.img_locationLogoUrl);
        img_locationLogoUrl.setOnClickListener(this);

        TextView txt_locationName = findViewById(R.id.txt_locationName);
        TextView txt_locationAddress = findViewById(R.id.txt_locationAddress);
        TextView txt_locationSalesRep = findViewById(R.id.txt_locationSalesRep);

        hsview_addmoreimage_parentcontainer = findViewById(R.id.hsview_addmoreimage_parentcontainer);
        llay_addmoreimage_parentcontainer = findViewById(R.id.llay_addmoreimage_parentcontainer);
        llay_addmoreimage_container = findViewById(R.id.llay_addmoreimage_container);
        LinearLayout llay_addmoreimage = findViewById(R.id.llay_addmoreimage);
        llay_addmoreimage.setOnClickListener(this);

        mFinishTextView = findViewById(R.id.txt_submit);
        mFinishTextView.setOnClickListener(this);

        ImageButton imageButtonCollapse = findViewById(R.id.collapse_imagebutton);

        mSceneRecyclerView = findViewById(R.id.scene_recyclerview);
        LinearLayout addSceneAndSummaryLayout = findViewById(R.id.add_scene_and_summary_linear_layout);

        imageButtonCollapse.setOnClickListener(this);
        findViewById(R.id.add_scene_layout_1).setOnClickListener(this);
        findViewById(R.id.summary_layout_1).setOnClickListener(this);
        findViewById(R.id.summary_layout_1).setVisibility(View.GONE);

        // Phones use a one-column list. Other devices hide the add-scene and summary row and lay
        // scenes out in a two-column vertical staggered grid.
        if (getResources().getBoolean(R.bool.is_phone)) {
            LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(this);
            mSceneRecyclerView.setLayoutManager(recyclerViewLayoutManager);
        } else {
            addSceneAndSummaryLayout.setVisibility(View.GONE);
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            mSceneRecyclerView.setLayoutManager(layoutManager);
        }
        mSceneRecyclerView.setHasFixedSize(true);
        mSceneRecyclerView.setNestedScrollingEnabled(false);

        findViewById(R.id.finish_textview).setOnClickListener(this);
        mCoolerTextView = findViewById(R.id.add_cooler_image_fab);
        mCoolerTextView.setOnClickListener(this);
        mAmbientTextView = findViewById(R.id.add_ambiant_image_fab);
        mAmbientTextView.setOnClickListener(this);

        mTakePictureTextView = findViewById(R.id.take_picture_textview);
        mTitleTextView = findViewById(R.id.txt_feedback_title);

        // Without extras locationModel stays null, and handleStartSession below dereferences it.
        if (getIntent() != null && getIntent().getExtras() != null) {
            locationModel = (LocationModel) getIntent().getExtras().getSerializable(KEY_LOCATIONMODEL);

            if (locationModel != null) {
                setLocationImageUrl(img_locationLogoUrl, locationModel.getLocationLogoUrl());
                TextViewUtils.setText(txt_locationName, locationModel.getLocationName());
                TextViewUtils.setText(txt_locationAddress, getAddressText(locationModel));

                if (!TextUtils.isEmpty(locationModel.getLocationSalesRep())) {
                    TextViewUtils.setText(txt_locationSalesRep,
                            mLanguage.get("SalesRep", "Sales Rep: %s"), " " + locationModel.getLocationSalesRep());
                } else {
                    txt_locationSalesRep.setVisibility(View.GONE);
                }

                // When only the location code is known, the code replaces the name and the logo
                // stops responding to clicks.
                if (getIntent().hasExtra(KEY_ONLY_CODE_AVAILABLE) && getIntent().getBooleanExtra(KEY_ONLY_CODE_AVAILABLE, false)) {
                    TextViewUtils.setText(txt_locationName, locationModel.getLocationCode());
                    img_locationLogoUrl.setOnClickListener(null);
                }

                // A null image list only clears the container.
                setLocationImageListing(locationModel.getLocationImages());
            }
        }

        setLocalisedText();

        startSmartRewardServiceIfNeeded();

        handleStartSession();

        registerLocalBroadCastReceiver();
    }

    private void setLocalisedText() {
        mTitleTextView.setText(mLanguage.get("Feedback", "Feedback"));
        mTakePictureTextView.setText(mLanguage.get("TakePicture", "Take Picture"));
        mFinishTextView.setText(mLanguage.get("Finish", "Finish"));
        mCoolerTextView.setText(mLanguage.get("Cooler", "Cooler"));
        mAmbientTextView.setText(mLanguage.get("Ambient", "Ambient"));
    }

    /**
     * On Android 8.0 (API 26) and later an app must start a background-capable service with
     * startForegroundService, and that service must then call startForeground promptly; older
     * versions use startService.
     */
    private void startSmartRewardServiceIfNeeded() {
        // start RewardDataUploadService if it is not already running
        if (!CommonUtils.isServiceRunning(this, RewardDataUploadService.class.getName())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                startForegroundService(new Intent(this, RewardDataUploadService.class));
            else
                startService(new Intent(this, RewardDataUploadService.class));
        }
    }

    /**
     * Replaces mSceneList with ten "Processing" Cooler scenes, where scene i holds i + 1 empty
     * image rows: scene 0 has one image and scene 9 has ten.
     */
    private void getTestSceneData() {
        mSceneList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            SceneItem item = new SceneItem();
            item.sceneTitle = i + " cooler scene";
            item.sceneStatus = "Processing";
            item.sceneTypeCategory = "Cooler";
            item.sceneImageItems = new ArrayList<>();
            for (int j = 0; j < (i + 1); j++)
                item.sceneImageItems.add(new SceneImageDataModel());
            mSceneList.add(item);
        }
    }

    /**
     * Paired with unRegisterLocationBroadCastReceiver in onDestroy.
     */
    private void registerLocalBroadCastReceiver() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mLocalBroadcastManager.registerReceiver(mLocalBroadCastReceiver, getLocalIntentFilter());
    }

    private IntentFilter getLocalIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("image_uploaded");
        filter.addAction("ebest_connectivity_change_action");
        filter.addAction("com.melretia.action.SESSION_EXPIRED");
        filter.addAction("data_uploaded");
        filter.addAction("auto_login_fail");
        filter.addAction("data_uploading_start");
        filter.addAction("duplicate_session_uid");
        return filter;
    }

    /**
     * A missing or empty "scene_type" value leaves mSceneTypeList as it was, so getSceneFromList
     * then returns null.
     */
    private void getSceneTypeData() {
        if (!TextUtils.isEmpty(mSharedPreferences_Private.getString("scene_type", null))) {
            SceneType[] sceneTypeArray = new Gson().fromJson(mSharedPreferences_Private.getString("scene_type", null), SceneType[].class);
            if (sceneTypeArray != null) {
                mSceneTypeList = new ArrayList<>(Arrays.asList(sceneTypeArray));
            }
        }
    }

    /**
     * Creates the session: a new GUID, a start time in epoch milliseconds, today's visit date, the
     * outlet code and the default time zone id. Latitude and longitude come from a separate
     * preferences file and are empty strings when none are stored. The uid is stored as the active
     * session, and 2 s later a "start_session" broadcast goes out.
     */
    private void handleStartSession() {
        mSessionId = com.melretia.utility.Utils.getGUID();
        StartSessionDataModel model = new StartSessionDataModel();
        model.sessionUid = mSessionId;
        model.sessionStartTime = String.valueOf(System.currentTimeMillis());
        model.visitDate = com.melretia.utility.Utils.getCurrentDate();
        model.clientReferenceIid = "";
        model.outletNumber = locationModel.getLocationCode();
        model.localTimezone = TimeZone.getDefault().getID();

        // Coordinates are kept as strings exactly as stored in that preferences file; nothing here
        // checks how old they are.
        SharedPreferences sharedPreferences = getSharedPreferences("LocationSharedpreferences", Context.MODE_PRIVATE);
        String latitude = sharedPreferences.getString("sp_latitude", "");
        Log.i(TAG, "latitude: " + latitude);
        String longitude = sharedPreferences.getString("sp_longitude", "");
        Log.i(TAG, "longitude: " + longitude);

        model.latitude = latitude;
        model.longitude = longitude;
        model.attributes = getAttributes();
        model.save(this);

        // apply writes the preference asynchronously; saveEndSessionData later resets this key to
        // an empty string.
        SharedPreferences.Editor editor = mSharedPreferences_Private.edit();
        editor.putString("active_session_uuid", mSessionId);
        editor.apply();

        // The delayed broadcast fires 2 s after this method returns, and it still fires if the
        // activity finishes in the meantime.
        new android.os.Handler().postDelayed(() -> {
            sendLocalBroadCast("start_session");
        }, 2000);
    }

    /**
     * Device description stored with the session: manufacturer, model and OS version name, with
     * the three camera fields left as empty strings.
     */
    private String getAttributes() {
        JSONObject attributeJsonObject = new JSONObject();
        try {
            attributeJsonObject.put("deviceName", Build.MANUFACTURER);
            attributeJsonObject.put("deviceModel", Build.MODEL);
            attributeJsonObject.put("osVersion", com.melretia.utility.Utils.getAndroidVersionName());
            attributeJsonObject.put("cameraManufacturer", "");
            attributeJsonObject.put("cameraModel", "");
            attributeJsonObject.put("cameraResolution", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return attributeJsonObject.toString();
    }

    /**
     * The first call creates the adapter over mSceneList. If the recycler has lost its adapter it
     * is attached again; otherwise a full notifyDataSetChanged redraws every row.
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

    private MediaGalleryModel getMediaGalleryModel(int position, List<SceneImageDataModel> sceneImageItems) {
        MediaGalleryModel model = new MediaGalleryModel();
        model.setPosition(position);

        List<LocationImageModel> list = new ArrayList<>();

        LocationImageModel locationImageModel;
        for (SceneImageDataModel sceneImageDataModel : sceneImageItems) {
            locationImageModel = new LocationImageModel();
            locationImageModel.setLocationImageUrl("file://" + sceneImageDataModel.imagePath);
            list.add(locationImageModel);
        }
        model.setLocationImages(list);
        return model;
    }

    /**
     * Creates the location helper and runs its onCreate. From then on its activity-result,
     * permission and destroy hooks are called from the matching activity methods.
     */
    @Override
    public void isGranted() {
        getLocationUtils = new GetLocationUtils(this, null, true, false, true);
        getLocationUtils.onCreate();
    }

    /**
     * The CPCallback path when permissions are not granted: it sends the user to the login screen.
     */
    @Override
    public void onStopApp() {
        OpenActivity.goToLogin(this, true);
    }

    /**
     * An empty URL loads the add-image drawable. Otherwise the URL is loaded with that drawable as
     * placeholder. Any Glide exception, such as one thrown for a destroyed activity, is caught and
     * only printed.
     */
    private void setLocationImageUrl(ImageView imageView, String locationImageUrl) {
        if (imageView != null) {
            if (TextUtils.isEmpty(locationImageUrl)) {
                try {
                    Glide.with(this)
                            .load(R.drawable.ic_add_image)
                            .into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Glide.with(this)
                            .load(locationImageUrl)
                            .placeholder(R.drawable.ic_add_image)
                            .into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds the location image strip: it clears the container, inflates one row per image and
     * skips rows the generator returns as null. A null list leaves the strip empty and skips the
     * scroll.
     */
    private void setLocationImageListing(List<LocationImageModel> locationImages) {
        if (llay_addmoreimage_container != null) {
            llay_addmoreimage_container.removeAllViews();
            if (locationImages != null) {
                if (locationImages.size() > 0) {
                    LocationImageRowView locationImageRowView = new LocationImageRowView(FeedbackActivity.this, true, true);
                    LayoutInflater inflater = LayoutInflater.from(FeedbackActivity.this);
                    for (int index = 0; index < locationImages.size(); index++) {
                        View view = locationImageRowView
                                .getView(inflater, null, llay_addmoreimage_container, locationImages, index);
                        if (view != null)
                            llay_addmoreimage_container.addView(view);
                    }
                }

                // The container width is only known after layout, so the scroll waits for the next
                // global layout pass. Scrolling by the full width brings the end of the strip into
                // view.
                llay_addmoreimage_parentcontainer.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Removing the listener first makes the scroll run once, not after
                                // every later layout.
                                llay_addmoreimage_parentcontainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                hsview_addmoreimage_parentcontainer.scrollBy(llay_addmoreimage_parentcontainer.getWidth(), 0);
                            }
                        });
            }
        }
    }

    /**
     * Joins the non-empty parts in the order street, city, state, country with single spaces.
     * Example: street "", city "Lima", state null, country "Peru" gives "Lima Peru"; all empty
     * gives "".
     */
    private String getAddressText(LocationModel locationModel) {
        String address = "";
        if (!TextUtils.isEmpty(locationModel.getStreetAddress()))
            address = address + locationModel.getStreetAddress();
        if (!TextUtils.isEmpty(locationModel.getCity())) {
            if (!TextUtils.isEmpty(address))
                address = address + " " + locationModel.getCity();
            else
                address = address + locationModel.getCity();
        }
        if (!TextUtils.isEmpty(locationModel.getState())) {
            if (!TextUtils.isEmpty(address))
                address = address + " " + locationModel.getState();
            else
                address = address + locationModel.getState();
        }
        if (!TextUtils.isEmpty(locationModel.getCountry())) {
            if (!TextUtils.isEmpty(address))
                address = address + " " + locationModel.getCountry();
            else
                address = address + locationModel.getCountry();
        }
        return address;
    }


    /**
     * The isFinishing check keeps a second call from starting HomeActivity again once finish has
     * run.
     */
    private void onFeedBackFinish() {
        if (!isFinishing()) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    /**
     * Back is consumed in both branches, so the default finish never runs. After the session has
     * ended, back goes home at once; otherwise a confirmation appears, and OK records an aborted
     * end, broadcasts "end_session" and goes home, while No leaves the session open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsEndSession) {
                onFeedBackFinish();
                return true;
            } else {
                com.melretia.utility.Utils.displayAlertDialog(this, false, getString(R.string.app_name),
                        mLanguage.get("DoYouWantToEndSession", "Do you want to EndSession?"),
                        mLanguage.get("OK", "OK"), (dialog, which) -> {
                            dialog.dismiss();
                            saveEndSessionData(true);
                            sendLocalBroadCast("end_session");
                            onFeedBackFinish();
                        }, mLanguage.get("No", "No"));
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The keyboard is hidden before any branch runs. The back arrow mirrors the hardware back
     * handling in onKeyDown.
     */
    @Override
    public void onClick(View v) {
        CommonUtils.hideSoftKeyboard(v);
        if (v.getId() == R.id.img_back_arrow) {
            if (!mIsEndSession) {
                com.melretia.utility.Utils.displayAlertDialog(this, false, getString(R.string.app_name),
                        mLanguage.get("DoYouWantToEndSession", "Do you want to EndSession?"), mLanguage.get("OK", "OK"), (dialog, which) -> {
                            dialog.dismiss();
                            saveEndSessionData(true);
                            sendLocalBroadCast("end_session");
                            onFeedBackFinish();
                        }, mLanguage.get("No", "No"));
            } else {
                onFeedBackFinish();
            }
        } else if (v.getId() == R.id.img_locationLogoUrl) {
            // clicking the location logo does nothing here
        } else if (v.getId() == R.id.llay_addmoreimage) {
            // Passing false hides the remove option in the picker.
            Image_Picker_Dialog(v, false);
        } else if (v.getId() == R.id.txt_submit) {
            handleOnFinishClick();
        } else if (v.getId() == R.id.collapse_imagebutton) {
            // Toggles the scene list; collapse and expand are chosen from the list's current
            // visibility.
            if (mSceneRecyclerView.getVisibility() == View.VISIBLE) {
                com.melretia.utility.Utils.collapse(mSceneRecyclerView);
            } else {
                com.melretia.utility.Utils.expand(mSceneRecyclerView);
            }
        } else if (v.getId() == R.id.add_scene_layout_1) {
            addSceneTypeFragment();
        } else if (v.getId() == R.id.finish_textview) {
            handleOnFinishClick();
        } else if (v.getId() == R.id.summary_layout_1) {
            // The summary opens SceneDetailsActivity with only the session id and no scene id, and
            // only when scenes exist and the network is up.
            if (mSceneList != null && !mSceneList.isEmpty()) {
                if (Utils.isNetworkAvailable(this)) {
                    Intent intent = new Intent(this, SceneDetailsActivity.class);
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
     * A capture is allowed while unuploaded images (isUploaded "0") stay under
     * Constant.SCENE_IMAGE_MAX_COUNT and fewer than 10 scenes exist; a null query result counts as
     * none. Example: with 10 scenes the toast reads "You can add maximum 10 scenes". Ambient first
     * asks for a sub type, and Cooler goes straight to the camera with sub type 1.
     */
    private void addSelectedCategoryScene(String category) {
        List<SceneImageDataModel> sceneImageDataModelList = new SceneImageDataModel().list(this, 0, "isUploaded = ?", new String[]{"0"});
        if (sceneImageDataModelList == null || sceneImageDataModelList.size() < Constant.SCENE_IMAGE_MAX_COUNT) {
            if (mSceneList != null && mSceneList.size() < 10) {
                if (category.equalsIgnoreCase("Ambient")) {
                    displayAmbientSubTypeDialog();
                } else {
                    navigateToCameraActivity("Cooler", 1);
                }
            } else {
                showToast(String.format(mLanguage.get("MaxSceneLimitMsg", "You can add maximum %s scenes"), 10));
            }
        } else {
            // Too many pending images: online, OK shows the upload dialog and broadcasts
            // "start_session" 2 s later; offline, OK only sets mDisplayProgressDialog, so the next
            // "data_uploading_start" broadcast shows the dialog.
            if (Utils.isNetworkAvailable(this))
                com.melretia.utility.Utils.displayAlertDialog(this, true,
                        getString(R.string.app_name),
                        mLanguage.get("NeedToUploadPendingDataBeforeAddingNewOne", "Must need to upload pending data before adding new one"),
                        mLanguage.get("OK", "OK"), (dialog, which) -> {
                            showProgressDialog(mLanguage.get("Uploading", "Uploading..."));
                            new android.os.Handler().postDelayed(() -> {
                                Intent intent = new Intent("start_session");
                                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                            }, 2000);
                        });
            else
                com.melretia.utility.Utils.displayAlertDialog(this, true,
                        getString(R.string.app_name),
                        mLanguage.get("NeedToUploadPendingDataBeforeAddingNewOneAndStartInternet", "Must need to upload pending data before adding new one. \nPlease turn on internet connection"),
                        mLanguage.get("OK", "OK"), (dialog, which) -> mDisplayProgressDialog = true);
        }
    }

    /**
     * The saved language name picks both the label array and the id array, English when it equals
     * "English" ignoring case and Spanish for any other value. Each id array must line up index
     * for index with its label array, because the tapped index selects the id.
     */
    private void displayAmbientSubTypeDialog() {
        String[] ambientSubTypeEnglishArray, ambientSubTypeSpanishArray;
        ambientSubTypeEnglishArray = getResources().getStringArray(R.array.ambient_sub_type_english);
        ambientSubTypeSpanishArray = getResources().getStringArray(R.array.ambient_sub_type_spanish);
        String[] ambientSubTypeStringArray = mSharedPreferences_Private.getString("Locale.Helper.Selected.Language.name", "English").
                equalsIgnoreCase("English") ? ambientSubTypeEnglishArray : ambientSubTypeSpanishArray;

        com.melretia.utility.Utils.displayAlertDialogWithList(this, mLanguage.get("SelectSubType", "Select Sub Type"), ambientSubTypeStringArray,
                (dialog, which) -> {
                    // Example: tapping the third label reads index 2 of the matching id array, and
                    // that id becomes the scene sub type.
                    int subItemId = mSharedPreferences_Private.getString("Locale.Helper.Selected.Language.name", "English").
                            equalsIgnoreCase("English") ? getResources().getIntArray(R.array.ambient_sub_type_id_english)[which] :
                            getResources().getIntArray(R.array.ambient_sub_type_id_spanish)[which];

                    navigateToCameraActivity("Ambient", subItemId);
                });
    }

    private int mSceneSubType;

    /**
     * Sets sceneTypeId "1" for Cooler and "2" for any other category. captureCount and name come
     * from the cached scene type of the same category when one exists. mSceneSubType and
     * mSelectedSceneType are kept so that onActivityResult and putCameraDataIntoDb can build the
     * scene rows when the camera returns.
     */
    private void navigateToCameraActivity(String sceneCategory, int sceneSubType) {
        mSceneSubType = sceneSubType;

        SceneType sceneType = new SceneType();
        sceneType.sceneTypeId = sceneCategory.equalsIgnoreCase("Cooler") ? "1" : "2";
        sceneType.sceneTypeCategory = sceneCategory;
        SceneType cachedSceneType = getSceneFromList(sceneCategory);
        if (cachedSceneType != null) {
            sceneType.captureCount = cachedSceneType.captureCount;
            sceneType.name = cachedSceneType.name;
        }

        mSelectedSceneType = sceneType;

        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("cameraRequestJson", getCameraRequestJson(mSelectedSceneType));
        intent.putExtra("language_name", mSharedPreferences_Private.getString("Locale.Helper.Selected.Language.name", "English"));
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    /**
     * Loads the cached types on first use, then returns the first type whose category matches
     * ignoring case, or null.
     */
    private SceneType getSceneFromList(String sceneTypeCategory) {
        if (mSceneTypeList == null || mSceneTypeList.isEmpty()) {
            getSceneTypeData();
        }
        if (mSceneTypeList != null) {
            for (SceneType sceneType : mSceneTypeList) {
                if (sceneType.sceneTypeCategory.equalsIgnoreCase(sceneTypeCategory))
                    return sceneType;
            }
        }
        return null;
    }

    /**
     * Applies the same pending-image and ten-scene limits, with the same alerts, as
     * addSelectedCategoryScene.
     */
    private void addSceneTypeFragment() {
        List<SceneImageDataModel> sceneImageDataModelList = new SceneImageDataModel().list(this, 0, "isUploaded = ?", new String[]{"0"});
        if (sceneImageDataModelList == null || sceneImageDataModelList.size() < Constant.SCENE_IMAGE_MAX_COUNT) {
            if (mSceneList != null && mSceneList.size() < 10) {
                TextUtils.isEmpty(mSharedPreferences_Private.getString("scene_type", null));
            } else {
                showToast(String.format(mLanguage.get("MaxSceneLimitMsg", "You can add maximum %s scenes"), 10));
            }
        } else {
            if (Utils.isNetworkAvailable(this))
                com.melretia.utility.Utils.displayAlertDialog(this, true,
                        getString(R.string.app_name),
                        mLanguage.get("NeedToUploadPendingDataBeforeAddingNewOne", "Must need to upload pending data before adding new one"),
                        mLanguage.get("OK", "OK"), (dialog, which) -> {
                            showProgressDialog(mLanguage.get("Uploading", "Uploading..."));
                            new android.os.Handler().postDelayed(() -> {
                                Intent intent = new Intent("start_session");
                                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                            }, 2000);
                        });
            else
                com.melretia.utility.Utils.displayAlertDialog(this, true,
                        getString(R.string.app_name),
                        mLanguage.get("NeedToUploadPendingDataBeforeAddingNewOneAndStartInternet", "Must need to upload pending data before adding new one. \nPlease turn on internet connection"),
                        mLanguage.get("OK", "OK"), (dialog, which) -> mDisplayProgressDialog = true);

        }
    }

    /**
     * One dialog is reused. The first call builds and shows it, and later calls only change its
     * message and show it again if it was hidden. An empty message falls back to the localized
     * "Loading...". It can be cancelled with back but not by touching outside, and any dismissal
     * reaches onDismiss.
     */
    private void showProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(NewFontUtils.getSpannableFont(this, TextUtils.isEmpty(message) ? mLanguage.get("Loading", "Loading...") : message, "roboto_regular.ttf"));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setOnDismissListener(this);
            mProgressDialog.show();
        } else {
            mProgressDialog.setMessage(NewFontUtils.getSpannableFont(this, TextUtils.isEmpty(message) ? mLanguage.get("Loading", "Loading...") : message,
                    "roboto_regular.ttf"));
        }
        if (!mProgressDialog.isShowing())
            mProgressDialog.show();
    }

    /**
     * Can be called from any thread because the dismissal is posted to the UI thread. The dialog
     * object is kept, so showProgressDialog can show it again.
     */
    public void hideProgressBar() {
        Log.i(TAG, "dismissProgressDialog");
        try {
            runOnUiThread(() -> {
                if (mProgressDialog != null) {
                    // Set before dismiss so onDismiss treats this as a dismissal by the code and
                    // leaves any running location-image upload alone.
                    SystemDismiss = true;
                    mProgressDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called with the type picked in DialogAddScene; the type is remembered for onActivityResult,
     * and the camera starts with only the request JSON.
     */
    @Override
    public void onSceneClick(SceneType sceneType) {
        mSelectedSceneType = sceneType;
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("cameraRequestJson", getCameraRequestJson(sceneType));
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    /**
     * Builds the camera request, e.g. a Cooler type with captureCount 3 gives
     * {"sceneTypeId":1,"captureCount":3}. sceneTypeId must be numeric, because parseInt throws
     * NumberFormatException otherwise and the catch handles only JSONException.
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
     * Scene type of the capture in progress, set before CameraActivity starts and read when its
     * result arrives.
     */
    private SceneType mSelectedSceneType;

    /**
     * Records one captured scene. One scene GUID is shared by a SceneImageDataModel row per
     * returned image, each with its own image GUID, and by a start-scene row holding the image
     * count, type 1 for Cooler or 2 otherwise, and the sub type from the last
     * navigateToCameraActivity. Example: three images give three image rows and imageCount 3.
     */
    private void putCameraDataIntoDb(CameraResponse cameraResponse, SceneType sceneType, String sensorDataFilePath) {
        SceneItem sceneItem = new SceneItem();
        sceneItem.sceneImageItems = new ArrayList<>();
        sceneItem.sceneUid = com.melretia.utility.Utils.getGUID();
        sceneItem.sceneId = sceneType.sceneTypeId;
        sceneItem.sceneTypeCategory = sceneType.sceneTypeCategory;

        // The loop index only reads the array; imageSerial takes the camera's own imageNumber.
        for (int i = 0; i < cameraResponse.data.length; i++) {
            CameraResponse.Data data = cameraResponse.data[i];

            SceneImageDataModel sceneImageDataModel = new SceneImageDataModel();
            sceneImageDataModel.sceneUid = sceneItem.sceneUid;
            sceneImageDataModel.sessionUid = mSessionId;
            sceneImageDataModel.sceneTypeId = sceneType.sceneTypeId;
            sceneImageDataModel.imageCaptureTime = "" + data.captureTime;
            sceneImageDataModel.sceneTypeCategory = sceneType.sceneTypeCategory;
            sceneImageDataModel.imagePath = data.filePath;
            sceneImageDataModel.imageUId = com.melretia.utility.Utils.getGUID();
            sceneImageDataModel.imageSerial = data.imageNumber;
            sceneImageDataModel.imageData = getImageAttributes(data.imageAttributes);
            sceneImageDataModel.outletCode = locationModel.getLocationCode();
            sceneImageDataModel.save(this);

            sceneItem.sceneImageItems.add(sceneImageDataModel);
        }
        // The title comes from the scene type name, which is null when no cached type matched; the
        // status starts as the localized "Stored".
        sceneItem.sceneTitle = sceneType.name;
        sceneItem.sceneStatus = mLanguage.get("StoredStatus", "Stored");
        mSceneList.add(sceneItem);

        StartSceneDataModel startSceneDataModel = new StartSceneDataModel();
        startSceneDataModel.sessionUId = mSessionId;
        startSceneDataModel.sceneUId = sceneItem.sceneUid;
        startSceneDataModel.sceneCaptureTime = "" + System.currentTimeMillis();
        startSceneDataModel.imageCount = cameraResponse.data.length;
        startSceneDataModel.sceneType = sceneType.sceneTypeCategory.equalsIgnoreCase("Cooler") ? 1 : 2;
        startSceneDataModel.sceneSubType = mSceneSubType;
        startSceneDataModel.outletCode = locationModel.getLocationCode();
        startSceneDataModel.sensorDataFilePath = sensorDataFilePath;
        startSceneDataModel.save(this);

        // Until getSceneResult succeeds, tapping the scene shows this message instead of opening
        // the details screen.
        mNotProcessedSceneHashMap.put(sceneItem, mLanguage.get("ResultNotAvailable", "Result not available since images not uploaded"));

        // Sent only after every save call for this scene has returned.
        sendLocalBroadCast("upload_image");
    }

    /**
     * imageAttributes is put as the string returned by getImageAttributes, so it appears as an
     * escaped JSON string, not a nested object.
     */
    private String getImageData(String imageUId, CameraResponse.Data data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("imageUid", imageUId);
            jsonObject.put("imageId", data.imageNumber);
            jsonObject.put("imageCaptureTime", data.captureTime);
            jsonObject.put("imageAttributes", getImageAttributes(data.imageAttributes));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Serializes the three image attributes from the camera reply, the form stored in each image
     * row's imageData.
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
     * Finish records a session end that was not aborted, then broadcasts "end_session" and goes
     * home.
     */
    private void handleOnFinishClick() {
        saveEndSessionData(false);
        sendLocalBroadCast("end_session");
        onFeedBackFinish();
    }

    /**
     * Finish records the session end with aborted = false; ending it by back records aborted =
     * true. The active session uid is reset to an empty string, and mIsEndSession makes later back
     * presses go straight home.
     */
    private void saveEndSessionData(boolean aborted) {
        EndSessionDataModel model = new EndSessionDataModel();
        model.sessionUId = mSessionId;
        model.aborted = aborted;
        model.sessionEndTime = String.valueOf(System.currentTimeMillis());
        model.save(this);

        SharedPreferences.Editor editor = mSharedPreferences_Private.edit();
        editor.putString("active_session_uuid", "");
        editor.apply();
        mIsEndSession = true;
    }

    /**
     * Returns the view most recently passed to Image_Picker_Dialog; setPreviewMedia chooses what
     * to do with a cropped image by that view's id.
     */
    public View getAnchorview_Selected() {
        return anchorview_selected;
    }

    private View anchorview_selected = null;
    /**
     * Path of the latest cropped image, read by the upload task when it builds its file part.
     */
    private String filePath = null;
    /**
     * Last name produced by getUniqueImageName. beginCrop calls it after OpenCamera does, so by
     * upload time it holds the crop output's name.
     */
    private String filename = null;

    /**
     * The picker dialog currently open; its button handlers dismiss it through this field.
     */
    private AlertDialog alertDialog = null;

    /**
     * An empty resolved path does nothing. The logo anchor uploads the crop as the main image, the
     * add-more anchor uploads it as an extra image, and an img_photo anchor shows the crop locally
     * and builds a LocationImageModel for the survey question.
     */
    private void setPreviewMedia(Uri cropedImageUri) {
        UriFileUtils mUriFileUtils = new UriFileUtils(FeedbackActivity.this, cropedImageUri);
        filePath = mUriFileUtils.getFilePath();

        if (!TextUtils.isEmpty(filePath)) {
            if (getAnchorview_Selected() != null) {
                if (getAnchorview_Selected().getId() == R.id.img_locationLogoUrl) {
                    StartUploadLocationImage("true");
                } else if (getAnchorview_Selected().getId() == R.id.llay_addmoreimage) {
                    StartUploadLocationImage("false");
                } else if (getAnchorview_Selected().getId() == R.id.img_photo) {
                    if (anchorview_selected instanceof ImageView) {
                        final ImageView imgLocalImage = (ImageView) anchorview_selected;
                        try {
                            Glide.with(this)
                                    .load(filePath)
                                    .placeholder(R.drawable.ic_camera_box)
                                    .into(imgLocalImage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The file name and stored name are both the current filename field, and
                        // the URL is the local path.
                        LocationImageModel locationImageModel = new LocationImageModel();
                        locationImageModel.setFileExt(IMAGE_EXTENSION);
                        locationImageModel.setFilename(filename);
                        locationImageModel.setLocationImageUrl(filePath);
                        locationImageModel.setStoredFilename(filename);

                        if (referenceSurveyQuestionModel != null)
                            referenceSurveyQuestionModel.setLocationImageModel(locationImageModel);
                    }
                }
            }
        }
    }

    /**
     * One upload at a time: nothing starts while a task exists or when CheckNetwork fails.
     * executeOnExecutor with THREAD_POOL_EXECUTOR keeps the upload from waiting behind AsyncTasks
     * on the default serial executor. IsMainImage is the string "true" or "false" and is sent as a
     * form field.
     */
    private synchronized void StartUploadLocationImage(String IsMainImage) {
        if (asyncTask_UploadLocationImage == null && CommonUtils.CheckNetwork(this, null)) {
            asyncTask_UploadLocationImage = new AsyncTask_UploadLocationImage(IsMainImage);
            asyncTask_UploadLocationImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new String[]{"UploadLocationImage"});
        }
    }

    /**
     * cancel(true) may interrupt the background thread. Clearing the field lets
     * StartUploadLocationImage start a new upload.
     */
    private synchronized void StopUploadLocationImage() {
        if (asyncTask_UploadLocationImage != null && !asyncTask_UploadLocationImage.isCancelled()) {
            asyncTask_UploadLocationImage.cancel(true);
            asyncTask_UploadLocationImage = null;
        }
    }

    // Async call for UploadLocationImage
    private class AsyncTask_UploadLocationImage extends AsyncTask<String, Integer, Object> {
        private ProgressDialog progressDialog = null;
        private MultipartBody.Builder multipartBodyBuilder = null;
        private String jsonResponse = null;
        private String IsMainImage = null;

        AsyncTask_UploadLocationImage(String IsMainImage) {
            this.IsMainImage = IsMainImage;
        }

        /**
         * Runs on the UI thread before doInBackground.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Reset so that if the user dismisses the new loading dialog, onDismiss cancels this
            // upload.
            SystemDismiss = false;
            progressDialog = getProgressDialog();

            multipartBodyBuilder = new MultipartBody.Builder();
            multipartBodyBuilder.setType(MultipartBody.FORM);
            // The file part is added only when a cropped path exists; its part name is the current
            // filename field.
            if (!TextUtils.isEmpty(filePath)) {
                multipartBodyBuilder.addFormDataPart("file", filename,
                        RequestBody.create(MEDIA_TYPE_JPG, new File(filePath)));
            }
            // The token defaults to an empty string when none is stored, and locationId is added
            // only when a location is known.
            multipartBodyBuilder.addFormDataPart("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
            if (locationModel != null)
                multipartBodyBuilder.addFormDataPart("locationId", "" + locationModel.getLocationId());
            multipartBodyBuilder.addFormDataPart("isMainImage", IsMainImage);
        }

        /**
         * Runs off the UI thread. A null result makes onPostExecute show the connectivity alert;
         * this happens for an empty response, a finishing activity, an unparsable reply or an
         * exception. A no-permission reply becomes a failure whose message "Token not valid" is
         * passed to the logout check.
         */
        @Override
        protected Object doInBackground(String... params) {
            String strResponse = new CommonUtils().OKHTTP_PostConnection(UploadLocationImage.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0),
                    "upload/locationImage"), multipartBodyBuilder.build());
            if (!TextUtils.isEmpty(strResponse) && !isFinishing()) {
                try {
                    // The no-permission check runs before JSON parsing, so such a reply never
                    // reaches Gson.
                    if (WebConfig.NoPermission(strResponse)) {
                        UploadLocationImageModel uploadLocationImageModel = new UploadLocationImageModel();
                        uploadLocationImageModel.setSuccess(false);
                        uploadLocationImageModel.setMessage("Token not valid");
                        return uploadLocationImageModel;
                    }
                    JSONObject jsonObject = new JSONObject(strResponse);
                    jsonResponse = jsonObject.toString();

                    Gson gson = new Gson();
                    // A main image returns the upload reply at once; only extra images go on to
                    // fetch the image list.
                    if (IsMainImage.equals("true"))
                        return gson.fromJson(jsonResponse, UploadLocationImageModel.class);

                    UploadLocationImageModel uploadLocationImageModel = gson.fromJson(jsonResponse, UploadLocationImageModel.class);
                    if (uploadLocationImageModel != null) {
                        // After a successful extra-image upload, a second POST fetches the
                        // location's full image list, which onPostExecute then renders. Note that
                        // this form uses the key "LocationId".
                        if (uploadLocationImageModel.getSuccess()) {
                            FormBody.Builder formbuilder = new FormBody.Builder();
                            formbuilder.add("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
                            if (locationModel != null)
                                formbuilder.add("LocationId", "" + locationModel.getLocationId());
                            RequestBody requestBody = formbuilder.build();

                            strResponse = new CommonUtils().OKHTTP_PostConnection(LocationImages.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0),
                                    "location/images"), requestBody);

                            // If the second reply is empty or the activity is finishing, the code
                            // falls through and returns the first upload reply.
                            if (!TextUtils.isEmpty(strResponse) && !isFinishing()) {
                                if (WebConfig.NoPermission(strResponse)) {
                                    UploadLocationImageModel locationImagesModel = new UploadLocationImageModel();
                                    locationImagesModel.setSuccess(false);
                                    locationImagesModel.setMessage("Token not valid");
                                    return locationImagesModel;
                                }

                                jsonObject = new JSONObject(strResponse);
                                return gson.fromJson(jsonObject.toString(), UploadLocationImageModel.class);
                            }
                        }
                        // Reached when the upload reported failure, or when the image list could
                        // not be fetched.
                        return uploadLocationImageModel;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread, and the task field is cleared at the end whatever happened, so
         * another upload can start.
         */
        @Override
        protected void onPostExecute(final Object result) {
            super.onPostExecute(result);
            try {
                // SystemDismiss is set first so onDismiss does not try to stop a task that has
                // already finished.
                if (progressDialog != null) {
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }

                if (!isFinishing()) {
                    if (result != null) {
                        if (result instanceof UploadLocationImageModel) {
                            UploadLocationImageModel uploadLocationImageModel = ((UploadLocationImageModel) result);
                            // A successful main image shows the local cropped file as the logo; an
                            // extra image redraws the strip from the returned list.
                            if (uploadLocationImageModel.getSuccess()) {
                                if (IsMainImage.equals("true"))
                                    setLocationImageUrl(img_locationLogoUrl, filePath);
                                else
                                    setLocationImageListing(uploadLocationImageModel.getLocationImages());
                                MyBugfender.Log.d(TAG, "UploadLocationImage Parsing Successfully.");
                            } else {
                                // When the message means an invalid token, the logout helper
                                // handles it and no alert is shown.
                                if (!LogoutUtils.isTokenInvaild(FeedbackActivity.this, uploadLocationImageModel.getMessage())) {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(FeedbackActivity.this);
                                    myAlertDialog.setMyAlertDialog(0, null, "" + uploadLocationImageModel.getMessage(), true, mLanguage.get("OK", "OK"), false,
                                            null, false,
                                            null, null);
                                    myAlertDialog.show();
                                }
                            }
                        }
                    } else {
                        // A null result covers network failure as well as parse errors and
                        // exceptions, and all of them get the same connectivity alert.
                        MyBugfender.Log.d(TAG, mLanguage.get("ServerDownMsg", "Server connectivity not possible,\nPlease try again."));
                        MyAlertDialog myAlertDialog = new MyAlertDialog(FeedbackActivity.this);
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network,
                                mLanguage.get("ConnectivityIssue", "Connectivity issue."),
                                mLanguage.get("ServerDownMsg", "Server connectivity not possible,\nPlease try again."),
                                true, mLanguage.get("OK", "OK"), false, null,
                                false, null, null);
                        myAlertDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            asyncTask_UploadLocationImage = null;
        }
    }

    /**
     * Remembers the anchor for setPreviewMedia and shows a gallery/camera/cancel sheet. The remove
     * option appears only when searchedLogoUrl is true, and it only acts for an img_photo anchor,
     * where it restores the camera placeholder and clears the survey question's image.
     */
    private void Image_Picker_Dialog(final View anchorview_selected, boolean searchedLogoUrl) {
        this.anchorview_selected = anchorview_selected;

        AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(this);
        View view_image_picker_dialog_layout = LayoutInflater.from(this).inflate
                (R.layout.dialog_gallery_camera_layout, null);

        TextView txt_cancel = view_image_picker_dialog_layout.findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(v -> {
            if (alertDialog != null)
                alertDialog.dismiss();
        });
        TextView txt_gallery = view_image_picker_dialog_layout.findViewById(R.id.txt_gallery);
        txt_gallery.setOnClickListener(v -> {
            if (alertDialog != null) {
                alertDialog.dismiss();
                OpenGallery();
            }
        });
        TextView txt_camera = view_image_picker_dialog_layout.findViewById(R.id.txt_camera);
        txt_camera.setOnClickListener(v -> {
            if (alertDialog != null) {
                alertDialog.dismiss();
                OpenCamera();
            }
        });
        TextView txt_remove_image = view_image_picker_dialog_layout.findViewById(R.id.txt_remove_image);
        if (searchedLogoUrl) {
            txt_remove_image.setVisibility(View.VISIBLE);
            txt_remove_image.setOnClickListener(v -> {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    if (getAnchorview_Selected().getId() == R.id.img_photo) {
                        if (this.anchorview_selected instanceof ImageView) {
                            final ImageView imgLocalImage = (ImageView) this.anchorview_selected;
                            try {
                                Glide.with(this)
                                        .load(R.drawable.ic_camera_box)
                                        .into(imgLocalImage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (referenceSurveyQuestionModel != null)
                                referenceSurveyQuestionModel.setLocationImageModel(null);
                        }
                    }
                }
            });
        } else {
            txt_remove_image.setVisibility(View.GONE);
        }
        alertdialogbuilder.setView(view_image_picker_dialog_layout);
        alertDialog = alertdialogbuilder.create();
        alertDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not close the sheet; the user has to pick an option or cancel.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Opens the image picker; if no app can handle the intent, the exception becomes a toast.
     */
    private void OpenGallery() {
        try {
            final Intent Gallery_Intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Gallery_Intent.setType("image/*");
            startActivityForResult(Gallery_Intent, IS_GALLERY_IMAGE_PICKED);
            MyBugfender.Log.d(TAG, "Gallery_Intent");
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.ShowToast(FeedbackActivity.this, mLanguage.get("PictureGalleryNotAvailable.", "Picture Gallery not available."),
                    Toast.LENGTH_LONG, Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    /**
     * The capture is written to a new file in the app's external cache directory. Its uri is kept
     * in fileUri because the result is read from that file, not from the result intent.
     */
    private void OpenCamera() {
        try {
            fileUri = getCropedFileDestination(this, IMAGE_PREFIX, IMAGE_EXTENSION);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            // start the image capture Intent
            startActivityForResult(cameraIntent, IS_CAPTURED_IMAGE_INTENT);
            MyBugfender.Log.d(TAG, "Camera_Intent");
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.ShowToast(FeedbackActivity.this, mLanguage.get("CameraApplicationNotAvailable.", "Camera application not available."),
                    Toast.LENGTH_LONG, Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    /**
     * Request codes that route results in onActivityResult; the crop code is the crop library's
     * own, so its result goes to handleCrop.
     */
    private static final int IS_GALLERY_IMAGE_PICKED = 9163;
    private static final int IS_CAPTURED_IMAGE_INTENT = 9164;
    private static final int CROPED_IMAGE_INTENT = Crop.REQUEST_CROP;
    private static final int CAMERA_REQUEST = 1001;

    /**
     * Results are first forwarded to the location and permission helpers, then routed by request
     * code. Gallery and camera results are cropped, crop results of any result code go to
     * handleCrop, and a successful CameraActivity reply becomes a saved scene. The scene list is
     * refreshed after every CameraActivity result with data, even an unsuccessful one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyBugfender.Log.d(TAG, getClass().getSimpleName() + " onActivityResult" + " requestCode = " + requestCode + " resultCode = " + resultCode);

        if (getLocationUtils != null)
            getLocationUtils.onActivityResult(requestCode, resultCode, data);

        if (checkPermission != null)
            checkPermission.onActivityResult(requestCode, resultCode, data);

        if (requestCode == IS_GALLERY_IMAGE_PICKED && resultCode == RESULT_OK) {
            if (data != null) {
                beginCrop(data.getData());
            }
        } else if (requestCode == IS_CAPTURED_IMAGE_INTENT && resultCode == RESULT_OK) {
            // The camera writes to fileUri and the intent's data is not used, so the crop starts
            // from the saved file.
            beginCrop(fileUri);
        } else if (requestCode == CROPED_IMAGE_INTENT) {
            handleCrop(resultCode, data);
        } else if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK && data != null) {
            String cameraResponseJson = data.getStringExtra("cameraResponse");
            String sensorDataJsonFilePath = data.getStringExtra("sensorJsonFilePath");
            MyBugfender.Log.d(FeedbackActivity.class.getSimpleName(), "cameraResponseJson: " + cameraResponseJson);
            if (cameraResponseJson != null) {
                CameraResponse cameraResponse = new Gson().fromJson(cameraResponseJson, CameraResponse.class);
                if (cameraResponse.success) {
                    // If no scene type is remembered, it is rebuilt from the reply: id "1" maps to
                    // Cooler and any other id to Ambient.
                    if (mSelectedSceneType == null) {
                        mSelectedSceneType = new SceneType();
                        mSelectedSceneType.sceneTypeId = cameraResponse.sceneTypeId;
                        mSelectedSceneType.sceneTypeCategory = cameraResponse.sceneTypeId.equalsIgnoreCase("1") ? "Cooler" : "Ambient";
                    }
                    putCameraDataIntoDb(cameraResponse, mSelectedSceneType, sensorDataJsonFilePath);
                }
            }
            // refresh list
            setSceneAdapter();
        }
    }

    /**
     * Both helpers receive every permission result and act only on their own requests.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyBugfender.Log.d(TAG, "onRequestPermissionsResult" + " requestCode = " + requestCode + " permissions[] = " + permissions + " grantResults[] = " + grantResults);
        if (getLocationUtils != null)
            getLocationUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (checkPermission != null)
            checkPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Has a side effect: the new name is also stored in filename. The timestamp has one-second
     * resolution, so two calls within the same second produce the same name.
     */
    private String getUniqueImageName(String prefix, String fileExt) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
        filename = prefix + simpleDateFormat.format(new Date()) + fileExt;
        return filename;
    }

    /**
     * OpenCamera uses this as the capture target, a FileProvider-style uri for a file in the
     * external cache directory.
     */
    private Uri getCropedFileDestination(Context mContext, String fileprefix, String fileExt) {
        return UriFileUtils.getUriWithFileProvider(mContext, new File(mContext.getExternalCacheDir(), getUniqueImageName(fileprefix, fileExt)));
    }

    /**
     * Destination uri for the crop output; calling it replaces filename with the new name.
     */
    private Uri getFileUri(Context mContext, String fileprefix, String fileExt) {
        return UriFileUtils.getUri(mContext, getUniqueImageName(fileprefix, fileExt));
    }

    /**
     * Crops from the given source into a fresh destination using the CROP_DETAIL limits; the
     * output uri comes back through handleCrop.
     */
    private void beginCrop(Uri source) {
        Crop.of(source, getFileUri(this, IMAGE_PREFIX, IMAGE_EXTENSION))
                .withAspect(CROP_DETAIL.ASPECT_X, CROP_DETAIL.ASPECT_Y)
                .withMaxSize(CROP_DETAIL.MAX_WIDTH, CROP_DETAIL.MAX_HEIGHT)
                .withImageQuality(CROP_DETAIL.QUALITY)
                .withIsCropEnable(false)
                .start(this);
    }

    /**
     * A successful result with data goes on to setPreviewMedia, an error shows the library's error
     * message, and a cancelled crop does nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            if (result != null)
                setPreviewMedia(Crop.getOutput(result));
        } else if (resultCode == Crop.RESULT_ERROR) {
            CommonUtils.ShowToast(this, Crop.getError(result).getMessage(), Toast.LENGTH_LONG,
                    Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    /**
     * Non-null while a location-image upload is running; StartUploadLocationImage checks it to
     * allow only one at a time.
     */
    private AsyncTask_UploadLocationImage asyncTask_UploadLocationImage = null;

    /**
     * Builds and shows a new loading dialog on every call, and the caller has to dismiss it. Its
     * dismissal also reaches onDismiss.
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(FeedbackActivity.this);
        progressDialog.setMessage(NewFontUtils.getSpannableFont(FeedbackActivity.this, mLanguage.get("Loading", "Loading..."),
                "roboto_regular.ttf"));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setOnDismissListener(this);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Shared by every dialog built with this listener. When SystemDismiss is false, such as when
     * the user backs out of the loading dialog, any running location-image upload is cancelled.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!SystemDismiss) {
            MyBugfender.Log.d(TAG, "onDismiss StopUploadLocationImage");
            StopUploadLocationImage();
        }
    }

    /**
     * The receiver is unregistered first, so no broadcast is handled during teardown. Pending
     * handler callbacks and the timer are then stopped so no poll runs after destroy, and tagged
     * Volley requests are cancelled.
     */
    @Override
    protected void onDestroy() {
        unRegisterLocationBroadCastReceiver();

        super.onDestroy();

        Log.i(TAG, "onDestroy");
        if (mStartSchedulingResultApi != null)
            mStartSchedulingResultApi.removeCallbacks(mStartSchedulingResultApiRunnable);
        if (mStopSchedulingResultApi != null)
            mStopSchedulingResultApi.removeCallbacks(mStopSchedulingResultApiRunnable);
        stopTimer();

        // You can cancel all requests by tag
        VolleyHelper.getInstance(this).getRequestQueue().cancelAll(FeedbackActivity.class.getSimpleName());

        if (getLocationUtils != null)
            getLocationUtils.onDestroy();

        // Dismisses through the SystemDismiss path, so the upload is stopped explicitly on the
        // next line.
        hideProgressBar();

        StopUploadLocationImage();
    }

    private void unRegisterLocationBroadCastReceiver() {
        if (mLocalBroadcastManager != null)
            mLocalBroadcastManager.unregisterReceiver(mLocalBroadCastReceiver);
    }

    /**
     * Null or empty messages are skipped, so the map's messages can be passed without a check.
     */
    private void showToast(String msg) {
        if (!TextUtils.isEmpty(msg))
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * An intent with only an action, delivered within the app's process to receivers registered
     * for it.
     */
    private void sendLocalBroadCast(String action) {
        Log.i(TAG, "sendLocalBroadCast: " + action);
        Intent localBroadCastIntent = new Intent(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localBroadCastIntent);
    }

    /**
     * Runs 60 s after polling starts. It stops the timer, clears the schedule flag so a later
     * "Processing" status can schedule polling again, marks unprocessed scenes as having no
     * result, and sends the localized "No Result" status for every scene, processed ones included.
     */
    private Runnable mStopSchedulingResultApiRunnable = () -> {
        Log.i(TAG, "mStopSchedulingResultApiRunnable");
        stopTimer();
        mIsResultApiScheduled = false;
        if (mSceneList != null && !mSceneList.isEmpty()) {
            for (SceneItem sceneItem : mSceneList) {
                if (!sceneItem.processed) {
                    sceneItem.noResult = true;
                }
                // Unless "No Result" matches the localized Processing text, this call does not
                // schedule polling again.
                notifyImageUploaded(FeedbackActivity.this, sceneItem.sceneUid, mSessionId, mLanguage.get("NoResult", "No Result"));
            }
        }
    };

    /**
     * Schedules the stop 60 s ahead, then starts a timer whose first run is immediate and which
     * repeats every 5 s, which comes to roughly twelve rounds. Each round asks for the result of
     * every scene that is neither processed nor marked as having no result.
     */
    private void scheduleSceneResultAPI() {
        Log.d(TAG, "scheduleSceneResultAPI");

        if (mStopSchedulingResultApi == null)
            mStopSchedulingResultApi = new Handler();

        mStopSchedulingResultApi.postDelayed(mStopSchedulingResultApiRunnable, 1000 * 60);  // cancel after 1 min

        mTimer = new Timer();

        // TimerTask.run executes on the Timer's own background thread, not the UI thread, so
        // its work is posted to the UI thread, where the list and map are otherwise used.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                if (mSceneList != null && !mSceneList.isEmpty()) {
                    for (SceneItem sceneItem : mSceneList) {
                        if (!sceneItem.processed && !sceneItem.noResult) {
                            if (mNotProcessedSceneHashMap.get(sceneItem) != null) {
                                // An existing message, such as one from the server, is kept; a
                                // scene without an entry gets the default message.
                                mNotProcessedSceneHashMap.put(sceneItem, mNotProcessedSceneHashMap.get(sceneItem));
                            } else {
                                mNotProcessedSceneHashMap.put(sceneItem, mLanguage.get("ResultNotAvailable", "Result not available since images not uploaded"));
                            }
                            // call result api here
                            getSceneResult(sceneItem);
                        }
                    }
                }
                });
            }
        };
        // A delay of 0 and a period of 5000 ms mean the first poll runs immediately and the rest
        // follow every 5 s.
        mTimer.schedule(timerTask, 0, 1000 * 5);
    }

    /**
     * A cancelled Timer cannot schedule again, so scheduleSceneResultAPI creates a new one each
     * time.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Skips scenes without a uid, and does nothing when offline, leaving the next poll to try
     * again. Errors and a null response are ignored as well.
     */
    private synchronized void getSceneResult(SceneItem sceneItem) {
        if (!TextUtils.isEmpty(sceneItem.sceneUid)) {
            MyBugfender.Log.d(TAG, "getSceneResult : " + sceneItem.sceneUid);
            if (Utils.isNetworkAvailable(this))
                SceneManager.getSceneResult(this, FeedbackActivity.class.getSimpleName(), sceneItem.sceneUid, mSessionId, sceneResult -> {
                    if (sceneResult != null) {
                        // A result with facings marks the scene processed, which stops polling it,
                        // and removes its map entry, so its button opens the details screen.
                        if (sceneResult.success && sceneResult.data != null && sceneResult.data.facings != null) {
                            notifyImageUploaded(this, sceneItem.sceneUid, mSessionId, mLanguage.get("ProcessedStatus", "Processed"));
                            mNotProcessedSceneHashMap.remove(sceneItem);
                            sceneItem.processed = true;
                        } else if (sceneResult.message != null) {
                            // Otherwise the map stores the top-level server message, then the
                            // nested data message, then the default text, in that order; the toast
                            // shows it when the scene is tapped.
                            mNotProcessedSceneHashMap.put(sceneItem, sceneResult.message);
                        } else if (sceneResult.data != null && sceneResult.data.message != null) {
                            mNotProcessedSceneHashMap.put(sceneItem, sceneResult.data.message);
                        } else {
                            mNotProcessedSceneHashMap.put(sceneItem, mLanguage.get("ResultNotAvailable", "Result not available since images not uploaded"));
                        }
                    }
                }, error -> {

                });
            else
                MyBugfender.Log.d(TAG, "No Internet Connection");

        }
    }

    /**
     * Required by FeedbackIssueRowView.IssueRowListener; the body is empty, so issue row clicks
     * have no effect.
     */
    @Override
    public void onIssueRowClick(OpportunityDetailModel opportunityDetailModel) {

    }
}
