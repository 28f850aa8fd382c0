/*
 * Drives the outlet home screen. On create it checks permissions, and once they are granted it
 * builds the location helper; on activity creation it pushes the header views below the status
 * bar, selects the customer search filter and loads the user's name, photo and outlet list. Outlet
 * lists come from background tasks whose results flow through setOutletList into the shared list
 * behind the adapter and into the count label, with the one shared progress dialog shown before
 * each load and dismissed after it. Outlets can also be picked by a typed code, a 1D barcode scan
 * or a QR scan, and each of these opens the feedback screen with a location model that holds only
 * the code. The block field, set to INIT on resume, gates what location callbacks do, and
 * loadLoginAndHomeData does nothing until isGranted has created the location helper.
 */
package com.melretia.iredarca.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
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
import com.melretia.iredarca.R;
import com.melretia.iredarca.activity.FeedbackActivity;
import com.melretia.iredarca.activity.LoginActivity;
import com.melretia.iredarca.activity.NearestStoreActivity;
import com.melretia.iredarca.common.base.BaseFragment;
import com.melretia.iredarca.common.database.model.EndSessionDataModel;
import com.melretia.iredarca.common.database.model.SceneImageDataModel;
import com.melretia.iredarca.common.manager.PreferenceManager;
import com.melretia.iredarca.common.model.LocationModel;
import com.melretia.iredarca.common.model.LoginResponse;
import com.melretia.iredarca.feedbackscene.adapter.OutletAdapter;
import com.melretia.iredarca.language.Language;
import com.melretia.iredarca.utils.BlankValidator;
import com.melretia.iredarca.utils.CommonUtils;
import com.melretia.iredarca.utils.FontUtils;
import com.melretia.iredarca.utils.GsonParserUtils;
import com.melretia.iredarca.utils.TextViewUtils;
import com.melretia.iredarca.utils.customviews.MyAlertDialog;
import com.melretia.iredarca.utils.customviews.RecyclerFastScroller;
import com.melretia.iredarca.utils.location.GetLocationUtils;
import com.google.zxing.client.android.CaptureActivity;
import com.insigmainc.permissionutil.CPCallback;
import com.insigmainc.permissionutil.CheckPermission;
import com.zendeto.androidlelibrary.Utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class FragmentHome extends BaseFragment implements View.OnClickListener,
        GetLocationUtils.LocationListenerUtils, CPCallback, OutletAdapter.OutletAdapterListener {
    private static final String TAG = FragmentHome.class.getName();
    /**
     * Request code shared by the QR scan and the barcode scan, so onActivityResult handles both
     * results in the same way.
     */
    private static final int SCANNER_REQUEST = 5;

    private RelativeLayout mHeaderBgContainerRLayout;
    /**
     * Pixel height read in onActivityCreated and 0 until then. It becomes the top margin of the
     * search container and is added to the action bar height for the filter and header containers.
     */
    private int StatusBarHeight = 0;
    private RelativeLayout mSearchContainerRLayout;
    private ImageView mSearchImageView;
    private LinearLayout mSearchFilterContainer;
    private TextView mSearchFilterCustomerTextview,
            mSearchFilterOutletCodeTextview,
            mSearchFilterAddressTextview,
            mSearchFilterPostalCodeTextview,
            mSearchFilterSalesRepTextview;
    /**
     * Created in onCreate; checkValidation depends on it, so validation cannot run before
     * onCreate.
     */
    private BlankValidator mBlankValidator = null;
    private TextInputLayout mSearchTextInputLayout = null;
    private EditText mSearchFilterEditText;
    /**
     * Filter number passed to searches: 1 customer, 2 outlet code, 3 address, 4 postal code, 5
     * sales rep, as set in selectSearchFilter. The previous value records the filter last used for
     * an automatic re-search, so picking the same tab again does not search twice.
     */
    private int mSearchFilter = 1,
            mPreviousSearchFilter = 1;

    private LinearLayout mHeaderContainerLayout;
    private ImageView mAddPhotoImageView;
    private TextView mUserNameTextView;

    private TextView mNearestOutletTextView;

    private RecyclerView mOutletRecyclerView;
    private OutletAdapter mOutletAdapter;
    /**
     * The same list instance the adapter was built with; setOutletList clears and refills it in
     * place, so the adapter sees new contents without being rebuilt.
     */
    private List<LocationModel> mLocationList;

    private GetLocationUtils mGetLocationUtils;
    private ProgressDialog mProgressDialog;
    /**
     * Set when the user confirms the offline upload prompt; handleDataUploadingStart uses it once
     * to show the uploading dialog and then resets it.
     */
    private boolean mDisplayProgressDialog;

    private TextView mStoredImageCountTextView;
    private Language mLanguage;

    /**
     * Arguments are attached only when a non-null bundle is given.
     */
    @NonNull
    public static FragmentHome newInstance(Bundle extras) {
        FragmentHome fragment = new FragmentHome();
        if(extras!=null) {
            fragment.setArguments(extras);
        }
        return fragment;
    }

    /**
     * Reloaded from stored login data on every loadLoginAndHomeData call.
     */
    private LoginResponse mUserLoginModel;
    /**
     * Gate for onLocationChanged: onResume sets INIT, which makes location updates do nothing;
     * only REFRESH_CLICK lets a location update re-run the current search.
     */
    private Block block=Block.NONE;
    private LinearLayout mScrollView;
    /**
     * Built in onCreate with this fragment as callback; isGranted runs once permissions are
     * granted, and permission and activity results are passed on to it.
     */
    private CheckPermission checkPermission;

    private TextView mImagesToProcessLabelTextView;

    /**
     * The permission check starts here so that the location helper can be created through
     * isGranted before onActivityCreated tries to load data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLanguage = Language.getInstance();
        MyBugfender.Log.d(TAG,"onCreate "+getClass().getSimpleName());
        checkPermission=new CheckPermission(getFragmentActivity(),null,this);
        checkPermission.IsPermissionsGranted();

        mBlankValidator = new BlankValidator(getFragmentActivity());
    }

    /**
     * Creates the location helper with this fragment as listener and calls its onCreate. Until
     * this runs, loadLoginAndHomeData and onResume skip their location-dependent work.
     */
    @Override
    public void isGranted() {
        mGetLocationUtils = new GetLocationUtils(getFragmentActivity(), this, true, false, true);
        mGetLocationUtils.setLocationListenerUtils(this);
        mGetLocationUtils.onCreate();
    }

    /**
     * Sends the user back to the login screen with a cleared task and the key_exit extra, then
     * finishes the current activity. It is skipped when there is no host activity or it is already
     * finishing.
     */
    @Override
    public void onStopApp()
    {

        MyBugfender.Log.d(TAG,"onStopApp ");
        if(getActivity()!=null && !getActivity().isFinishing())
        {
            Intent i = new Intent(getActivity(), LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("key_exit",true);
            startActivity(i);
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MyBugfender.Log.d(TAG,"onCreateView "+getClass().getSimpleName());
        return inflater.inflate(R.layout.fragment_home, container, false);

    }

    /**
     * Binds the views and wires their listeners. The two calls at the end need
     * mImagesToProcessLabelTextView and the host activity, so they must stay after the lookups.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MyBugfender.Log.d(TAG,"onViewCreated "+getClass().getSimpleName());
        mHeaderBgContainerRLayout = (RelativeLayout)view.findViewById(R.id.rlay_header_bg_container);
        mSearchContainerRLayout = (RelativeLayout)view.findViewById(R.id.rlay_search_container);
        mSearchImageView = (ImageView) view.findViewById(R.id.img_search);
        mSearchImageView.setOnClickListener(this);

        mSearchFilterContainer = (LinearLayout)view.findViewById(R.id.llay_search_filter_container);
        mSearchFilterCustomerTextview = (TextView)view.findViewById(R.id.txt_searchfilter_customer);
        mSearchFilterCustomerTextview.setOnClickListener(this);
        mSearchFilterOutletCodeTextview = (TextView)view.findViewById(R.id.txt_searchfilter_outletcode);
        mSearchFilterOutletCodeTextview.setOnClickListener(this);
        mSearchFilterAddressTextview = (TextView)view.findViewById(R.id.txt_searchfilter_address);
        mSearchFilterAddressTextview.setOnClickListener(this);
        mSearchFilterPostalCodeTextview = (TextView)view.findViewById(R.id.txt_searchfilter_postalcode);
        mSearchFilterPostalCodeTextview.setOnClickListener(this);
        mSearchFilterSalesRepTextview = (TextView)view.findViewById(R.id.txt_searchfilter_salesrep);
        mSearchFilterSalesRepTextview.setOnClickListener(this);

        mSearchTextInputLayout = (TextInputLayout) view.findViewById(R.id.til_searchfilter_searchtext);
        mSearchFilterEditText = (EditText) view.findViewById(R.id.edt_searchfilter_searchtext);

        // The search and done keyboard actions both run the search. The method returns true even
        // when validation fails, so the action is consumed and no default handling follows.
        mSearchFilterEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE) {
                if (checkValidation()) {
                    searchOutletData(v, mSearchFilter, mSearchFilterEditText.getText().toString().trim());
                }
                return true;
            }
            return false;
        });
        // When the field gains focus, for example from toggleSearchFilter's requestFocus, the soft
        // keyboard is requested on the next pass of the view's message queue.
        mSearchFilterEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mSearchFilterEditText.post(new Runnable() {
                        public void run() { //Without post, the IME might be gone again.
                            InputMethodManager inputMethodManager = (InputMethodManager) getFragmentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (inputMethodManager != null) {
                                inputMethodManager.showSoftInput(mSearchFilterEditText, InputMethodManager.SHOW_IMPLICIT);

                            }
                        }
                    });
                }
            }
        });
        ((ImageView)view.findViewById(R.id.img_qrscanner)).setOnClickListener(v -> {
            CommonUtils.hideSoftKeyboard(v);
            // The scan window is a square two thirds of the screen width; a 1080 px wide screen
            // gives 720 x 720. The result returns to onActivityResult under SCANNER_REQUEST.
            int width = (int) (getResources().getDisplayMetrics().widthPixels / 1.5f);
            Intent intent = new Intent(getFragmentActivity(), CaptureActivity.class);
            intent.setAction("eu.michalu.SCAN");
            intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
            intent.putExtra("SCAN_WIDTH", width);
            intent.putExtra("SCAN_HEIGHT", width);
            intent.putExtra("PROMPT_MESSAGE", "Place a QRCode inside the viewfinder rectangle to scan it.");
            intent.putExtra("RESULT_DISPLAY_DURATION_MS", (long) 0);
            intent.putExtra("CHARACTER_SET", StandardCharsets.UTF_8.displayName());
            startActivityForResult(intent, SCANNER_REQUEST);
        });

        ((TextView)view.findViewById(R.id.txt_searchfilter_search)).setOnClickListener(v -> {
            // Uses the same validate-then-search path as the keyboard search action, with trimmed
            // text and the current filter.
            if (checkValidation()) {
                searchOutletData(v, mSearchFilter, mSearchFilterEditText.getText().toString().trim());
            }
        });
        ((TextView)view.findViewById(R.id.txt_searchfilter_cancel)).setOnClickListener(this);

        mHeaderContainerLayout = (LinearLayout) view.findViewById(R.id.llay_header_container);
        mAddPhotoImageView = (ImageView) view.findViewById(R.id.img_add_your_photo);
        mUserNameTextView = (TextView) view.findViewById(R.id.txt_user_name);

        mNearestOutletTextView = (TextView) view.findViewById(R.id.txt_nearest_outlets);
        // The label starts at a count of 0 and is updated by setOutletList; the localised template
        // fills its %s with the count.
        TextViewUtils.setText(mNearestOutletTextView,String.format(mLanguage.get("NearestOutlet","NEAREST OUTLETS (%s found)"), "0"));
        mOutletRecyclerView = (RecyclerView) view.findViewById(R.id.outlets_recyclerview);
        mOutletRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mScrollView = (LinearLayout) view.findViewById(R.id.outlet_linearlayout);
        RecyclerFastScroller fastScroller = (RecyclerFastScroller)view.findViewById(R.id.fast_scroll_view);
        fastScroller.attachRecyclerView(mOutletRecyclerView);

        FloatingActionButton addFloatingActionButton = (FloatingActionButton)view.findViewById(R.id.add_outlet_fab);
        FloatingActionButton scanFloatingActionButton = (FloatingActionButton)view.findViewById(R.id.scan_outlet_fab);
        mStoredImageCountTextView = (TextView)view.findViewById(R.id.stored_image_count_textview);

        addFloatingActionButton.setOnClickListener(this);
        scanFloatingActionButton.setOnClickListener(this);
        mImagesToProcessLabelTextView = (TextView)view.findViewById(R.id.stored_image_textview);
        // Localised text and the session check both run only after every view has been bound.
        setLocalisedText();
        storeEndSessionDataOfLastActiveSessionIfNotExist();
    }

    /**
     * If preferences hold a last active session id and no end-session row exists for it, saves one
     * marked aborted with the current time in milliseconds, clears the stored id and broadcasts
     * end_session locally. If a row already exists, nothing changes, including the stored id.
     */
    private void storeEndSessionDataOfLastActiveSessionIfNotExist(){
        if(getActivity()!=null && !TextUtils.isEmpty(PreferenceManager.getInstance(getActivity()).getLastActiveSessionUUID())){
            List<EndSessionDataModel> endSessionDataList = new EndSessionDataModel().list(getActivity(),0,"sessionUid = ?",new String[]{PreferenceManager.getInstance(getActivity()).getLastActiveSessionUUID()});
            if(endSessionDataList==null || endSessionDataList.isEmpty()){
                EndSessionDataModel endSessionDataModel = new EndSessionDataModel();
                endSessionDataModel.sessionUId = PreferenceManager.getInstance(getActivity()).getLastActiveSessionUUID();
                endSessionDataModel.aborted = true;
                endSessionDataModel.sessionEndTime = String.valueOf(System.currentTimeMillis());
                endSessionDataModel.save(getActivity());

                // Clearing the id stops the same session from being recorded again the next time
                // the view is created.
                PreferenceManager.getInstance(getActivity()).setLastActiveSessionUUID("");
                Log.i(TAG, "sendLocalBroadCast: end_session");
                Intent intent = new Intent("end_session");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }

        }
    }

    /**
     * States for the location gate: NONE and INIT make location updates do nothing, and only
     * REFRESH_CLICK re-runs the search.
     */
    private enum Block{
        NONE,INIT,REFRESH_CLICK
    }

    private void setLocalisedText() {
        mImagesToProcessLabelTextView.setText(mLanguage.get("ImagesToProcess", "Images to Process: "));
    }

    /**
     * A search is run only when the host is alive, block is REFRESH_CLICK, a location is
     * available, the search panel is visible and the search text passes validation. Any exception
     * is logged and swallowed, so a late callback does not crash the screen.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            if (!getFragmentActivity().isFinishing()) {
                if (block != Block.INIT) {
                    if (block == Block.REFRESH_CLICK) {
                        if (mGetLocationUtils.isLocationAvailable()) {
                            if (isSearchFilterVisible()) {
                                if (checkValidation()) {
                                    searchOutletData(mSearchFilterEditText, mSearchFilter, mSearchFilterEditText.getText().toString().trim());
                                }
                            }
                        }
                    }
                }
            }
        }catch(Exception e)
        {
            MyBugfender.Log.e(TAG,e);
        }
    }
    @Override
    public void onProviderDisabled(String provider) {

    }
    @Override
    public void onProviderEnabled(String provider) {

    }
    /**
     * Creates the adapter once over mLocationList. If the recycler has lost its adapter it is
     * reattached; otherwise a full data change is signalled. Because the adapter keeps that list
     * instance, mLocationList must not be replaced after the adapter exists.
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
     * Counts scene images whose isUploaded value is "0". At 250 or more, the feedback screen is
     * blocked and an upload prompt is shown instead; with 249 pending, the outlet opens normally.
     */
    @Override
    public void onItemClick(LocationModel locationModel) {
        List<SceneImageDataModel> sceneImageDataModel = new SceneImageDataModel().list(getActivity(),0,"isUploaded = ?",new String[]{"0"});
        if(sceneImageDataModel!=null && sceneImageDataModel.size()>=250) {
            // Online case: confirming shows the uploading dialog and, after 2000 ms, broadcasts
            // start_session locally. The dialog is later closed through handleDataUploaded.
            if(getActivity() != null && Utils.isNetworkAvailable(getActivity())){
                com.melretia.iredarca.utils.Utils.displayAlertDialog(getActivity(),true, getString(R.string.app_name),mLanguage.get("NeedToUploadPendingDataBeforeAddingNewOne", "Must need to upload pending data before adding new one"), mLanguage.get("OK", "OK") , (dialog, which) -> {
                    showProgressDialog(mLanguage.get("Uploading", "Uploading..."));
                    new Handler().postDelayed(() -> {
                        // The fragment may have detached during the two-second delay, so the
                        // broadcast needs a live activity.
                        if (getActivity() != null) {
                            Intent intent = new Intent("start_session");
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        }
                    }, 2000);
                });
            }
            else{
                com.melretia.iredarca.utils.Utils.displayAlertDialog(getActivity(), true, getString(R.string.app_name), mLanguage.get("NeedToUploadPendingDataBeforeAddingNewOneAndStartInternet", "Must need to upload pending data before adding new one. \nPlease turn on internet connection"), mLanguage.get("OK", "OK"), (dialog, which) -> {
                    // Offline case: confirming only sets the flag, and the uploading dialog
                    // appears later when handleDataUploadingStart is called.
                    mDisplayProgressDialog = true;
                });
            }
        }
        else {
            // A null model is ignored. Request code 7000 is used for the feedback screen on all
            // three paths that open it.
            if (locationModel != null) {
                Intent feedbackIntent = new Intent(getActivity(), FeedbackActivity.class);
                feedbackIntent.putExtra("key_locationmodel", locationModel);
                startActivityForResult(feedbackIntent, 7000);
            }
        }
    }

    /**
     * Shows the uploading dialog only if the offline prompt was confirmed, and consumes the flag
     * so the dialog shows once per prompt.
     */
    public void handleDataUploadingStart(){
        if(mDisplayProgressDialog){
            mDisplayProgressDialog =false;
            showProgressDialog(mLanguage.get("Uploading", "Uploading..."));
        }
    }

    /**
     * Dismisses whichever progress dialog is showing, including the one opened for uploading.
     */
    public void handleDataUploaded(){
        hideProgressBar();
    }

    /**
     * Asks for confirmation with a message formatted with the time feedback becomes available. Yes
     * goes through onItemClick, so the pending-image limit still applies; No and back do nothing.
     */
    @Override
    public void askForFeedback(final LocationModel locationModel) {
        MyAlertDialog myAlertDialog = new MyAlertDialog(getActivity());
        myAlertDialog.setMyAlertDialog(0, mLanguage.get("Feedback", "Feedback"), String.format(getString(R.string.feedback_alertmessage), locationModel.getFeedbackAvailableFrom()), true, getString(R.string.alert_YES), true, mLanguage.get("No", "No"), false, null, new MyAlertDialog.OnAlertActivityListener() {
            @Override
            public void onPositiveClick(boolean isPositiveClick, Object object) {
                onItemClick(locationModel);
            }

            @Override
            public void onBackPressedAlert(boolean isPositiveClick, Object object) {

            }

            @Override
            public void onNegativeClick(Object object) {

            }
        });
        myAlertDialog.show();
    }

    /**
     * Public entry point that reruns the same load used on activity creation and when the search
     * panel closes.
     */
    public void reloadData() {
        loadLoginAndHomeData();
    }


    /**
     * Hides the keyboard first, then loads results for non-empty text or shows a toast; callers
     * pass text that is already trimmed.
     */
    private void searchOutletData(View view, int searchByFilter, String searchText) {
        CommonUtils.hideSoftKeyboard(view);
        if (!TextUtils.isEmpty(searchText)) {
            loadSearchOutletData(searchText, searchByFilter);
        } else {
            showToast(mLanguage.get("EnterSearchText", "Enter search text"));
        }
    }

    /**
     * Shows the progress dialog on the UI thread before the work, then hands the list to
     * setOutletList and dismisses the dialog. It runs on the thread pool executor, so it can
     * overlap with other loads.
     */
    private void loadSearchOutletData(final String searchText, final int searchByFilter) {
        new AsyncTask<Void, Void, List<LocationModel>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog(null);
            }

            @Override
            protected List<LocationModel> doInBackground(Void... voids) {

                List<LocationModel> locationModels =new ArrayList<>();
                return locationModels;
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
     * Every layout listener removes itself on its first call, so each margin is applied once,
     * after the view has real layout params.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyBugfender.Log.d(TAG,"onActivityCreated "+getClass().getSimpleName());
        if (getFragmentActivity() != null) {
            StatusBarHeight = CommonUtils.getStatusBarHeight(getFragmentActivity());

            mHeaderBgContainerRLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mHeaderBgContainerRLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });


            // Pushes the search bar down by the status bar height.
            mSearchContainerRLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mSearchContainerRLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    RelativeLayout.MarginLayoutParams mlp = (RelativeLayout.MarginLayoutParams) mSearchContainerRLayout.getLayoutParams();
                    mlp.setMargins(0, StatusBarHeight, 0, 0);
                    mSearchContainerRLayout.setLayoutParams(mlp);
                    mSearchContainerRLayout.requestLayout();
                }
            });

            // The filter panel and the header both sit below the status bar plus the action bar.
            mSearchFilterContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mSearchFilterContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    RelativeLayout.MarginLayoutParams mlp = (RelativeLayout.MarginLayoutParams) mSearchFilterContainer.getLayoutParams();
                    mlp.setMargins(0, StatusBarHeight + CommonUtils.getActionBarHeight(getFragmentActivity()), 0, 0);
                    mSearchFilterContainer.setLayoutParams(mlp);
                    mSearchFilterContainer.requestLayout();
                }
            });

            mHeaderContainerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mHeaderContainerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    RelativeLayout.MarginLayoutParams mlp = (RelativeLayout.MarginLayoutParams) mHeaderContainerLayout.getLayoutParams();
                    mlp.setMargins(0, StatusBarHeight + CommonUtils.getActionBarHeight(getFragmentActivity()), 0, 0);
                    mHeaderContainerLayout.setLayoutParams(mlp);
                    mHeaderContainerLayout.requestLayout();
                }
            });

            // Customer is the default filter; with an empty search field this does not trigger a
            // search.
            selectSearchFilter(R.id.txt_searchfilter_customer);

            loadLoginAndHomeData();
        }

    }

    /**
     * Needs a live activity and the location helper created by isGranted. The name and photo are
     * always refreshed, but the outlet list reloads only while the search panel is hidden, so
     * search results are not overwritten.
     */
    public void loadLoginAndHomeData() {
        if (getFragmentActivity() != null && mGetLocationUtils != null && !getFragmentActivity().isFinishing()) {
            mUserLoginModel = GsonParserUtils.getUserLoginModel(getFragmentActivity());
            showLoginModel();
            if (!isSearchFilterVisible()) {
                loadLocationFromDb();
            }
        }
    }

    /**
     * Follows the same pattern as loadSearchOutletData: the dialog is shown before, and the list
     * is set and the dialog dismissed after, on the thread pool.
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
                List<LocationModel> locationModelList = new ArrayList<>();
                return locationModelList;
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
     * Leaves the photo and name untouched when no stored login model is found.
     */
    private void showLoginModel() {
        if (mUserLoginModel != null) {
            setProfileImageUrl(mUserLoginModel.getProfileImageURL());
            setUserName(mUserLoginModel.getFirstName(), mUserLoginModel.getLastName());
        }
    }

    /**
     * Joins the non-empty name parts with one space and upper-cases them in the default locale.
     * For example, "ann" and "lee" give "ANN LEE", an empty first name with "lee" gives "LEE", and
     * two empty parts clear the text.
     */
    private void setUserName(String fisrtName, String lastName) {
        if (mUserNameTextView != null) {
            String firstAndLastName = "";
            if (!TextUtils.isEmpty(fisrtName)) {
                firstAndLastName = fisrtName;
            }

            if (!TextUtils.isEmpty(lastName)) {
                if (!TextUtils.isEmpty(fisrtName)) {
                    firstAndLastName = firstAndLastName + " " + lastName;
                } else {
                    firstAndLastName = lastName;
                }
            }

            if (TextUtils.isEmpty(firstAndLastName)) {
                mUserNameTextView.setText("");
            } else {
                mUserNameTextView.setText(firstAndLastName.toUpperCase());
            }
        }
    }

    /**
     * An empty URL loads the placeholder drawable instead; the image is cropped to a circle. Any
     * failure during loading is logged and ignored.
     */
    private void setProfileImageUrl(String imageUrl) {
        if (mAddPhotoImageView != null) {
            try {
                Object profileImageUri = imageUrl;
                if (TextUtils.isEmpty(imageUrl)) {
                    profileImageUri = R.drawable.ic_profile_placeholder;
                }
                Glide.with(this)
                        .load(profileImageUri)
                        .bitmapTransform(new CropCircleTransformation(getFragmentActivity()))
                        .into(mAddPhotoImageView);
            }catch(Exception e)
            {
                MyBugfender.Log.e(TAG,e);
            }
        }
    }

    /**
     * Filled in onAttach or on the first getFragmentActivity call, then reused. It is not cleared
     * anywhere here, so it can still return an activity after getActivity would return null.
     */
    private Activity activity=null;
    public Activity getFragmentActivity() {
        if (activity == null) {
            activity = getActivity();
        }
        return activity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity=activity;
        Log.d(TAG,"onAttach "+getClass().getSimpleName());
    }

    /**
     * block is set to INIT before location updates are requested, so the updates that follow do
     * not re-run a search. The pending-image count is refreshed on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        MyBugfender.Log.d(TAG,"onResume "+getClass().getSimpleName());
        if(mGetLocationUtils!=null)
        {
            block=Block.INIT;
            mGetLocationUtils.LocationUpdateRequest();
        }
        updateImageCount();
    }

    /**
     * Shows how many scene images still have isUploaded "0"; it is skipped before the view exists
     * or when detached.
     */
    public void updateImageCount(){
        if(mStoredImageCountTextView!=null && getActivity()!=null) {
            List<SceneImageDataModel> sceneImageDataModel = new SceneImageDataModel().list(getActivity(),0,"isUploaded = ?",new String[]{"0"});
            MyBugfender.Log.d(TAG,"updateImageCount: " + sceneImageDataModel.size());
            mStoredImageCountTextView.setText(sceneImageDataModel.size() + "");
        }
    }

    /**
     * Releases the location helper when it exists; it is null if permissions were never granted.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MyBugfender.Log.d(TAG,"onDestroy "+getClass().getSimpleName());
        if (mGetLocationUtils != null) {
            mGetLocationUtils.onDestroy();
        }
    }

    /**
     * The panel counts as hidden when it is INVISIBLE or GONE, or when the view has not been bound
     * yet.
     */
    private synchronized boolean isSearchFilterVisible() {
        if (mSearchFilterContainer != null) {
            return mSearchFilterContainer.getVisibility() == View.VISIBLE ? true : false;
        }
        return false;
    }

    /**
     * The search icon and cancel both toggle the panel. Apart from these and the two buttons, the
     * only views registered with this listener are the five filter tabs, which fall through to
     * selectSearchFilter.
     */
    @Override
    public void onClick(View v) {
        CommonUtils.hideSoftKeyboard(v);

        if (v.getId() == R.id.img_search) {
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
     * Same sizing and request code as the QR scan, but in 1D barcode mode and with a localised
     * prompt.
     */
    private void handleScanOutletClick(View v) {
        CommonUtils.hideSoftKeyboard(v);
        int width = (int) (getResources().getDisplayMetrics().widthPixels / 1.5f);
        Intent intent = new Intent(getFragmentActivity(), CaptureActivity.class);
        intent.setAction("eu.michalu.SCAN");
        intent.putExtra("SCAN_MODE", "ONE_D_MODE");
        intent.putExtra("SCAN_WIDTH", width);
        intent.putExtra("SCAN_HEIGHT", width);
        intent.putExtra("PROMPT_MESSAGE", mLanguage.get("PlaceBarcodeMsg", "Place a Barcode inside the viewfinder rectangle to scan it."));
        intent.putExtra("RESULT_DISPLAY_DURATION_MS", (long) 0);
        intent.putExtra("CHARACTER_SET", StandardCharsets.UTF_8.displayName());
        startActivityForResult(intent, SCANNER_REQUEST);
    }

    /**
     * Asks for a numeric outlet code. A non-blank trimmed code opens the feedback screen with a
     * model holding only that code and key_only_code_available set; input such as "  " shows a
     * toast instead.
     */
    private void handleAddOutletClick() {
        com.melretia.iredarca.utils.Utils.displayAlertDialogWithNumericEditText(getActivity(),mLanguage.get("InputOutlet", "INPUT OUTLET") , mLanguage.get("EnterOutletCode", "Enter Outlet Code"), code -> {
            if (!TextUtils.isEmpty(code.trim())) {
                Intent feedbackIntent = new Intent(getActivity(), FeedbackActivity.class);
                LocationModel locationModel  = new LocationModel();
                locationModel.setLocationCode(code.trim());
                feedbackIntent.putExtra("key_only_code_available",true);
                feedbackIntent.putExtra("key_locationmodel", locationModel);
                startActivityForResult(feedbackIntent, 7000);
            } else {
                showToast(mLanguage.get("PleaseEnterOutletCode", "Please enter outlet code"));
            }
        });
    }

    /**
     * On failure, the validator is given the localised error text and the input layout plays the
     * shake animation; the method returns false so callers skip the search.
     */
    private boolean checkValidation() {
        boolean isSuccess = true;
        if (!mBlankValidator.IsValid(mSearchFilterEditText, mLanguage.get("NeedToEnterSearchText", "You need to enter search text"), true)) {
            isSuccess = false;
            Animation shake = AnimationUtils.loadAnimation(getFragmentActivity(), R.anim.shake);
            mSearchTextInputLayout.startAnimation(shake);
        }
        return isSuccess;
    }

    /**
     * Resets all five tabs to the unselected colours, so exactly one tab is highlighted after
     * selectSearchFilter.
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
     * Maps a tab to its filter number; the address tab gives 3. An automatic search runs only when
     * the field has non-blank text and the filter differs from the one last used. For example,
     * with text "abc" and previous filter 1, tapping postal code sets 4, stores 4 and searches;
     * tapping postal code again does not search.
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

        if (getFragmentActivity() != null && !TextUtils.isEmpty(mSearchFilterEditText.getText())
                && !TextUtils.isEmpty(mSearchFilterEditText.getText().toString().trim())
                && mPreviousSearchFilter != mSearchFilter) {
            mPreviousSearchFilter = mSearchFilter;
            searchOutletData(mSearchFilterEditText, mSearchFilter, mSearchFilterEditText.getText().toString().trim());
        }
    }

    /**
     * Opening shows the panel, places the list below it, swaps the icon and focuses the field,
     * which brings up the keyboard through the focus listener. Closing places the list below the
     * header, hides the panel and clears the text before reloading. The reload must come after the
     * panel is hidden, because loadLoginAndHomeData reloads outlets only while
     * isSearchFilterVisible is false.
     */
    private void toggleSearchFilter() {
        if (!isSearchFilterVisible()) {
            mSearchFilterContainer.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.llay_search_filter_container);
            mScrollView.setLayoutParams(params);
            mSearchImageView.setImageResource(R.drawable.ic_searchminus);
            mSearchFilterEditText.requestFocus();
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.rlay_header_bg_container);
            mScrollView.setLayoutParams(params);
            mSearchFilterContainer.setVisibility(View.INVISIBLE);
            mSearchImageView.setImageResource(R.drawable.ic_searchplus);
            mSearchFilterEditText.setText("");
            loadLoginAndHomeData();
        }
    }

    private void goToNearestStore() {
        if (!getFragmentActivity().isFinishing()) {
            startActivity(new Intent(getFragmentActivity(), NearestStoreActivity.class));
        }
    }

    /**
     * Both helpers receive the result; either may still be null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, getClass().getSimpleName() + " onRequestPermissionsResult requestCode = " + requestCode + " permissions[] = " + permissions+" grantResults[] = " + grantResults);
        if (mGetLocationUtils != null) {
            mGetLocationUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if(checkPermission!=null){
            checkPermission.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    /**
     * Results are passed to both helpers first. A scan is then handled only on SCANNER_REQUEST
     * with resultCode -1, which is Activity.RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, getClass().getSimpleName() + " onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        if (mGetLocationUtils != null) {
            mGetLocationUtils.onActivityResult(requestCode, resultCode, data);
        }
        if(checkPermission!=null){
            checkPermission.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == SCANNER_REQUEST && resultCode == -1) {
            try {
                // The code is trimmed and leading zeros are removed before opening the feedback
                // screen. If any step leaves it empty, or any exception occurs (such as null
                // data), the Incorrect Barcode alert is shown.
                String scannedResult = data.getStringExtra("SCAN_RESULT");
                if (!TextUtils.isEmpty(scannedResult)) {
                    scannedResult = scannedResult.trim();
                    if (!TextUtils.isEmpty(scannedResult)) {
                        scannedResult = com.melretia.iredarca.utils.Utils.removeLeadingZero(scannedResult);
                        if(!TextUtils.isEmpty(scannedResult)) {
                            Intent feedbackIntent = new Intent(getActivity(), FeedbackActivity.class);
                            LocationModel locationModel  = new LocationModel();
                            locationModel.setLocationCode(scannedResult);
                            feedbackIntent.putExtra("key_only_code_available",true);
                            feedbackIntent.putExtra("key_locationmodel", locationModel);
                            startActivityForResult(feedbackIntent, 7000);
                        } else {
                            showAlertDialog(mLanguage.get("IncorrectBarcode", "Incorrect Barcode!"));
                        }
                    } else {
                        showAlertDialog(mLanguage.get("IncorrectBarcode", "Incorrect Barcode!"));
                    }
                } else {
                    showAlertDialog(mLanguage.get("IncorrectBarcode", "Incorrect Barcode!"));
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG,e);
                showAlertDialog(mLanguage.get("IncorrectBarcode", "Incorrect Barcode!"));
            }
        }
    }

    /**
     * Dismisses the dialog through runOnUiThread, so background code can call it. The dialog
     * object is kept, and showProgressDialog reuses it.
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
     * A null list resets the label to 0 and keeps the current rows. Otherwise the label shows the
     * size (3 items give "NEAREST OUTLETS (3 found)" with the default template), and the shared
     * list is created on the first call or cleared and signalled before being refilled.
     */
    private synchronized void setOutletList(List<LocationModel> items) {
        Log.d(TAG, "setOutletList");
        if (items != null) {
            TextViewUtils.setText(mNearestOutletTextView,String.format(mLanguage.get("NearestOutlet", "NEAREST OUTLETS (%s found)"), (items.size() + "")));
            if (mLocationList == null) {
                mLocationList = new ArrayList<>();
            } else {
                mLocationList.clear();

                setAdapter();
            }
            mLocationList.addAll(items);
            setAdapter();
        } else {
            TextViewUtils.setText(mNearestOutletTextView,String.format(mLanguage.get("NearestOutlet", "NEAREST OUTLETS (%s found)"), "0"));
        }
    }

    /**
     * The dialog is built once; later calls only update the message. A null or empty message falls
     * back to the localised "Loading..." text. The no-title feature is requested before the first
     * show, and any dialog that is not showing is shown again.
     */
    private void showProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getFragmentActivity());
            mProgressDialog.setMessage(FontUtils.getSpannableFont(getFragmentActivity(), TextUtils.isEmpty(message) ? mLanguage.get("Loading", "Loading...") : message, "roboto_regular.ttf"));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.show();
        } else {
            mProgressDialog.setMessage(FontUtils.getSpannableFont(getFragmentActivity(), TextUtils.isEmpty(message) ? mLanguage.get("Loading", "Loading...") : message, "roboto_regular.ttf"));
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Shows a single OK button with no title; appending "" turns a null text into the string
     * "null" instead of passing null.
     */
    private void showAlertDialog(String alertText) {
        MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
        myAlertDialog.setMyAlertDialog(0, null, alertText + "", true, mLanguage.get("OK", "OK"), false, null, false, null, null);
        myAlertDialog.show();
    }

    /**
     * Uses the long duration and the current activity as context.
     */
    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }
}
