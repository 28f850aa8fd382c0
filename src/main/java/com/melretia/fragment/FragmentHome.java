/*
 * Runs a home screen that shows the signed-in user's header (photo, name, points, achievement
 * level) and a list of nearby outlets sorted by distance, plus an outlet search panel and a
 * QR-code lookup. Location permission comes first: once it is granted, a location helper delivers
 * fixes to onLocationChanged, which uses the pending Block value to reload home data, refresh, or
 * fetch the next page. Four AsyncTasks (home, profile, online search, local QR search) each run
 * one at a time, guarded by a nullable field, and share userHomeModel and the private preferences,
 * where the merged home JSON is cached. Whether the search panel is visible decides if the screen
 * is in home-listing mode or search mode.
 */
package com.melretia.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.melretia.activity.HomeActivity;
import com.melretia.activity.NearestStoreActivity;
import com.melretia.activity.R;
import com.melretia.config.Config;
import com.melretia.async.GetAddress;
import com.melretia.model.LocationListModel;
import com.melretia.model.LocationModel;
import com.melretia.model.SurveyQuestionFeedbackModel;
import com.melretia.model.UserHomeModel;
import com.melretia.model.UserLoginModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.DateUtils;
import com.melretia.utility.GetLocationUtils;
import com.melretia.utility.GsonParserUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.NewFontUtils;
import com.melretia.utility.OpenActivity;
import com.melretia.utility.TextViewUtils;
import com.melretia.validator.BlankValidator;
import com.melretia.viewgenerator.NearestOutletsRowView;
import com.melretia.webservice.LocationSearch;
import com.melretia.webservice.UserHome;
import com.melretia.webservice.UserProfile;
import com.melretia.webservice.WebConfig;
import com.google.gson.Gson;
import com.google.zxing.client.android.CaptureActivity;
import com.insigmainc.permissionutil.CPCallback;
import com.insigmainc.permissionutil.CheckPermission;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class FragmentHome extends Fragment implements View.OnClickListener,
        DialogInterface.OnDismissListener,
        GetLocationUtils.LocationListenerUtils,
        GetAddress.LocationAddressListener, CPCallback {

    private static final String TAG = FragmentHome.class.getName();
    /**
     * Request code for the barcode scanner activity; onActivityResult matches on it to read the
     * scanned text.
     */
    private static final int SCANNER_REQUEST = 5;
    private static final long LOCATION_DELAY = 1100L;
    /**
     * Dialog opened by the home task's onPreExecute and closed through dismissProgressDialog or
     * onDestroy; the two search tasks keep their own dialog fields.
     */
    private ProgressDialog mProgressDialog;
    private LinearLayout llay_achievement_level_container;
    /**
     * Records which user action is waiting for the next location fix, since the requests need
     * current coordinates. onLocationChanged reads it; NONE means a fix only refreshes the "you
     * are at" address text.
     */
    private enum Block {
        NONE,
        INIT,
        REFRESH_CLICK,
        LOAD_MORE_CLICK
    }
    /**
     * The bundle is attached only when non-null, so a fragment made with null has no arguments at
     * all.
     */
    public static FragmentHome newInstance(Bundle bundle) {
        FragmentHome f = new FragmentHome();
        if (bundle != null) {
            f.setArguments(bundle);
        }
        return f;
    }

    /**
     * Holds the auth token, the server prefix index, the cached home JSON and first name, and the
     * time and position of the last successful home fetch.
     */
    private SharedPreferences mSharedPreferences_Private = null;

    /**
     * Checks that the search field is not blank and shows the given message when it is; used by
     * checkValidation.
     */
    private BlankValidator blankValidator = null;

    /**
     * Creates the helpers in order: preferences first because every task reads the token from
     * them, then the permission check, whose isGranted callback builds the location helper. Until
     * that callback runs, getLocationUtils stays null and firstInit, refresh and load-more do
     * nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyBugfender.Log.d(TAG, "onCreate " + getClass().getSimpleName());
        mSharedPreferences_Private = getFragmentActivity().getSharedPreferences(
                "CocoColaSharedpreferences",
                Context.MODE_PRIVATE);

        // This fragment is passed as the CPCallback, so a grant arrives in isGranted and the stop
        // path in onStopApp.
        checkPermission = new CheckPermission(getFragmentActivity(), null, this);
        checkPermission.IsPermissionsGranted();

        getAddress = new GetAddress(getFragmentActivity(), this);

        blankValidator = new BlankValidator(getFragmentActivity());
    }

    /**
     * Builds the location helper once permission is granted and registers this fragment for
     * location and provider callbacks. The boolean flags are passed as they are; after this,
     * onResume and firstInit can request fixes.
     */
    @Override
    public void isGranted() {
        getLocationUtils = new GetLocationUtils(getFragmentActivity(), this, true, false, true);
        getLocationUtils.setLocationListenerUtils(this);
        getLocationUtils.onCreate();
    }

    /**
     * When the permission helper calls this, the user is sent to the login screen instead of
     * staying on a home screen that cannot get a location.
     */
    @Override
    public void onStopApp() {
        OpenActivity.goToLogin(getFragmentActivity(), true);
    }

    /**
     * View references are filled in onCreateView and read by the setters, the search code and the
     * task callbacks; most setters check for null before use.
     */
    private RelativeLayout rlay_header_bg_container = null;
    private RelativeLayout rlay_search_container = null;
    private ImageView img_search = null;
    private LinearLayout llay_search_filter_container = null;
    private TextView txt_searchfilter_customer = null;
    private TextView txt_searchfilter_outletcode = null;
    private TextView txt_searchfilter_address = null;
    private TextView txt_searchfilter_postalcode = null;
    private TextView txt_searchfilter_salesrep = null;
    private TextInputLayout til_searchfilter_searchtext = null;
    private EditText edt_searchfilter_searchtext = null;
    private ImageView img_qrscanner = null;
    private TextView txt_searchfilter_search = null;
    private TextView txt_searchfilter_cancel = null;
    private TextView txt_loadmore = null;

    private LinearLayout llay_header_container = null;
    private ImageView img_background = null;
    private ImageView img_add_your_photo = null;
    private TextView txt_user_name = null;
    private ImageView img_edit = null;
    private TextView txt_coin_count = null;
    private ImageView img_bronz_level = null;
    private TextView txt_bronz_level = null;
    private LinearLayout llay_next_level_coins_box = null;
    private TextView txt_next_level_coins_count = null;
    private TextView txt_next_level_coins_message = null;
    private LinearLayout llay_you_are_at = null;
    private TextView txt_you_are_at = null;
    private TextView txt_you_are_at_location = null;
    private TextView txt_nearest_outlets = null;
    private ImageView img_refresh = null;
    private LinearLayout llay_nearest_outlets_container = null;
    /**
     * Inflates the layout, looks up each view and wires the click handlers; most clicks go through
     * this fragment's onClick, while the search button and the scanner icon have their own
     * listeners.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MyBugfender.Log.d(TAG, "onCreateView " + getClass().getSimpleName());

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        rlay_header_bg_container = view.findViewById(R.id.rlay_header_bg_container);
        img_background = view.findViewById(R.id.img_background);
        rlay_search_container = view.findViewById(R.id.rlay_search_container);
        img_search = view.findViewById(R.id.img_search);
        img_search.setOnClickListener(this);

        llay_search_filter_container = view.findViewById(R.id.llay_search_filter_container);
        txt_searchfilter_customer = view.findViewById(R.id.txt_searchfilter_customer);
        txt_searchfilter_customer.setOnClickListener(this);
        txt_searchfilter_outletcode = view.findViewById(R.id.txt_searchfilter_outletcode);
        txt_searchfilter_outletcode.setOnClickListener(this);
        txt_searchfilter_address = view.findViewById(R.id.txt_searchfilter_address);
        txt_searchfilter_address.setOnClickListener(this);
        txt_searchfilter_postalcode = view.findViewById(R.id.txt_searchfilter_postalcode);
        txt_searchfilter_postalcode.setOnClickListener(this);
        txt_searchfilter_salesrep = view.findViewById(R.id.txt_searchfilter_salesrep);
        txt_searchfilter_salesrep.setOnClickListener(this);

        txt_loadmore = view.findViewById(R.id.txt_loadmore);
        txt_loadmore.setOnClickListener(this);

        til_searchfilter_searchtext = view.findViewById(R.id.til_searchfilter_searchtext);
        edt_searchfilter_searchtext = view.findViewById(R.id.edt_searchfilter_searchtext);
        // Pressing search or done on the soft keyboard starts the same search as the search
        // button; other IME actions return false so the default handling still runs.
        edt_searchfilter_searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                MyBugfender.Log.d(TAG, "onEditorAction actionId = > " + actionId);
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (checkValidation()) {
                        // A typed search resets the QR capture time and flag, so feedback opened
                        // from its results is not treated as coming from a scan.
                        QRCodeCaptureTime = 0L;
                        QRCodeSearch = 0;
                        searchOutletData(v);
                    }
                    return true;
                }
                return false;
            }
        });
        // Gaining focus (for example from toggleSearchFilter's requestFocus) shows the soft
        // keyboard.
        edt_searchfilter_searchtext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Posted to the field's message queue so the keyboard request runs after the
                    // focus change has been handled.
                    edt_searchfilter_searchtext.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getFragmentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(edt_searchfilter_searchtext, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            }
        });

        img_qrscanner = view.findViewById(R.id.img_qrscanner);
        img_qrscanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideSoftKeyboard(v);
                // The scan box is two thirds of the screen width and square: on a 1080-pixel-wide
                // screen, 1080 / 1.5 = 720 pixels for both SCAN_WIDTH and SCAN_HEIGHT.
                int width = getResources().getDisplayMetrics().widthPixels;
                width = (int) (width / 1.5f);

                Intent intent = new Intent(getFragmentActivity(), CaptureActivity.class);
                intent.setAction("eu.michalu.SCAN");
                intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                intent.putExtra("SCAN_WIDTH", width);
                intent.putExtra("SCAN_HEIGHT", width);
                intent.putExtra("PROMPT_MESSAGE", "Place a QRCode inside the viewfinder rectangle to scan it.");
                // A zero display duration returns the result as soon as a code is read, and the
                // character set asks for UTF-8 decoding of the payload.
                intent.putExtra("RESULT_DISPLAY_DURATION_MS", 0L);
                intent.putExtra("CHARACTER_SET", StandardCharsets.UTF_8.displayName());
                // The result comes back in onActivityResult under SCANNER_REQUEST, where the text
                // is checked and searched locally.
                startActivityForResult(intent, SCANNER_REQUEST);
            }
        });

        txt_searchfilter_search = view.findViewById(R.id.txt_searchfilter_search);
        // Runs the search only when the field is not blank, after clearing the QR state as the
        // keyboard action does.
        txt_searchfilter_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkValidation()) {
                    QRCodeCaptureTime = 0L;
                    QRCodeSearch = 0;
                    searchOutletData(v);
                }
            }
        });
        txt_searchfilter_cancel = view.findViewById(R.id.txt_searchfilter_cancel);
        txt_searchfilter_cancel.setOnClickListener(this);

        llay_header_container = view.findViewById(R.id.llay_header_container);
        img_add_your_photo = view.findViewById(R.id.img_add_your_photo);
        txt_user_name = view.findViewById(R.id.txt_user_name);
        img_edit = view.findViewById(R.id.img_edit);
        img_edit.setOnClickListener(this);

        llay_achievement_level_container = view.findViewById(R.id.llay_achievement_level_container);
        llay_achievement_level_container.setOnClickListener(this);
        txt_coin_count = view.findViewById(R.id.txt_coin_count);
        img_bronz_level = view.findViewById(R.id.img_bronz_level);
        txt_bronz_level = view.findViewById(R.id.txt_bronz_level);
        llay_next_level_coins_box = view.findViewById(R.id.llay_next_level_coins_box);
        llay_next_level_coins_box.setOnClickListener(this);
        txt_next_level_coins_count = view.findViewById(R.id.txt_next_level_coins_count);
        txt_next_level_coins_message = view.findViewById(R.id.txt_next_level_coins_message);
        llay_you_are_at = view.findViewById(R.id.llay_you_are_at);
        llay_you_are_at.setOnClickListener(this);
        txt_you_are_at = view.findViewById(R.id.txt_you_are_at);
        txt_you_are_at_location = view.findViewById(R.id.txt_you_are_at_location);
        txt_nearest_outlets = view.findViewById(R.id.txt_nearest_outlets);
        // The heading starts with a count of 0 and is updated by setNearest_OutletsListing once
        // outlets are rendered.
        TextViewUtils.setText(txt_nearest_outlets, getString(R.string.home_nearest_outlets, "0"));
        img_refresh = view.findViewById(R.id.img_refresh);
        img_refresh.setOnClickListener(this);
        llay_nearest_outlets_container = view.findViewById(R.id.llay_nearest_outlets_container);
        // Applied on every view creation, so the achievement boxes and edit icon start hidden
        // whatever the layout declares.
        hideOrShowViewIfRequired();
        return view;
    }

    /**
     * Hides the achievement and next-level boxes and the edit icon and shows the search icon; the
     * click handlers for the hidden views stay wired.
     */
    private void hideOrShowViewIfRequired() {
        llay_achievement_level_container.setVisibility(View.GONE);
        llay_next_level_coins_box.setVisibility(View.GONE);
        img_edit.setVisibility(View.GONE);
        img_search.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a server search with the current filter and the trimmed text.
     */
    private void searchOutletData(View v) {
        CommonUtils.hideSoftKeyboard(v);
        // Syncing PreviousSearchFilter here stops selectSearchFilter from firing a second search
        // when the same filter chip is tapped again.
        PreviousSearchFilter = SearchFilter;
        // Page 0 makes the task request page 1 and reset the collected results, so each new search
        // replaces the previous list.
        StartLocationListOnline(0, SearchFilter, edt_searchfilter_searchtext.getText().toString().trim());
    }

    /**
     * Status bar height in pixels, used as the top margin of the overlaid containers; below API 19
     * the layout listeners set it to 0.
     */
    private int StatusBarHeight = 0;

    /**
     * Once the activity exists, adjusts header and panel offsets after the first layout pass,
     * selects the default filter and loads data.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyBugfender.Log.d(TAG, "onActivityCreated " + getClass().getSimpleName());

        if (getFragmentActivity() != null) {
            StatusBarHeight = CommonUtils.getStatusBarHeight(getFragmentActivity());

            // Each global-layout listener removes itself on its first call, so the adjustment runs
            // once per view and does not loop on the requestLayout it triggers.
            rlay_header_bg_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    rlay_header_bg_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int h = rlay_header_bg_container.getHeight();

                    // Below API 19 the header is shortened by the status bar height; on 19 and up
                    // its measured height is kept.
                    if (Build.VERSION.SDK_INT < 19) {
                        h = h - StatusBarHeight;
                        rlay_header_bg_container.getLayoutParams().height = h;
                        rlay_header_bg_container.requestLayout();
                    }
                }
            });

            rlay_search_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    rlay_search_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rlay_search_container.getLayoutParams();

                    if (Build.VERSION.SDK_INT < 19) {
                        // Below API 19 the margin from the status bar is dropped, so the container
                        // sits at the top of the content area.
                        StatusBarHeight = 0;
                    }
                    // On API 19 and up the search bar is pushed down by the status bar height.
                    lp.setMargins(0, StatusBarHeight, 0, 0);
                    rlay_search_container.setLayoutParams(lp);
                    rlay_search_container.requestLayout();
                }
            });

            llay_search_filter_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    llay_search_filter_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) llay_search_filter_container.getLayoutParams();

                    if (Build.VERSION.SDK_INT < 19) {
                        StatusBarHeight = 0;
                    }
                    // The filter panel sits below both the status bar and the action bar; for
                    // example 24 + 56 pixels gives a top margin of 80.
                    lp.setMargins(0, StatusBarHeight + CommonUtils.getActionBarHeight(getFragmentActivity()), 0, 0);
                    llay_search_filter_container.setLayoutParams(lp);
                    llay_search_filter_container.requestLayout();
                }
            });
            llay_header_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    llay_header_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) llay_header_container.getLayoutParams();

                    if (Build.VERSION.SDK_INT < 19) {
                        StatusBarHeight = 0;
                    }
                    lp.setMargins(0, StatusBarHeight + CommonUtils.getActionBarHeight(getFragmentActivity()), 0, 0);
                    llay_header_container.setLayoutParams(lp);
                    llay_header_container.requestLayout();
                }
            });
            // Highlights the customer chip and sets SearchFilter to 1 before the first load; with
            // an empty search field, no search is fired.
            selectSearchFilter(R.id.txt_searchfilter_customer);
            firstInit();
        }
    }

    /**
     * Decides whether the home screen can be drawn from the cache or needs a server fetch. It
     * needs an attached activity and a location helper, so it does nothing before permission is
     * granted.
     */
    public void firstInit() {
        if (getFragmentActivity() != null &&
                getLocationUtils != null &&
                !getFragmentActivity().isFinishing()) {

            // Reads the login and home models stored by earlier sessions, so the header can be
            // drawn before any network reply.
            userLoginModel = GsonParserUtils.getUserLoginModel(getFragmentActivity());
            userHomeModel = GsonParserUtils.getUserHomeModel(getFragmentActivity());

            // A hidden search panel means home mode; an open panel means search results are on
            // screen, so only the header is refreshed.
            if (isSearch_Filter_Visible() == false) {
                if (userHomeModel == null) {
                    // With no cached home model, the header comes from the login model and page 1
                    // is fetched from the server.
                    showLoginModel();
                    StartUserHome(0, null);
                } else {
                    showHomeModel(false);
                    // Without a fix, the INIT block makes onLocationChanged call this method
                    // again; the early return also skips the profile fetch until then.
                    if (getLocationUtils.isLocationAvailable() == false) {
                        block = Block.INIT;
                        getLocationUtils.LocationUpdateRequest();
                        return;
                    }
                    // A fetch is started when the cached list is missing or empty, or when both
                    // the cache is at least HOME_LAST_UPDATE_MINUTES old and the user has moved
                    // more than HOME_LOCATION_3500DISTANCE_UPDATE metres since the last fetch; if
                    // either condition is false, the cache is reused.
                    if (userHomeModel.getLocations() == null) {
                        StartUserHome(0, null);
                    } else if (userHomeModel.getLocations().size() == 0) {
                        StartUserHome(0, null);
                    } else if (getLastHomeDateTimeMinutes() >= Config.HOME_LAST_UPDATE_MINUTES &&
                            getLastHomeLatitudeLongitudeLocationMeters() > Config.HOME_LOCATION_3500DISTANCE_UPDATE) {
                        StartUserHome(0, null);
                    } else {
                        // Reusing the cache: load-more is shown, distances are recomputed from the
                        // current fix and the list is re-sorted before it is drawn.
                        setLoadMoreVisible(true);
                        updatedLocationSort(userHomeModel == null ? null : userHomeModel.getLocations());
                        showHomeModel(true);
                    }
                }
            } else {
                if (userHomeModel == null) {
                    showLoginModel();
                } else {
                    showHomeModel(false);
                }
            }
            // The profile refresh is skipped while a home fetch is running, because the profile
            // task would discard its reply in that case.
            if (asyncTask_UserHome == null) {
                StartUserProfile(0, null);
            }
        }
    }

    /**
     * Keeps the tapped view so the REFRESH_CLICK branch of onLocationChanged can pass it to
     * searchOutletData after the fix arrives.
     */
    private View refreshDataView = null;
    /**
     * Asks for a fresh fix and leaves the actual reload to onLocationChanged under REFRESH_CLICK.
     */
    private void refreshData(View v) {
        refreshDataView = v;
        if (getLocationUtils != null &&
                !getFragmentActivity().isFinishing()) {
            block = Block.REFRESH_CLICK;
            getLocationUtils.LocationUpdateRequest();
        }
    }

    /**
     * Handles load-more in home mode once a fix has arrived: it redraws the header, then fetches
     * either a fresh first page or the page after the last one loaded.
     */
    private void outletLoadMoreRequest() {
        if (userHomeModel == null) {
            showLoginModel();
        } else {
            showHomeModel(false);
            // Nothing is fetched without a current fix or without an existing list to extend.
            if (getLocationUtils == null ||
                    getLocationUtils.isLocationAvailable() == false ||
                    userHomeModel.getLocations() == null ||
                    userHomeModel.getLocations().size() <= 0) {
                return;
            }
            // If the user has moved beyond the distance threshold since the last fetch, paging
            // restarts at page 1 so the list matches the new position.
            if (getLastHomeLatitudeLongitudeLocationMeters() > Config.HOME_LOCATION_3500DISTANCE_UPDATE) {
                StartUserHome(0, null);
            } else {
                // Otherwise the stored page number is passed on; for example a stored page of 2
                // makes the task request page 3 with the stored LastSentOn value.
                StartUserHome(userHomeModel.getPageNo(), userHomeModel.getUpdatedLastSentOn());
            }
        }
    }

    /**
     * Sets LOAD_MORE_CLICK and asks for a fix; onLocationChanged then chooses between home paging
     * and search paging.
     */
    private void loadMore() {
        if (getFragmentActivity() != null &&
                getLocationUtils != null &&
                !getFragmentActivity().isFinishing()) {
            block = Block.LOAD_MORE_CLICK;
            getLocationUtils.LocationUpdateRequest();
        }
    }

    /**
     * Public entry point that reruns the same cache-or-fetch decision as the first load.
     */
    public void reloadData() {
        firstInit();
    }
    /**
     * Fills the header from the login model when no home model exists yet; the outlet list is left
     * as it is.
     */
    private void showLoginModel() {
        if (userLoginModel != null) {
            setProfileImageUrl(userLoginModel.getProfileImageURL());
            setUserName(userLoginModel.getFirstName(), userLoginModel.getLastName());
            setCoinCount(userLoginModel.getTotalPoints());
            setAchievementLevelImage(userLoginModel.getAchievementLevelURL());
            setBronzLevelName(userLoginModel.getAchievementLevel());
            setPointsToNextAchievementLevel(userLoginModel.getPointsToNextAchievementLevel());
        }
    }

    /**
     * Known level names are matched case-insensitively to localized strings; any other non-empty
     * name is shown as given, and an empty or null name leaves the previous text unchanged.
     */
    private void setBronzLevelName(String achievementLevel) {
        if (!TextUtils.isEmpty(achievementLevel)) {
            if (achievementLevel.equalsIgnoreCase("Bronze")) {
                TextViewUtils.setText(txt_bronz_level, getString(R.string.badgelist_bronzelevel));
            } else if (achievementLevel.equalsIgnoreCase("Silver")) {
                TextViewUtils.setText(txt_bronz_level, getString(R.string.badgelist_silverlevel));
            } else if (achievementLevel.equalsIgnoreCase("Gold")) {
                TextViewUtils.setText(txt_bronz_level, getString(R.string.badgelist_goldlevel));
            } else if (achievementLevel.equalsIgnoreCase("Platinum")) {
                TextViewUtils.setText(txt_bronz_level, getString(R.string.badgelist_platinumlevel));
            } else if (achievementLevel.equalsIgnoreCase("Diamond")) {
                TextViewUtils.setText(txt_bronz_level, getString(R.string.badgelist_diamondlevel));
            } else if (achievementLevel.equalsIgnoreCase("Start")) {
                TextViewUtils.setText(txt_bronz_level, getString(R.string.badgelist_startlevel));
            } else {
                TextViewUtils.setText(txt_bronz_level, achievementLevel);
            }
        }
    }

    /**
     * A null total shows "0"; otherwise the number is shown as it is.
     */
    private void setCoinCount(Integer totalPoints) {
        if (txt_coin_count != null) {
            if (totalPoints == null) {
                txt_coin_count.setText("0");
            } else {
                txt_coin_count.setText("" + totalPoints);
            }
        }
    }

    /**
     * Joins the names with one space and upper-cases them: "ann" and "lee" give "ANN LEE", only
     * "lee" gives "LEE", and two empty names clear the label.
     */
    private void setUserName(String firstName, String lastName) {
        if (txt_user_name != null) {
            String name = "";
            if (!TextUtils.isEmpty(firstName)) {
                name = firstName;
            }
            if (!TextUtils.isEmpty(lastName)) {
                if (!TextUtils.isEmpty(firstName)) {
                    name = name + " " + lastName;
                } else {
                    name = lastName;
                }
            }
            if (TextUtils.isEmpty(name)) {
                txt_user_name.setText("");
            } else {
                txt_user_name.setText(name.toUpperCase());
            }
        }
    }

    /**
     * An empty URL makes the badge INVISIBLE, so it keeps its space in the layout; image load
     * errors are logged and the view stays visible.
     */
    private void setAchievementLevelImage(String url) {
        if (img_bronz_level != null) {
            if (TextUtils.isEmpty(url)) {
                img_bronz_level.setVisibility(View.INVISIBLE);
            } else {
                img_bronz_level.setVisibility(View.VISIBLE);
                try {
                    Glide.with(this).load(url).into(img_bronz_level);
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }
        }
    }

    /**
     * A null value shows "0", the same rule as the coin count.
     */
    private void setPointsToNextAchievementLevel(Integer pointsToNextAchievementLevel) {
        if (txt_next_level_coins_count != null) {
            if (pointsToNextAchievementLevel == null) {
                txt_next_level_coins_count.setText("0");
            } else {
                txt_next_level_coins_count.setText("" + pointsToNextAchievementLevel);
            }
        }
    }

    private void setBackground(String url) {
        if (img_background != null) {
            if (TextUtils.isEmpty(url)) {
                try {
                    Glide.with(this)
                            .load(R.drawable.img_nobackgroundimage)
                            .into(img_background);
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            } else {
                try {
                    Glide.with(this)
                            .load(url)
                            .placeholder(R.drawable.img_nobackgroundimage)
                            .into(img_background);
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }
        }
    }

    /**
     * Loads the profile photo cropped to a circle, using the bitmap pool so the crop can reuse
     * bitmaps; an empty URL loads the placeholder itself, and a URL shows the placeholder while it
     * loads.
     */
    private void setProfileImageUrl(String url) {
        if (img_add_your_photo != null) {
            if (TextUtils.isEmpty(url)) {
                try {
                    Glide.with(this)
                            .load(R.drawable.ic_profile_placeholder)
                            .bitmapTransform(new CropCircleTransformation(Glide.get(getFragmentActivity()).getBitmapPool()))
                            .into(img_add_your_photo);
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            } else {
                try {
                    Glide.with(this)
                            .load(url)
                            .placeholder(R.drawable.ic_profile_placeholder)
                            .bitmapTransform(new CropCircleTransformation(Glide.get(getFragmentActivity()).getBitmapPool()))
                            .into(img_add_your_photo);
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MyBugfender.Log.d(TAG, "onViewCreated " + getClass().getSimpleName());

    }

    /**
     * Cached host activity, set in onAttach or on the first lookup; once set, it is returned even
     * after the fragment is detached.
     */
    private Activity activity = null;

    /**
     * Returns the cached activity, filling the cache from getActivity() the first time; the result
     * can still be null if neither had a value.
     */
    public Activity getFragmentActivity() {
        if (activity == null) {
            activity = getActivity();
            return activity;
        } else {
            return activity;
        }
    }

    /**
     * Stores the activity as soon as the fragment is attached, so the lookup above is filled
     * before onCreate runs.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        MyBugfender.Log.d(TAG, "onAttach " + getClass().getSimpleName());
    }

    /**
     * Every resume asks for a new fix with the INIT block, so returning to the screen reruns
     * firstInit with the current position.
     */
    @Override
    public void onResume() {
        super.onResume();
        MyBugfender.Log.d(TAG, "onResume " + getClass().getSimpleName());
        if (getLocationUtils != null) {
            block = Block.INIT;
            getLocationUtils.LocationUpdateRequest();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MyBugfender.Log.d(TAG, "onPause " + getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        MyBugfender.Log.d(TAG, "onStart " + getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        MyBugfender.Log.d(TAG, "onStop " + getClass().getSimpleName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MyBugfender.Log.d(TAG, "onDetach " + getClass().getSimpleName());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        MyBugfender.Log.d(TAG, "onViewStateRestored " + getClass().getSimpleName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MyBugfender.Log.d(TAG, "onSaveInstanceState " + getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyBugfender.Log.d(TAG, "onDestroyView " + getClass().getSimpleName());
    }

    /**
     * Stops the address and location helpers, closes any open progress dialogs and cancels all
     * four tasks so no callback touches the destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        getAddress.StopGetAddress();
        if (getLocationUtils != null) {
            getLocationUtils.onDestroy();
        }
        // Set before the dismiss calls so onDismiss treats them as programmatic and does not run
        // its own cancel path; the tasks are stopped explicitly below.
        SystemDismiss = true;
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        if (asyncTask_LocationListOnline != null && asyncTask_LocationListOnline.progressDialog != null)
            asyncTask_LocationListOnline.progressDialog.dismiss();
        if (asyncTask_LocationListQRCode != null && asyncTask_LocationListQRCode.progressDialog != null)
            asyncTask_LocationListQRCode.progressDialog.dismiss();
        StopUserHome();
        StopLocationListOnline();
        StopLocationListQRCode();
        StopUserProfile();
        MyBugfender.Log.d(TAG, "onDestroy " + getClass().getSimpleName());
    }
    /**
     * Reads the panel's visibility, which is the mode flag: VISIBLE means search mode; a null
     * panel or any other visibility means home mode.
     */
    private synchronized boolean isSearch_Filter_Visible() {
        if (llay_search_filter_container != null) {
            if (llay_search_filter_container.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hides the keyboard, then dispatches on the view id; any id not listed (the five filter
     * chips) falls through to selectSearchFilter.
     */
    @Override
    public void onClick(View v) {
        CommonUtils.hideSoftKeyboard(v);
        if (v.getId() == R.id.img_refresh) {
            refreshData(v);
        } else if (v.getId() == R.id.llay_you_are_at) {
            goToNearestStore();
        } else if (v.getId() == R.id.llay_achievement_level_container) {
            // The host must be a HomeActivity for this cast; both achievement views open the badge
            // list.
            HomeActivity activity = (HomeActivity) getFragmentActivity();
            if (activity != null) {
                activity.StartUserBadgeList();
            }
        } else if (v.getId() == R.id.llay_next_level_coins_box) {
            HomeActivity activity = (HomeActivity) getFragmentActivity();
            if (activity != null) {
                activity.StartUserBadgeList();
            }
        } else if (v.getId() == R.id.img_edit) {
            // Opens the profile screen through the host activity with no arguments.
            HomeActivity activity = (HomeActivity) getFragmentActivity();
            if (activity != null) {
                activity.setProfileFragment(null);
            }
        } else if (v.getId() == R.id.txt_loadmore) {
            loadMore();
        } else if (v.getId() == R.id.img_search) {
            toggleSearchFilter();
        } else if (v.getId() == R.id.txt_searchfilter_cancel) {
            toggleSearchFilter();
        } else {
            selectSearchFilter(v.getId());
        }
    }

    /**
     * Returns false when the search text is blank, after the validator shows its message and the
     * input layout plays the shake animation.
     */
    private boolean checkValidation() {
        boolean isValid = true;
        if (!blankValidator.IsValid(edt_searchfilter_searchtext, getString(R.string.home_you_need_to_enter_searchtext), true)) {
            til_searchfilter_searchtext.startAnimation(AnimationUtils.loadAnimation(getFragmentActivity(), R.anim.shake));
            isValid = false;
        }
        return isValid;
    }

    /**
     * Filter codes shared by both search tasks: 1 customer name, 2 outlet code, 3 address, 4
     * postal code, 5 sales rep. PreviousSearchFilter holds the filter of the last search run.
     */
    private int SearchFilter = 1;
    private int PreviousSearchFilter = 1;

    /**
     * Resets all five chips to transparent with primary-colored text before one is highlighted.
     */
    private void clearSearchFilter() {
        txt_searchfilter_customer.setBackgroundColor(Color.TRANSPARENT);
        txt_searchfilter_customer.setTextColor(getResources().getColor(R.color.colorPrimary));
        txt_searchfilter_outletcode.setBackgroundColor(Color.TRANSPARENT);
        txt_searchfilter_outletcode.setTextColor(getResources().getColor(R.color.colorPrimary));
        txt_searchfilter_address.setBackgroundColor(Color.TRANSPARENT);
        txt_searchfilter_address.setTextColor(getResources().getColor(R.color.colorPrimary));
        txt_searchfilter_postalcode.setBackgroundColor(Color.TRANSPARENT);
        txt_searchfilter_postalcode.setTextColor(getResources().getColor(R.color.colorPrimary));
        txt_searchfilter_salesrep.setBackgroundColor(Color.TRANSPARENT);
        txt_searchfilter_salesrep.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Highlights the chosen chip and sets SearchFilter; an id that matches no chip leaves every
     * chip cleared and SearchFilter unchanged.
     */
    private void selectSearchFilter(int id) {
        clearSearchFilter();
        if (id == R.id.txt_searchfilter_customer) {
            txt_searchfilter_customer.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            txt_searchfilter_customer.setTextColor(getResources().getColor(R.color.white));
            SearchFilter = 1;
        } else if (id == R.id.txt_searchfilter_outletcode) {
            txt_searchfilter_outletcode.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            txt_searchfilter_outletcode.setTextColor(getResources().getColor(R.color.white));
            SearchFilter = 2;
        } else if (id == R.id.txt_searchfilter_address) {
            txt_searchfilter_address.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            txt_searchfilter_address.setTextColor(getResources().getColor(R.color.white));
            SearchFilter = 3;
        } else if (id == R.id.txt_searchfilter_postalcode) {
            txt_searchfilter_postalcode.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            txt_searchfilter_postalcode.setTextColor(getResources().getColor(R.color.white));
            SearchFilter = 4;
        } else if (id == R.id.txt_searchfilter_salesrep) {
            txt_searchfilter_salesrep.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            txt_searchfilter_salesrep.setTextColor(getResources().getColor(R.color.white));
            SearchFilter = 5;
        }
        // A new search starts only when the field has non-blank text and the filter changed; for
        // example, switching from customer (1) to postal code (4) with "2000" typed searches
        // postal codes at once.
        if (getFragmentActivity() == null) {
            return;
        }
        // Both checks are needed: the first catches empty text, the second text made only of
        // spaces.
        if (TextUtils.isEmpty(edt_searchfilter_searchtext.getText())) {
            return;
        }
        if (TextUtils.isEmpty(edt_searchfilter_searchtext.getText().toString().trim())) {
            return;
        }
        if (PreviousSearchFilter != SearchFilter) {
            PreviousSearchFilter = SearchFilter;
            QRCodeCaptureTime = 0L;
            QRCodeSearch = 0;
            searchOutletData(edt_searchfilter_searchtext);
        }
    }

    /**
     * Shows a message dialog with a single OK button and no title or icon; a null text becomes the
     * string "null".
     */
    private void showMessage(String title) {
        MyAlertDialog alertDialog = new MyAlertDialog(getFragmentActivity());
        alertDialog.setMyAlertDialog(0,
                null,
                title + "",
                true,
                getString(R.string.alert_OK),
                false,
                null,
                false,
                null,
                null);
        alertDialog.show();
    }

    /**
     * Opens or closes the search panel. Opening focuses the field, which shows the keyboard
     * through the focus listener; closing clears the QR state and the text and reloads home data.
     */
    private void toggleSearchFilter() {
        if (isSearch_Filter_Visible() == false) {
            llay_search_filter_container.setVisibility(View.VISIBLE);
            img_search.setImageResource(R.drawable.ic_searchminus);

            edt_searchfilter_searchtext.requestFocus();
        } else {
            QRCodeCaptureTime = 0L;
            QRCodeSearch = 0;
            llay_search_filter_container.setVisibility(View.GONE);
            img_search.setImageResource(R.drawable.ic_searchplus);

            edt_searchfilter_searchtext.setText("");
            // Called after hiding the panel, so firstInit sees home mode and restores the outlet
            // list from the cache or the server.
            firstInit();
        }
    }

    /**
     * Opens the nearest-store screen unless the activity is already finishing.
     */
    private void goToNearestStore() {
        if (!getFragmentActivity().isFinishing()) {
            startActivity(new Intent(getFragmentActivity(), NearestStoreActivity.class));
        }
    }

    /**
     * Set in onCreate and isGranted; getLocationUtils stays null until permission is granted.
     */
    private CheckPermission checkPermission = null;
    private GetLocationUtils getLocationUtils = null;
    private GetAddress getAddress = null;
    /**
     * Fills the header from the home model and rebuilds the outlet list only when fresh is true,
     * so callers can update the header alone before deciding whether new data is needed.
     */
    private void showHomeModel(boolean fresh) {
        if (userHomeModel != null) {
            setProfileImageUrl(userHomeModel.getProfileImageURL());
            setUserName(userHomeModel.getFirstName(), userHomeModel.getLastName());
            setCoinCount(userHomeModel.getTotalPoints());
            setAchievementLevelImage(userHomeModel.getAchievementLevelURL());
            setBronzLevelName(userHomeModel.getAchievementLevel());
            setPointsToNextAchievementLevel(userHomeModel.getPointsToNextAchievementLevel());
            if (fresh) {
                setNearest_OutletsListing(userHomeModel.getLocations(), userHomeModel.getSurveyQuestions());
            }
        }
    }

    /**
     * userLoginModel and userHomeModel come from the stored JSON in firstInit; the home and
     * profile tasks replace userHomeModel with merged server data.
     */
    private Block block = Block.NONE;
    private UserLoginModel userLoginModel = null;
    private UserHomeModel userHomeModel = null;

    /**
     * Forwards permission results to both helpers so each can finish its own request flow.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyBugfender.Log.d(TAG, getClass().getSimpleName() + " onRequestPermissionsResult requestCode = " + requestCode + " permissions[] = " + permissions + " grantResults[] = " + grantResults);
        if (getLocationUtils != null) {
            getLocationUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (checkPermission != null) {
            checkPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Forwards every result to both helpers first, then handles the profile-refresh and scanner
     * request codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyBugfender.Log.d(TAG, getClass().getSimpleName() + " onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        if (getLocationUtils != null) {
            getLocationUtils.onActivityResult(requestCode, resultCode, data);
        }
        if (checkPermission != null) {
            checkPermission.onActivityResult(requestCode, resultCode, data);
        }
        // A result under request code 7000 is handed to the profile task, which merges any
        // returned feedback model into the cached survey list before fetching the profile; it is
        // ignored while a profile task is already running.
        if (requestCode == 7000) {
            StartUserProfile(resultCode, data);
        } else if (requestCode == SCANNER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    String contents = data.getStringExtra("SCAN_RESULT");
                    // The scan must start with "AB~" and have at least one character after it:
                    // "AB~ 12 " becomes "12", while "AB~" alone or "XY~12" is rejected.
                    if (TextUtils.isEmpty(contents) || contents.startsWith("AB~") == false || contents.length() < 4) {
                        showMessage("Invalid QRCode!");
                        return;
                    }
                    // Removes the three-character prefix and trims spaces; a prefix followed only
                    // by spaces is rejected by the check below.
                    contents = contents.substring(3).trim();
                    if (TextUtils.isEmpty(contents)) {
                        showMessage("Invalid QRCode!");
                        return;
                    }
                    if (getLocationUtils != null) {
                        // The NONE block makes the new fix refresh only the address, without
                        // starting a reload that would compete with the QR lookup.
                        block = Block.NONE;
                        getLocationUtils.LocationUpdateRequest();
                    }
                    // The capture time and the flag set to 1 are passed to the feedback screen,
                    // marking the visit as started from a scan.
                    QRCodeCaptureTime = System.currentTimeMillis();
                    QRCodeSearch = 1;
                    CommonUtils.hideSoftKeyboard(edt_searchfilter_searchtext);
                    if (userHomeModel != null) {
                        // The outlet code (filter 2) is matched against the cached home list on
                        // the device, not on the server; without a home model the user gets a
                        // no-data message.
                        StartLocationListQRCode(2, contents, userHomeModel.getLocations(), userHomeModel.getSurveyQuestions());
                    } else {
                        showMessage(getString(R.string.searchlist_nodataavailable));
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                    showMessage("Invalid QRCode!");
                }
            }
        }
    }

    /**
     * QR state passed to the feedback screens; cleared whenever a typed search runs or the panel
     * closes.
     */
    private long QRCodeCaptureTime = 0L;
    private int QRCodeSearch = 0;
    private AsyncTask_UserProfile asyncTask_UserProfile = null;
    /**
     * Starts the profile task only when none is running and the network check passes; a failed
     * check shows no message here.
     */
    private synchronized void StartUserProfile(int resultCode, Intent data) {
        if (asyncTask_UserProfile == null &&
                CommonUtils.CheckNetworkNoMessage(getFragmentActivity())) {
            asyncTask_UserProfile = new AsyncTask_UserProfile(resultCode, data);
            // On API 11 and up, the thread-pool executor lets this task run alongside the home and
            // search tasks.
            if (Build.VERSION.SDK_INT >= 11) {
                asyncTask_UserProfile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"UserProfile"});
            } else {
                asyncTask_UserProfile.execute(new String[]{"UserProfile"});
            }
        } else if (asyncTask_UserProfile == null) {
            CommonUtils.CheckNetworkNoMessage(getFragmentActivity());
        }
    }

    /**
     * Cancels with interrupt and clears the field so a new profile task can start; a task that is
     * already cancelled is left in the field.
     */
    private synchronized void StopUserProfile() {
        if (asyncTask_UserProfile != null) {
            if (!asyncTask_UserProfile.isCancelled()) {
                asyncTask_UserProfile.cancel(true);
                asyncTask_UserProfile = null;
            }
        }
    }

    @Override
    public void onProviderDisabled(String value) {

    }

    @Override
    public void onProviderEnabled(String value) {

    }

    /**
     * For each fix, first starts the reverse-geocode for the address label, then runs the action
     * recorded in block; any exception is logged and ends the handler.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            if (!getFragmentActivity().isFinishing()) {
                if (getAddress != null) {
                    getAddress.StartGetAddress(location);
                }
                if (block != Block.NONE) {
                    if (block == Block.INIT) {
                        firstInit();
                    } else if (block == Block.REFRESH_CLICK) {
                        if (getLocationUtils.isLocationAvailable()) {
                            if (isSearch_Filter_Visible() == false) {
                                StartUserHome(0, null);
                            } else {
                                if (checkValidation()) {
                                    searchOutletData(refreshDataView);
                                }
                            }
                        }
                    } else if (block == Block.LOAD_MORE_CLICK) {
                        if (isSearch_Filter_Visible() == false) {
                            outletLoadMoreRequest();
                        } else {
                            if (edt_searchfilter_searchtext == null) {
                                outletLoadMoreRequest();
                            } else if (TextUtils.isEmpty(edt_searchfilter_searchtext.getText())) {
                                outletLoadMoreRequest();
                            } else if (TextUtils.isEmpty(edt_searchfilter_searchtext.getText().toString().trim())) {
                                outletLoadMoreRequest();
                            } else {
                                StartLocationListOnline(globalPageNo, SearchFilter, edt_searchfilter_searchtext.getText().toString());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Shows the resolved address under "you are at"; called by the address helper after each fix.
     */
    @Override
    public void onGetAddress(String address) {
        if (txt_you_are_at_location != null) {
            TextViewUtils.setText(txt_you_are_at_location, address);
        }
    }

    private float LastDistanceMeters = 0.0F;
    private AsyncTask_UserHome asyncTask_UserHome = null;
    /**
     * Starts the home task only if none is running and the network check passes; pageNo is the
     * number of the last page already loaded, 0 for a fresh list.
     */
    private synchronized void StartUserHome(Integer pageNo, String updatedLastSentOn) {
        if (asyncTask_UserHome == null &&
                CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
            asyncTask_UserHome = new AsyncTask_UserHome(pageNo, updatedLastSentOn);
            asyncTask_UserHome.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"UserHome"});
        }
    }

    /**
     * Cancels and clears the home task field, which lets firstInit start the profile fetch again.
     */
    private synchronized void StopUserHome() {
        if (asyncTask_UserHome != null) {
            if (!asyncTask_UserHome.isCancelled()) {
                asyncTask_UserHome.cancel(true);
                asyncTask_UserHome = null;
            }
        }
    }
    /**
     * Fetches a page of home data (header fields, nearby locations, survey questions), merges it
     * into userHomeModel, sorts it by distance and caches the merged JSON.
     */
    private class AsyncTask_UserHome extends AsyncTask<String, String, Object> {

        private RequestBody formBody = null;
        private String jsonResponse = null;
        private Integer pageNo = 0;
        private String updatedLastSentOn;
        /**
         * LocationSize is the number of locations in this page and decides whether load-more is
         * shown; recordNotFound triggers the "no more items" toast.
         */
        int LocationSize = 0;
        private boolean recordNotFound;
        AsyncTask_UserHome(Integer pageNo, String updatedLastSentOn) {
            this.pageNo = pageNo;
            this.updatedLastSentOn = updatedLastSentOn;
            this.recordNotFound = false;
        }

        /**
         * Runs on the UI thread: shows the progress dialog and builds the form from the token, the
         * current coordinates, the page number and LastSentOn.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared so that a user cancelling the dialog is seen by onDismiss as a request to
            // stop the tasks.
            SystemDismiss = false;
            mProgressDialog = getProgressDialog();
            FormBody.Builder formBuilder = new FormBody.Builder();

            formBuilder.add("AuthToken", mSharedPreferences_Private.getString("sp_authtoken", ""));

            // Coordinates are sent whenever the helper exists, even before a fix, using its text
            // form.
            if (getLocationUtils != null) {
                formBuilder.add("Latitude", getLocationUtils.getLatitudeText() + "");

                formBuilder.add("Longitude", getLocationUtils.getLongitudeText() + "");
            }

            // The server counts pages from 1: a stored page of 0 sends "1", a stored page of 2
            // sends "3", and a null page sends "1".
            formBuilder.add("pageNo", pageNo == null ? "1" : String.valueOf(pageNo + 1));

            // An empty LastSentOn is sent as an empty field, so the parameter is always present.
            if (!TextUtils.isEmpty(updatedLastSentOn)) {
                formBuilder.add("LastSentOn", updatedLastSentOn);
            } else {
                formBuilder.add("LastSentOn", "");
            }
            formBody = formBuilder.build();
        }

        /**
         * Runs off the UI thread: posts the form and parses the reply into a UserHomeModel,
         * merging it with the current model before returning it.
         */
        @Override
        protected Object doInBackground(String... params) {
            try {
                CommonUtils m_clsCommon = new CommonUtils();
                // The URL is built from the stored prefix index (0 by default) and the "user/home"
                // path.
                String url = UserHome.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "user/home");
                String response = m_clsCommon.OKHTTP_PostConnection(url, formBody);

                if (!TextUtils.isEmpty(response)) {
                    if (!getFragmentActivity().isFinishing()) {
                        try {
                            // A no-permission reply becomes a failed model with the message "Token
                            // not valid", which onPostExecute hands to the logout check.
                            if (WebConfig.NoPermission(response)) {
                                UserHomeModel userHomeModel = new UserHomeModel();
                                userHomeModel.setSuccess(false);
                                userHomeModel.setMessage("Token not valid");
                                return userHomeModel;
                            }
                            // Parses into a JSONObject first, so text that is not a JSON object
                            // throws and is logged instead of reaching Gson.
                            JSONObject jsonObj = new JSONObject(response);
                            jsonResponse = jsonObj.toString();
                            Gson gson = new Gson();
                            Object object = gson.fromJson(jsonResponse, UserHomeModel.class);

                            if (object != null) {
                                if (object instanceof UserHomeModel) {
                                    UserHomeModel model = (UserHomeModel) object;
                                    // An empty or missing locations list counts as "no more" only
                                    // when the stored page was above 1, which means page 3 or
                                    // later was requested.
                                    if (model.getSuccess()) {
                                        if (model.getLocations() != null) {
                                            LocationSize = model.getLocations().size();
                                            if (model.getLocations().isEmpty() && pageNo > 1) {
                                                recordNotFound = true;
                                            }
                                        } else if (pageNo > 1) {
                                            recordNotFound = true;
                                        }
                                        // A first load (no current model, or page 0 or 1 with no
                                        // LastSentOn) replaces the lists; a later page is merged
                                        // into the current lists by id. In both cases the page
                                        // counter moves to the page just fetched.
                                        if (userHomeModel == null) {
                                            pageNo++;
                                            model.setPageNo(pageNo);
                                        } else if (pageNo <= 1 && TextUtils.isEmpty(updatedLastSentOn)) {
                                            pageNo++;
                                            model.setPageNo(pageNo);
                                        } else {
                                            model.setLocations(LocationAppend(userHomeModel.getLocations(), model.getLocations()));
                                            model.setSurveyQuestions(SurveyQuestionsAppend(userHomeModel.getSurveyQuestions(), model.getSurveyQuestions()));
                                            pageNo++;
                                            model.setPageNo(pageNo);
                                        }
                                        // The merged model replaces the shared field from this
                                        // worker thread; the UI reads it in onPostExecute.
                                        userHomeModel = model;
                                    }
                                }
                                // Sorting runs even when the reply was unsuccessful, so the cached
                                // list gets fresh distances for the redraw in onPostExecute.
                                updatedLocationSort(userHomeModel == null ? null : userHomeModel.getLocations());
                                if (userHomeModel != null) {
                                    // The merged model is serialized again so the cache holds the
                                    // whole accumulated list, not just this page.
                                    jsonResponse = gson.toJson(userHomeModel);
                                }
                                return object;
                            }
                        } catch (Exception e) {
                            MyBugfender.Log.e(TAG, e);
                        }
                    }
                }
                // Reached when the reply is empty, the activity is finishing or parsing failed;
                // the current list is still re-sorted before null is returned.
                updatedLocationSort(userHomeModel == null ? null : userHomeModel.getLocations());
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
            }
            return null;
        }

        /**
         * Closes the dialog, then acts on the result: it caches and records the fetch on success,
         * shows the server's message on failure, or shows a server-down alert on null.
         */
        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            try {
                dismissProgressDialog();
                if (!getFragmentActivity().isFinishing()) {
                    if(recordNotFound){
                        Toast.makeText(getActivity(),getString(R.string.no_more_items),Toast.LENGTH_LONG).show();
                    }
                    if (object != null) {
                        if (object instanceof UserHomeModel) {
                            UserHomeModel model = (UserHomeModel) object;
                            if (model.getSuccess()) {
                                // The time and position saved here are what firstInit and
                                // outletLoadMoreRequest compare against to decide whether to fetch
                                // again.
                                storeLastHomeDateTime();

                                if (getLocationUtils != null) {
                                    storeLastHomeLatitudeLongitude(getLocationUtils.getLatitudeText(), getLocationUtils.getLongitudeText());
                                }
                                // Load-more is shown only when this page had at least one
                                // location.
                                if (LocationSize > 0) {
                                    setLoadMoreVisible(true);
                                } else {
                                    setLoadMoreVisible(false);
                                }
                                // Stores the first name and the merged home JSON with commit, so
                                // the cache is written before the next read in firstInit.
                                SharedPreferences.Editor editor = mSharedPreferences_Private.edit();
                                if (!TextUtils.isEmpty(model.getFirstName())) {
                                    editor.putString("sp_firstname", model.getFirstName());
                                } else {
                                    editor.putString("sp_firstname", "");
                                }
                                if (!TextUtils.isEmpty(jsonResponse)) {
                                    editor.putString("sp_userhome_response", jsonResponse);
                                } else {
                                    editor.putString("sp_userhome_response", "");
                                }
                                editor.commit();

                                MyBugfender.Log.d(TAG, "UserHome Parsing Successfully.");
                            } else {
                                // When the message marks an invalid token, the logout helper
                                // handles it and no dialog is shown here.
                                if (!LogoutUtils.isTokenInvaild(getFragmentActivity(), model.getMessage())) {
                                    MyAlertDialog alertDialog = new MyAlertDialog(getFragmentActivity());
                                    alertDialog.setMyAlertDialog(0,
                                            null,
                                            model.getMessage() + "",
                                            true,
                                            getString(R.string.alert_OK),
                                            false,
                                            null,
                                            false,
                                            null,
                                            null);
                                    alertDialog.show();
                                }
                            }
                        }
                    } else {
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                        MyAlertDialog alertDialog = new MyAlertDialog(getFragmentActivity());
                        alertDialog.setMyAlertDialog(R.drawable.ic_network,
                                getString(R.string.server_down_title),
                                getString(R.string.server_down_message),
                                true,
                                getString(R.string.alert_OK),
                                false,
                                null,
                                false,
                                null,
                                null);
                        alertDialog.show();
                    }
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
            // Runs on every outcome, so the list is always redrawn from the current home model and
            // the task field is cleared for the next start.
            showHomeModel(true);
            asyncTask_UserHome = null;
        }
    }

    /**
     * Closes the home dialog on the UI thread, so it can also be called from the worker thread's
     * catch block; the flag is set first so onDismiss does not cancel the tasks.
     */
    private void dismissProgressDialog() {
        Log.i(TAG,"dismissProgressDialog");

        if (getActivity() != null) {
            try {
                getActivity().runOnUiThread(() -> {
                    if (mProgressDialog != null) {
                        SystemDismiss = true;
                        mProgressDialog.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the profile fields of the home model, after first merging any survey feedback
     * returned to onActivityResult, and caches the result.
     */
    private class AsyncTask_UserProfile extends AsyncTask<String, String, Object> {

        private RequestBody formBody = null;
        private int resultCode = 0;
        private Intent data = null;
        private String jsonResponse = null;

        AsyncTask_UserProfile(int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FormBody.Builder formBuilder = new FormBody.Builder();

            formBuilder.add("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));

            formBody = formBuilder.build();
        }

        @Override
        protected Object doInBackground(String... params) {
            // Without a home model there is nothing to merge into, so it returns null and
            // onPostExecute only logs.
            if (userHomeModel == null) {
                return null;
            }

            Gson gson = new Gson();
            // The feedback model is inserted before the first survey question with the same type
            // id; the loop breaks right after the insert so it does not walk the shifted list.
            // With no match, nothing is inserted.
            if (resultCode == Activity.RESULT_OK && data != null) {
                int key_surveytypeid = data.getIntExtra("key_surveytypeid", 0);
                SurveyQuestionFeedbackModel surveyQuestionFeedbackModel = (SurveyQuestionFeedbackModel) data.getSerializableExtra("key_surveyquestionfeedbackmodel");
                if (surveyQuestionFeedbackModel != null) {
                    if (userHomeModel != null && userHomeModel.getSurveyQuestions() != null) {
                        for (int index = 0; index < userHomeModel.getSurveyQuestions().size(); index++) {
                            if (userHomeModel.getSurveyQuestions().get(index).getSurveyTypeId() == key_surveytypeid) {
                                userHomeModel.getSurveyQuestions().add(index, surveyQuestionFeedbackModel);
                                break;
                            }
                        }
                        // The home model is cached straight away, with apply, so the merged
                        // feedback survives even if the profile request fails.
                        jsonResponse = gson.toJson(userHomeModel);
                        SharedPreferences.Editor editor = mSharedPreferences_Private.edit();
                        if (!TextUtils.isEmpty(jsonResponse)) {
                            editor.putString("sp_userhome_response", jsonResponse);
                        }
                        editor.apply();
                    }
                }
            }

            CommonUtils m_clsCommon = new CommonUtils();
            String url = UserProfile.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "user/profile");
            String response = m_clsCommon.OKHTTP_PostConnection(url, formBody);

            if (!TextUtils.isEmpty(response)) {
                if (!getFragmentActivity().isFinishing()) {
                    try {
                        // If a home fetch started meanwhile, this reply is dropped so it cannot
                        // overwrite the lists that task is merging.
                        if (asyncTask_UserHome != null) {
                            return null;
                        }
                        if (WebConfig.NoPermission(response)) {
                            UserHomeModel userHomeModel = new UserHomeModel();
                            userHomeModel.setSuccess(false);
                            userHomeModel.setMessage("Token not valid");
                            return userHomeModel;
                        }
                        JSONObject jsonObj = new JSONObject(response);
                        jsonResponse = jsonObj.toString();
                        Object object = gson.fromJson(jsonResponse, UserHomeModel.class);

                        if (object != null) {
                            if (object instanceof UserHomeModel) {
                                UserHomeModel model = (UserHomeModel) object;
                                if (model.getSuccess()) {
                                    // The reply supplies only profile fields; locations,
                                    // promotions, surveys, LastSentOn and page number are copied
                                    // from the current model so paging and the list stay intact.
                                    model.setLocations(userHomeModel.getLocations());
                                    model.setPromotions(userHomeModel.getPromotions());
                                    model.setSurveyQuestions(userHomeModel.getSurveyQuestions());

                                    model.setUpdatedLastSentOn(userHomeModel.getUpdatedLastSentOn());

                                    model.setPageNo(userHomeModel.getPageNo());

                                    userHomeModel = model;

                                    jsonResponse = gson.toJson(userHomeModel);
                                }
                            }
                            return object;
                        }
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                }
            }
            return null;
        }

        /**
         * On success, stores the first name and JSON and redraws only the header; a null result is
         * only logged.
         */
        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            try {
                if (!getFragmentActivity().isFinishing()) {
                    if (object != null) {
                        if (object instanceof UserHomeModel) {
                            UserHomeModel model = (UserHomeModel) object;
                            if (model.getSuccess()) {

                                SharedPreferences.Editor editor = mSharedPreferences_Private.edit();
                                if (!TextUtils.isEmpty(model.getFirstName())) {
                                    editor.putString("sp_firstname", model.getFirstName());
                                } else {
                                    editor.putString("sp_firstname", "");
                                }
                                if (!TextUtils.isEmpty(jsonResponse)) {
                                    editor.putString("sp_userhome_response", jsonResponse);
                                } else {
                                    editor.putString("sp_userhome_response", "");
                                }
                                editor.commit();
                                showHomeModel(false);

                                MyBugfender.Log.d(TAG, "UserHome Parsing Successfully.");
                            }
                        }
                    } else {
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                    }
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
            // Cleared on every outcome so firstInit and onActivityResult can start a new profile
            // task.
            asyncTask_UserProfile = null;
        }
    }

    /**
     * Stores the fix used by the last successful home fetch, as text from the location helper.
     */
    private synchronized void storeLastHomeLatitudeLongitude(String s_Latitude, String s_Longitude) {
        if (mSharedPreferences_Private != null) {
            SharedPreferences.Editor editor = mSharedPreferences_Private.edit();
            editor.putString("sp_lasthome_latitude", s_Latitude);
            editor.putString("sp_lasthome_longitude", s_Longitude);
            editor.apply();
        }
    }

    /**
     * Distance in metres between the current fix and the position of the last home fetch; it is 0
     * when nothing is stored or there is no fix, so the "moved far" checks fail then.
     */
    private synchronized float getLastHomeLatitudeLongitudeLocationMeters() {
        float InMeters = 0;
        if (mSharedPreferences_Private != null &&
                getLocationUtils != null) {
            String s_Latitude = mSharedPreferences_Private.getString("sp_lasthome_latitude", "");
            String s_Longitude = mSharedPreferences_Private.getString("sp_lasthome_longitude", "");

            if (!TextUtils.isEmpty(s_Latitude) && !TextUtils.isEmpty(s_Longitude) && getLocationUtils.isLocationAvailable()) {
                // The stored text is parsed back into doubles for the distance call.
                InMeters = GetLocationUtils.getDistanceInMeters(getLocationUtils.getLatitude(), getLocationUtils.getLongitude(), Double.parseDouble(s_Latitude), Double.parseDouble(s_Longitude));
            }
        }
        MyBugfender.Log.d(TAG, "getLastHomeLatitudeLongitudeLocationMeters => " + InMeters);
        return InMeters;
    }

    /**
     * Stores the time of the last successful home fetch in milliseconds.
     */
    private synchronized void storeLastHomeDateTime() {
        if (mSharedPreferences_Private != null) {
            SharedPreferences.Editor editor = mSharedPreferences_Private.edit();
            editor.putLong("sp_lasthome_datetime", System.currentTimeMillis());
            editor.apply();
        }
    }

    /**
     * Passes the stored time and now to DateUtils.getMinutes; with nothing stored the start time
     * is 0, which is the epoch.
     */
    private synchronized Long getLastHomeDateTimeMinutes() {
        long lastTime = 0L;
        if (mSharedPreferences_Private != null) {
            lastTime = mSharedPreferences_Private.getLong("sp_lasthome_datetime", 0L);
        }
        long minutes = DateUtils.getMinutes(lastTime, System.currentTimeMillis());
        MyBugfender.Log.d(TAG, "getLastHomeDateTimeMinutes => " + minutes);
        return minutes;
    }

    /**
     * Merges a new page into the old list in place, matching by location id: a match is replaced
     * at the same index, anything else is appended. For example, old [1, 2] and new [2', 3] give
     * [1, 2', 3].
     */
    private List<LocationModel> LocationAppend(List<LocationModel> oldLocationList, List<LocationModel> newLocationList) {
        // A null old list is returned as is, so the merged model ends up with a null list rather
        // than the new page.
        if (oldLocationList == null) {
            return oldLocationList;
        }
        if (newLocationList == null) {
            return oldLocationList;
        }

        for (int index = 0; index < newLocationList.size(); index++) {
            LocationModel model = newLocationList.get(index);
            int findIndex = isContainLocation(model.getLocationId(), oldLocationList);
            if (findIndex == -1) {
                oldLocationList.add(model);
            } else {
                oldLocationList.remove(findIndex);
                oldLocationList.add(findIndex, model);
            }
        }
        return oldLocationList;
    }

    /**
     * Linear scan returning the index of the first location with the given id, or -1.
     */
    private int isContainLocation(int locationId, List<LocationModel> oldLocationList) {
        for (int index = 0; index < oldLocationList.size(); index++) {
            if (locationId == oldLocationList.get(index).getLocationId()) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Same in-place merge as LocationAppend, keyed by survey type id.
     */
    private List<SurveyQuestionFeedbackModel> SurveyQuestionsAppend(List<SurveyQuestionFeedbackModel> oldSurveyQuestionList, List<SurveyQuestionFeedbackModel> newSurveyQuestionList) {
        if (oldSurveyQuestionList == null) {
            return oldSurveyQuestionList;
        }
        if (newSurveyQuestionList == null) {
            return oldSurveyQuestionList;
        }
        for (int index = 0; index < newSurveyQuestionList.size(); index++) {
            SurveyQuestionFeedbackModel model = newSurveyQuestionList.get(index);
            int findIndex = isContainSurveyQuestions(model.getSurveyTypeId(), oldSurveyQuestionList);
            if (findIndex == -1) {
                oldSurveyQuestionList.add(model);
            } else {
                oldSurveyQuestionList.remove(findIndex);
                oldSurveyQuestionList.add(findIndex, model);
            }
        }
        return oldSurveyQuestionList;
    }

    /**
     * Linear scan returning the index of the first survey with the given type id, or -1.
     */
    private int isContainSurveyQuestions(int surveyTypeId, List<SurveyQuestionFeedbackModel> oldSurveyQuestionList) {
        for (int index = 0; index < oldSurveyQuestionList.size(); index++) {
            if (surveyTypeId == oldSurveyQuestionList.get(index).getSurveyTypeId()) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Sets each location's distance from the current fix in metres and as text, then sorts the
     * list in place, nearest first; a null list or a missing location helper leaves it untouched.
     */
    private synchronized void updatedLocationSort(List<LocationModel> locationList) {
        try {
            MyBugfender.Log.d(TAG, "updatedLocationSort");
            if (locationList != null &&
                    getLocationUtils != null) {
                for (int index = 0; index < locationList.size(); index++) {
                    LocationModel locationModel = locationList.get(index);
                    if (locationModel != null) {
                        // If the distance calculation throws, the text stays "0.0Km" and the
                        // metres keep their previous value.
                        String distance = "0.0";
                        try {
                            locationModel.setDistanceMeters(GetLocationUtils.getDistanceInMeters(getLocationUtils.getLatitude(), getLocationUtils.getLongitude(), locationModel.getLatitude(), locationModel.getLongitude()));

                            DecimalFormat decimalFormat = new DecimalFormat("##.##");
                            // Metres become kilometres with up to two decimals: 1234.5 m gives
                            // "1.23", shown as "1.23Km".
                            distance = decimalFormat.format(locationModel.getDistanceMeters() / 1000.0f);
                        } catch (Exception e) {
                            MyBugfender.Log.e(TAG, e);
                        }
                        locationModel.setDistance(distance + "Km");
                    }
                }
                // Orders by distance in metres, ascending; equal distances compare as 0, so their
                // relative order is kept.
                Collections.sort(locationList, new Comparator<LocationModel>() {
                    @Override
                    public int compare(LocationModel lhs, LocationModel rhs) {
                        return (lhs.getDistanceMeters() == rhs.getDistanceMeters() ? 0 : (lhs.getDistanceMeters() < rhs.getDistanceMeters() ? -1 : 1));
                    }
                });
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Rebuilds the outlet rows from scratch and updates the count heading; a null list shows 0 and
     * hides the container, and an empty list shows 0 and hides it too.
     */
    private synchronized void setNearest_OutletsListing(List<LocationModel> locationList, List<SurveyQuestionFeedbackModel> surveyQuestions) {
        try {
            MyBugfender.Log.d(TAG, "setNearest_OutletsListing");
            if (llay_nearest_outlets_container != null) {
                llay_nearest_outlets_container.removeAllViews();
                if (locationList == null) {
                    TextViewUtils.setText(txt_nearest_outlets, getString(R.string.home_nearest_outlets, "0"));
                    llay_nearest_outlets_container.setVisibility(View.GONE);
                    return;
                }
                TextViewUtils.setText(txt_nearest_outlets, getString(R.string.home_nearest_outlets, "" + locationList.size()));
                if (locationList.size() > 0) {
                    img_search.setVisibility(View.VISIBLE);
                    llay_nearest_outlets_container.setVisibility(View.VISIBLE);
                    // One row builder is shared by all rows and receives this fragment and the
                    // survey questions; search results pass null questions.
                    NearestOutletsRowView storeRowView = new NearestOutletsRowView(getFragmentActivity(), this, surveyQuestions);
                    LayoutInflater inflater = LayoutInflater.from(getFragmentActivity());
                    for (int index = 0; index < locationList.size(); index++) {
                        // Rows alternate between two background drawables, starting with the white
                        // one at index 0.
                        int bg = index % 2 == 0 ? R.drawable.rectangle_border_white : R.drawable.rectangle_border_lowgray;
                        LocationModel model = locationList.get(index);
                        View v = storeRowView.getView(inflater, null, llay_nearest_outlets_container, model, bg);
                        // A null row view is skipped, so the count heading can be higher than the
                        // number of rows drawn.
                        if (v != null) {
                            llay_nearest_outlets_container.addView(v);
                        }
                    }
                } else {
                    llay_nearest_outlets_container.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Creates and shows a progress dialog right away. Back cancels it but a touch outside does
     * not, and its dismissal reaches onDismiss.
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog mProgressDialog = new ProgressDialog(getFragmentActivity());
        mProgressDialog.setMessage(NewFontUtils.getSpannableFont(getFragmentActivity(), getString(R.string.webservice_loading), "roboto_regular.ttf"));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setOnDismissListener(this);
        mProgressDialog.show();
        return mProgressDialog;
    }

    /**
     * False while a task's dialog is up; set to true just before code dismisses a dialog, so
     * onDismiss can tell a user cancel from a programmatic close.
     */
    private boolean SystemDismiss = false;

    /**
     * A user cancelling a progress dialog stops the home and both search tasks; the profile task
     * is not stopped here.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!SystemDismiss) {
            MyBugfender.Log.d(TAG, "onDismiss StopUserHome");
            StopUserHome();
            StopLocationListOnline();
            StopLocationListQRCode();
        }
    }

    private AsyncTask_LocationListQRCode asyncTask_LocationListQRCode = null;
    /**
     * Searches the cached list on the device; only one such task runs at a time, and a missing or
     * empty list gives the no-data message without starting a task.
     */
    public synchronized void StartLocationListQRCode(int Filter, String searchedText, List<LocationModel> locationList, List<SurveyQuestionFeedbackModel> surveyQuestionFeedbackModelList) {
        if (asyncTask_LocationListQRCode == null) {
            if (locationList == null) {
                showMessage(getString(R.string.searchlist_nodataavailable));
                return;
            }
            if (locationList.size() <= 0) {
                showMessage(getString(R.string.searchlist_nodataavailable));
                return;
            }
            asyncTask_LocationListQRCode = new AsyncTask_LocationListQRCode(Filter, searchedText, locationList, surveyQuestionFeedbackModelList);
            if (Build.VERSION.SDK_INT >= 11) {
                asyncTask_LocationListQRCode.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"LocationList"});
            } else {
                asyncTask_LocationListQRCode.execute(new String[]{"LocationList"});
            }
        }
    }

    private synchronized void StopLocationListQRCode() {
        if (asyncTask_LocationListQRCode != null) {
            if (!asyncTask_LocationListQRCode.isCancelled()) {
                asyncTask_LocationListQRCode.cancel(true);
                asyncTask_LocationListQRCode = null;
            }
        }
    }

    /**
     * Filters the given location list by one field on a worker thread and opens feedback for the
     * first match.
     */
    private class AsyncTask_LocationListQRCode extends AsyncTask<String, String, Object> {

        private ProgressDialog progressDialog = null;
        private String searchedText = null;
        private int Filter = 0;
        private List<LocationModel> locations = null;
        private List<SurveyQuestionFeedbackModel> surveyQuestionFeedbackModelList = null;

        public AsyncTask_LocationListQRCode(int Filter, String searchedText, List<LocationModel> locations, List<SurveyQuestionFeedbackModel> surveyQuestionFeedbackModelList) {
            this.Filter = Filter;
            this.searchedText = searchedText;
            this.locations = locations;
            this.surveyQuestionFeedbackModelList = surveyQuestionFeedbackModelList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SystemDismiss = false;
            progressDialog = getProgressDialog();
        }

        @Override
        protected Object doInBackground(String... params) {
            // The result list stays empty if the activity is finishing, the text is empty or
            // nothing matches.
            List<LocationModel> list = new ArrayList<>();
            if (!getFragmentActivity().isFinishing()) {
                try {
                    if (locations != null) {
                        for (LocationModel location : locations) {
                            if (location == null) {
                                continue;
                            }
                            if (!TextUtils.isEmpty(searchedText)) {
                                String compareStr = null;
                                // Codes 1, 2, 4 and 5 compare the whole field to the trimmed text
                                // ignoring case: code "a12" matches "A12" but not "A1".
                                if (Filter == 1) {
                                    compareStr = location.getLocationName();
                                } else if (Filter == 2) {
                                    compareStr = location.getLocationCode();
                                } else if (Filter == 3) {
                                    // address search matches street address first, then city
                                    boolean isFound = false;
                                    // Address search is a case-insensitive substring test, so
                                    // "main" matches "12 Main St"; a location is added at most
                                    // once.
                                    if (!TextUtils.isEmpty(location.getStreetAddress())) {
                                        if (location.getStreetAddress().toLowerCase().contains(searchedText.trim().toLowerCase())) {
                                            list.add(location);
                                            isFound = true;
                                        }
                                    }
                                    if (isFound == false) {
                                        if (!TextUtils.isEmpty(location.getCity())) {
                                            if (location.getCity().toLowerCase().contains(searchedText.trim().toLowerCase())) {
                                                list.add(location);
                                            }
                                        }
                                    }
                                    continue;
                                } else if (Filter == 4) {
                                    compareStr = location.getPostalCode();
                                } else if (Filter == 5) {
                                    compareStr = location.getLocationSalesRep();
                                }

                                if (!TextUtils.isEmpty(compareStr)) {
                                    if (compareStr.toLowerCase().equalsIgnoreCase(searchedText.trim().toLowerCase())) {
                                        list.add(location);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            try {
                // A local match has no further pages, so load-more is hidden.
                setLoadMoreVisible(false);
                if (progressDialog != null) {
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }

                if (!getFragmentActivity().isFinishing()) {
                    // The cancel label changes to its cancel-search text to show that results on
                    // screen come from a search.
                    txt_searchfilter_cancel.setText(getString(R.string.home_searchfilter_cancel_search));

                    List<LocationModel> list = (List<LocationModel>) object;

                    if (list == null || list.size() <= 0) {
                        showMessage("Outlet not found!");
                        MyBugfender.Log.d(TAG, "Location List Search Parsing Successfully.");
                    } else {
                        // Only the first match is used: if feedback is available, it opens
                        // directly when no "available from" value is set, otherwise the user is
                        // asked first.
                        LocationModel model = list.get(0);
                        if (model != null) {
                            if (model.getIsFeedbackAvailable()) {
                                if (TextUtils.isEmpty(model.getFeedbackAvailableFrom())) {
                                    NearestOutletsRowView.goToFeedback(getFragmentActivity(), FragmentHome.this, model, surveyQuestionFeedbackModelList, QRCodeSearch, QRCodeCaptureTime);
                                } else {
                                    NearestOutletsRowView.askForFeedback(getFragmentActivity(), FragmentHome.this, model, surveyQuestionFeedbackModelList, QRCodeSearch, QRCodeCaptureTime);
                                }
                            }
                        }

                        // The field is cleared before the early return as well, so the next scan
                        // can start a task.
                        asyncTask_LocationListQRCode = null;
                        return;
                    }
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
            asyncTask_LocationListQRCode = null;
        }
    }

    /**
     * globalLocationListModel collects the search results across pages; globalPageNo is the last
     * page loaded, so load-more asks for the one after it.
     */
    private LocationListModel globalLocationListModel = null;
    private int globalPageNo = 0;

    /**
     * Starts a server search only when none is running and the network check passes; page_no is
     * the last page loaded, so 0 starts a new search.
     */
    public synchronized void StartLocationListOnline(int page_no, int Filter, String searchedText) {
        if (asyncTask_LocationListOnline == null &&
                CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
            asyncTask_LocationListOnline = new AsyncTask_LocationListOnline(page_no, Filter, searchedText);
            if (Build.VERSION.SDK_INT >= 11) {
                asyncTask_LocationListOnline.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"LocationList"});
            } else {
                asyncTask_LocationListOnline.execute(new String[]{"LocationList"});
            }
        } else if (asyncTask_LocationListOnline == null) {
            CommonUtils.CheckNetworkNoMessage(getFragmentActivity());
        }
    }

    private AsyncTask_LocationListOnline asyncTask_LocationListOnline = null;
    /**
     * Cancels and clears the search task field; an already-cancelled task stays in the field.
     */
    private synchronized void StopLocationListOnline() {
        if (asyncTask_LocationListOnline != null) {
            if (!asyncTask_LocationListOnline.isCancelled()) {
                asyncTask_LocationListOnline.cancel(true);
                asyncTask_LocationListOnline = null;
            }
        }
    }

    /**
     * Posts one page of a server outlet search, collects the pages in globalLocationListModel and
     * draws the results.
     */
    private class AsyncTask_LocationListOnline extends AsyncTask<String, String, Object> {

        private ProgressDialog progressDialog = null;
        private RequestBody formBody = null;
        private String jsonResponse = null;
        private boolean RefreshData = false;
        private String searchedText = null;
        private int Filter = 0;
        private int PageNo = 0;
        /**
         * RefreshData marks that the collected list changed and must be redrawn; recordsNotFound
         * triggers the "no more items" toast.
         */
        private boolean recordsNotFound = false;

        public AsyncTask_LocationListOnline(int page_no, int Filter, String searchedText) {
            this.PageNo = page_no;
            this.Filter = Filter;
            this.searchedText = searchedText;
            this.recordsNotFound = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SystemDismiss = false;
            progressDialog = getProgressDialog();
            FormBody.Builder formBuilder = new FormBody.Builder();

            formBuilder.add("AuthToken", mSharedPreferences_Private.getString("sp_authtoken", ""));

            // Coordinates are sent only with a current fix, so the server can return results
            // without them.
            if (getLocationUtils != null && getLocationUtils.isLocationAvailable()) {
                formBuilder.add("Latitude", getLocationUtils.getLatitudeText() + "");
                formBuilder.add("Longitude", getLocationUtils.getLongitudeText() + "");
            }

            // The filter code picks the form field that carries the text; a code outside 1 to 5
            // sends no search field.
            if (!TextUtils.isEmpty(searchedText)) {
                if (Filter == 1) {
                    formBuilder.add("LocationName", searchedText + "");
                } else if (Filter == 2) {
                    formBuilder.add("OutletCode", searchedText + "");
                } else if (Filter == 3) {
                    formBuilder.add("Address", searchedText + "");
                } else if (Filter == 4) {
                    formBuilder.add("PostalCode", searchedText + "");
                } else if (Filter == 5) {
                    formBuilder.add("SalesRep", searchedText + "");
                }
            }

            // The page is incremented before sending: 0 becomes "1" for a new search, and
            // globalPageNo 3 becomes "4" for load-more.
            PageNo = PageNo + 1;
            formBuilder.add("PageNo", PageNo + "");

            formBody = formBuilder.build();
            // A first page starts from an empty collection so results of an earlier search are
            // dropped.
            if (PageNo <= 1) {
                globalLocationListModel = new LocationListModel();
            }
        }

        /**
         * Runs off the UI thread: posts the search, parses a LocationListModel and updates the
         * collected results; load-more visibility is set from here through setLoadMoreVisible.
         */
        @Override
        protected Object doInBackground(String... params) {
            String url = LocationSearch.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "location/search");
            CommonUtils m_clsCommon = new CommonUtils();
            String response = m_clsCommon.OKHTTP_PostConnection(url, formBody);

            if (!TextUtils.isEmpty(response)) {
                if (!getFragmentActivity().isFinishing()) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        jsonResponse = jsonObj.toString();
                        Gson gson = new Gson();
                        Object object = gson.fromJson(jsonResponse, LocationListModel.class);
                        if (object != null) {
                            if (object instanceof LocationListModel) {
                                LocationListModel responseModel = (LocationListModel) object;
                                // The collection always carries the latest success flag and
                                // message, even on pages whose locations are appended.
                                if (globalLocationListModel != null) {
                                    globalLocationListModel.setSuccess(responseModel.getSuccess());
                                    globalLocationListModel.setMessage(responseModel.getMessage());
                                }
                                if (responseModel.getLocations() != null) {
                                    List<LocationModel> list = new ArrayList<LocationModel>();
                                    list = responseModel.getLocations();
                                    if (list != null) {
                                        // Page 1 replaces the collection with the reply; load-more
                                        // appears only if it returned locations.
                                        if (PageNo <= 1) {
                                            RefreshData = true;
                                            globalLocationListModel = responseModel;
                                            if (list.size() > 0) {
                                                setLoadMoreVisible(true);
                                            } else {
                                                setLoadMoreVisible(false);
                                            }
                                        } else {
                                            // Later pages are appended at the end of the collected
                                            // list; an empty later page hides load-more and
                                            // reports no more items.
                                            if (list.size() > 0) {
                                                RefreshData = true;
                                                setLoadMoreVisible(true);
                                                if (globalLocationListModel != null) {
                                                    if (globalLocationListModel.getLocations() != null) {
                                                        globalLocationListModel.getLocations().addAll(globalLocationListModel.getLocations().size(), list);
                                                    }
                                                }
                                            } else {
                                                recordsNotFound = true;
                                                setLoadMoreVisible(false);
                                            }
                                        }
                                    } else {
                                        if (PageNo > 1) {
                                            recordsNotFound = true;
                                        }
                                        setLoadMoreVisible(false);
                                    }
                                } else {
                                    setLoadMoreVisible(false);
                                }
                                // The collection, not this page's reply, is returned, so
                                // onPostExecute redraws every page loaded so far.
                                return globalLocationListModel;
                            }
                        }
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                }
            }
            // Null means an empty reply, a finishing activity or a parse error; onPostExecute
            // shows the server-down alert for it.
            return null;
        }

        /**
         * Closes the dialog, records the page, redraws changed results with distances and reports
         * failures or an empty reply.
         */
        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            try {
                if (progressDialog != null) {
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }

                if (!getFragmentActivity().isFinishing()) {
                    if(recordsNotFound){
                        Toast.makeText(getActivity(),getString(R.string.no_more_items),Toast.LENGTH_LONG).show();
                    }
                    if (object != null) {
                        if (object instanceof LocationListModel) {
                            LocationListModel model = (LocationListModel) object;
                            if (model.getSuccess()) {
                                // Saved only on success, so a failed request for page 4 leaves
                                // load-more asking for page 4 again.
                                globalPageNo = PageNo;
                                if (RefreshData) {
                                    if (globalLocationListModel != null) {
                                        if (globalLocationListModel.getLocations() != null) {
                                            // Sales-rep results are sorted by distance; the other
                                            // filters get distance labels but keep the server's
                                            // order.
                                            if (Filter == 5) {
                                                updatedLocationSort(globalLocationListModel.getLocations());
                                            } else {
                                                for (int index = 0; index < globalLocationListModel.getLocations().size(); index++) {
                                                    LocationModel locationModel = globalLocationListModel.getLocations().get(index);
                                                    String distance = "0.0";
                                                    try {
                                                        if (getLocationUtils != null) {
                                                            locationModel.setDistanceMeters(GetLocationUtils.getDistanceInMeters(getLocationUtils.getLatitude(), getLocationUtils.getLongitude(), locationModel.getLatitude(), locationModel.getLongitude()));
                                                            DecimalFormat decimalFormat = new DecimalFormat("##.##");
                                                            distance = decimalFormat.format(locationModel.getDistanceMeters() / 1000.0f);
                                                        }
                                                    } catch (Exception e) {
                                                        MyBugfender.Log.e(TAG, e);
                                                    }
                                                    locationModel.setDistance(distance + "Km");
                                                }
                                            }
                                            // Results are drawn without survey questions, so their
                                            // rows get none.
                                            setNearest_OutletsListing(globalLocationListModel.getLocations(), null);
                                        }
                                    }
                                }
                                // Shows the "no location" dialog when the returned model holds an
                                // empty list after page 1.
                                if (model != null &&
                                        model.getLocations() != null &&
                                        model.getLocations().size() == 0 &&
                                        globalPageNo > 1) {
                                    MyAlertDialog alertDialog = new MyAlertDialog(getFragmentActivity());
                                    alertDialog.setMyAlertDialog(0,
                                            null,
                                            getString(R.string.searchlist_nolocation),
                                            true,
                                            getString(R.string.alert_OK),
                                            false,
                                            null,
                                            false,
                                            null,
                                            null);
                                    alertDialog.show();
                                }
                                MyBugfender.Log.d(TAG, "LocationList Parsing Successfully.");
                            } else {
                                // As in the home task, an invalid-token message goes to the logout
                                // helper instead of a dialog.
                                if (!LogoutUtils.isTokenInvaild(getFragmentActivity(), model.getMessage())) {
                                    MyAlertDialog alertDialog = new MyAlertDialog(getFragmentActivity());
                                    alertDialog.setMyAlertDialog(0,
                                            null,
                                            model.getMessage() + "",
                                            true,
                                            getString(R.string.alert_OK),
                                            false,
                                            null,
                                            false,
                                            null,
                                            null);
                                    alertDialog.show();
                                }
                            }
                        }
                    } else {
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                        MyAlertDialog alertDialog = new MyAlertDialog(getFragmentActivity());
                        alertDialog.setMyAlertDialog(R.drawable.ic_network,
                                getString(R.string.server_down_title),
                                getString(R.string.server_down_message),
                                true,
                                getString(R.string.alert_OK),
                                false,
                                null,
                                false,
                                null,
                                null);
                        alertDialog.show();
                    }
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
            // Cleared on every outcome so the next search or load-more can start.
            asyncTask_LocationListOnline = null;
        }
    }

    /**
     * Posts the visibility change to the UI thread so the search task can call it from
     * doInBackground; nothing changes once the activity is finishing.
     */
    public void setLoadMoreVisible(final boolean visible) {
        getFragmentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!getFragmentActivity().isFinishing()) {
                    if (txt_loadmore != null) {
                        if (visible) {
                            txt_loadmore.setVisibility(View.VISIBLE);
                        } else {
                            txt_loadmore.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }
}
