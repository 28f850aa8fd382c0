/*
 * Runs the signed-in user's main screen: a navigation drawer whose menu, colours and first
 * fragment depend on whether userLoginModel marks the user as an employee, a retailer or neither.
 * Each menu choice either swaps a tagged fragment into fragment_container or runs an action such
 * as logout, VH upload or cooler photo upload. At startup it applies the VH configuration, starts
 * the BLE and reward upload services, and listens for local upload and token broadcasts. Network
 * calls run as single-instance AsyncTasks held in fields, and the tasks that show a progress
 * dialog share the SystemDismiss flag.
 */
package com.melretia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.bugfender.MyBugfender;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melreTia.common.preferences;
import com.melreTia.main.VirtualHubActivity;
import com.melreTia.services.UploadDataService;
import com.melretia.abstractclass.BaseActivity;
import com.melretia.ble.BLEService;
import com.melretia.config.SettingsFix;
import com.melretia.database.model.FeedbackDataModel;
import com.melretia.fragment.FragmentFeedbackHistory;
import com.melretia.fragment.FragmentHelp;
import com.melretia.fragment.FragmentHome2;
import com.melretia.fragment.FragmentNewProspect;
import com.melretia.fragment.FragmentProfile;
import com.melretia.fragment.FragmentProspectHistory;
import com.melretia.fragment.retailer.DialogFragmentPrivacyPolicy;
import com.melretia.fragment.retailer.DialogFragmentTermsAndConditions;
import com.melretia.fragment.retailer.FragmentRetailerCoolerStatus;
import com.melretia.fragment.retailer.FragmentRetailerHome;
import com.melretia.fragment.retailer.FragmentRetailerPromotion;
import com.melretia.fragment.retailer.FragmentRetailersOrder;
import com.melretia.language.Language;
import com.melretia.model.InfoAppModel;
import com.melretia.model.UserBadgeListModel;
import com.melretia.model.UserLoginModel;
import com.melretia.model.UserLogoutModel;
import com.melretia.modelretailer.CoolerImageSaveModel;
import com.melretia.service.RewardDataUploadService;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.DateUtils;
import com.melretia.utility.GsonParserUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.NewFontUtils;
import com.melretia.utility.UriFileUtils;
import com.melretia.utility.Utils;
import com.melretia.webservice.InfoApp;
import com.melretia.webservice.UserBadgeList;
import com.melretia.webservice.UserLogout;
import com.melretia.webservice.WebConfig;
import com.melretia.webserviceretailer.CoolerImageSave;
import com.google.gson.Gson;
import com.soundcloud.android.crop.CropUtil;

