/*
 * Drives the main screen: a navigation drawer that swaps a home fragment and a help fragment into
 * one container, footer links that open terms and privacy dialogs, and a logout flow. onCreate
 * reads the stored login model and builds the drawer menu only for employees. It also registers a
 * local broadcast receiver that forwards upload and login-failure events to the home fragment or
 * to LogoutUtils. Logout asks the user only when the network check passes and the reward upload
 * service is not running. It then runs an AsyncTask that posts the auth token, stops the upload
 * service, and either logs out or shows the server's error. The receiver, progress dialog and
 * logout task are all released in onDestroy.
 */
package com.melretia.iredarca.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melretia.iredarca.R;
import com.melretia.iredarca.common.base.BaseActivity;
import com.melretia.iredarca.common.manager.PreferenceManager;
import com.melretia.iredarca.common.model.BaseResponse;
import com.melretia.iredarca.common.model.LoginResponse;
import com.melretia.iredarca.common.net.Config;
import com.melretia.iredarca.common.service.RewardDataUploadService;
import com.melretia.iredarca.fragment.DialogFragmentPrivacyPolicy;
import com.melretia.iredarca.fragment.DialogFragmentTermsAndConditions;
import com.melretia.iredarca.fragment.FragmentHome;
import com.melretia.iredarca.fragment.HelpFragment;
import com.melretia.iredarca.utils.CommonUtils;
import com.melretia.iredarca.utils.FontUtils;
import com.melretia.iredarca.utils.GsonParserUtils;
import com.melretia.iredarca.utils.LogoutUtils;
import com.melretia.iredarca.utils.NetworkUtils;
import com.melretia.iredarca.utils.Utils;
import com.melretia.iredarca.utils.customviews.MyAlertDialog;
import com.google.gson.Gson;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Serves as the click listener for the menu icon and both footer links, and as the drawer's item
 * listener, so onClick dispatches by view id and onNavigationItemSelected by menu id.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * These views are filled in by ButterKnife.bind in onCreate and are null before that call, so
     * no code may touch them earlier.
     */
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.nav_view)
    NavigationView navView;
    @BindView(R.id.rlay_toolbar)
    RelativeLayout rlayToolbar;
    @BindView(R.id.img_navigation_menu)
    ImageView imgNavigationMenu;
    @BindView(R.id.view_toolbar_line)
    View viewToolbarLine;
    @BindView(R.id.txt_app_version)
    TextView txtAppVersion;
    @BindView(R.id.txt_term_and_condition)
    TextView txtTermAndCondition;
    @BindView(R.id.fragment_container)
    FrameLayout fragmentContainer;
    @BindView(R.id.txt_home_title)
    TextView txtHomeTitle;
    @BindView(R.id.txt_privacy_policy)
    TextView txtPrivacyPolicy;

    /**
     * Read once in onCreate. When null, no menu is inflated, no version label or home fragment is
     * set up, and both footer links are hidden.
     */
    private LoginResponse mUserLoginModel;
    /**
     * Cached home fragment, also the target of upload broadcasts; those broadcasts are dropped
     * while it is null.
     */
    private FragmentHome mFragmentHome;
    private LocalBroadcastManager mLocalBroadcastManager;
    private ProgressDialog mProgressDialog;
    private HelpFragment mFragmentHelp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyBugfender.Log.d(TAG, "onCreate " + getClass().getSimpleName());

        // The layout must be set before ButterKnife.bind, or the bound views would not be found.
        setContentView(R.layout.activity_home);
        // To Bind butter knife
        ButterKnife.bind(this);

        mUserLoginModel = GsonParserUtils.getUserLoginModel(HomeActivity.this);

        // The toggle is built without a toolbar, so the drawer is opened from the custom menu icon
        // through toggle(); syncState aligns the toggle with the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        // To Apply Click Listener

        findViewById(R.id.img_navigation_menu).setOnClickListener(this);
        viewToolbarLine.setAlpha(0.35f);
        // Moves the custom toolbar down by the status bar height so it starts below the status
        // bar.
        rlayToolbar.setY(Utils.getStatusBarHeight(this));
        // To Apply Listener
        navView.setNavigationItemSelectedListener(this);

        txtTermAndCondition.setOnClickListener(this);
        txtPrivacyPolicy.setOnClickListener(this);

        // Only employees get a menu, tinted item colours, a version label and the home fragment;
        // for anyone else this block is skipped entirely.
        if (mUserLoginModel != null && mUserLoginModel.getIsEmployee()) {
            navView.setItemIconTintList(getResources().getColorStateList(R.color.menu_white_textcolor_state));
            navView.setItemTextColor(getResources().getColorStateList(R.color.menu_white_textcolor_state));
            // To inflate menu.
            navView.inflateMenu(R.menu.activity_home_navdrawer_employee_menu);

            String deviceVersionName = "2.0.6";
            if(TextUtils.isEmpty(deviceVersionName)){
                txtAppVersion.setText("");
                txtAppVersion.setVisibility(View.GONE);
            }else{
                // The localized pattern needs exactly one %s; with the pattern shown and the name
                // 2.0.6 the label reads "Version: 2.0.6".
                String strAppVersion = String.format(mLanguage.get("Version", "Version: %s"), deviceVersionName);
                txtAppVersion.setText(strAppVersion);
                txtAppVersion.setVisibility(View.VISIBLE);
                txtAppVersion.setTextColor(getResources().getColor(R.color.textcolor_white_state_normal));
            }

            // For First Time
            setHomeFragment(null);

        }

        // Registered here and unregistered only in onDestroy, so events are handled for the
        // activity's whole lifetime, including while it is paused.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mLocalBroadcastManager.registerReceiver(mLocalBroadCastReceiver, getLocalIntentFilter());

        // Runs after the menu inflation above; each item is null-checked because a non-employee
        // has no inflated menu and findItem returns null.
        setLocalisedText();

        hideTermAndConditionViewIfRequired();

        hidePrivatePolicyIfRequired();

        startSmartRewardServiceIfNeeded();
    }

    /**
     * Retitles the three drawer items from mLanguage by key. The titles must be final before
     * navigationViewRefresh runs, since that method finds item views by title text.
     */
    private void setLocalisedText() {
        Menu navigationMenu = navView.getMenu();

        MenuItem homeMenuItem = navigationMenu.findItem(R.id.nav_employee_home);
        if (homeMenuItem != null) {
            homeMenuItem.setTitle(mLanguage.get("Home", "Home"));
        }

        MenuItem helpMenuItem = navigationMenu.findItem(R.id.nav_employee_help);
        if (helpMenuItem != null) {
            helpMenuItem.setTitle(mLanguage.get("Help", "Help"));
        }

        MenuItem logoutMenuItem = navigationMenu.findItem(R.id.nav_employee_logout);
        if (logoutMenuItem != null) {
            logoutMenuItem.setTitle(mLanguage.get("Logout", "Logout"));
        }
    }

    /**
     * When there is no login model or the terms URL is empty, the link is set to GONE; otherwise
     * its visibility is left as the layout set it.
     */
    private void hideTermAndConditionViewIfRequired() {
        if (mUserLoginModel != null && !TextUtils.isEmpty(mUserLoginModel.getTermsAndConditionsUrl())) {
            // visible
        } else {
            // hide
            txtTermAndCondition.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the same rule to the privacy link, using the privacy policy URL.
     */
    private void hidePrivatePolicyIfRequired() {
        if (mUserLoginModel != null && !TextUtils.isEmpty(mUserLoginModel.getPrivacyPolicyUrl())) {
            // visible
        } else {
            // hide
            txtPrivacyPolicy.setVisibility(View.GONE);
        }
    }

    /**
     * These four action strings must match both what the senders broadcast and the cases in
     * mLocalBroadCastReceiver; an action added in only one place is never handled.
     */
    private IntentFilter getLocalIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("data_uploaded");
        intentFilter.addAction("auto_login_fail");
        intentFilter.addAction("data_uploading_start");
        intentFilter.addAction("Uploaded");
        return intentFilter;
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so this receiver can call into the
     * fragment and the views directly.
     */
    private BroadcastReceiver mLocalBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The guard is needed because a switch on a null String throws NullPointerException;
            // any unlisted action falls through and does nothing.
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                String strAction = intent.getAction();
                switch (strAction) {
                    case "data_uploaded":
                        handleDataUploaded();
                        break;

                    case "data_uploading_start":
                        handleDataUploadingStart();
                        break;

                    case "auto_login_fail":
                        handleAutoLoginFail();
                        break;
                    // A single finished upload only refreshes the image count, whereas
                    // data_uploaded hands the whole completion to the fragment.
                    case "Uploaded":
                        if (mFragmentHome != null) {
                            mFragmentHome.updateImageCount();
                        }
                        break;
                }

            }
        }
    };

    /**
     * Handled UploadComplete
     **/

    private void handleDataUploaded() {
        // Nothing happens if the home fragment was never created, for example for a non-employee
        // login.
        if (mFragmentHome != null) {
            mFragmentHome.handleDataUploaded();
        }
    }

    private void handleDataUploadingStart() {
        if (mFragmentHome != null) {
            mFragmentHome.handleDataUploadingStart();
        }
    }

    /**
     * Handled AutoLoginFail
     **/

    private void handleAutoLoginFail() {

        // Passes a fixed "Token not valid" message to the same helper that onPostExecute uses when
        // the logout call reports a failure.
        LogoutUtils.isTokenInvaild(this, "Token not valid");
    }

    private void setToolbarTitle(String title) {

        // A null or empty title clears the text rather than leaving the previous page's title in
        // place.
        if (txtHomeTitle != null) {
            if (TextUtils.isEmpty(title)) {
                txtHomeTitle.setText("");
            } else {
                txtHomeTitle.setText(title);
            }
        }
    }

    /*
        ===================== Home Fragment =========================================
         */

    /* Setup Home Fragment */
    private void setHomeFragment(Bundle bundle) {
        // Any exception, such as committing after the activity state has been saved, is only
        // printed, and the current fragment stays in place.
        try {
            // The drawer check moves to Home only for employees, because only they have the menu
            // item.
            if (mUserLoginModel != null && mUserLoginModel.getIsEmployee()) {
                // To highlight selected menu in NavigationDrawer
                navigationViewRefresh(R.id.nav_employee_home);

            }

            // The home page gets a transparent toolbar, while setHelpFragment paints it
            // colorPrimary, so each switch must set the colour again.
            rlayToolbar.setBackgroundColor(
                    getResources().getColor(android.R.color.transparent));
            setToolbarTitle(mLanguage.get("Home","Home"));

            String fragmentTag = FragmentHome.class.getSimpleName();
            MyBugfender.Log.d(TAG, "Fragment Tag => " + fragmentTag);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // With no fragment under the tag, the cached instance (or a new one built from bundle)
            // is added; the bundle is ignored once an instance exists. For example, the first call
            // from onCreate adds FragmentHome, and picking Home again finds it by tag, replaces
            // the container with that same instance and calls reloadData.
            if (fragmentManager.findFragmentByTag(fragmentTag) == null) {
                if (mFragmentHome == null) {
                    mFragmentHome = FragmentHome.newInstance(bundle);
                }

                ft.add(R.id.fragment_container, mFragmentHome, fragmentTag);
            } else {
                mFragmentHome = ((FragmentHome) fragmentManager.findFragmentByTag(fragmentTag));
                // replace removes every fragment in the container, including the help fragment
                // that setHelpFragment added on top, before re-adding home.
                ft.replace(R.id.fragment_container, mFragmentHome, fragmentTag);

                if (mFragmentHome != null) {
                    mFragmentHome.reloadData();
                }
            }
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

/*========================== Navigation View =======================*/

    private int previousSelectedId = 0;

    /* Get Selection Menu from Navigation View */
    private synchronized void navigationViewRefresh(final int selectedId) {

        // The check and the font pass wait for the next global layout so the menu item views exist
        // when findViewsWithText searches them.
        if (navView != null) {
            final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so it runs once per call rather than on
                    // every later layout pass.
                    navView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    Menu navDrawerMenu = navView.getMenu();

                    if (navDrawerMenu != null) {
                        MenuItem navMenuItem;
                        // Ids above zero are checked and remembered in previousSelectedId, which
                        // wantToLogout uses to restore the check. A call with zero, the initial
                        // value, only reapplies the fonts.
                        if (selectedId > 0) {
                            navMenuItem = navDrawerMenu.findItem(selectedId);
                            if (navMenuItem != null) {
                                navMenuItem.setChecked(true);
                            }
                            if (previousSelectedId != selectedId) {
                                previousSelectedId = selectedId;
                            }
                        }

                        // For each item, every view whose text contains the title (ignoring case,
                        // per FIND_VIEWS_WITH_TEXT) is gathered, and any TextView among them gets
                        // the Roboto medium font.
                        for (int i = 0; i < navDrawerMenu.size(); i++) {

                            ArrayList<View> viewList = new ArrayList<>();
                            navMenuItem = navDrawerMenu.getItem(i);
                            if (navMenuItem != null) {
                                navView.findViewsWithText(viewList,

                                        /* mTitle in the menu*/
                                        navMenuItem.getTitle(),
                                        View.FIND_VIEWS_WITH_TEXT);

                                /*Apply font for all menu in the NavigationView*/
                                for (View view : viewList) {
                                    if (view != null && view instanceof TextView) {
                                        ((TextView) view).setTypeface(ResourcesCompat.getFont(HomeActivity.this, R.font.roboto_medium_app));
                                    }
                                }
                            }
                        }

                        // Only on the very first run, a second refresh is posted to the main
                        // thread so the menu gets one more layout pass with the check and fonts
                        // applied. The flag is cleared before posting so this happens just once.
                        if (IsFirstTime) {
                            IsFirstTime = false;
                            new Handler().post(() -> navigationViewRefresh(selectedId));
                        }
                    }
                }
            };

            navView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    /**
     * Shared by all refresh calls; only the first listener to run triggers the extra refresh.
     */
    private boolean IsFirstTime = true;

/*===================== To Browse the Screen ====================*/

    @Override
    public void onClick(View view) {
        /* Hide Keyboard on clicking anywhere on screen */
        Utils.hideSoftKeyboard(view);

        // The keyboard is hidden before dispatch, so every click, including the footer links, also
        // dismisses it.
        if (view.getId() == R.id.img_navigation_menu) {

            toggle();

        } else if (view.getId() == R.id.txt_term_and_condition) {

            // While offline, the link does nothing. The URL is checked again even though the view
            // was already hidden when the URL was empty.
            if (NetworkUtils.isInternetConnected(getApplicationContext(), null)) {
                if (mUserLoginModel != null && !TextUtils.isEmpty(mUserLoginModel.getTermsAndConditionsUrl())) {
                    // visible
                    new DialogFragmentTermsAndConditions().show(getSupportFragmentManager(), DialogFragmentTermsAndConditions.class.getSimpleName());
                }
            }

        } else if (view.getId() == R.id.txt_privacy_policy) {
            if (NetworkUtils.isInternetConnected(getApplicationContext(), null)) {
                if (mUserLoginModel != null && !TextUtils.isEmpty(mUserLoginModel.getPrivacyPolicyUrl())) {
                    // visible
                    // To display the Dialog
                    DialogFragmentPrivacyPolicy.showDialogFragmentPrivacyPolicy(this);

                }
            }

        }
    }

    /* To manage toggle in the Drawer */
    private void toggle() {
        // Closes the drawer when it is visible and not locked open, and otherwise opens it unless
        // it is locked closed. For example, an unlocked open drawer closes, and a drawer locked
        // open stays open.
        int drawLockMode = drawerLayout.getDrawerLockMode(GravityCompat.START);

        if (drawerLayout.isDrawerVisible(GravityCompat.START)
                && (drawLockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN)) {
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (drawLockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

/*----- To Select a Navigation Menu ------*/

    /* To manage on Back Press  for Closing Navigation Drawer */
    @Override
    public void onBackPressed() {
        // Back first closes a visible drawer that is not locked open; only a hidden or locked-open
        // drawer lets Back reach super.onBackPressed.
        int drawLockMode = drawerLayout.getDrawerLockMode(GravityCompat.START);

        if (drawerLayout.isDrawerVisible(GravityCompat.START)
                && (drawLockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

/*================== Navigation Drawer Menu Click =======================*/

    /* To get the selected menu item from the navigation Drawer */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Unknown ids skip the switch, but the drawer still closes and the item is still reported
        // as handled.
        switch (item.getItemId()) {
            case R.id.nav_employee_home:
                setHomeFragment(null);
                break;

            case R.id.nav_employee_logout:

                wantToLogout();
                break;

            case R.id.nav_employee_help:
                setHelpFragment(null);
                break;
        }

        // To close Navigation Drawer
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as selected, which is why wantToLogout moves the
        // check back to the previous page.
        return true;
    }

    /**
     * For Asking Logout
     */
    private void wantToLogout() {

        // To highlight selected menu in NavigationDrawer

        navigationViewRefresh(previousSelectedId);

        // Check is internet connection is active. Network check is must.
        if (CommonUtils.CheckNetwork(this, null)) {

            // Before this point the drawer check was restored to previousSelectedId, so Logout
            // never stays highlighted. Logout is refused with a toast while
            // RewardDataUploadService runs, because onPostExecute stops that service. If the
            // network check fails, this method shows no dialog.
            if (!CommonUtils.isServiceRunning(this, RewardDataUploadService.class.getName())) {
                Utils.displayAlertDialog(this,
                        true,
                        getString(R.string.app_name),
                        mLanguage.get("AreYouSure", "Are you sure?"),
                        mLanguage.get("Logout","Logout"),
                        (dialog, which) -> startUserLogout(), mLanguage.get("No",
                        "No"));

            } else {

                // The toast is shown at the top centre, offset by the yOffset dimension.
                CommonUtils.ShowToast(this, mLanguage.get("UploadingIsUnderProcess"
                        , "Upload is under process, please wait..."),
                        (Toast.LENGTH_LONG),
                        (Gravity.CENTER | Gravity.TOP),
                        getResources().getDimension(R.dimen.yOffset));

            }
        }
    }

/*============ User Logout =========================*/

    private AsyncTask_UserLogout asyncTask_UserLogout = null;

    /**
     * To start User Logout Service
     **/
    private synchronized void startUserLogout() {
        // The null check allows at most one logout task at a time. The field is cleared in
        // onPostExecute or stopUserLogout. The network is checked again because it may have
        // dropped while the confirmation dialog was open.
        if (asyncTask_UserLogout == null) {
            if (CommonUtils.CheckNetwork(this, null)) {
                asyncTask_UserLogout = new AsyncTask_UserLogout();
                // THREAD_POOL_EXECUTOR runs the task right away rather than queuing it behind
                // other AsyncTasks on the default serial executor.
                asyncTask_UserLogout.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UserLogout");
            }
        }
    }

    /**
     * To Stop User Logout Service
     **/
    private synchronized void stopUserLogout() {
        //----- Stopped Asynctask if started -----//
        if (asyncTask_UserLogout != null && !asyncTask_UserLogout.isCancelled()) {
            // cancel(true) interrupts the worker, and onPostExecute does not run for a cancelled
            // task, so the field is cleared here instead.
            asyncTask_UserLogout.cancel(true);
            asyncTask_UserLogout = null;
        }
    }

    /**
     * AsyncTask to Upload User Logout Details to Server
     **/
    private class AsyncTask_UserLogout extends AsyncTask<String, Integer, Object> {
        // Progress Dialog || Form Body || Response
        private ProgressDialog progressDialog = null;
        /**
         * Built on the main thread in onPreExecute and read by doInBackground afterwards.
         */
        private RequestBody formBody = null;
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgressDialog(mLanguage.get("Loading","Loading..."));

            // Concatenation with an empty string turns the stored token into the String the form
            // field needs.
            formBody = new FormBody.Builder().
                    add("AuthToken", "" + PreferenceManager.getInstance(HomeActivity.this).getAuthtoken())
                    .build();
        }

        @Override
        protected Object doInBackground(String... params) {

            // The URL is built only when a login model exists; the server prefix at index 0 comes
            // from preferences.
            String strUpdateServiceUrl = null;
            if (mUserLoginModel != null) {
                strUpdateServiceUrl = Config.getURIV1(PreferenceManager.getInstance(HomeActivity.this).getPrefixIndex(0),
                        "user/logout");
            }

            // A blocking POST, which is allowed here because doInBackground runs off the main
            // thread.
            String jsonResult = new CommonUtils().OKHTTP_PostConnection(strUpdateServiceUrl, formBody); // Hits to
            // server

            if (!TextUtils.isEmpty(jsonResult) && !isFinishing()) {

                try {

                    // A no-permission reply becomes a failed response carrying "Token not valid",
                    // which onPostExecute passes to LogoutUtils.isTokenInvaild like any other
                    // failure message.
                    if (Config.noPermission(jsonResult)) { // Checked Permission
                        BaseResponse baseResponse = new BaseResponse();
                        baseResponse.success = false;
                        baseResponse.message = "Token not valid";
                        return baseResponse;
                    }

                    // Parsing through JSONObject first means malformed JSON throws here; the catch
                    // turns that into a null result, which shows the connectivity dialog.
                    JSONObject jsonObject = new JSONObject(jsonResult);
                    jsonResponse = jsonObject.toString();

                    return new Gson().fromJson(jsonResponse, BaseResponse.class);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A null result covers an empty reply, an activity that is finishing, and any parse
            // error.
            return null;
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);

            try {

                hideProgressDialog();

                // The upload service is stopped on every outcome, including a failed or empty
                // server reply.
                getApplicationContext().stopService(new Intent(getApplicationContext(), RewardDataUploadService.class));

                // The finishing check keeps dialogs from being shown on a window that is going
                // away.
                if (!isFinishing()) {
                    if (response != null) {
                        if (response instanceof BaseResponse) {
                            BaseResponse baseResponse = (BaseResponse) response;
                            if (baseResponse.success) {

                                // Only a success flag from the server clears the session; every
                                // other response leaves the user signed in.
                                LogoutUtils.doLogout(HomeActivity.this);

                                MyBugfender.Log.d(TAG, "UserLogout Parsing Successfully.");

                            } else {
                                // To check is fail due to Valid Token
                                if (!LogoutUtils.isTokenInvaild(HomeActivity.this, baseResponse.message)) {

                                    // Display the dialog with the error message from server
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(HomeActivity.this);
                                    // Reached when isTokenInvaild returns false for the message;
                                    // the server's text is shown as is, with only an OK button.
                                    myAlertDialog.setMyAlertDialog(0, null,
                                            "" + baseResponse.message,
                                            true, mLanguage.get("OK", "OK"), false, null,
                                            false, null, null);
                                    myAlertDialog.show();

                                }
                            }
                        }
                    } else {

                        // A null response is logged and shown as a connectivity problem, with the
                        // network icon.
                        MyBugfender.Log.d(TAG, mLanguage.get("ServerDownMsg",
                                "Server connectivity not possible,\nPlease try again."));

                        MyAlertDialog myAlertDialog = new MyAlertDialog(HomeActivity.this);
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network,

                                mLanguage.get("ConnectivityIssue","Connectivity issue."),

                                mLanguage.get("ServerDownMsg",
                                        "Server connectivity not possible,\n" +
                                                "Please try again."), true,

                                mLanguage.get("OK", "OK"), false, null, false, null, null);
                        myAlertDialog.show();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Clearing the field lets a later tap start a fresh task. It also runs after a
            // swallowed exception, so a failure cannot block logout for good.
            asyncTask_UserLogout = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CommonUtils.isDozeWhiteListing runs on every resume, not only on first creation.
        CommonUtils.isDozeWhiteListing(this);
    }

    /*===================== Help Fragment =========================================
     */
    private void setHelpFragment(Bundle bundle) {
        try {
            if (mUserLoginModel != null && mUserLoginModel.getIsEmployee()) {

                // To highlight selected menu in NavigationDrawer
                navigationViewRefresh(R.id.nav_employee_help);
            }

            // Unlike home, the help page gets a colorPrimary toolbar and no reload call.
            rlayToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            setToolbarTitle(mLanguage.get("Help","Help"));

            String fragmentTag = HelpFragment.class.getSimpleName();
            MyBugfender.Log.d(TAG, "Fragment Tag => " + fragmentTag);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Same add or replace rule as setHomeFragment. For example, with Home showing, picking
            // Help finds no help tag, so help is added above home. Picking Home then replaces
            // both, and picking Help again adds the cached mFragmentHelp anew.
            if (fragmentManager.findFragmentByTag(fragmentTag) == null) {
                if (mFragmentHelp == null) {
                    mFragmentHelp = HelpFragment.newInstance(bundle);
                }
                ft.add(R.id.fragment_container, mFragmentHelp, fragmentTag);
            } else {
                mFragmentHelp = ((HelpFragment) fragmentManager.findFragmentByTag(fragmentTag));
                ft.replace(R.id.fragment_container, mFragmentHelp, fragmentTag);
            }
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*================ Progress Dialog ========================*/

    // To Show Progress Dialog
    private void showProgressDialog(String message) {

        // Created once and reused; requestWindowFeature has to come before the dialog is first
        // shown.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // To set the message in the dialog with the replaced font
        mProgressDialog.setMessage(FontUtils.getSpannableFont(this, message, "roboto_regular.ttf"));

        // To set Properties
        mProgressDialog.setIndeterminate(true);
        // Back can dismiss the dialog but a touch outside cannot; dismissing it does not cancel
        // the logout task.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);

        mProgressDialog.show();
    }   // End of showProgressDialog

    // To Hide Progress Dialog
    private void hideProgressDialog() {

        // Safe to call when the dialog was never created or is already hidden, which lets
        // onDestroy and onPostExecute both call it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

    }   // End of hideProgressDialog

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling first stops a pending onPostExecute from running against the destroyed
        // activity, and dismissing the dialog keeps its window from leaking.
        stopUserLogout();
        hideProgressDialog();
        unRegisterLocalBroadcast();
    }


    private void unRegisterLocalBroadcast() {

        // The null check covers an onCreate that failed before the manager was obtained.
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager.unregisterReceiver(mLocalBroadCastReceiver);
        }
    }
}
