/*
 * Runs the home screen: a profile header, a list of nearby outlets read from the local database, a
 * search panel with five filters, and three ways into FeedbackActivity (tapping a listed outlet,
 * scanning a QR code or barcode, or typing an outlet code). onCreate starts the permission check.
 * Its isGranted callback creates the location helper, and loadLoginAndHomeData and onResume skip
 * their work until that helper exists. Each outlet load runs as an AsyncTask and ends in
 * setOutletList, which refills the one shared mLocationList behind the adapter. A single reused
 * progress dialog covers loads and uploads, and opening feedback is blocked while the count of
 * not-yet-uploaded scene images is at the configured maximum.
 */
package com.melretia.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melretia.activity.FeedbackActivity;
import com.melretia.activity.HomeActivity;
import com.melretia.activity.NearestStoreActivity;
import com.melretia.activity.R;
import com.melretia.async.GetAddress;
import com.melretia.database.model.EndSessionDataModel;
import com.melretia.database.model.SceneImageDataModel;
import com.melretia.feedbackscene.OutletAdapter;
import com.melretia.feedbackscene.manager.OutletManager;
import com.melretia.language.Language;
import com.melretia.model.LocationModel;
import com.melretia.model.UserLoginModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.Constant;
import com.melretia.utility.GetLocationUtils;
import com.melretia.utility.GsonParserUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.NewFontUtils;
import com.melretia.utility.OpenActivity;
import com.melretia.utility.TextViewUtils;
import com.melretia.utility.customview.RecyclerFastScroller;
import com.melretia.validator.BlankValidator;
import com.google.zxing.client.android.CaptureActivity;
import com.insigmainc.permissionutil.CPCallback;
import com.insigmainc.permissionutil.CheckPermission;
import com.zendeto.androidlelibrary.Utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Implements the click, location, address, permission and adapter listener interfaces, so one
 * instance is the callback target for all of them and each callback below can change the same view
 * fields.
 */