import galvoRix.BluetoothUtils;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    private static final String TAG = HomeActivity.class.getName();
    /**
     * Content type given to the photo file part of the coolerImage/save multipart request.
     */
    private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");

    /**
     * Private preferences store read for the auth token ("sp_authtoken"), the server prefix index
     * ("sp_prefix_index") and the user name. The cooler upload also writes its success timestamp
     * ("sp_imageuploadedtimestamp") here, so every key used in this class lives in this one file.
     */
    private SharedPreferences mSharedPreferences_Private = null;

    //Common Models
    private UserLoginModel userLoginModel = null;

    private DrawerLayout drawerLayout = null;
    NavigationView navigationView = null;
    private ImageView img_navigation_bg = null;
    private TextView txt_home_title = null;

    // VH Initialise And Upload data.
    private BluetoothUtils mBluetoothUtils;
    /**
     * Lets navigationViewRefresh repeat itself once. It starts true, the first layout callback
     * sets it to false and posts one more refresh, and later refreshes run only once each.
     */
    boolean IsFirstTime = true;

    LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Receives the four actions that getLocalIntentFilter registers and sends each one to this
     * activity or to the home fragment. A null intent or an empty action is ignored, and actions
     * outside the switch do nothing.
     */
    private BroadcastReceiver mLocalBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                switch (intent.getAction()) {
                    case "data_uploaded":
                        handleDataUploaded();
                        break;
                    case "auto_login_fail":
                        handleAutoLoginFail();
                        break;
                    case "data_uploading_start":
                        handleDataUploadingStart();
                        break;
                    case "Uploaded":
                        // Only the FragmentHome2 instance held in fragmentHome is told to update
                        // its image count. If the home screen was never created, as on the
                        // retailer path, the broadcast is dropped.
                        if (fragmentHome != null) {
                            fragmentHome.updateImageCount();
                        }
                        break;
                }
            }
        }
    };

    /**
     * Id of the drawer item whose screen was last shown. Action items that do not change the
     * screen pass it back to navigationViewRefresh so the check mark returns to that item. It
     * stays 0 until a refresh runs with a positive id.
     */
    int previousSelectedId = 0;

    /*Fragment Variable*/
    private FragmentRetailerPromotion fragmentRetailerPromotion = null;
    private FragmentRetailerHome fragmentRetailerHome = null;
    private FragmentRetailersOrder fragmentRetailersOrder = null;
    private FragmentHome2 fragmentHome = null;
    private FragmentProfile fragmentProfile = null;
    private FragmentFeedbackHistory fragmentFeedbackHistory = null;
    private FragmentNewProspect fragmentNewProspect = null;
    private FragmentProspectHistory fragmentProspectHistory = null;
    private FragmentRetailerCoolerStatus fragmentRetailerCoolerStatus = null;
    private FragmentHelp fragmentHelp = null;
    private Language mLanguage;

    /*AsyncTaskStarter*/
    private AsyncTask_UserLogout asyncTask_UserLogout = null;
    /**
     * True while a task is dismissing its own progress dialog in onPostExecute, and false once a
     * task's onPreExecute has shown a dialog. The shared dismiss listener reads it to tell a user
     * cancel, which stops the tasks, from a normal finish, which does not.
     */
    private boolean SystemDismiss = false;
    private AsyncTask_UserBadgeList asyncTask_UserBadgeList = null;
    private AsyncTask_InfoApp asyncTask_InfoApp = null;

    /*Request Code*/
    private static final int RC_CAMERA_ACTION = 9164;
    /**
     * The gallery and camera codes must differ so that onActivityResult can tell which picker
     * returned. A result with any other code, or without RESULT_OK, is ignored.
     */
    private static final int RC_GALLERY_ACTION = 9163;

    /*For Camera and Gallery*/
    private Uri fileUri;
    /**
     * Name of the last photo file made by getUniqueImageName. getFileUri rebuilds the camera URI
     * from it, and the cooler upload sends it as the file part's name. It is kept only in this
     * instance and is null until OpenCamera runs.
     */
    private String filename = null;

    /**
     * Marker view for the flow that started the current photo pick. beginCrop uploads only when
     * the marker's id is rlay_coolerimage.
     */
    private View anchorview_selected = null;
    /**
     * The picker dialog last built by Image_Picker_Dialog. Its option handlers dismiss it before
     * opening the camera or the gallery.
     */
    private AlertDialog alertDialog = null;

    /**
     * Together with IMAGE_EXTENSION this frames the timestamp in photo file names, for example
     * "IMG_" + "yyyyMMdd_HHmmss" + ".jpg", which gives 4 + 15 + 4 = 23 characters.
     */
    private static final String IMAGE_PREFIX = "IMG_";
    private static final String IMAGE_EXTENSION = ".jpg";

    /**
     * Size limits for the uploaded cooler photo, 720 by 1280, which is a 9:16 portrait frame, and
     * the JPEG quality of 90. The upload task uses MAX_WIDTH, MAX_HEIGHT and QUALITY.
     */
    private static final class CROP_DETAIL {
        public static final int ASPECT_X = 9;
        public static final int ASPECT_Y = 16;
        public static final int MAX_WIDTH = 720;// 9 :16
        public static final int MAX_HEIGHT = 1280;// 9 :16
        public static final int QUALITY = 90;
    }

    private RelativeLayout rlay_toolbar;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyBugfender.Log.d(TAG, "onCreate " + this.getClass().getSimpleName());
        setContentView(R.layout.activity_home);

        mLanguage = Language.getInstance();
        // Opens the private preferences store before anything reads it. The VH, logout, badge and
        // upload paths below all depend on it being set.
        mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);

        drawerLayout = findViewById(R.id.drawer_layout);
        // The saved login model decides the menu, colours and first fragment below, and
        // SetVHConfig receives it next. If it is null, no menu is inflated and no fragment is
        // shown.
        userLoginModel = GsonParserUtils.getUserLoginModel(this);

        // The BluetoothUtils instance must exist before SetVHConfig or any later checkBluetooth
        // call uses it. Passing false here applies the VH settings and service state without
        // prompting the user about Bluetooth at launch.
        VHInit();
        SetVHConfig(userLoginModel, false); // VH Service Start/Stop.
        startService(new Intent(this, BLEService.class)); // Beacon scan; it stops itself unless an employee is signed in.

        // The toggle gets a null toolbar, so the drawer opens through the img_navigation_menu
        // click handler and toggle() rather than through a toolbar icon. syncState aligns the
        // toggle with the drawer's current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        findViewById(R.id.img_navigation_menu).setOnClickListener(this);
        txt_home_title = findViewById(R.id.txt_home_title);

        View view_toolbar_line = findViewById(R.id.view_toolbar_line);
        view_toolbar_line.setAlpha(0.35f);

        rlay_toolbar = findViewById(R.id.rlay_toolbar);
        // Moves the toolbar down by the status bar height so it sits below the status bar.
        rlay_toolbar.setY(CommonUtils.getStatusBarHeight(this));

        img_navigation_bg = findViewById(R.id.img_navigation_bg);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        TextView txt_app_version = findViewById(R.id.txt_app_version);
        TextView txt_term_and_condition = findViewById(R.id.txt_term_and_condition);
        txt_term_and_condition.setOnClickListener(this);

        TextView txt_privacy_policy = findViewById(R.id.txt_privacy_policy);
        txt_privacy_policy.setOnClickListener(this);

        // The three role branches differ only in menu resource, tint (white for employee and
        // retailer, red otherwise), drawer background and first screen. Employees are checked
        // first, so a model marked both employee and retailer gets the employee menu.
        if (userLoginModel != null) {
            if (userLoginModel.getIsEmployee()) {
                navigationView.setItemIconTintList(getResources().getColorStateList(R.color.menu_white_textcolor_state));
                navigationView.setItemTextColor(getResources().getColorStateList(R.color.menu_white_textcolor_state));

                navigationView.inflateMenu(R.menu.activity_home_navdrawer_employee_menu);
                img_navigation_bg.setImageResource(R.drawable.img_navdrawer_menu_employee_background);
                // Shows the version line built from the string "1.0.19". For example, when the
                // language lookup yields "Version: %s", the text reads "Version: 1.0.19".
                if (!TextUtils.isEmpty("1.0.19")) {
                    txt_app_version.setText(String.format(mLanguage.get("Version", "Version: %s"), "1.0.19"));
                    txt_app_version.setVisibility(View.VISIBLE);
                    txt_app_version.setTextColor(getResources().getColor(R.color.textcolor_white_state_normal));
                } else {
                    txt_app_version.setText("");
                    txt_app_version.setVisibility(View.GONE);
                }
                setHomeFragment(null);

            } else if (Boolean.TRUE.equals(userLoginModel.getIsRetailer())) {
                navigationView.setItemIconTintList(getResources().getColorStateList(R.color.menu_white_textcolor_state));
                navigationView.setItemTextColor(getResources().getColorStateList(R.color.menu_white_textcolor_state));

                // Retailers use the same drawer background image as employees but their own menu,
                // and they start on FragmentRetailerHome instead of FragmentHome2.
                navigationView.inflateMenu(R.menu.activity_home_navdrawer_retailer_menu);
                img_navigation_bg.setImageResource(R.drawable.img_navdrawer_menu_employee_background);
                if (!TextUtils.isEmpty("1.0.19")) {
                    txt_app_version.setText(String.format(mLanguage.get("Version", "Version: %s"), "1.0.19"));
                    txt_app_version.setVisibility(View.VISIBLE);
                    txt_app_version.setTextColor(getResources().getColor(R.color.textcolor_white_state_normal));
                } else {
                    txt_app_version.setText("");
                    txt_app_version.setVisibility(View.GONE);
                }
                setHomeRetailerFragment(null);

            } else {
                navigationView.setItemIconTintList(getResources().getColorStateList(R.color.menu_red_textcolor_state));
                navigationView.setItemTextColor(getResources().getColorStateList(R.color.menu_red_textcolor_state));

                navigationView.inflateMenu(R.menu.activity_home_navdrawer_consumer_menu);
                img_navigation_bg.setImageResource(R.drawable.img_navdrawer_menu_consumer_background);
                if (!TextUtils.isEmpty("1.0.19")) {
                    txt_app_version.setText(String.format(mLanguage.get("Version", "Version: %s"), "1.0.19"));
                    txt_app_version.setVisibility(View.VISIBLE);
                    txt_app_version.setTextColor(getResources().getColor(R.color.textcolor_red_state_normal));
                } else {
                    txt_app_version.setText("");
                    txt_app_version.setVisibility(View.GONE);
                }
                setHomeFragment(null);
            }
        }

        // Registered here and unregistered in onDestroy, so broadcasts are handled for the
        // activity's whole life, including while it is in the background.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mLocalBroadcastManager.registerReceiver(mLocalBroadCastReceiver, getLocalIntentFilter());

        // Both calls look up items in the menu inflated above, so they must run after the role
        // branch.
        setLocalisedText();
        hideMenuItemIfRequired();

        // Start RewardDataUploadService if it is not already running
        startSmartRewardServiceIfNeeded();
    }

    /**
     * Sets localised titles on the employee home, help and logout items. setTitle is called
     * without a null check, so every menu inflated in onCreate must contain these three ids.
     */
    private void setLocalisedText() {

        Menu navigationMenu = navigationView.getMenu();

        navigationMenu.findItem(R.id.nav_employee_home).setTitle(mLanguage.get("Home", "Home"));
        navigationMenu.findItem(R.id.nav_employee_help).setTitle(mLanguage.get("Help", "Help"));
        navigationMenu.findItem(R.id.nav_employee_logout).setTitle(mLanguage.get("Logout", "Logout"));
    }

    /**
     * Starts RewardDataUploadService only when CommonUtils reports that it is not already running,
     * and otherwise only logs.
     */
    private void startSmartRewardServiceIfNeeded() {
        if (!CommonUtils.isServiceRunning(this, RewardDataUploadService.class.getName())) {
            /*
                Check for wheater device is running on Oreo or above
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent = new Intent(this, RewardDataUploadService.class);
                // On Android 8.0 and later a service started this way has to call startForeground
                // soon after starting, or the platform stops the app.
                startForegroundService(intent);
            } else
                startService(new Intent(this, RewardDataUploadService.class));

        } else {
            MyBugfender.Log.d(TAG, "RewardDataUploadService is already running");
        }
    }

    /**
     * The action strings here must match the cases in mLocalBroadCastReceiver. An action added to
     * the switch but not to this filter is never delivered.
     */
    private IntentFilter getLocalIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("data_uploaded");
        intentFilter.addAction("auto_login_fail");
        intentFilter.addAction("data_uploading_start");
        intentFilter.addAction("Uploaded");

        return intentFilter;
    }

    private void handleDataUploaded() {
        if (fragmentHome != null)
            fragmentHome.handleDataUploaded();
    }

    private void handleDataUploadingStart() {
        if (fragmentHome != null)
            fragmentHome.handleDataUploadingStart();
    }

    /**
     * Passes the fixed message "Token not valid", the same text the tasks put into their synthetic
     * failure models, so LogoutUtils handles it as an invalid token.
     */
    private void handleAutoLoginFail() {
        LogoutUtils.isTokenInvaild(this, "Token not valid");
    }

    /**
     * Hides the prospect, profile and feedback history items. The two prospect ids are hidden
     * without a null check, so each inflated menu must contain them. The other three are hidden
     * only when the current menu contains them.
     */
    private void hideMenuItemIfRequired() {
        Menu navigationMenu = navigationView.getMenu();
        navigationMenu.findItem(R.id.nav_employee_new_prospect).setVisible(false);
        navigationMenu.findItem(R.id.nav_employee_prospect_history).setVisible(false);

        if (navigationMenu.findItem(R.id.nav_employee_profile) != null)
            navigationMenu
                    .findItem(R.id.nav_employee_profile)
                    .setVisible(false);

        if (navigationMenu.findItem(R.id.nav_consumer_profile) != null)
            navigationMenu
                    .findItem(R.id.nav_consumer_profile)
                    .setVisible(false);

        if (navigationMenu.findItem(R.id.nav_employee_feedback_history) != null)
            navigationMenu
                    .findItem(R.id.nav_employee_feedback_history)
                    .setVisible(false);
    }

    /**
     * Counts the stored feedback rows whose UserId matches "sp_username" from the private
     * preferences and logs the count. When at least one row exists, it runs a network check that
     * shows no message. An empty user name matches only rows stored with an empty UserId.
     */
    private void FeedbackDataUpload() {

        String userId = mSharedPreferences_Private.getString("sp_username", "");
        List<FeedbackDataModel> feedbackDataModelList =
                (new FeedbackDataModel()).list(getApplicationContext(), 0, "UserId = ?", new String[]{userId});

        if (feedbackDataModelList != null) {
            MyBugfender.Log.d(TAG, "FeedbackDataModel " + feedbackDataModelList.size());

            if (feedbackDataModelList.size() > 0) {
                CommonUtils.CheckNetworkNoMessage(getApplicationContext());
            }
        }
    }

    /**
     * Stores the given model as the activity's current model and applies it through SettingsFix.
     * It then sets UploadDataService to match the preferences: started when the user is logged in
     * and RunAsService is on, stopped when RunAsService is off or the user is not logged in. A
     * null model changes nothing and clears userLoginModel.
     */
    public void SetVHConfig(UserLoginModel _userLoginModel, boolean CheckBluetooth) {
        userLoginModel = _userLoginModel;
        if (userLoginModel != null) {
            SettingsFix.changesApply(getApplicationContext(), userLoginModel);
            if (preferences.getIsLogin(getApplicationContext())) {
                // Here the Bluetooth check only prompts the user. Its result does not affect
                // whether the service is started.
                if (CheckBluetooth)
                    checkBluetooth(); //Check Bluetooth and Ask to On ........

                if (preferences.getRunAsService(this)) {
                    if (!CommonUtils.isServiceRunning(getApplicationContext(), UploadDataService.class.getName()))
                        getApplicationContext().startService(new Intent(getApplicationContext(), UploadDataService.class));// Start Service if configuration RunAs Service is ON.

                } else {
                    if (CommonUtils.isServiceRunning(getApplicationContext(), UploadDataService.class.getName()))
                        getApplicationContext().stopService(new Intent(getApplicationContext(), UploadDataService.class));// Stop Service if configuration RunAs Service is OFF.
                }
            } else {
                if (CommonUtils.isServiceRunning(getApplicationContext(), UploadDataService.class.getName()))
                    getApplicationContext().stopService(new Intent(getApplicationContext(), UploadDataService.class));
            }
        }
    }

    /**
     * Drawer action that forces a fresh VH upload. The order of checks is login, then Bluetooth,
     * then RunAsService, and each failed check only logs. The Bluetooth check can still show the
     * enable prompt even when the later RunAsService check fails.
     */
    public void uploadVHData() {
        navigationViewRefresh(previousSelectedId);

        if (preferences.getIsLogin(getApplicationContext())) {/** Acess for only VH_user **/
            if (checkBluetooth()) {/** Check Bluetooth and Ask to On **/

                if (preferences.getRunAsService(this)) { /** Check Run As Service Configuration **/
                    // Stops a running UploadDataService before starting it again, so each tap
                    // restarts the service instead of leaving an existing run alone.
                    if (CommonUtils.isServiceRunning(getApplicationContext(), UploadDataService.class.getName()))
                        getApplicationContext().stopService(new Intent(getApplicationContext(), UploadDataService.class));
                    getApplicationContext().startService(new Intent(getApplicationContext(), UploadDataService.class));

                    CommonUtils.ShowToast(getApplicationContext(), getString(R.string.vh_upload_data), Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER_HORIZONTAL, getResources().getDimension(R.dimen.yOffset));
                    MyBugfender.Log.d(TAG, "Bluetooth On VH Start Uploading data...");
                } else {
                    MyBugfender.Log.d(TAG, "VH RunAsService Off From Server Configuration.");
                }
            } else {
                MyBugfender.Log.d(TAG, "Bluetooth Off Not Use VH.");
            }
        } else {
            MyBugfender.Log.d(TAG, "This user have no VH access.");
        }
    }

    /**
     * Defers the drawer update to the next global layout by registering a listener that removes
     * itself on first use. That pass checks the item for selectedId, records it as
     * previousSelectedId when it is positive, hides nav_test_vh and sets the roboto_medium font on
     * each drawer TextView whose text matches a menu title. An id of 0 skips the check step.
     */
    final synchronized void navigationViewRefresh(final int selectedId) {
        if (navigationView != null) {
            navigationView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removing the listener first makes each call take effect exactly
                            // once. Otherwise it would run again on every later layout of the
                            // drawer.
                            navigationView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            Menu menu = navigationView.getMenu();
                            if (menu != null) {
                                if (selectedId > 0) {
                                    MenuItem menuItem = menu.findItem(selectedId);
                                    if (menuItem != null)
                                        menuItem.setChecked(true);

                                    if (previousSelectedId != selectedId)
                                        previousSelectedId = selectedId;
                                }

                                MenuItem menuItem_test_vh = menu.findItem(R.id.nav_test_vh);
                                if (menuItem_test_vh != null)
                                    menuItem_test_vh.setVisible(false);
                                menuItem_test_vh = menu.findItem(R.id.nav_test_vh);
                                if (menuItem_test_vh != null)
                                    menuItem_test_vh.setVisible(false);

                                // The font is applied by matching text: findViewsWithText collects
                                // the drawer views showing each item's title. Two items with the
                                // same title both receive the font, and a view whose text differs
                                // from its item title does not.
                                for (int i = 0; i < menu.size(); i++) {
                                    final ArrayList<View> views = new ArrayList<>();
                                    final MenuItem menuItem = menu.getItem(i);
                                    if (menuItem != null) {
                                        navigationView.findViewsWithText(views, menuItem.getTitle(), View.FIND_VIEWS_WITH_TEXT);
                                        for (View view : views) {
                                            if (view != null && view instanceof TextView)
                                                ((TextView) view).setTypeface(ResourcesCompat.getFont(HomeActivity.this, R.font.roboto_medium_app));
                                        }
                                    }
                                }
                                // On the first refresh only, the Handler queues one more refresh
                                // with the same id. That registers a new listener, which runs on
                                // the following layout, so the check and fonts are applied a
                                // second time after the drawer has laid out its item views.
                                if (IsFirstTime) {
                                    IsFirstTime = false;
                                    new Handler().post(() -> navigationViewRefresh(selectedId));
                                }
                            }
                        }
                    });
        }
    }

    /**
     * A null or empty title clears the toolbar text. The call does nothing if the title view is
     * not bound yet.
     */
    private void setToolbarTitle(String title) {
        if (txt_home_title != null) {
            if (TextUtils.isEmpty(title))
                txt_home_title.setText("");
            else
                txt_home_title.setText(title);
        }
    }

    /**
     * Shows FragmentRetailerPromotion using the tag pattern that the other set*Fragment methods
     * follow. The tag is the class simple name, here "FragmentRetailerPromotion". If no fragment
     * with that tag exists, the cached field, or a new instance built from the bundle, is added.
     * Otherwise the manager's instance becomes the field, replaces whatever is in the container,
     * and is told to reload its data.
     */
    private void setPromotionRetailerFragment(Bundle savedInstanceState_New) {
        String fragmentTag = FragmentRetailerPromotion.class.getSimpleName();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        if (getSupportFragmentManager().findFragmentByTag(fragmentTag) == null) {
            if (fragmentRetailerPromotion == null)
                fragmentRetailerPromotion = FragmentRetailerPromotion.newInstance(savedInstanceState_New);

            ft.add(R.id.fragment_container, fragmentRetailerPromotion, fragmentTag);
        } else {
            // Taking the instance from the FragmentManager instead of trusting the field keeps the
            // field pointing at the fragment actually attached, for example after the manager has
            // restored fragments.
            fragmentRetailerPromotion =
                    (FragmentRetailerPromotion)
                            getSupportFragmentManager().findFragmentByTag(fragmentTag);
            ft.replace(R.id.fragment_container,
                    fragmentRetailerPromotion, fragmentTag);

            if (fragmentRetailerPromotion != null)
                fragmentRetailerPromotion.reloadData();
        }
        ft.commit();

    }

    /**
     * Checks the home item for the user's role in the drawer, clears the toolbar background and
     * title colour, then shows FragmentRetailerHome using the add-or-replace-and-reload pattern.
     * Any exception is only printed, so a failure leaves the previous screen in place.
     */
    public void setHomeRetailerFragment(Bundle savedInstanceState_New) {
        try {
            if (userLoginModel != null) {
                if (userLoginModel.getIsEmployee())
                    navigationViewRefresh(R.id.nav_employee_home);
                else if (Boolean.TRUE.equals(userLoginModel.getIsRetailer()))
                    navigationViewRefresh(R.id.nav_retailer_home);
                else
                    navigationViewRefresh(R.id.nav_consumer_home);
            }
            rlay_toolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            setToolbarTitle(
                    getString(R.string.retailer_home_title)
            );

            String fragmentTag = FragmentRetailerHome.class.getSimpleName();
            MyBugfender.Log.d(TAG, "Fragment Tag => " + fragmentTag);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            if (getSupportFragmentManager().findFragmentByTag(fragmentTag) == null) {
                if (fragmentRetailerHome == null)
                    fragmentRetailerHome = FragmentRetailerHome.newInstance(savedInstanceState_New);

                ft.add(R.id.fragment_container, fragmentRetailerHome, fragmentTag);
            } else {
                fragmentRetailerHome =
                        (FragmentRetailerHome)
                                getSupportFragmentManager().findFragmentByTag(fragmentTag);
                ft.replace(R.id.fragment_container,
                        fragmentRetailerHome, fragmentTag);

                if (fragmentRetailerHome != null)
                    fragmentRetailerHome.reloadData();
            }
            ft.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same tag pattern for the retailer order screen, except that an existing fragment is shown
     * again without a reloadData call. The drawer item is nav_retailer_order for every role.
     */
    public void setOrderRetailerFragment(Bundle savedInstanceState_New) {
        try {
            navigationViewRefresh(R.id.nav_retailer_order);

            rlay_toolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            setToolbarTitle(
                    getString(R.string.retailer_order_title)
            );

            String fragmentTag = FragmentRetailersOrder.class.getSimpleName();
            Log.d(TAG, "Fragment Tag => " + fragmentTag);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            if (getSupportFragmentManager().findFragmentByTag(fragmentTag) == null) {
                if (fragmentRetailersOrder == null)
                    fragmentRetailersOrder = FragmentRetailersOrder.newInstance(savedInstanceState_New);

                ft.add(R.id.fragment_container, fragmentRetailersOrder, fragmentTag);
            } else {
                fragmentRetailersOrder =
                        (FragmentRetailersOrder)
                                getSupportFragmentManager().findFragmentByTag(fragmentTag);
                ft.replace(R.id.fragment_container,
                        fragmentRetailersOrder, fragmentTag);
            }
            ft.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows FragmentHome2, the fragment that the upload broadcasts reach through fragmentHome.
     * Because the field is reassigned from the FragmentManager on every later visit, the receiver
     * always reaches the attached instance.
     */
    public void setHomeFragment(Bundle savedInstanceState_New) {
        try {
            if (userLoginModel != null) {
                if (userLoginModel.getIsEmployee())
                    navigationViewRefresh(R.id.nav_employee_home);
                else if (Boolean.TRUE.equals(userLoginModel.getIsRetailer()))
                    navigationViewRefresh(R.id.nav_retailer_home);
                else
                    navigationViewRefresh(R.id.nav_consumer_home);
            }
            rlay_toolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            setToolbarTitle(
                    mLanguage.get("Home", "Home")
            );

            String fragmentTag = FragmentHome2.class.getSimpleName();
            MyBugfender.Log.d(TAG, "Fragment Tag => " + fragmentTag);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            if (getSupportFragmentManager().findFragmentByTag(fragmentTag) == null) {
                if (fragmentHome == null)
                    fragmentHome = FragmentHome2.newInstance(savedInstanceState_New);

                ft.add(R.id.fragment_container, fragmentHome, fragmentTag);
            } else {
                fragmentHome =
                        (FragmentHome2)
                                getSupportFragmentManager().findFragmentByTag(fragmentTag);
                ft.replace(R.id.fragment_container,
                        fragmentHome, fragmentTag);

                if (fragmentHome != null)
                    fragmentHome.reloadData();
            }
            ft.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Role check with only two branches: employees get nav_employee_profile and everyone else,
     * retailers included, gets nav_consumer_profile. An existing profile fragment is shown again
     * without reloading.
     */
    public void setProfileFragment(Bundle savedInstanceState_New) {
        try {
            if (userLoginModel != null) {
                if (userLoginModel.getIsEmployee())
                    navigationViewRefresh(R.id.nav_employee_profile);
                else
                    navigationViewRefresh(R.id.nav_consumer_profile);
            }
            rlay_toolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            setToolbarTitle(
                    getString(R.string.profile_title)
            );

            String fragmentTag = FragmentProfile.class.getSimpleName();
            MyBugfender.Log.d(TAG, "Fragment Tag => " + fragmentTag);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            if (getSupportFragmentManager().findFragmentByTag(fragmentTag) == null) {
                if (fragmentProfile == null)
                    fragmentProfile = FragmentProfile.newInstance(savedInstanceState_New);

                ft.add(R.id.fragment_container, fragmentProfile, fragmentTag);
            } else {
                fragmentProfile =
                        (FragmentProfile)
                                getSupportFragmentManager().findFragmentByTag(fragmentTag);
                ft.replace(R.id.fragment_container,
                        fragmentProfile, fragmentTag);
            }
            ft.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the home screens, the history, prospect and help screens give the toolbar the
     * colorPrimary background instead of transparent.
     */
    private void setFeedbackHistoryFragment(Bundle savedInstanceState_New) {
        try {
            navigationViewRefresh(R.id.nav_employee_feedback_history);

            rlay_toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            setToolbarTitle(
                    getString(R.string.feedback_history_title)
            );

            String fragmentTag = FragmentFeedbackHistory.class.getSimpleName();
            MyBugfender.Log.d(TAG, "Fragment Tag => " + fragmentTag);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            if (getSupportFragmentManager().findFragmentByTag(fragmentTag) == null) {
                if (fragmentFeedbackHistory == null)
                    fragmentFeedbackHistory = FragmentFeedbackHistory.newInstance(savedInstanceState_New);

                ft.add(R.id.fragment_container, fragmentFeedbackHistory, fragmentTag);
            } else {
                fragmentFeedbackHistory =
                        (FragmentFeedbackHistory)
                                getSupportFragmentManager().findFragmentByTag(fragmentTag);
                ft.replace(R.id.fragment_container,
                        fragmentFeedbackHistory, fragmentTag);

                if (fragmentFeedbackHistory != null)
                    fragmentFeedbackHistory.reloadData();
            }
            ft.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always builds a new FragmentNewProspect from the bundle, whether or not one with the tag
     * exists. Each visit therefore starts a fresh form, and any earlier instance is dropped by the
     * add or replace.
     */
    private void setNewProspectFragment(Bundle savedInstanceState_New) {
        try {
            navigationViewRefresh(R.id.nav_employee_new_prospect);

            rlay_toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            setToolbarTitle(
                    getString(R.string.new_prospect_title)
            );

            String fragmentTag = FragmentNewProspect.class.getSimpleName();
            MyBugfender.Log.d(TAG, "Fragment Tag => " + fragmentTag);

            fragmentNewProspect = FragmentNewProspect.newInstance(savedInstanceState_New);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            if (getSupportFragmentManager().findFragmentByTag(fragmentTag) == null) {

                ft.add(R.id.fragment_container, fragmentNewProspect, fragmentTag);
            } else {
                ft.replace(R.id.fragment_container,
                        fragmentNewProspect, fragmentTag);
            }
            ft.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same tag pattern for FragmentProspectHistory. An existing instance is reattached and told to
     * reload.
     */
    private void setProspectHistoryFragment(Bundle savedInstanceState_New) {
        try {
            navigationViewRefresh(R.id.nav_employee_prospect_history);

            rlay_toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            setToolbarTitle(
                    getString(R.string.prospect_history_title)
            );

            String fragmentTag = FragmentProspectHistory.class.getSimpleName();
            MyBugfender.Log.d(TAG, "Fragment Tag => " + fragmentTag);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            if (getSupportFragmentManager().findFragmentByTag(fragmentTag) == null) {
                if (fragmentProspectHistory == null)
                    fragmentProspectHistory = FragmentProspectHistory.newInstance(savedInstanceState_New);

                ft.add(R.id.fragment_container, fragmentProspectHistory, fragmentTag);
            } else {
                fragmentProspectHistory =
                        (FragmentProspectHistory)
                                getSupportFragmentManager().findFragmentByTag(fragmentTag);
                ft.replace(R.id.fragment_container,
                        fragmentProspectHistory, fragmentTag);

                if (fragmentProspectHistory != null)
                    fragmentProspectHistory.reloadData();
            }
            ft.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the cooler status screen with a transparent toolbar, reloading an existing instance.
     * This uses the app's R.color.transparent, where the home screens use
     * android.R.color.transparent.
     */
    public void setRetailerCoolerStatusFragment(Bundle savedInstanceState_New) {
        try {
            navigationViewRefresh(R.id.nav_retailer_cooler_status);

            rlay_toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
            setToolbarTitle(
                    getString(R.string.retailer_coolerstatus_title)
            );

            String fragmentTag = FragmentRetailerCoolerStatus.class.getSimpleName();
            MyBugfender.Log.d(TAG, "Fragment Tag => " + fragmentTag);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            if (getSupportFragmentManager().findFragmentByTag(fragmentTag) == null) {
                if (fragmentRetailerCoolerStatus == null)
                    fragmentRetailerCoolerStatus = FragmentRetailerCoolerStatus.newInstance(savedInstanceState_New);

                ft.add(R.id.fragment_container, fragmentRetailerCoolerStatus, fragmentTag);
            } else {
                fragmentRetailerCoolerStatus =
                        (FragmentRetailerCoolerStatus)
                                getSupportFragmentManager().findFragmentByTag(fragmentTag);
                ft.replace(R.id.fragment_container,
                        fragmentRetailerCoolerStatus, fragmentTag);

                if (fragmentRetailerCoolerStatus != null)
                    fragmentRetailerCoolerStatus.reloadData();
            }
            ft.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the help item that matches the user's role, employee then retailer then consumer, and
     * shows FragmentHelp. An existing FragmentHelp is shown again without reloading.
     */
    private void setHelpFragment(Bundle savedInstanceState_New) {
        try {
            if (userLoginModel != null) {
                if (userLoginModel.getIsEmployee())
                    navigationViewRefresh(R.id.nav_employee_help);
                else if (Boolean.TRUE.equals(userLoginModel.getIsRetailer()))
                    navigationViewRefresh(R.id.nav_retailer_help);
                else
                    navigationViewRefresh(R.id.nav_consumer_help);
            }
            rlay_toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            setToolbarTitle(
                    mLanguage.get("Help", "Help")
            );

            String fragmentTag = FragmentHelp.class.getSimpleName();
            MyBugfender.Log.d(TAG, "Fragment Tag => " + fragmentTag);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            if (getSupportFragmentManager().findFragmentByTag(fragmentTag) == null) {
                if (fragmentHelp == null)
                    fragmentHelp = FragmentHelp.newInstance(savedInstanceState_New);

                ft.add(R.id.fragment_container, fragmentHelp, fragmentTag);
            } else {
                fragmentHelp =
                        (FragmentHelp)
                                getSupportFragmentManager().findFragmentByTag(fragmentTag);
                ft.replace(R.id.fragment_container,
                        fragmentHelp, fragmentTag);
            }
            ft.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard for any click, then opens the drawer or one of the two policy
     * dialogs. The terms and privacy dialogs open only when the network check passes and the login
     * model carries a non-empty URL for that document. Otherwise the tap does nothing beyond what
     * CheckNetwork shows.
     */
    @Override
    public void onClick(View v) {
        CommonUtils.hideSoftKeyboard(v);

        if (v.getId() == R.id.img_navigation_menu) {

            toggle();
        } else if (v.getId() == R.id.txt_term_and_condition) {
            if (CommonUtils.CheckNetwork(getApplicationContext(), null)) {
                if (userLoginModel != null && !TextUtils.isEmpty(userLoginModel.getTermsAndConditionsUrl()))
                    (new DialogFragmentTermsAndConditions()).
                            show(getSupportFragmentManager(), DialogFragmentTermsAndConditions.class.getSimpleName());

            }
        } else if (v.getId() == R.id.txt_privacy_policy) {
            if (CommonUtils.CheckNetwork(getApplicationContext(), null)) {
                if (userLoginModel != null && !TextUtils.isEmpty(userLoginModel.getPrivacyPolicyUrl()))
                    DialogFragmentPrivacyPolicy.showDialogFragmentPrivacyPolicy(this);

            }
        }
    }

    /**
     * Closes a visible drawer unless it is locked open, and otherwise opens it unless it is locked
     * closed. For example, in LOCK_MODE_LOCKED_OPEN a visible drawer skips the first branch and
     * openDrawer runs again, so the drawer stays open.
     */
    private void toggle() {
        int drawerLockMode = drawerLayout.getDrawerLockMode(GravityCompat.START);

        if (drawerLayout.isDrawerVisible(GravityCompat.START) && (drawerLockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (drawerLockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Back closes a visible, closable drawer first. Only a second press, or a press with the
     * drawer hidden or locked open, reaches the default handling.
     */
    @Override
    public void onBackPressed() {
        int drawerLockMode = drawerLayout.getDrawerLockMode(GravityCompat.START);

        if (drawerLayout.isDrawerVisible(GravityCompat.START) && (drawerLockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends the selected item id to a fragment setter or an action. Many consumer items and the
     * employee feedback and share items only show a toast with their label. The drawer is closed
     * after every choice, and returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Handle navigation view item clicks here.
        int id = menuItem.getItemId();

        if (id == R.id.nav_consumer_home) {
            setHomeFragment(null);
        } else if (id == R.id.nav_consumer_profile) {
            setProfileFragment(null);
        } else if (id == R.id.nav_consumer_coca_coins) {
            Toast.makeText(getApplicationContext(), getString(R.string.menu_consumer_coca_coins), Toast.LENGTH_SHORT).show();
        } else if (id == R.id.nav_consumer_mywallet) {
            Toast.makeText(getApplicationContext(), getString(R.string.menu_consumer_my_wallet), Toast.LENGTH_SHORT).show();
        } else if (id == R.id.nav_consumer_dataupload) {
            Toast.makeText(getApplicationContext(), getString(R.string.menu_consumer_data_upload), Toast.LENGTH_SHORT).show();
        } else if (id == R.id.nav_consumer_postaselfie) {
            Toast.makeText(getApplicationContext(), getString(R.string.menu_consumer_postaselfie), Toast.LENGTH_SHORT).show();
        } else if (id == R.id.nav_consumer_bookatable) {
            Toast.makeText(getApplicationContext(), getString(R.string.menu_consumer_bookatable), Toast.LENGTH_SHORT).show();
        } else if (id == R.id.nav_consumer_placeaorder) {
            Toast.makeText(getApplicationContext(), getString(R.string.menu_consumer_placeaorder), Toast.LENGTH_SHORT).show();
        } else if (id == R.id.nav_consumer_juke_box) {
            Toast.makeText(getApplicationContext(), getString(R.string.menu_consumer_jukebox), Toast.LENGTH_SHORT).show();
        } else if (id == R.id.nav_consumer_closest_outlet) {
            Toast.makeText(getApplicationContext(), getString(R.string.menu_consumer_closest_outlet), Toast.LENGTH_SHORT).show();
        } else if (id == R.id.nav_consumer_referfriend) {
            Toast.makeText(getApplicationContext(), getString(R.string.menu_consumer_referfriend), Toast.LENGTH_SHORT).show();
        } else if (id == R.id.nav_consumer_notification) {
            Toast.makeText(getApplicationContext(), getString(R.string.menu_consumer_notification), Toast.LENGTH_SHORT).show();
        } else if (id == R.id.nav_consumer_logout) {
            wantToLogout();
        } else if (id == R.id.nav_consumer_help) {
            setHelpFragment(null);
        } else if (id == R.id.nav_employee_home) {
            setHomeFragment(null);
        } else if (id == R.id.nav_employee_profile) {
            setProfileFragment(null);
        } else if (id == R.id.nav_employee_feedback) {
            Toast.makeText(getApplicationContext(), mLanguage.get("Feedback", "Feedback"), Toast.LENGTH_SHORT).show();
        } else if (id == R.id.nav_employee_feedback_history) {
            setFeedbackHistoryFragment(null);
        } else if (id == R.id.nav_employee_new_prospect) {
            setNewProspectFragment(null);
        } else if (id == R.id.nav_employee_prospect_history) {
            setProspectHistoryFragment(null);
        } else if (id == R.id.nav_employee_share) {
            Toast.makeText(getApplicationContext(), getString(R.string.menu_employee_share), Toast.LENGTH_SHORT).show();
        } else if (id == R.id.nav_employee_logout) {
            wantToLogout();
        } else if (id == R.id.nav_employee_help) {
            setHelpFragment(null);
        } else if (id == R.id.nav_test_vh) {
            onRunServiceClick(null);
        } else if (id == R.id.nav_retailer_home) {
            setHomeRetailerFragment(null);
        } else if (id == R.id.nav_retailer_Promotion_manager) {
            // Promotion management opens its own activity. setPromotionRetailerFragment is not
            // called from this menu.
            startActivity(new Intent(this, PromotionsActivity.class));
        } else if (id == R.id.nav_retailer_order) {
            setOrderRetailerFragment(null);
        } else if (id == R.id.nav_retailer_upload_data) {
            /*********VH Functionality*******/
            uploadVHData();

        } else if (id == R.id.nav_retailer_upload_image) {
            /*********Cooler's Image Upload **********/
            Upload_Cooler_Image();

        } else if (id == R.id.nav_retailer_cooler_status) {
            /*********Cooler's Iot Status **********/
            setRetailerCoolerStatusFragment(null);

        } else if (id == R.id.nav_retailer_logout) {
            wantToLogout();
        } else if (id == R.id.nav_retailer_help) {
            setHelpFragment(null);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /*********Cooler's Image Upload **********/
    public void Upload_Cooler_Image() {
        // Puts the check mark back on the last screen's item, because this action does not change
        // the fragment.
        navigationViewRefresh(previousSelectedId);
        if (CommonUtils.CheckNetwork(this, null)) {
            // A detached View carrying the rlay_coolerimage id acts only as a marker. When the
            // photo comes back, beginCrop compares this id to decide whether the image should be
            // uploaded as a cooler image.
            View anchorview = new View(this);
            anchorview.setId(R.id.rlay_coolerimage);
            anchorview_selected = anchorview;

            /*Open Camera*/
            OpenCamera();
        }
    }

    //ServiceWork
    private void VHInit() {
        // Must run before checkBluetooth, which dereferences mBluetoothUtils. onCreate calls it
        // ahead of SetVHConfig.
        mBluetoothUtils = new BluetoothUtils(this);
    }

    /**
     * For logged-in VH users, restarts UploadDataService and opens VirtualHubActivity when
     * RunAsService is on and Bluetooth is usable. When RunAsService is off, it stops the service,
     * still opens VirtualHubActivity and shows a toast pointing to the setting. If Bluetooth is
     * off, only the enable prompt appears.
     */
    public void onRunServiceClick(View view) {
        navigationViewRefresh(previousSelectedId);

        if (preferences.getIsLogin(getApplicationContext())) {/** Acess for only VH_user **/
            if (preferences.getRunAsService(this)) { /** Check Run As Service Configuration **/
                if (checkBluetooth()) {/** Check Bluetooth and Ask to On **/

                    if (CommonUtils.isServiceRunning(getApplicationContext(), UploadDataService.class.getName()))
                        getApplicationContext().stopService(new Intent(getApplicationContext(), UploadDataService.class));
                    getApplicationContext().startService(new Intent(getApplicationContext(), UploadDataService.class));

                    startActivity(new Intent(this, VirtualHubActivity.class));
                }
            } else {
                if (CommonUtils.isServiceRunning(getApplicationContext(), UploadDataService.class.getName()))
                    getApplicationContext().stopService(new Intent(getApplicationContext(), UploadDataService.class));

                startActivity(new Intent(this, VirtualHubActivity.class));

                Toast.makeText(this, "Please check Run as service option from VirtualHub setting screen.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reads the Bluetooth on and BLE support flags before asking the user to enable Bluetooth, so
     * the result reflects the state before the prompt. A user who turns Bluetooth on from the
     * prompt still gets false for this call. The prompt call runs on every check.
     */
    private boolean checkBluetooth() {
        boolean isBluetoothOn = mBluetoothUtils.isBluetoothOn();
        boolean isBluetoothLeSupported = mBluetoothUtils.isBluetoothLeSupported();
        mBluetoothUtils.askUserToEnableBluetoothIfNeeded(this);
        return isBluetoothOn && isBluetoothLeSupported;
    }

    /**
     * Logout asks for confirmation only when the network check passes and RewardDataUploadService
     * is not running. While that service runs, a toast asks the user to wait. Confirming starts
     * StartUserLogout, and "No" just closes the dialog.
     */
    private void wantToLogout() {
        navigationViewRefresh(previousSelectedId);
        if (CommonUtils.CheckNetworkShowToast(this, null)) {
            if (!CommonUtils.isServiceRunning(this, RewardDataUploadService.class.getName())) {
                Utils.displayAlertDialog(this, true, getString(R.string.app_name),
                        mLanguage.get("AreYouSure", "Are you sure?"),
                        mLanguage.get("Logout", "Logout"),
                        (dialog, which) -> StartUserLogout(),
                        mLanguage.get("No", "No"));
            } else {
                CommonUtils.ShowToast(this,
                        mLanguage.get("UploadingIsUnderProcess", "Upload is under process, please wait..."),
                        Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER_HORIZONTAL, getResources().getDimension(R.dimen.yOffset));
            }
        }
    }

    /**
     * Single-flight start: a second call while asyncTask_UserLogout is set does nothing. The field
     * is cleared again in onPostExecute or by StopUserLogout. The network check runs a second time
     * here because confirmation may come some time after wantToLogout.
     */
    private synchronized void StartUserLogout() {
        if (asyncTask_UserLogout == null) {
            if (CommonUtils.CheckNetworkShowToast(this, null)) {
                asyncTask_UserLogout = new AsyncTask_UserLogout();
                asyncTask_UserLogout.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"UserLogout"});
            }
        }
    }

    /**
     * Cancels with interruption and clears the field so logout can be started again. A task that
     * is already cancelled keeps its field until its own completion path runs.
     */
    private synchronized void StopUserLogout() {
        if (asyncTask_UserLogout != null) {
            if (!asyncTask_UserLogout.isCancelled()) {
                asyncTask_UserLogout.cancel(true);
                asyncTask_UserLogout = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the background-run request in isDozeWhiteListing is checked
        // each time the screen returns.
        CommonUtils.isDozeWhiteListing(this);//Call to ask user (Allow run App in background!)
    }

    /**
     * Builds and shows an indeterminate "Loading" dialog at once and returns it to the task that
     * owns it. Back can cancel it but a touch outside cannot. The dismiss listener it installs is
     * shared logic: a dismissal while SystemDismiss is false cancels the logout, badge list and
     * cooler upload tasks together, not only the owner.
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(NewFontUtils.getSpannableFont(this,
                mLanguage.get("Loading", "Loading..."),
                "roboto_regular.ttf"));

        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        progressDialog.setOnDismissListener(dialog -> {
            if (!SystemDismiss) {
                Log.d(TAG, "onDismiss StopUserLogout");
                StopUserLogout();
                StopUserBadgeList();
                StopCoolerImageSave();
            }
        });
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Same single-flight rule as StartUserLogout, using CommonUtils.CheckNetwork. The task's
     * onPostExecute clears the field when the request ends.
     */
    public synchronized void StartUserBadgeList() {
        if (asyncTask_UserBadgeList == null) {
            if (CommonUtils.CheckNetwork(this, null)) {
                asyncTask_UserBadgeList = new AsyncTask_UserBadgeList();
                asyncTask_UserBadgeList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"UserBadgeList"});
            }
        }
    }

    private synchronized void StopUserBadgeList() {
        if (asyncTask_UserBadgeList != null) {
            if (!asyncTask_UserBadgeList.isCancelled()) {
                asyncTask_UserBadgeList.cancel(true);
                asyncTask_UserBadgeList = null;
            }
        }
    }

    //UserBadgeListModel Dialog show
    private void showBadgeListDialog(UserBadgeListModel userBadgeListModel) {

        // Opens BadgeListActivity, passing the model under "key_badgelist", with a slide-up
        // transition, but only for a successful model.
        if (userBadgeListModel.getSuccess()) {
            Intent intent = new Intent(this, BadgeListActivity.class);
            intent.putExtra("key_badgelist", userBadgeListModel);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }
    }

    /**
     * Logout request. onPreExecute runs on the UI thread to show the dialog and build the form.
     * doInBackground posts it and turns the reply into a UserLogoutModel, or null when there is no
     * reply, the activity is finishing, or parsing fails. onPostExecute runs on the UI thread and
     * acts on that result.
     */
    @SuppressLint("StaticFieldLeak")
    private class AsyncTask_UserLogout extends AsyncTask<String, Integer, Object> {
        private ProgressDialog progressDialog = null;
        private RequestBody formBody = null;
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SystemDismiss = false;
            progressDialog = getProgressDialog();

            // The "" + prefix turns the token into a string value for the form field. An empty
            // token is still sent.
            formBody = new FormBody
                    .Builder()
                    .add("AuthToken", "" + mSharedPreferences_Private.getString("sp_authtoken", ""))
                    .build();
        }

        @Override
        protected Object doInBackground(String... params) {
            String jsonURL = null;

            // Retailers, when getIsRetailer is non-null and true, use the V2 "user/logout"
            // endpoint and everyone else uses V1. Both build the URL from the stored prefix index,
            // which defaults to 0.
            if (userLoginModel != null) {
                if (userLoginModel.getIsRetailer() != null && userLoginModel.getIsRetailer()) {
                    jsonURL = UserLogout.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "user/logout");
                } else {
                    jsonURL = UserLogout.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "user/logout");
                }
            }

            String jObj = (new CommonUtils()).OKHTTP_PostConnection(jsonURL, formBody);

            // An empty reply or a finishing activity skips parsing and returns null, which
            // onPostExecute shows as a server connectivity dialog unless the activity is finishing
            // by then.
            if (!TextUtils.isEmpty(jObj) && !isFinishing()) {
                try {
                    // When WebConfig.NoPermission accepts the reply, a failure model with the
                    // message "Token not valid" is built instead of parsing. onPostExecute hands
                    // that message to LogoutUtils.isTokenInvaild, just as the auto_login_fail
                    // broadcast does.
                    if (WebConfig.NoPermission(jObj)) {
                        UserLogoutModel userLogoutModel = new UserLogoutModel();
                        userLogoutModel.setSuccess(false);
                        userLogoutModel.setMessage("Token not valid");
                        return userLogoutModel;
                    } else {
                        // Parsing with JSONObject first rejects any reply that is not a JSON
                        // object. The exception is caught and the result becomes null, so only
                        // object replies reach Gson.
                        jsonResponse = new JSONObject(jObj).toString();

                        Gson gson = new Gson();
                        UserLogoutModel userLogoutModel = gson.fromJson(jsonResponse, UserLogoutModel.class);
                        if (userLogoutModel != null) {
                            return userLogoutModel;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null) {
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }
                // The dialog is dismissed before the finishing check, so it closes even when no
                // result is shown. On success LogoutUtils.doLogout ends the session. On failure an
                // alert with the server message appears, unless isTokenInvaild returns true.
                if (!isFinishing()) {

                    if (result != null) {
                        if (result instanceof UserLogoutModel) {
                            UserLogoutModel userLogoutModel = (UserLogoutModel) result;
                            if (userLogoutModel.getSuccess()) {
                                LogoutUtils.doLogout(HomeActivity.this);
                                MyBugfender.Log.d(TAG, "UserLogout Parsing Successfully.");
                            } else {
                                if (!LogoutUtils.isTokenInvaild(HomeActivity.this, userLogoutModel.getMessage())) {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(HomeActivity.this);
                                    myAlertDialog.setMyAlertDialog(
                                            0, null, userLogoutModel.getMessage() + "", true,
                                            mLanguage.get("OK", "OK"), false,
                                            null, false, null, null);
                                    myAlertDialog.show();
                                }
                            }
                        }
                    } else {
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                        MyAlertDialog myAlertDialog = new MyAlertDialog(HomeActivity.this);
                        myAlertDialog.setMyAlertDialog(
                                R.drawable.ic_network, mLanguage.get("ConnectivityIssue", "Connectivity issue."),
                                mLanguage.get("ServerDownMsg", "Server connectivity not possible,\nPlease try again."), true,
                                mLanguage.get("OK", "OK"), false,
                                null, false, null, null);
                        myAlertDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared on every completion, including after a caught exception, so the next logout
            // tap can start a new task.
            asyncTask_UserLogout = null;
        }
    }//UserLogout Async Task

    /**
     * Asks whether to open the app's store page. Yes launches an ACTION_VIEW intent for the link
     * from CommonUtils.getGooglePlayLink, and any launch failure is only printed. No and back do
     * nothing more. The context parameter is not used; the dialog is built on HomeActivity.this.
     */
    private void showInfoAppDialog(Context context) {
        MyAlertDialog myAlertDialog = new MyAlertDialog(HomeActivity.this);
        myAlertDialog.setMyAlertDialog(
                0, null, getString(R.string.new_version_available_message), true,
                getString(R.string.alert_YES), true,
                getString(R.string.alert_NO), false,
                null, new MyAlertDialog.OnAlertActivityListener() {
                    @Override
                    public void onPositiveClick(boolean showCustomView, Object o) {
                        try {
                            Intent browsable = new Intent(Intent.ACTION_VIEW);
                            browsable.setData(Uri.parse(CommonUtils.getGooglePlayLink(getApplicationContext())));
                            startActivity(browsable);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                    @Override
                    public void onNegativeClick(Object o) {

                    }

                    @Override
                    public void onBackPressedAlert(boolean b, Object o) {

                    }
                });
        myAlertDialog.show();
    }

    /**
     * Badge list request with the same threading, result and error paths as AsyncTask_UserLogout.
     * It uses the "user/badgeList" endpoint, V2 for retailers and V1 otherwise, and on success
     * opens BadgeListActivity through showBadgeListDialog.
     */
    @SuppressLint("StaticFieldLeak")
    private class AsyncTask_UserBadgeList extends AsyncTask<String, String, Object> {
        private ProgressDialog progressDialog = null;
        private RequestBody formBody = null;
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SystemDismiss = false;
            progressDialog = getProgressDialog();

            // Unlike the logout form, this sends the field as "authToken" with a lower-case first
            // letter, along with "isRemaining" set to "false".
            formBody = new FormBody
                    .Builder()
                    .add("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""))
                    .add("isRemaining", "false")
                    .build();
        }

        @Override
        protected Object doInBackground(String... params) {
            String jsonURL = null;

            if (userLoginModel != null) {
                if (userLoginModel.getIsRetailer() != null && userLoginModel.getIsRetailer()) {
                    jsonURL = UserBadgeList.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "user/badgeList");
                } else {
                    jsonURL = UserBadgeList.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "user/badgeList");
                }
            }

            String jObj = (new CommonUtils()).OKHTTP_PostConnection(jsonURL, formBody);

            if (!TextUtils.isEmpty(jObj) && !isFinishing()) {
                try {
                    if (WebConfig.NoPermission(jObj)) {
                        UserBadgeListModel userBadgeListModel = new UserBadgeListModel();
                        userBadgeListModel.setSuccess(false);
                        userBadgeListModel.setMessage("Token not valid");
                        return userBadgeListModel;
                    } else {
                        jsonResponse = new JSONObject(jObj).toString();
                        Gson gson = new Gson();
                        UserBadgeListModel userBadgeListModel = gson.fromJson(jsonResponse, UserBadgeListModel.class);
                        if (userBadgeListModel != null) {
                            return userBadgeListModel;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            try {
                if (progressDialog != null) {
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }
                if (!isFinishing()) {
                    if (result != null) {
                        if (result instanceof UserBadgeListModel) {
                            final UserBadgeListModel userBadgeListModel = (UserBadgeListModel) result;
                            // A successful model opens the badge list screen. A failure shows the
                            // server message unless LogoutUtils treats it as an invalid token and
                            // handles it itself.
                            if (userBadgeListModel.getSuccess()) {
                                showBadgeListDialog(userBadgeListModel);
                                MyBugfender.Log.d(TAG, "UserBadgeList Parsing Successfully.");
                            } else {
                                if (!LogoutUtils.isTokenInvaild(HomeActivity.this, userBadgeListModel.getMessage())) {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(HomeActivity.this);
                                    myAlertDialog.setMyAlertDialog(
                                            0, null, userBadgeListModel.getMessage() + "", true,
                                            mLanguage.get("OK", "OK"), false,
                                            null, false, null, null);
                                    myAlertDialog.show();
                                }
                            }
                        }
                    } else {
                        MyBugfender.Log.d(TAG, mLanguage.get("ServerDownMsg", "Server connectivity not possible,\nPlease try again."));
                        MyAlertDialog myAlertDialog = new MyAlertDialog(HomeActivity.this);
                        myAlertDialog.setMyAlertDialog(
                                R.drawable.ic_network, mLanguage.get("ConnectivityIssue", "Connectivity issue."),
                                mLanguage.get("ServerDownMsg", "Server connectivity not possible,\nPlease try again."), true,
                                mLanguage.get("OK", "OK"), false,
                                null, false, null, null);
                        myAlertDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            asyncTask_UserBadgeList = null;
        }
    }//UserBadgeList Async Task

    /**
     * Single-flight start for the app info check, using the same null-field rule as the other
     * Start methods. StopInfoApp is called from onDestroy.
     */
    private synchronized void StartInfoApp() {
        if (asyncTask_InfoApp == null) {
            if (CommonUtils.CheckNetwork(this, null)) {
                asyncTask_InfoApp = new AsyncTask_InfoApp();
                asyncTask_InfoApp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"InfoApp"});
            }
        }
    }

    private synchronized void StopInfoApp() {
        if (asyncTask_InfoApp != null) {
            if (!asyncTask_InfoApp.isCancelled()) {
                asyncTask_InfoApp.cancel(true);
                asyncTask_InfoApp = null;
            }
        }
    }

    /**
     * App info check that shows no progress dialog and sends no auth token. It posts only
     * "os"="android" to the V1 "info/app" endpoint. A null result or a failed model only logs, so
     * this check never shows an error dialog.
     */
    @SuppressLint("StaticFieldLeak")
    private class AsyncTask_InfoApp extends AsyncTask<String, Integer, Object> {
        private RequestBody formBody = null;
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            formBody = new FormBody
                    .Builder()
                    .add("os", "android")
                    .build();
        }

        @Override
        protected Object doInBackground(String... params) {
            String jObj = (new CommonUtils()).OKHTTP_PostConnection(InfoApp.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "info/app"), formBody);

            if (!TextUtils.isEmpty(jObj) && !isFinishing()) {
                try {
                    if (WebConfig.NoPermission(jObj)) {
                        InfoAppModel infoAppModel = new InfoAppModel();
                        infoAppModel.setSuccess(false);
                        infoAppModel.setMessage("Token not valid");
                        return infoAppModel;
                    } else {
                        jsonResponse = new JSONObject(jObj).toString();
                        Gson gson = new Gson();
                        InfoAppModel infoAppModel = gson.fromJson(jsonResponse, InfoAppModel.class);
                        if (infoAppModel != null) {
                            return infoAppModel;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            try {
                if (!isFinishing()) {
                    if (result != null) {
                        if (result instanceof InfoAppModel) {
                            InfoAppModel infoAppModel = (InfoAppModel) result;
                            if (infoAppModel.getSuccess()) {
                                // Any difference from the string "1.0.19" shows the update prompt,
                                // including a server version that is older. The string comparison
                                // is exact: "1.0.19 " with a trailing space also triggers it. A
                                // null version throws inside the try and is only printed.
                                if (!infoAppModel.getDeveloperAppVersion().equals("1.0.19")) {
                                    showInfoAppDialog(HomeActivity.this);
                                }
                                MyBugfender.Log.d(TAG, "InfoApp Parsing Successfully.");
                            }
                        }
                    } else {
                        MyBugfender.Log.d(TAG, mLanguage.get("ServerDownMsg", "Server connectivity not possible,\nPlease try again."));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            asyncTask_InfoApp = null;
        }
    }//InfoApp Async Task

    /**
     * Teardown runs after super.onDestroy. The visible task dialogs are dismissed first, then
     * every task is cancelled and the receiver registered in onCreate is removed. Without these
     * steps a finished task could act on a destroyed activity and the receiver would keep this
     * activity referenced.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyBugfender.Log.d(TAG, "onDestroy");
        // Dismissing here can also run the shared dismiss listener while SystemDismiss is false,
        // which stops the tasks as well. The explicit Stop calls below still cover the app info
        // task, which has no dialog.
        if (asyncTask_UserLogout != null)
            dismissTaskDialog(asyncTask_UserLogout.progressDialog);
        if (asyncTask_UserBadgeList != null)
            dismissTaskDialog(asyncTask_UserBadgeList.progressDialog);
        if (asyncTask_CoolerImageSave != null)
            dismissTaskDialog(asyncTask_CoolerImageSave.progressDialog);
        StopUserLogout();
        StopInfoApp();
        StopUserBadgeList();
        StopCoolerImageSave();

        unRegisterLocalBroadcast();
    }

    private void dismissTaskDialog(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void unRegisterLocalBroadcast() {
        if (mLocalBroadcastManager != null)
            mLocalBroadcastManager.unregisterReceiver(mLocalBroadCastReceiver);
    }

    public View getAnchorview_Selected() {
        return anchorview_selected;
    }

    /**
     * Builds a picker dialog with gallery, camera, optional remove and cancel options, and sets
     * anchorview as the marker that beginCrop checks. Each option first dismisses the dialog. The
     * remove option is shown only when isRemoveImage is true and only closes the dialog. The
     * dialog cannot be closed by an outside touch.
     */
    private void Image_Picker_Dialog(View anchorview, boolean isRemoveImage) {
        anchorview_selected = anchorview;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_gallery_camera_layout, null);

        TextView txt_gallery = v.findViewById(R.id.txt_gallery);
        txt_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    OpenGallery();
                }
            }
        });

        TextView txt_camera = v.findViewById(R.id.txt_camera);
        txt_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    OpenCamera();
                }
            }
        });

        TextView txt_remove_image = v.findViewById(R.id.txt_remove_image);
        if (isRemoveImage) {
            txt_remove_image.setVisibility(View.VISIBLE);
            txt_remove_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                }
            });
        } else
            txt_remove_image.setVisibility(View.GONE);

        TextView txt_cancel = v.findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });

        builder.setView(v);

        alertDialog = builder.create();
        alertDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Opens an image picker over external media restricted to image types. The result returns to
     * onActivityResult under RC_GALLERY_ACTION. If starting the intent throws, for example because
     * no gallery app is available, a toast says the gallery is not available.
     */
    private void OpenGallery() {
        try {
            /*Open Gallery*/
            Intent _I_Gallery_Intent
                    = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            _I_Gallery_Intent.setType("image/*");
            startActivityForResult(_I_Gallery_Intent,
                    RC_GALLERY_ACTION);
            Log.d(TAG, "Gallery_Intent");
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.ShowToast(this,
                    mLanguage.get("PictureGalleryNotAvailable.", "Picture Gallery not available."),
                    Toast.LENGTH_LONG, Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    /**
     * Opens the camera app with EXTRA_OUTPUT set to a new file in the external cache, so the photo
     * is written to that file rather than returned in the result. Building the URI also sets
     * filename, which onActivityResult uses later to find the photo.
     */
    private void OpenCamera() {
        try {
            fileUri = getCropedFileDestination(this, IMAGE_PREFIX, IMAGE_EXTENSION);

            /*Open Camera*/
            Intent _I_Camera_Intent =
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            _I_Camera_Intent.putExtra(
                    MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(
                    _I_Camera_Intent,
                    RC_CAMERA_ACTION);
            MyBugfender.Log.d(TAG, "Camera_Intent");
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.ShowToast(this,
                    mLanguage.get("CameraApplicationNotAvailable.", "Camera application not available."),
                    Toast.LENGTH_LONG, Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    /**
     * Sends a picked or captured image to beginCrop. A gallery result supplies its content URI
     * through data.getData(). A camera result carries no image, so the URI is rebuilt from
     * filename. A cancel or any other code does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyBugfender.Log.d(TAG, getClass().getSimpleName()
                + " onActivityResult requestCode = " + requestCode
                + " resultCode = " + resultCode);
        Log.d(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        // Result code is RESULT_OK only if the user selects an Image
        if (requestCode == RC_GALLERY_ACTION
                && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // data.getData return the content URI for the selected Image
                Uri selectedImageUri = data.getData();
                beginCrop(selectedImageUri);
            }

        } else if (requestCode == RC_CAMERA_ACTION
                && resultCode == Activity.RESULT_OK) {
            // getFileUri returns null when filename was never set in this instance, and then the
            // camera result is dropped.
            if (getFileUri() != null) {
                beginCrop(getFileUri());
            }
        }
    }

    /**
     * Builds the name from the current time to the second in English locale and stores it in
     * filename as a side effect. Two calls within the same second give the same name.
     */
    private String getUniqueImageName(String prefix, String suffix) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH)
                .format(new Date());
        filename = prefix + timeStamp + suffix;
        return filename;
    }

    /**
     * Places the file in the app's external cache directory and returns a FileProvider-based URI
     * from UriFileUtils, so the camera app can write to it.
     */
    private Uri getCropedFileDestination(Context context, String prefix, String suffix) {
        File file = new File(context.getExternalCacheDir(), getUniqueImageName(prefix, suffix));
        return UriFileUtils.getUriWithFileProvider(context, file);
    }

    /**
     * Rebuilds the URI of the last camera file from filename through UriFileUtils instead of
     * reusing fileUri.
     */
    private Uri getFileUri() {
        if (filename != null) {
            return UriFileUtils.getUri(this, filename);
        } else {
            return null;
        }
    }

    /**
     * Despite the name, no cropping happens here. When the URI is non-null and the marker view has
     * the rlay_coolerimage id, it starts the cooler upload with the user's outlet code. Any other
     * marker, a missing marker or a missing login model leaves the image unused.
     */
    private void beginCrop(Uri selectedImageUri) {
        if (selectedImageUri != null) {
            if (getAnchorview_Selected() != null) {
                if (getAnchorview_Selected().getId() == R.id.rlay_coolerimage) {
                    //CoolerImageSave TaskStarter.
                    if (userLoginModel != null) {
                        StartCoolerImageSave(selectedImageUri, userLoginModel.getOutletCode());
                    }
                }
            }
        }
    }

    private AsyncTask_CoolerImageSave asyncTask_CoolerImageSave = null;

    /**
     * Single-flight start for the cooler photo upload. A second photo arriving while one upload
     * runs is ignored, and so is a photo taken when the network check fails.
     */
    private synchronized void StartCoolerImageSave(Uri selectedImageUri, String outletCode) {
        if (asyncTask_CoolerImageSave == null) {
            if (CommonUtils.CheckNetwork(this, null)) {
                asyncTask_CoolerImageSave = new AsyncTask_CoolerImageSave(selectedImageUri, outletCode);
                asyncTask_CoolerImageSave.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"CoolerImageSave"});
            }
        }
    }

    private synchronized void StopCoolerImageSave() {
        if (asyncTask_CoolerImageSave != null) {
            if (!asyncTask_CoolerImageSave.isCancelled()) {
                asyncTask_CoolerImageSave.cancel(true);
                asyncTask_CoolerImageSave = null;
            }
        }
    }

    /**
     * Prepares and uploads one cooler photo in the background. Failures before the request store a
     * user message in imageNotSavedMessage and return null. onPostExecute shows that message, or a
     * server-down message when it is empty.
     */
    @SuppressLint("StaticFieldLeak")
    private class AsyncTask_CoolerImageSave extends AsyncTask<String, Integer, Object> {
        private ProgressDialog progressDialog = null;
        private MultipartBody.Builder multipartBodyBuilder = null;
        private String jsonResponse = null;
        private String outletCode = null;
        private Uri sourceUri = null;
        private String imageNotSavedMessage = null;

        public AsyncTask_CoolerImageSave(Uri sourceUri, String outletCode) {
            this.sourceUri = sourceUri;
            this.outletCode = outletCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SystemDismiss = false;
            progressDialog = getProgressDialog();

            // The outlet code and auth token are added as form parts on the UI thread. The file
            // part is added in doInBackground once the processed image is on disk.
            multipartBodyBuilder = new MultipartBody.Builder();
            multipartBodyBuilder.setType(MultipartBody.FORM);
            multipartBodyBuilder.addFormDataPart("outletCode", "" + outletCode);
            multipartBodyBuilder.addFormDataPart("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
        }

        @Override
        protected Object doInBackground(String... params) {

            if (sourceUri != null) {
                OutputStream outputStream = null;
                try {
                    // Stamp text drawn on the photo: "Coolers Image", the current date and time
                    // formatted with "MMM dd yyyy hh:mm a", and the outlet code on a third line
                    // when it is non-empty.
                    String date = DateUtils.getSimpleDateFormat("MMM dd yyyy hh:mm a", new Date());
                    String textWithDate = String.format("Coolers Image \n%s", date);
                    if (!TextUtils.isEmpty(outletCode))
                        textWithDate = textWithDate + " \n" + outletCode;

                    // The EXIF rotation is read from the file behind the URI so that sideways
                    // camera shots are turned upright before scaling.
                    int rotation = CropUtil.getExifRotation(CropUtil.getFromMediaUri(HomeActivity.this, getContentResolver(), sourceUri));
                    Bitmap bitmap = CropUtil.getBitmapFromUri(HomeActivity.this, sourceUri);

                    if (bitmap != null) {
                        Matrix matrix = new Matrix();
                        // Rotating about the centre and building a new bitmap with filtering gives
                        // the upright image. For rotation 90, a 4000x3000 source becomes
                        // 3000x4000.
                        matrix.setRotate(rotation, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                        if (bitmap != null) {
                            if (rotation == 90 || rotation == 270) {
                                Bitmap resizebitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                                bitmap = resizebitmap;
                            }

                            if (bitmap != null) {
                                // CropUtil computes the target width and height from the bitmap
                                // size and the 720 by 1280 bounds. The scaled result then gets the
                                // stamp text drawn on it.
                                int[] newXY = CropUtil.calculateAspectRatioFit(bitmap.getWidth(), bitmap.getHeight(),
                                        CROP_DETAIL.MAX_WIDTH,
                                        CROP_DETAIL.MAX_HEIGHT);
                                Bitmap resizebitmap_final = Bitmap.createScaledBitmap(bitmap, newXY[0], newXY[1], true);
                                if (resizebitmap_final != null) {
                                    bitmap = CropUtil.drawTextOnBitmap(HomeActivity.this, resizebitmap_final, textWithDate);

                                    if (bitmap != null && sourceUri != null) {
                                        // The processed JPEG at quality 90 overwrites the content
                                        // at sourceUri. The file read from that same location
                                        // afterwards is what gets uploaded.
                                        outputStream = getContentResolver().openOutputStream(sourceUri);
                                        if (outputStream != null) {
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, CROP_DETAIL.QUALITY, outputStream);
                                            if (bitmap.isRecycled() == false)
                                                bitmap.recycle();
                                            // The upload needs a real file path. UriFileUtils
                                            // resolves one from the URI, and an empty path ends
                                            // the task with the "image not saved" message.
                                            String path = new UriFileUtils(HomeActivity.this, sourceUri).getFilePath();
                                            if (TextUtils.isEmpty(path)) {
                                                imageNotSavedMessage = getString(R.string.retailer_image_not_saved);
                                                return null;
                                            } else {
                                                File file = new File(path);
                                                // Only an existing, non-empty file is attached, as
                                                // part "file" named with filename and typed
                                                // image/jpg, and posted to the V2 "coolerImage/save"
                                                // endpoint. The reply goes through the same
                                                // NoPermission, JSONObject and Gson steps as the
                                                // other tasks.
                                                if (file.exists() && file.length() > 0) {
                                                    multipartBodyBuilder.addFormDataPart("file",
                                                            filename,
                                                            RequestBody.create(MEDIA_TYPE_JPG,
                                                                    new File(path)));

                                                    String jObj = (new CommonUtils()).OKHTTP_PostConnection(
                                                            CoolerImageSave.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0),
                                                                    "coolerImage/save"),
                                                            multipartBodyBuilder.build());

                                                    if (!TextUtils.isEmpty(jObj) && !isFinishing()) {
                                                        if (WebConfig.NoPermission(jObj)) {
                                                            CoolerImageSaveModel coolerImageSaveModel = new CoolerImageSaveModel();
                                                            coolerImageSaveModel.setSuccess(false);
                                                            coolerImageSaveModel.setMessage("Token not valid");
                                                            return coolerImageSaveModel;
                                                        } else {
                                                            jsonResponse = new JSONObject(jObj).toString();

                                                            Gson gson = new Gson();
                                                            CoolerImageSaveModel coolerImageSaveModel = gson.fromJson(jsonResponse, CoolerImageSaveModel.class);

                                                            if (coolerImageSaveModel != null) {
                                                                return coolerImageSaveModel;
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // An empty or missing file returns null with the
                                                    // "image not saved" message instead of the
                                                    // server-down message.
                                                    imageNotSavedMessage = getString(R.string.retailer_image_not_saved);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while decoding, drawing, writing or posting is reported to the
                    // user as "image not saved".
                    imageNotSavedMessage = getString(R.string.retailer_image_not_saved);
                } finally {
                    // Closes the output stream on every path. CropUtil.closeSilently accepts the
                    // null left when no stream was opened.
                    CropUtil.closeSilently(outputStream);
                }
            }
            return null;
        }

        /**
         * Dismisses the task's dialog with SystemDismiss set, so the shared listener does not
         * cancel the other tasks. It then shows the server message on success or failure, leaving
         * invalid tokens to LogoutUtils, or a network alert when the result is null.
         */
        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            try {
                if (progressDialog != null) {
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }
                if (!isFinishing()) {
                    if (result != null) {
                        if (result instanceof CoolerImageSaveModel) {
                            CoolerImageSaveModel imageModel = (CoolerImageSaveModel) result;
                            if (imageModel.getSuccess()) {

                                // Remember when the image was uploaded
                                SharedPreferences.Editor editor = mSharedPreferences_Private.edit();
                                // A successful upload records the time in milliseconds under
                                // "sp_imageuploadedtimestamp". commit writes it before the alert
                                // appears.
                                editor.putLong("sp_imageuploadedtimestamp", System.currentTimeMillis());
                                editor.commit();

                                MyAlertDialog myAlertDialog = new MyAlertDialog(HomeActivity.this);
                                myAlertDialog.setMyAlertDialog(
                                        0, null, imageModel.getMessage() + "", true,
                                        getString(R.string.alert_OK), false,
                                        null, false, null, null);
                                myAlertDialog.show();
                            } else {
                                if (!LogoutUtils.isTokenInvaild(HomeActivity.this, imageModel.getMessage())) {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(HomeActivity.this);
                                    myAlertDialog.setMyAlertDialog(
                                            0, null, imageModel.getMessage() + "", true,
                                            getString(R.string.alert_OK), false,
                                            null, false, null, null);
                                    myAlertDialog.show();
                                }
                            }
                        }
                    } else {
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));

                        // With no stored message, the alert uses the server-down title and text.
                        // With a stored "image not saved" message, the title stays null and only
                        // that message is shown.
                        String title = null;
                        if (TextUtils.isEmpty(imageNotSavedMessage)) {
                            title = getString(R.string.server_down_title);
                            this.imageNotSavedMessage = getString(R.string.server_down_message);
                        }
                        MyAlertDialog myAlertDialog = new MyAlertDialog(HomeActivity.this);
                        myAlertDialog.setMyAlertDialog(
                                R.drawable.ic_network, title,
                                this.imageNotSavedMessage, true,
                                getString(R.string.alert_OK), false,
                                null, false, null, null);
                        myAlertDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            asyncTask_CoolerImageSave = null;
        }
    }

}