public class FragmentHome2 extends Fragment implements View.OnClickListener,
        GetLocationUtils.LocationListenerUtils, GetAddress.LocationAddressListener, CPCallback,
        OutletAdapter.OutletAdapterListener {

    private static final String TAG = FragmentHome2.class.getName();

    /**
     * One request code serves both the QR scanner and the barcode scanner, so onActivityResult
     * treats both scan results the same way.
     */
    private static final int SCANNER_REQUEST = 5;
    private RelativeLayout mHeaderBgContainerRLayout;
    private RelativeLayout mSearchContainerRLayout;
    private ImageView mSearchImageView;
    private LinearLayout mSearchFilterContainer;
    private TextView mSearchFilterCustomerTextview;
    private TextView mSearchFilterOutletCodeTextview;
    private TextView mSearchFilterAddressTextview;
    private TextView mSearchFilterPostalCodeTextview;
    private TextView mSearchFilterSalesRepTextview;

    private TextInputLayout mSearchTextInputLayout;
    private EditText mSearchFilterEditText;
    private ImageView mQRCodeScannerImageView;
    private TextView mSearchTextView;
    private TextView mSearchCancelTextView;

    private LinearLayout mHeaderContainerLayout;

    /**
     * Private preferences that hold the active session uuid and the last known home latitude and
     * longitude.
     */
    private SharedPreferences mSharedPreferences_Private = null;
    private ImageView mAddPhotoImageView;
    private TextView mUserNameTextView;

    private ImageView mEditImageView;
    private LinearLayout mAchievementLevelContainer;
    private TextView mCoinCountTextView;
    private ImageView mBronzeLevelImageView;

    private TextView mBronzeLevelTextView;
    private TextView mNextLevelCoinCountTextView;
    private LinearLayout mYouAreAtLayout;
    private TextView mYouAreAtTextView;
    private TextView mNearestOutletTextView;
    private ImageView mRefreshImageView;
    private RecyclerView mOutletRecyclerView;
    private LinearLayout mOutletLinearLayout;
    private BlankValidator mBlankValidator = null;
    private TextView mImageCount;
    private TextView mStoredImageCountTextView;
    private TextView mImagesToProcessLabelTextView;
    private FloatingActionButton mAddOutlet;
    private FloatingActionButton mScanOutlet;

    private UserLoginModel mUserLoginModel = null;
    private GetLocationUtils mGetLocationUtils = null;
    private GetAddress mGetAddress = null;
    /**
     * Created once and then refilled in place; the adapter is built over this same instance, so
     * replacing the reference instead of clearing it would leave the adapter showing the old data.
     */
    private List<LocationModel> mLocationList;
    private ProgressDialog mProgressDialog;
    private OutletAdapter mOutletAdapter;
    private Language mLanguage;
    /**
     * Filter values map to the five filter labels: 1 customer, 2 outlet code, 3 address, 4 postal
     * code, 5 sales rep. selectSearchFilter sets it and it is passed straight to OutletManager's
     * search.
     */
    private int mSearchFilter = 1; // 1 default, 2, 3, 4, 5
    /**
     * Filter of the last search that ran; selectSearchFilter compares against it so that picking
     * the same filter again does not repeat the query.
     */
    private int mPreviousSearchFilter = 1; // 1 default, 2, 3, 4, 5
    /**
     * Armed when the user dismisses the offline "upload pending data" alert;
     * handleDataUploadingStart consumes it once to show the uploading dialog.
     */
    private boolean mDisplayProgressDialog;

    /**
     * Arguments are attached only when a bundle is given; a null bundle leaves getArguments()
     * null.
     */
    public static FragmentHome2 newInstance(Bundle bundle) {
        FragmentHome2 fragmentHome = new FragmentHome2();
        if (bundle != null) {
            fragmentHome.setArguments(bundle);
        }
        return fragmentHome;
    }

    private CheckPermission checkPermission = null;
    /**
     * Records why the next location fix was requested. onResume sets INIT, and onLocationChanged
     * repeats the search only for REFRESH_CLICK.
     */
    private Block block = Block.NONE;
    /**
     * Status bar height in pixels, measured in onActivityCreated and used as the top offset of the
     * search bar and, with the action bar, of the header and filter panels.
     */
    private int StatusBarHeight = 0;

    private enum Block {
        NONE, INIT, REFRESH_CLICK
    }

    /**
     * Cached in onAttach so that getFragmentActivity has a value even during onCreate.
     */
    private Activity activity = null;

    /**
     * Returns the cached activity. When the cache is empty it fetches getActivity() and stores it;
     * if that is null, the cache stays empty and the next call tries again.
     */
    public Activity getFragmentActivity() {
        if (activity == null) {
            activity = getActivity();
            return activity;
        } else {
            return activity;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLanguage = Language.getInstance();
        MyBugfender.Log.d(TAG, "onCreate " + getClass().getSimpleName());
        mSharedPreferences_Private = getFragmentActivity().getSharedPreferences("CocoColaSharedpreferences",
                Context.MODE_PRIVATE);

        checkPermission = new CheckPermission(getFragmentActivity(),
                null, this);
        // The outcome arrives through isGranted or onStopApp. Until isGranted runs,
        // mGetLocationUtils is null, so loadLoginAndHomeData returns early and onResume requests
        // no location.
        checkPermission.IsPermissionsGranted();

        mGetAddress = new GetAddress(getFragmentActivity(), this);
        mBlankValidator = new BlankValidator(getFragmentActivity());
    }

    @Override
    public void isGranted() {
        mGetLocationUtils = new GetLocationUtils(getFragmentActivity(), this,
                true, false, true);
        mGetLocationUtils.setLocationListenerUtils(this);
        mGetLocationUtils.onCreate();
    }

    @Override
    public void onStopApp() {
        MyBugfender.Log.d(TAG, "onStopApp ");
        OpenActivity.goToLogin(getFragmentActivity(), true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MyBugfender.Log.d(TAG, "onCreateView " + getClass().getSimpleName());
        return inflater.inflate(R.layout.fragment_home2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MyBugfender.Log.d(TAG, "onViewCreated " + getClass().getSimpleName());
        mHeaderBgContainerRLayout = (RelativeLayout) view.findViewById(R.id.rlay_header_bg_container);

        mSearchContainerRLayout = (RelativeLayout) view.findViewById(R.id.rlay_search_container);
        mSearchImageView = (ImageView) view.findViewById(R.id.img_search);
        mSearchImageView.setOnClickListener(this);

        mSearchFilterContainer = (LinearLayout) view.findViewById(R.id.llay_search_filter_container);
        mSearchFilterCustomerTextview = (TextView) view.findViewById(R.id.txt_searchfilter_customer);
        mSearchFilterCustomerTextview.setOnClickListener(this);
        mSearchFilterOutletCodeTextview = (TextView) view.findViewById(R.id.txt_searchfilter_outletcode);
        mSearchFilterOutletCodeTextview.setOnClickListener(this);
        mSearchFilterAddressTextview = (TextView) view.findViewById(R.id.txt_searchfilter_address);
        mSearchFilterAddressTextview.setOnClickListener(this);
        mSearchFilterPostalCodeTextview = (TextView) view.findViewById(R.id.txt_searchfilter_postalcode);
        mSearchFilterPostalCodeTextview.setOnClickListener(this);
        mSearchFilterSalesRepTextview = (TextView) view.findViewById(R.id.txt_searchfilter_salesrep);
        mSearchFilterSalesRepTextview.setOnClickListener(this);

        mSearchTextInputLayout = (TextInputLayout) view.findViewById(R.id.til_searchfilter_searchtext);
        mSearchFilterEditText = (EditText) view.findViewById(R.id.edt_searchfilter_searchtext);
        mSearchFilterEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Search and Done keyboard actions start a search. True is returned even
                // when validation fails, so the action counts as handled; other actions return
                // false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    if (checkValidation()) {
                        searchOutletData(v, mSearchFilter, mSearchFilterEditText.getText().toString().trim());
                    }
                    return true;
                }
                return false;
            }
        });

        mSearchFilterEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The keyboard request is posted so that it runs after the focus change has
                    // finished; toggleSearchFilter's requestFocus is what opens the keyboard when
                    // the panel appears.
                    mSearchFilterEditText.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getFragmentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.showSoftInput(mSearchFilterEditText, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }
                    });

                }
            }
        });

        mQRCodeScannerImageView = (ImageView) view.findViewById(R.id.img_qrscanner);
        // Opens the scanner in QR mode with a square viewfinder two thirds of the screen width: on
        // a 1080 px wide screen, 1080 / 1.5 = 720 px for both sides. The result comes back through
        // onActivityResult under SCANNER_REQUEST.
        mQRCodeScannerImageView.setOnClickListener((View v) -> {
            CommonUtils.hideSoftKeyboard(v);
            Resources resources = getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            int width = metrics.widthPixels;
            int SCAN_WIDTH = (int) (width / 1.5F);
            Intent intent = new Intent(getFragmentActivity(), CaptureActivity.class);
            intent.setAction("eu.michalu.SCAN");
            intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
            intent.putExtra("SCAN_WIDTH", SCAN_WIDTH);
            intent.putExtra("SCAN_HEIGHT", SCAN_WIDTH);
            intent.putExtra("PROMPT_MESSAGE", "Place a QRCode inside the viewfinder rectangle to scan it.");
            // A zero display duration makes the scanner return its result right away instead of
            // showing it first.
            intent.putExtra("RESULT_DISPLAY_DURATION_MS", 0L);
            intent.putExtra("CHARACTER_SET", StandardCharsets.UTF_8.displayName());
            startActivityForResult(intent, SCANNER_REQUEST);
        });

        mSearchTextView = (TextView) view.findViewById(R.id.txt_searchfilter_search);
        mSearchTextView.setOnClickListener((View v) -> {
            if (checkValidation()) {
                searchOutletData(v, mSearchFilter, mSearchFilterEditText.getText().toString().trim());
            }

        });
        mSearchCancelTextView = (TextView) view.findViewById(R.id.txt_searchfilter_cancel);
        mSearchCancelTextView.setOnClickListener(this);

        mHeaderContainerLayout = (LinearLayout) view.findViewById(R.id.llay_header_container);
        mAddPhotoImageView = (ImageView) view.findViewById(R.id.img_add_your_photo);
        mUserNameTextView = (TextView) view.findViewById(R.id.txt_user_name);
        mEditImageView = (ImageView) view.findViewById(R.id.img_edit);
        mEditImageView.setOnClickListener(this);

        mAchievementLevelContainer = (LinearLayout) view.findViewById(R.id.llay_achievement_level_container);
        mAchievementLevelContainer.setOnClickListener(this);
        mCoinCountTextView = (TextView) view.findViewById(R.id.txt_coin_count);
        mBronzeLevelImageView = (ImageView) view.findViewById(R.id.img_bronz_level);
        mBronzeLevelTextView = (TextView) view.findViewById(R.id.txt_bronz_level);
        mNextLevelCoinCountTextView = (TextView) view.findViewById(R.id.txt_next_level_coins_count);

        mYouAreAtLayout = (LinearLayout) view.findViewById(R.id.llay_you_are_at);
        mYouAreAtLayout.setOnClickListener(this);
        mYouAreAtTextView = (TextView) view.findViewById(R.id.txt_you_are_at_location);
        mNearestOutletTextView = (TextView) view.findViewById(R.id.txt_nearest_outlets);
        // Shows a count of zero until the first list load calls setOutletList.
        TextViewUtils.setText(mNearestOutletTextView, String.format(mLanguage.get("NearestOutlet", "NEAREST OUTLETS (%s found)"), "0"));
        mRefreshImageView = (ImageView) view.findViewById(R.id.img_refresh);
        mRefreshImageView.setVisibility(View.INVISIBLE);

        mOutletRecyclerView = (RecyclerView) view.findViewById(R.id.outlets_recyclerview);
        mOutletRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mOutletLinearLayout = (LinearLayout) view.findViewById(R.id.outlet_linearlayout);

        mImageCount = (TextView) view.findViewById(R.id.image_count_textview);

        // The fast scroller must be attached to the same RecyclerView that later receives the
        // adapter.
        RecyclerFastScroller fastScroller = (RecyclerFastScroller) view.findViewById(R.id.fast_scroll_view);
        fastScroller.attachRecyclerView(mOutletRecyclerView);


        mAddOutlet = (FloatingActionButton) view.findViewById(R.id.add_outlet_fab);
        mScanOutlet = (FloatingActionButton) view.findViewById(R.id.scan_outlet_fab);
        mStoredImageCountTextView = (TextView) view.findViewById(R.id.stored_image_count_textview);

        mAddOutlet.setOnClickListener(this);
        mScanOutlet.setOnClickListener(this);
        mImagesToProcessLabelTextView = (TextView) view.findViewById(R.id.stored_image_textview);

        // Hides the achievement and edit views, sets localised labels, then closes out any session
        // left active from a previous run.
        hideOrShowViewIfRequired();
        setLocalisedText();
        storeEndSessionDataOfLastActiveSessionIfNotExist();
    }

    /**
     * If preferences hold an active session uuid but the end-session table has no row for it,
     * saves an aborted end record stamped with the current time, clears the uuid and broadcasts
     * end_session locally. With an empty uuid, or when a row already exists, nothing changes.
     */
    private void storeEndSessionDataOfLastActiveSessionIfNotExist() {
        if (getActivity() != null) {
            String oldSessionUid = mSharedPreferences_Private.getString("active_session_uuid", ""); // Check session is active or not
            if (!TextUtils.isEmpty(oldSessionUid)) {
                List<EndSessionDataModel> endSessionDataModelList = new EndSessionDataModel().list(getActivity(), 0, "sessionUid = ?", new String[]{mSharedPreferences_Private.getString("active_session_uuid", "")});
                if (endSessionDataModelList == null || endSessionDataModelList.isEmpty()) {  // check entry of last active session in end session table exist or not
                    EndSessionDataModel endSessionDataModel = new EndSessionDataModel();
                    endSessionDataModel.sessionUId = mSharedPreferences_Private.getString("active_session_uuid", "");
                    endSessionDataModel.aborted = true;
                    // The end time is stored as epoch milliseconds in string form.
                    endSessionDataModel.sessionEndTime = String.valueOf(System.currentTimeMillis());
                    endSessionDataModel.save(getActivity());
                    SharedPreferences.Editor editor = mSharedPreferences_Private.edit();
                    // An empty uuid is what the check above reads as "no active session", so the
                    // same stale session is not closed twice.
                    editor.putString("active_session_uuid", "");
                    editor.apply();
                    Log.i(TAG, "sendLocalBroadCast: end_session");
                    Intent localBroadCastIntent = new Intent("end_session");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(localBroadCastIntent);
                }
            }
        }
    }

    private void setLocalisedText() {
        mImagesToProcessLabelTextView.setText(mLanguage.get("ImagesToProcess", "Images to Process: "));
    }


    /**
     * The achievement container and the edit icon stay GONE, although showLoginModel still fills
     * the achievement views.
     */
    private void hideOrShowViewIfRequired() {
        mAchievementLevelContainer.setVisibility(View.GONE);
        mEditImageView.setVisibility(View.GONE);
    }

    /**
     * The first call creates the adapter over mLocationList. Later calls reattach it if the
     * RecyclerView has lost it, or otherwise just notify it that the shared list has changed.
     */
    private void setAdapter() {
        if (mOutletAdapter == null) {
            mOutletAdapter = new OutletAdapter(getActivity(), mLocationList, this);
            mOutletRecyclerView.setAdapter(mOutletAdapter);
        } else {
            if (mOutletRecyclerView.getAdapter() == null) {
                mOutletRecyclerView.setAdapter(mOutletAdapter);
            } else {
                mOutletAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Handles click on an outlet
     *
     * @param locationModel - contains location data of clicked outlet
     */
    @Override
    public void onItemClick(LocationModel locationModel) {

        List<SceneImageDataModel> sceneImageDataModelList = new SceneImageDataModel().list(getActivity(), 0, "isUploaded = ?", new String[]{"0"});
        // A null query result counts as no pending images. A null outlet opens nothing, even when
        // the limit has not been reached.
        if (sceneImageDataModelList == null || sceneImageDataModelList.size() < Constant.SCENE_IMAGE_MAX_COUNT) {
            if (locationModel != null) {
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                intent.putExtra("key_locationmodel", locationModel);
                startActivityForResult(intent, FeedbackActivity.REQUEST_FEEDBACK);
            }

        } else {
            // When a network is available, OK shows the uploading dialog and, 2000 ms later,
            // broadcasts start_session; handleDataUploaded dismisses that dialog. When offline, OK
            // only arms mDisplayProgressDialog.
            if (getActivity() != null && Utils.isNetworkAvailable(getActivity())) {
                com.melretia.utility.Utils.displayAlertDialog(getActivity(), true, getString(R.string.app_name), mLanguage.get("NeedToUploadPendingDataBeforeAddingNewOne", "Must need to upload pending data before adding new one"), mLanguage.get("OK", "OK"), (DialogInterface dialogInterface, int i) -> {
                    showProgressDialog(mLanguage.get("Uploading", "Uploading..."));
                    new Handler().postDelayed(() -> {
                        // getActivity is checked again because the fragment may have detached
                        // during the two-second delay.
                        if (getActivity() != null) {
                            Intent localBroadCastIntent = new Intent("start_session");
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(localBroadCastIntent);
                        }
                    }, 2000);
                });
            } else {
                com.melretia.utility.Utils.displayAlertDialog(getActivity(), true, getString(R.string.app_name), mLanguage.get("NeedToUploadPendingDataBeforeAddingNewOneAndStartInternet", "Must need to upload pending data before adding new one. \nPlease turn on internet connection"), mLanguage.get("OK", "OK"), ((dialogInterface, i) -> mDisplayProgressDialog = true));
            }

        }

    }


    /**
     * Called from outside this fragment when uploading begins. It shows the dialog only if the
     * offline alert armed the flag, and it clears the flag first, so repeated calls show the
     * dialog once.
     */
    public void handleDataUploadingStart() {
        if (mDisplayProgressDialog) {
            mDisplayProgressDialog = false;
            showProgressDialog(mLanguage.get("Uploading", "Uploading..."));
        }
    }

    /**
     * Dismisses whichever progress dialog is currently showing, whether it was opened for loading
     * or for uploading.
     */
    public void handleDataUploaded() {
        hideProgressBar();
    }

    @Override
    public void askForFeedback(LocationModel locationModel) {
        MyAlertDialog alertDialog = new MyAlertDialog(getActivity());
        alertDialog.setMyAlertDialog(
                0,
                mLanguage.get("Feedback", "Feedback"),
                String.format(getString(R.string.feedback_alertmessage), locationModel.getFeedbackAvailableFrom()),
                true,
                getString(R.string.alert_YES), //postive
                true,
                mLanguage.get("No", "No"), //negative
                false,
                null, new MyAlertDialog.OnAlertActivityListener() {
                    @Override
                    public void onPositiveClick(boolean isPostive, Object object) {
                        onItemClick(locationModel);
                    }

                    @Override
                    public void onBackPressedAlert(boolean isback, Object object) {

                    }

                    @Override
                    public void onNegativeClick(Object object) {

                    }
            });
        alertDialog.show();
    }


    /**
     * Public entry point for a refresh; it is subject to the same guards as loadLoginAndHomeData.
     */
    public void reloadData() {
        loadLoginAndHomeData();
    }

    /**
     * Hides the keyboard from the given view. Empty text shows a toast and leaves
     * mPreviousSearchFilter unchanged; otherwise the filter is recorded and the query starts.
     */
    private void searchOutletData(View view, int searchFilter, String searchedText) {

        CommonUtils.hideSoftKeyboard(view);

        if (!TextUtils.isEmpty(searchedText)) {
            mPreviousSearchFilter = searchFilter;
            loadSearchOutletData(searchedText, searchFilter);
        } else {
            showToast(mLanguage.get("EnterSearchText", "Enter search text"));
        }
    }

    /**
     * The progress dialog is shown on the UI thread, the filtered database query runs on the
     * thread pool, and the result is applied and the dialog dismissed in onPostExecute. Because
     * the pool can run loads in parallel, whichever load finishes last sets the list.
     */
    private void loadSearchOutletData(String searchedText, int searchFilter) {

        new AsyncTask<Void, Void, List<LocationModel>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog(null);
            }

            @Override
            protected List<LocationModel> doInBackground(Void... voids) {

                return OutletManager.getLocationFromDbBySearch(getActivity(), searchFilter, searchedText);

            }

            @Override
            protected void onPostExecute(List<LocationModel> locationModels) {
                super.onPostExecute(locationModels);

                setOutletList(locationModels);
                hideProgressBar();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyBugfender.Log.d(TAG, "onActivityCreated " + getClass().getSimpleName());
        if (getFragmentActivity() != null) {
            StatusBarHeight = CommonUtils.getStatusBarHeight(getFragmentActivity());

            mHeaderBgContainerRLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mHeaderBgContainerRLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mHeaderBgContainerRLayout.getHeight();
                }
            });

            // Set top margin of search container
            mSearchContainerRLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mSearchContainerRLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Set top margin for Search container
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mSearchContainerRLayout.getLayoutParams();
                    // The search bar sits directly under the status bar; a 63 px status bar gives
                    // a 63 px top margin.
                    params.setMargins(0, StatusBarHeight, 0, 0);
                    mSearchContainerRLayout.setLayoutParams(params);
                    mSearchContainerRLayout.requestLayout();
                }
            });

            // Set top margin for search filter container
            mSearchFilterContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mSearchFilterContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Set top margin for Search filter container
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mSearchFilterContainer.getLayoutParams();
                    // The filter panel clears both the status bar and the action bar: 63 px plus a
                    // 147 px action bar gives a 210 px margin.
                    params.setMargins(0, StatusBarHeight + CommonUtils.getActionBarHeight(getFragmentActivity()), 0, 0);
                    mSearchFilterContainer.setLayoutParams(params);
                    mSearchFilterContainer
                            .requestLayout();
                }
            });

            // Set top margin for header container
            mHeaderContainerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mHeaderContainerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Set top margin for header container
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mHeaderContainerLayout.getLayoutParams();
                    // The header uses the same offset as the filter panel, so the two line up at
                    // the same top position.
                    params.setMargins(0, StatusBarHeight + CommonUtils.getActionBarHeight(getFragmentActivity()), 0, 0);
                    mHeaderContainerLayout.setLayoutParams(params);
                    mHeaderContainerLayout
                            .requestLayout();
                }
            });

            // Customer becomes the default filter (mSearchFilter = 1). The search text is still
            // empty at this point, so selecting it does not start a search.
            selectSearchFilter(R.id.txt_searchfilter_customer);
            loadLoginAndHomeData();
        }
    }

    /**
     * Does nothing without an activity, without the location helper (permission not yet granted),
     * or while the activity is finishing. It otherwise reloads the login model, fills the header,
     * and loads the full outlet list only when the search panel is hidden, so open search results
     * are kept.
     */
    public void loadLoginAndHomeData() {
        if (getFragmentActivity() == null || mGetLocationUtils == null || getFragmentActivity().isFinishing()) {
            return;
        }
        mUserLoginModel = GsonParserUtils.getUserLoginModel(getFragmentActivity());
        showLoginModel();
        if (!isSearchFilterVisible()) {
            loadLocationFromDb();
        }
    }

    /**
     * Same AsyncTask pattern as loadSearchOutletData, but with the unfiltered outlet query.
     */
    private void loadLocationFromDb() {
        Log.i(TAG, "loadLocationFromDb");
        new AsyncTask<Void, Void, List<LocationModel>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog(null);
            }

            @Override
            protected List<LocationModel> doInBackground(Void... voids) {

                return OutletManager.getLocationFromDb(getActivity());

            }

            @Override
            protected void onPostExecute(List<LocationModel> locationModels) {
                super.onPostExecute(locationModels);

                setOutletList(locationModels);
                hideProgressBar();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A null login model leaves the header exactly as it was.
     */
    private void showLoginModel() {
        if (mUserLoginModel != null) {
            setProfileImageUrl(mUserLoginModel.getProfileImageURL());
            setUserName(mUserLoginModel.getFirstName(), mUserLoginModel.getLastName());
            setCoinCount(mUserLoginModel.getTotalPoints());
            setAchievementLevelImage(mUserLoginModel.getAchievementLevelURL());
            setBronzLevelName(mUserLoginModel.getAchievementLevel());
            setPointsToNextAchievementLevel(mUserLoginModel.getPointsToNextAchievementLevel());
        }
    }

    /**
     * Maps the six known level names, compared without case, to localised string resources; "gold"
     * shows badgelist_goldlevel. Any other name is shown as received, and null or empty leaves the
     * text unchanged.
     */
    private void setBronzLevelName(String achievementLevelName) {
        if (!TextUtils.isEmpty(achievementLevelName)) {
            if (achievementLevelName.equalsIgnoreCase("Bronze")) {
                TextViewUtils.setText(mBronzeLevelTextView, getString(R.string.badgelist_bronzelevel));
            } else if (achievementLevelName.equalsIgnoreCase("Silver")) {
                TextViewUtils.setText(mBronzeLevelTextView, getString(R.string.badgelist_silverlevel));
            } else if (achievementLevelName.equalsIgnoreCase("Gold")) {
                TextViewUtils.setText(mBronzeLevelTextView, getString(R.string.badgelist_goldlevel));
            } else if (achievementLevelName.equalsIgnoreCase("Platinum")) {
                TextViewUtils.setText(mBronzeLevelTextView, getString(R.string.badgelist_platinumlevel));
            } else if (achievementLevelName.equalsIgnoreCase("Diamond")) {
                TextViewUtils.setText(mBronzeLevelTextView, getString(R.string.badgelist_diamondlevel));
            } else if (achievementLevelName.equalsIgnoreCase("Start")) {
                TextViewUtils.setText(mBronzeLevelTextView, getString(R.string.badgelist_startlevel));
            } else {
                TextViewUtils.setText(mBronzeLevelTextView, achievementLevelName);
            }
        }
    }

    /**
     * A null total shows "0" instead of "null".
     */
    private void setCoinCount(Integer coinsCount) {
        if (mCoinCountTextView != null) {
            if (coinsCount == null) {
                mCoinCountTextView.setText("0");
            } else {
                mCoinCountTextView.setText("" + coinsCount);
            }
        }
    }

    /**
     * Joins the non-empty parts with one space and upper-cases the result: "ab" and "cd" give "AB
     * CD", an empty first name with "cd" gives "CD", and two empty parts clear the view.
     */
    private void setUserName(String firstName, String lastName) {
        if (mUserNameTextView != null) {
            String strUserName = "";
            if (!TextUtils.isEmpty(firstName)) {
                strUserName = firstName;
            }
            if (!TextUtils.isEmpty(lastName)) {
                if (!TextUtils.isEmpty(firstName))
                    strUserName = strUserName + " " + lastName;
                else
                    strUserName = lastName;
            }
            if (TextUtils.isEmpty(strUserName)) {
                mUserNameTextView.setText("");
            } else {
                mUserNameTextView.setText(strUserName.toUpperCase());
            }
        }
    }

    /**
     * An empty URL makes the badge INVISIBLE, so it keeps its space in the layout. Glide errors
     * are logged instead of thrown.
     */
    private void setAchievementLevelImage(String achievementLevelURL) {
        if (mBronzeLevelImageView != null) {
            if (TextUtils.isEmpty(achievementLevelURL)) {
                mBronzeLevelImageView.setVisibility(View.INVISIBLE);
            } else {
                mBronzeLevelImageView.setVisibility(View.VISIBLE);
                try {
                    Glide.with(this)
                            .load(achievementLevelURL)
                            .into(mBronzeLevelImageView);
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }
        }
    }

    private void setPointsToNextAchievementLevel(Integer pointsToNextAchievementLevel) {
        if (mNextLevelCoinCountTextView != null) {
            if (pointsToNextAchievementLevel == null) {
                mNextLevelCoinCountTextView.setText("0");
            } else {
                mNextLevelCoinCountTextView.setText("" + pointsToNextAchievementLevel);
            }
        }
    }

    /**
     * An empty URL loads the placeholder drawable instead. Both the URL and the placeholder are
     * cropped to a circle using Glide's shared bitmap pool.
     */
    private void setProfileImageUrl(String profileImageUrl) {
        if (mAddPhotoImageView != null) {
            try {
                Glide.with(this)
                        .load(TextUtils.isEmpty(profileImageUrl) ? R.drawable.ic_profile_placeholder : profileImageUrl)
                        .bitmapTransform(new CropCircleTransformation(Glide.get(getFragmentActivity()).getBitmapPool()))
                        .into(mAddPhotoImageView);
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        MyBugfender.Log.d(TAG, "onAttach " + getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MyBugfender.Log.d(TAG, "onResume " + getClass().getSimpleName());
        if (mGetLocationUtils != null) {
            block = Block.INIT;
            mGetLocationUtils.LocationUpdateRequest();
        }
        updateImageCount();
    }

    /**
     * Uses the same not-uploaded query as onItemClick, so the number shown matches the count the
     * upload limit is checked against.
     */
    public void updateImageCount() {
        if (mStoredImageCountTextView != null && getActivity() != null) {
            List<SceneImageDataModel> sceneImageDataModelList = new SceneImageDataModel().list(getActivity(), 0, "isUploaded = ?", new String[]{"0"});
            MyBugfender.Log.d(TAG, "updateImageCount: " + sceneImageDataModelList.size());
            mStoredImageCountTextView.setText(sceneImageDataModelList.size() + "");
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        MyBugfender.Log.d(TAG, "onDestroy " + getClass().getSimpleName());
        mGetAddress.StopGetAddress();
        if (mGetLocationUtils != null) {
            mGetLocationUtils.onDestroy();
        }

    }

    /**
     * Only VISIBLE counts as open, because the panel is hidden with INVISIBLE. Before the views
     * are bound it reports closed.
     */
    private synchronized boolean isSearchFilterVisible() {
        if (mSearchFilterContainer != null) {
            return mSearchFilterContainer.getVisibility() == View.VISIBLE;
        } else return false;
    }

    @Override
    public void onClick(View v) {
        CommonUtils.hideSoftKeyboard(v);
        if (v.getId() == R.id.llay_you_are_at) { // click on nearest store
            goToNearestStore();
        } else if (v.getId() == R.id.llay_achievement_level_container) { // click to achievement badge list
            HomeActivity homeActivity = (HomeActivity) getFragmentActivity();
            if (homeActivity != null) {
                homeActivity.StartUserBadgeList();
            }
        } else if (v.getId() == R.id.img_edit) { // click on edit image - open profile
            HomeActivity activity1 = (HomeActivity) getFragmentActivity();
            if (activity1 != null) {
                activity1.setProfileFragment(null);
            }
        } else if (v.getId() == R.id.img_search) {
            toggleSearchFilter();
        } else if (v.getId() == R.id.txt_searchfilter_cancel) {
            toggleSearchFilter();
        } else if (v.getId() == R.id.add_outlet_fab) {
            handleAddOutletClick();
        } else if (v.getId() == R.id.scan_outlet_fab) {
            handleScanOutletClick(v);
        } else {
            selectSearchFilter(v.getId());
        }

    }

    /**
     * Same as the QR scanner, but in ONE_D_MODE with a localised prompt. Both scanners share
     * SCANNER_REQUEST, so the result path is identical.
     */
    private void handleScanOutletClick(View v) {
        CommonUtils.hideSoftKeyboard(v);
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int width = metrics.widthPixels;
        int SCAN_WIDTH = (int) (width / 1.5F);
        Intent intent = new Intent(getFragmentActivity(), CaptureActivity.class);
        intent.setAction("eu.michalu.SCAN");
        intent.putExtra("SCAN_MODE", "ONE_D_MODE");
        intent.putExtra("SCAN_WIDTH", SCAN_WIDTH);
        intent.putExtra("SCAN_HEIGHT", SCAN_WIDTH);
        intent.putExtra("PROMPT_MESSAGE", mLanguage.get("PlaceBarcodeMsg", "Place a Barcode inside the viewfinder rectangle to scan it."));
        intent.putExtra("RESULT_DISPLAY_DURATION_MS", 0L);
        intent.putExtra("CHARACTER_SET", StandardCharsets.UTF_8.displayName());
        startActivityForResult(intent, SCANNER_REQUEST);
    }

    /**
     * Opens a numeric input dialog. A code that is non-empty after trimming opens FeedbackActivity
     * with a model holding only that code and the only-code flag set; whitespace-only input shows
     * a toast.
     */
    private void handleAddOutletClick() {
        com.melretia.utility.Utils.displayAlertDialogWithNumericEditText(getActivity(), mLanguage.get("InputOutlet", "INPUT OUTLET"),
                mLanguage.get("EnterOutletCode", "Enter Outlet Code"), (String code) -> {
                    if (!TextUtils.isEmpty(code.trim())) {
                        Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                        LocationModel locationModel = new LocationModel();
                        locationModel.setLocationCode(code.trim());
                        intent.putExtra("key_only_code_available", true);
                        intent.putExtra("key_locationmodel", locationModel);
                        startActivityForResult(intent, FeedbackActivity.REQUEST_FEEDBACK);
                    } else {
                        showToast(mLanguage.get("PleaseEnterOutletCode", "Please enter outlet code"));
                    }
                }
        );
    }

    /**
     * Runs the blank check on the search field with a localised message, and shakes the input
     * layout when it fails.
     */
    private boolean checkValidation() {
        boolean bValid = true;
        if (!mBlankValidator.IsValid(mSearchFilterEditText, mLanguage.get("NeedToEnterSearchText", "You need to enter search text"), true)) {
            bValid = false;
            mSearchTextInputLayout.startAnimation(AnimationUtils.loadAnimation(getFragmentActivity(), R.anim.shake));
        }
        return bValid;
    }


    /**
     * Resets all five filter labels to a transparent background and primary-colour text before one
     * is highlighted again.
     */
    private void clearSearchFilter() {
        mSearchFilterCustomerTextview.setBackgroundColor(Color.TRANSPARENT);
        mSearchFilterCustomerTextview.setTextColor(getResources().getColor(R.color.colorPrimary));

        mSearchFilterOutletCodeTextview.setBackgroundColor(Color.TRANSPARENT);
        mSearchFilterOutletCodeTextview.setTextColor(getResources().getColor(R.color.colorPrimary));

        mSearchFilterAddressTextview.setBackgroundColor(Color.TRANSPARENT);
        mSearchFilterAddressTextview.setTextColor(getResources().getColor(R.color.colorPrimary));

        mSearchFilterPostalCodeTextview.setBackgroundColor(Color.TRANSPARENT);
        mSearchFilterPostalCodeTextview.setTextColor(getResources().getColor(R.color.colorPrimary));

        mSearchFilterSalesRepTextview.setBackgroundColor(Color.TRANSPARENT);
        mSearchFilterSalesRepTextview.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Highlights the chosen label and sets its filter number. If trimmed text is present and the
     * filter differs from the last one searched, the search reruns: after searching "123" by
     * outlet code (2), tapping address reruns with 3, and tapping address again does nothing.
     */
    private void selectSearchFilter(int id) {
        clearSearchFilter();
        if (id == R.id.txt_searchfilter_customer) {
            mSearchFilterCustomerTextview.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            mSearchFilterCustomerTextview.setTextColor(getResources().getColor(R.color.white));
            mSearchFilter = 1;
        } else if (id == R.id.txt_searchfilter_outletcode) {
            mSearchFilterOutletCodeTextview.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            mSearchFilterOutletCodeTextview.setTextColor(getResources().getColor(R.color.white));
            mSearchFilter = 2;
        } else if (id == R.id.txt_searchfilter_address) {
            mSearchFilterAddressTextview.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            mSearchFilterAddressTextview.setTextColor(getResources().getColor(R.color.white));
            mSearchFilter = 3;
        } else if (id == R.id.txt_searchfilter_postalcode) {
            mSearchFilterPostalCodeTextview.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            mSearchFilterPostalCodeTextview.setTextColor(getResources().getColor(R.color.white));
            mSearchFilter = 4;
        } else if (id == R.id.txt_searchfilter_salesrep) {
            mSearchFilterSalesRepTextview.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            mSearchFilterSalesRepTextview.setTextColor(getResources().getColor(R.color.white));
            mSearchFilter = 5;
        }

        if (getFragmentActivity() != null &&
                !TextUtils.isEmpty(mSearchFilterEditText.getText()) &&
                !TextUtils.isEmpty(mSearchFilterEditText.getText().toString().trim())) {
            if (mPreviousSearchFilter != mSearchFilter) {
                // searchOutletData() also records the filter of every search it runs, including
                // those started from the keyboard or the search button.
                mPreviousSearchFilter = mSearchFilter;
                searchOutletData(mSearchFilterEditText, mSearchFilter, mSearchFilterEditText.getText().toString().trim());
            }
        }
    }

    /**
     * Opening places the list below the filter panel, swaps the icon and focuses the field, which
     * raises the keyboard. Closing places the list below the header, hides the panel, clears the
     * text and reloads the full list.
     */
    private void toggleSearchFilter() {
        if (!isSearchFilterVisible()) {
            mSearchFilterContainer.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            params.addRule(RelativeLayout.BELOW, R.id.llay_search_filter_container);
            mOutletLinearLayout.setLayoutParams(params);
            mSearchImageView.setImageResource(R.drawable.ic_searchminus);
            mSearchFilterEditText.requestFocus();
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            params.addRule(RelativeLayout.BELOW, R.id.rlay_header_bg_container);
            mOutletLinearLayout.setLayoutParams(params);
            // Must come before loadLoginAndHomeData below, which loads the full list only when the
            // panel is no longer VISIBLE.
            mSearchFilterContainer.setVisibility(View.INVISIBLE);
            mSearchImageView.setImageResource(R.drawable.ic_searchplus);
            mSearchFilterEditText.setText("");
            loadLoginAndHomeData();
        }

    }

    /**
     * Does not start NearestStoreActivity while the host activity is finishing.
     */
    private void goToNearestStore() {
        if (!getFragmentActivity().isFinishing()) {
            Intent intent = new Intent(getFragmentActivity(),
                    NearestStoreActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyBugfender.Log.d(TAG, this.getClass().getSimpleName() + " onRequestPermissionsResult" + " requestCode = " + requestCode + " permissions[] = " + permissions + " grantResults[] = " + grantResults);
        if (mGetLocationUtils != null) {
            mGetLocationUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (checkPermission != null) {
            checkPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyBugfender.Log.d(TAG, this.getClass().getSimpleName() + " onActivityResult" + " requestCode = " + requestCode + " resultCode = " + resultCode);
        if (mGetLocationUtils != null) {
            mGetLocationUtils.onActivityResult(requestCode, resultCode, data);
        }

        if (checkPermission != null) {
            checkPermission.onActivityResult(requestCode, resultCode, data);
        }

        // for barcode result
        if (requestCode == SCANNER_REQUEST && resultCode == Activity.RESULT_OK) {
            try {
                // Trims the scanned text and passes it through removeLeadingZero. An empty value
                // at any stage shows the incorrect-barcode alert instead of opening feedback.
                String contents = data.getStringExtra("SCAN_RESULT");
                if (!TextUtils.isEmpty(contents)) {
                    String strBarcode = contents.trim();
                    if (!TextUtils.isEmpty(strBarcode)) {
                        strBarcode = com.melretia.utility.Utils.removeLeadingZero(strBarcode);
                        if (!TextUtils.isEmpty(strBarcode)) {
                            Intent intent = new Intent(getActivity(), FeedbackActivity.class);

                            LocationModel locationModel = new LocationModel();
                            locationModel.setLocationCode(strBarcode);
                            intent.putExtra("key_only_code_available", true);
                            intent.putExtra("key_locationmodel", locationModel);
                            startActivityForResult(intent, FeedbackActivity.REQUEST_FEEDBACK);
                        } else showAlertDialog(mLanguage.get("IncorrectBarcode", "Incorrect Barcode!"));
                    } else showAlertDialog(mLanguage.get("IncorrectBarcode", "Incorrect Barcode!"));
                } else showAlertDialog(mLanguage.get("IncorrectBarcode", "Incorrect Barcode!"));
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
                showAlertDialog(mLanguage.get("IncorrectBarcode", "Incorrect Barcode!"));
            }
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        try {
            if (!getFragmentActivity().isFinishing()) {
                if (location != null) {
                    // Coordinates are stored as decimal strings built by concatenation, so 12.5 is
                    // saved as "12.5".
                    storeLastHomeLatitudeLongitude(location.getLatitude() + "", location.getLongitude() + "");
                }
                if (mGetAddress != null) {
                    // Called even when the location is null; GetAddress receives that null as
                    // well.
                    mGetAddress.StartGetAddress(location);
                }

                if (block == Block.REFRESH_CLICK) { // Handle click of refresh icon
                    if (mGetLocationUtils.isLocationAvailable() && isSearchFilterVisible() && checkValidation()) {
                        searchOutletData(mSearchFilterEditText, mSearchFilter, mSearchFilterEditText.getText().toString().trim());
                    }
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }

    }

    @Override
    public void onProviderDisabled(final String provider) {

    }

    @Override
    public void onProviderEnabled(final String provider) {

    }

    @Override
    public void onGetAddress(String address) {
        if (mYouAreAtTextView != null) {
            TextViewUtils.setText(mYouAreAtTextView, address);
        }
    }

    /**
     * The dismiss is posted to the UI thread so that this can be called from any thread. The
     * dialog object is kept so showProgressDialog can reuse it.
     */
    public void hideProgressBar() {
        Log.i(TAG, "hideProgressBar");
        if (getActivity() != null) {
            try {
                getActivity().runOnUiThread(() -> {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * apply() writes both keys in the background; readers get the new values from memory right
     * away.
     */
    private synchronized void storeLastHomeLatitudeLongitude(String last_loc_latitude, String last_loc_longitude) {
        if (mSharedPreferences_Private != null) {
            SharedPreferences.Editor eDitor = mSharedPreferences_Private.edit();
            eDitor.putString("sp_lasthome_latitude", last_loc_latitude);
            eDitor.putString("sp_lasthome_longitude", last_loc_longitude);
            eDitor.apply();
        }
    }

    /**
     * A null result sets the count to zero but leaves the current list in place. For a non-null
     * result, the header shows its size (12 outlets gives "NEAREST OUTLETS (12 found)") and the
     * shared list is cleared and refilled.
     */
    private synchronized void setOutletList(List<LocationModel> locationModelList) {
        Log.d(TAG, "setOutletList");
        if (locationModelList != null) {
            TextViewUtils.setText(mNearestOutletTextView,
                    String.format(mLanguage.get("NearestOutlet", "NEAREST OUTLETS (%s found)"), "" + locationModelList.size()));

            if (mLocationList == null) {
                mLocationList = new ArrayList<>();
            } else {
                mLocationList.clear();
                // The adapter is told about the cleared list before refilling; the setAdapter call
                // below then creates, reattaches or notifies it again.
                setAdapter();
            }
            mLocationList.addAll(locationModelList);
            setAdapter();
        } else {
            TextViewUtils.setText(mNearestOutletTextView,
                    String.format(mLanguage.get("NearestOutlet", "NEAREST OUTLETS (%s found)"), "0"));
        }
    }

    /**
     * Keeps one dialog for the fragment's lifetime. The first call builds it indeterminate,
     * non-cancellable and without a title; later calls only change the message. A null or empty
     * message shows the localised "Loading...".
     */
    private void showProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getFragmentActivity());
            mProgressDialog.setMessage(NewFontUtils.getSpannableFont(getFragmentActivity(), TextUtils.isEmpty(message) ?
                    mLanguage.get("Loading", "Loading...") :
                    message, "roboto_regular.ttf"));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            // requestWindowFeature must run before the first show, which is why it sits in the
            // create branch only.
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.show();
        } else {
            mProgressDialog.setMessage(NewFontUtils.getSpannableFont(getFragmentActivity(), TextUtils.isEmpty(message) ?
                    mLanguage.get("Loading", "Loading...") :
                    message, "roboto_regular.ttf"));
        }
        // Reopens a dialog that was dismissed earlier, so every call ends with the dialog on
        // screen.
        if (!mProgressDialog.isShowing())
            mProgressDialog.show();
    }

    private void showAlertDialog(String message) {
        MyAlertDialog alertDialog = new MyAlertDialog(getFragmentActivity());
        // A single-button alert with no title; the message is concatenated with "" so a null
        // message appears as text instead of failing.
        alertDialog.setMyAlertDialog(0, null, message + "", true, mLanguage.get("OK", "OK"), false, null, false, null, null);
        alertDialog.show();
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

}
