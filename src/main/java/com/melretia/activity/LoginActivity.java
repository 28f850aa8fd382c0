/*
 * Runs the login screen: it restores the last saved email and password, checks the input, posts
 * the credentials on a background AsyncTask, then stores the reply and opens the home screen
 * according to the user's role. Before a login under a different account, it makes the user upload
 * pending session records first. It then waits for the "data_uploaded" or "auto_login_fail" local
 * broadcasts before it clears that data or retries. checkValidation fills Prefix_Index and
 * UserNameText, which the login task reads, so validation must run before StartUserLogin. The
 * SystemDismiss flag decides whether closing the progress dialog also cancels the login task.
 */
package com.melretia.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.bugfender.MyBugfender;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melreTia.common.preferences;
import com.melretia.config.UrlPrefixUtils;
import com.melretia.database.model.StartSessionDataModel;
import com.melretia.feedbackscene.manager.SceneManager;
import com.melretia.language.Language;
import com.melretia.model.UserLoginModel;
import com.melretia.service.RewardDataUploadService;
import com.melretia.utility.AppInfoUtils;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.GetLocationUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.NewFontUtils;
import com.melretia.utility.OpenActivity;
import com.melretia.utility.Utils;
import com.melretia.validator.BlankValidator;
import com.melretia.validator.EmailValidator;
import com.melretia.webservice.UserLogin;
import com.melretia.webservice.WebConfig;
import com.google.gson.Gson;
import com.insigmainc.permissionutil.CPCallback;
import com.insigmainc.permissionutil.CheckPermission;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Acts as the dismiss listener of its own progress dialog, as the click handler for the login,
 * sign-up, forgot-password and language views, and as the CPCallback that receives the results of
 * the permission check.
 */
public class LoginActivity extends AppCompatActivity implements DialogInterface.OnDismissListener, View.OnClickListener, CPCallback {

    private final static String TAG = LoginActivity.class.getName();
    /**
     * Private preferences store that holds the saved credentials, prefix index, raw login reply
     * and chosen language name; LogoutUtils also reads login state from it.
     */
    private SharedPreferences mSharedPreferences_Private = null;
    private ProgressDialog mProgressDialog;
    /**
     * Horizontal progress dialog, created only by showCountProgressDialog and dismissed in
     * onDestroy.
     */
    private ProgressDialog mCountProgressDialog;
    private TextInputLayout til_emailid = null;
    private EditText edt_emailid = null;

    private TextInputLayout til_username = null;
    private EditText edt_username = null;

    private TextInputLayout til_password = null;
    private EditText edt_password = null;
    private TextView txt_login, txt_forgot_password, txt_or, txt_signup;
    private TextView versionText;

    /**
     * Stays null until isGranted runs, so every method that forwards to it checks for null first.
     */
    private GetLocationUtils getLocationUtils = null;

    private EmailValidator emailValidator = null;
    private BlankValidator blankValidator = null;

    private CheckPermission checkPermission = null;


    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Set only after the user confirms the upload dialog in isDataAvailableInDb, so a
     * "data_uploaded" broadcast clears local data only when this screen started that upload.
     */
    private boolean mDataUploadingStart;

    private TextView mLangTextView;
    private LinearLayout mChangeLangLayout;

    /**
     * Handles the two actions from getLocalIntentFilter. A failed automatic login simply retries
     * the normal login path, while a finished upload wipes the local sessions and logout state.
     */
    private BroadcastReceiver mLocalBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                switch (intent.getAction()) {
                    case "auto_login_fail":
                        handleAutoLoginFail();
                        break;
                    case "data_uploaded":
                        if (mDataUploadingStart) {
                            mDataUploadingStart = false;
                            // Sessions are deleted before LogoutUtils clears preferences and stops
                            // the service, so no pending session is left tied to the account being
                            // switched away from.
                            deleteSessionData();
                            Toast.makeText(LoginActivity.this, mLanguage.get("DataUploaded", "Data Uploaded"), Toast.LENGTH_LONG).show();
                            LogoutUtils.clearPreferenceAndStopServiceIfRequired(LoginActivity.this);
                        }
                        break;
                }
            }

        }
    };
    private Language mLanguage;
    private TextView mChangeLangLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An intent carrying key_exit set to true closes this screen at once, before any
        // permission, preference or view setup.
        if (getIntent() != null
                && getIntent().getExtras() != null
                && getIntent().getExtras().getBoolean("key_exit", false)) {
            finish();
            return;
        }

        mLanguage = Language.getInstance();

        // CheckPermission calls back into isGranted once permissions are granted, or into
        // onStopApp, so the location helper only exists after a successful check.
        checkPermission = new CheckPermission(this, null, this);

        checkPermission.IsPermissionsGranted();

        mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences",
                MODE_PRIVATE);

        // A user who is already logged in goes straight to home before setContentView, so the
        // views stay null and the broadcast receiver is never registered;
        // unRegisterLocalBroadcastReceiver checks for null for this case.
        if (LogoutUtils.isLogin(mSharedPreferences_Private)) {
            OpenActivity.goToHome(this);
            return;
        }


        setContentView(R.layout.activity_login);

        emailValidator = new EmailValidator(this);
        blankValidator = new BlankValidator(this);

        //edittext
        til_emailid = (TextInputLayout) findViewById(R.id.til_emailid);
        // Only the email field is shown; the username field is hidden and the login path never
        // reads it.
        til_emailid.setVisibility(View.VISIBLE);
        edt_emailid = (EditText) findViewById(R.id.edt_emailid);

        til_username = (TextInputLayout) findViewById(R.id.til_username);
        til_username.setVisibility(View.GONE);
        edt_username = (EditText) findViewById(R.id.edt_username);

        til_password = (TextInputLayout) findViewById(R.id.til_password);
        edt_password = (EditText) findViewById(R.id.edt_password);

        //Mask the password input
        edt_password.setTransformationMethod(new PasswordTransformationMethod());

        // Pressing the keyboard's Search or Done key on the password field runs the same login as
        // the button; returning true consumes the key so the IME does nothing more.
        edt_password.setOnEditorActionListener((v, actionId, event) -> {
            MyBugfender.Log.d(TAG, "onEditorAction actionId = > " + actionId);
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                CommonUtils.hideSoftKeyboard(v);
                handleLoginEvent();
                return true;
            }
            return false;
        });

        txt_login = (TextView) findViewById(R.id.txt_login);
        txt_login.setOnClickListener(this);

        txt_forgot_password = (TextView) findViewById(R.id.txt_forgot_password);
        txt_forgot_password.setOnClickListener(this);
        txt_forgot_password.setVisibility(View.VISIBLE);

        txt_or = (TextView) findViewById(R.id.txt_or);
        txt_or.setVisibility(View.VISIBLE);

        txt_signup = (TextView) findViewById(R.id.txt_signup);
        txt_signup.setOnClickListener(this);
        txt_signup.setVisibility(View.VISIBLE);

        mLangTextView = findViewById(R.id.lang_textview);
        // Shows the language name saved by handleChangeLangClick, or "English" when nothing has
        // been saved yet.
        mLangTextView.setText(mSharedPreferences_Private.getString("Locale.Helper.Selected.Language.name", "English"));

        mChangeLangLayout = findViewById(R.id.change_language_layout);
        mChangeLangLayout.setOnClickListener(this);

        //Check doze whitelisting
        CommonUtils.isDozeWhiteListing(this);

        // Both values are written only by a successful reply in onPostExecute, so the fields are
        // prefilled with the last account that logged in, prefix included.
        edt_emailid.setText(mSharedPreferences_Private.getString("sp_prefix_username", ""));
        edt_password.setText(mSharedPreferences_Private.getString("sp_password", ""));

        mChangeLangLabel = findViewById(R.id.change_language_label_textview);
        versionText = findViewById(R.id.version_textview);

        versionText.setText(String.format(mLanguage.get("Version", "Version: %s"), "1.0.19"));
        // A long press on the version label shows the bundled release history.
        versionText.setOnLongClickListener(v -> {
            showVersionHistory();
            return true;
        });

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered here and removed in onDestroy; the early returns above skip this step.
        mLocalBroadcastManager.registerReceiver(mLocalBroadCastReceiver, getLocalIntentFilter());
        // Runs last so the translated strings replace any default text, including the version
        // label set just above.
        setLocalisedText();
    }

    /**
     * Reads the raw release-history resource into one string and shows it in a cancelable dialog
     * with a single OK button.
     */
    private void showVersionHistory() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);

        String versionHistory = null;

        try {
            InputStream stream = getResources().openRawResource(R.raw.release_history_ir_offline);
            versionHistory = Utils.readStringFromStream(stream);
            stream.close();
        } catch (IOException ex) {
            MyBugfender.Log.e(TAG, ex);
        }

        builder.setMessage(versionHistory)
                .setCancelable(true)
                .setPositiveButton(mLanguage.get("OK", "OK"), (dialog, which) -> {
                    if (dialog != null) {
                        try {
                            dialog.dismiss();
                        } catch (Exception ex) {
                            MyBugfender.Log.e(TAG, ex);
                        }
                    }
                })
                .show();
    }

    /**
     * Lists only the two actions the receiver handles; any other local broadcast is never
     * delivered to it.
     */
    private IntentFilter getLocalIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("data_uploaded");
        filter.addAction("auto_login_fail");
        return filter;
    }

    /**
     * Login goes ahead only when the network check passes, the fields are valid and no
     * account-switch upload is pending; any failed step stops it here without a request.
     */
    private void handleLoginEvent() {
        if (CommonUtils.CheckNetworkShowToast(this, null)) {
            if (checkValidation()) {

                // A true result means an upload dialog has been shown instead, and the login waits
                // for the broadcasts that follow.
                if (!isDataAvailableInDb()) {
                    StartUserLogin();
                }
            }
        }
    }

    /**
     * Returns true only when the typed account differs from the saved one and unfinished sessions
     * exist. Example: on a first run nothing is stored, getInt returns the default -2, and the
     * method returns false at once, so the login proceeds.
     */
    private boolean isDataAvailableInDb() {
        Log.i(TAG, "prefix_index:" + mSharedPreferences_Private.getInt("sp_prefix_index", -2));

        if (mSharedPreferences_Private.getInt("sp_prefix_index", -2) == -2) {//ignore default value.
            return false;
        }


        // The account counts as switched when either the prefix index from the typed text differs
        // from the saved one or the full typed text differs from the saved prefixed username,
        // ignoring case.
        if (UrlPrefixUtils.getValidPrefixIndex(edt_emailid.getText().toString()) != mSharedPreferences_Private.getInt("sp_prefix_index", 0) ||
                (!mSharedPreferences_Private.getString("sp_prefix_username", "").equalsIgnoreCase(edt_emailid.getText().toString()))) {

            // Selects the sessions whose deleteSession column is "0", which are the records that
            // must be uploaded before the switch.
            List<StartSessionDataModel> allSession = new StartSessionDataModel().list(this,
                    0,
                    "deleteSession = ? ",
                    new String[]{"0"});

            if (allSession != null && !allSession.isEmpty()) {
                Utils.displayAlertDialog(this, true, getString(R.string.app_name)
                        , mLanguage.get("NeedToUploadDataBeforeSwitchingAccount", "Must Need To Upload Pending Data Before Switching Account")
                        , mLanguage.get("OK", "OK"), (dialog, which) -> {
                    // The OK button shows the progress dialog, starts the upload service if it is
                    // not running and sets mDataUploadingStart so the later "data_uploaded"
                    // broadcast is acted on.
                    showProgressBar(mLanguage.get("Uploading", "Uploading..."));
                    startSmartRewardServiceIfNeeded();

                    mDataUploadingStart = true;
                    // After a 2000 ms delay, sends the "auto_login" local broadcast; this screen
                    // then waits for "data_uploaded" or "auto_login_fail" to learn the outcome.
                    new Handler().postDelayed(() -> {
                        Intent intent = new Intent("auto_login");
                        LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(intent);
                    }, 2000);
                });
            }

            // The dialog is asynchronous, so the method returns true as soon as the dialog is
            // shown, before the user presses OK.
            return allSession != null && !allSession.isEmpty();
        }
        return false;
    }

    /**
     * Starts the upload service only when CommonUtils reports it is not running, so repeated
     * confirmations do not start it twice.
     */
    private void startSmartRewardServiceIfNeeded() {
        if (!CommonUtils.isServiceRunning(LoginActivity.this, RewardDataUploadService.class.getName())) {
            // From API 26 a background start must use startForegroundService; older releases use
            // plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(LoginActivity.this, RewardDataUploadService.class));
            } else {
                startService(new Intent(LoginActivity.this, RewardDataUploadService.class));
            }
        }
    }

    /**
     * Hiding the progress dialog fires onDismiss before the retry. handleLoginEvent then runs the
     * full check again, including the account-switch test.
     */
    private void handleAutoLoginFail() {
        hideProgressBar();
        handleLoginEvent();
    }


    /**
     * Deletes every stored session, not only those with deleteSession set to "0", then dismisses
     * the progress dialog; that dismissal goes through onDismiss.
     */
    private void deleteSessionData() {
        List<StartSessionDataModel> allSession = new StartSessionDataModel().list(this);
        for (StartSessionDataModel session : allSession) {
            session.delete(this);
        }

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    //Call when runtime permission are granted.
    @Override
    public void isGranted() {
        // The location helper is created only after permissions are granted; the login form later
        // passes it to AppInfoUtils, possibly while it is still null.
        getLocationUtils = new GetLocationUtils(this, null, true, false, true);
        getLocationUtils.onCreate();
    }

    /**
     * CheckPermission calls this to stop the app, and the screen simply finishes.
     */
    @Override
    public void onStopApp() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on any click before the action for that view runs.
        CommonUtils.hideSoftKeyboard(v);
        if (v.getId() == R.id.txt_login) {
            handleLoginEvent();
        } else if (v.getId() == R.id.txt_signup) {
            startActivity(new Intent(this, SignUpActivity.class));
        } else if (v.getId() == R.id.txt_forgot_password) {
            goToForgotPassword();
        } else if (v.getId() == R.id.change_language_layout) {
            handleChangeLangClick();
        }
    }

    /**
     * Shows the names from Language as a list; the chosen entry updates the label, the stored name
     * and the active language, then relabels the screen.
     */
    private void handleChangeLangClick() {
        String[] languageArray = mLanguage.getLanguageNameList();
        Utils.displayAlertDialogWithList(LoginActivity.this, mLanguage.get("ChangeLanguage", "Change Language"), languageArray, (dialog, which) -> {
            mLangTextView.setText(languageArray[which]);
            SharedPreferences.Editor editor = mSharedPreferences_Private.edit();
            editor.putString("Locale.Helper.Selected.Language.name", languageArray[which]);
            // commit writes synchronously, so the new name is stored before setLocalisedText runs.
            editor.commit();
            mLanguage.setCurrentLanguageName(LoginActivity.this, languageArray[which]);
            setLocalisedText();
        });

    }

    /**
     * Sets every visible label and hint from the current language, using the English text as the
     * fallback for missing keys.
     */
    private void setLocalisedText() {
        edt_emailid.setHint(mLanguage.get("EmailID", "Email ID"));
        edt_password.setHint(mLanguage.get("Password", "Password"));
        txt_login.setText(mLanguage.get("Login", "Login"));
        txt_forgot_password.setText(mLanguage.get("ForgotPassword", "Forgot Password"));
        txt_or.setText(mLanguage.get("Or", "Or"));
        txt_signup.setText(mLanguage.get("SignUp", "SignUp"));
        versionText.setText(String.format(mLanguage.get("Version", "Version: %s"), "1.0.19"));
        mChangeLangLabel.setText(mLanguage.get("ChangeLanguage", "Change Language"));
    }

    /**
     * Skips the navigation when the activity is already finishing, so no screen opens over one
     * that is closing.
     */
    private void goToForgotPassword() {
        if (!isFinishing()) {
            Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
            startActivity(intent);
        }
    }

    
    /**
     * Written by checkValidation and read by the login task in onPreExecute, doInBackground and
     * onPostExecute; they hold the values from the last validation.
     */
    private int Prefix_Index = 0;
    private String UserNameText = "";

    /**
     * Blocks the login when CommonUtils.isDozeWhiteListing returns false. Otherwise it splits the
     * typed text into a prefix index and a bare username, checks the bare name as an email, then
     * checks that the password is not blank. The first invalid field shakes and the method returns
     * false.
     */
    private boolean checkValidation() {

        //Check doze whitelisting
        if (!CommonUtils.isDozeWhiteListing(this))
            return false;

        boolean isValid = false;


        // The prefix index chooses the server URL in doInBackground and is saved on success as
        // sp_prefix_index.
        Prefix_Index = UrlPrefixUtils.getValidPrefixIndex(edt_emailid.getText().toString());

        UserNameText = UrlPrefixUtils.getUserNameWithoutPrefix(edt_emailid.getText().toString());

        // Validates the bare username, not the typed text, so a prefix in front of a valid email
        // still passes.
        if (!emailValidator.IsValid(UserNameText,
                edt_emailid.getHint().toString(),
                true)) {
            til_emailid.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
        } else if (!blankValidator.IsValid(edt_password,
                true)) {
            til_password.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
        } else {
            isValid = true;
        }


        return isValid;
    }

    /**
     * Forwards the result to the location helper, when it exists, and to the permission checker,
     * so each can finish its own flow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyBugfender.Log.d(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        if (getLocationUtils != null) {
            getLocationUtils.onActivityResult(requestCode, resultCode, data);
        }

        if (checkPermission != null) {
            checkPermission.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Forwards the grant results to the same two helpers; the location helper is null until
     * isGranted has run.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        MyBugfender.Log.d(TAG, "onRequestPermissionsResult requestCode = " + requestCode + " permissions[] = " + permissions + " grantResults[] = " + grantResults);

        if (getLocationUtils != null) {
            getLocationUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        if (checkPermission != null) {
            checkPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Holds the running login task, or null; a non-null value blocks a second request.
     */
    private AsyncTask_UserLogin asyncTask_UserLogin = null;

    /**
     * Starts a task only when none is held and the network is available, running it on the thread
     * pool executor. The field is cleared at the end of onPostExecute or by StopUserLogin.
     */
    private synchronized void StartUserLogin() {
        if (asyncTask_UserLogin == null) {
            if (CommonUtils.CheckNetwork(this, null)) {
                asyncTask_UserLogin = new AsyncTask_UserLogin();
                asyncTask_UserLogin.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UserLogin");
            }
        }
    }

    /**
     * Cancelling means onPostExecute never runs, so the field is cleared here so that a new login
     * can start.
     */
    private synchronized void StopUserLogin() {
        if (asyncTask_UserLogin != null && !asyncTask_UserLogin.isCancelled()) {
            asyncTask_UserLogin.cancel(true);
            asyncTask_UserLogin = null;
        }
    }

    /**
     * Posts the login form and returns a UserLoginModel, or null when there is no reply or the
     * reply cannot be parsed; onPostExecute chooses the next screen from that value.
     */
    private class AsyncTask_UserLogin extends AsyncTask<String, String, Object> {

        private RequestBody formBody = null;

        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // While this flag is false, any dismissal of the progress dialog cancels this task
            // through onDismiss.
            SystemDismiss = false;

            showProgressBar(mLanguage.get("Loading", "Loading..."));

            FormBody.Builder formbuilder = new FormBody.Builder();
            // The Email field carries the bare username from checkValidation. The language field
            // uses the device locale, not the language picked on this screen.
            formbuilder.add("Email", UserNameText + "");
            formbuilder.add("Password", edt_password.getText() + "");
            formbuilder.add("language", Locale.getDefault().getLanguage() + "");
            formbuilder.add("AppInfo", AppInfoUtils.getJsonString(getApplicationContext(), getLocationUtils) + "");
            formBody = formbuilder.build();

        }

        @Override
        protected Object doInBackground(String... params) {

            // The request URL comes from the prefix index set during validation.
            String url = UserLogin.getURIV1(Prefix_Index, "user/login");

            String responce = new CommonUtils().OKHTTP_PostConnection(url, formBody);

            //Check null
            if (TextUtils.isEmpty(responce) || isFinishing()) {
                return null;
            }

            try {

                // A reply that WebConfig.NoPermission flags is not parsed as JSON; it becomes a
                // failed model whose message is the raw reply.
                if (WebConfig.NoPermission(responce)) {
                    UserLoginModel userLoginModel = new UserLoginModel();
                    userLoginModel.setSuccess(false);
                    userLoginModel.setMessage(responce);
                    return userLoginModel;
                }

                // Parsing through JSONObject first rejects any reply that is not a JSON object,
                // and the exception is caught below.
                JSONObject jsonObject = new JSONObject(responce);
                jsonResponse = jsonObject.toString();

                UserLoginModel parseModel = new Gson().fromJson(jsonResponse, UserLoginModel.class);
                return parseModel;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Parse failures end up here, and onPostExecute treats them like an empty reply.
            return null;
        }

        @Override
        protected void onPostExecute(Object parseModel) {
            super.onPostExecute(parseModel);

            try {
                // Set before any dismissal so the dialog can close from here on without cancelling
                // the finished task.
                SystemDismiss = true;

                if (isFinishing()) {
                    hideProgressBar();
                } else if (parseModel != null) {

                    if (parseModel instanceof UserLoginModel) {
                        UserLoginModel userLoginModel = (UserLoginModel) parseModel;

                        if (userLoginModel.getSuccess()) {
                            // The credentials, prefix index and raw reply are saved before the
                            // role check, so a user refused access below still has the fields
                            // prefilled next time.
                            SharedPreferences.Editor editor = mSharedPreferences_Private.edit();
                            editor.putInt("sp_prefix_index", Prefix_Index);
                            editor.putString("sp_prefix_username", edt_emailid.getText().toString());
                            editor.putString("sp_username", UserNameText);
                            editor.putString("sp_password", edt_password.getText().toString());
                            if (!TextUtils.isEmpty(jsonResponse)) {
                                editor.putString("sp_userlogin_response", jsonResponse);
                            } else {
                                editor.putString("sp_userlogin_response", "");
                            }
                            editor.commit();

                            // Boolean.TRUE.equals treats a null retailer flag as false. Retailers
                            // get the login state saved, an alarm set and the home screen opened
                            // right away.
                            if (Boolean.TRUE.equals(userLoginModel.getIsRetailer())) {
                                hideProgressBar();
                                //Store current logn user information.
                                LogoutUtils.setLoginSharedPreferences(mSharedPreferences_Private, userLoginModel);

                                //Set Is login
                                preferences.setIsLogin(getApplicationContext(), true);

                                NotificationActivity.setAlarmDateTime(getApplicationContext(), false);

                                OpenActivity.goToHome(LoginActivity.this);
                            } else if (userLoginModel.getIsEmployee()) {
                                //Store current logn user information.
                                LogoutUtils.setLoginSharedPreferences(mSharedPreferences_Private, userLoginModel);

                                //Set Is login
                                preferences.setIsLogin(getApplicationContext(), true);

                                // Employees keep the progress dialog open until SceneManager
                                // answers; handleLoginSuccess then hides it.
                                handleLoginSuccess();

                            } else {
                                // A user who is neither a retailer nor an employee has login state
                                // set to false and sees an access message.
                                hideProgressBar();
                                //Set Is login
                                preferences.setIsLogin(getApplicationContext(), false);

                                MyAlertDialog myAlertDialog = new MyAlertDialog(LoginActivity.this);
                                myAlertDialog.setMyAlertDialog(0, null
                                        , mLanguage.get("NoEmployeeAccess", "This user hasn't employee access.")
                                        , true
                                        , mLanguage.get("OK", "OK")
                                        , false
                                        , null
                                        , false
                                        , null
                                        , null);
                                myAlertDialog.show();
                            }

                            MyBugfender.Log.d(TAG, "UserLogin Parsing Successfully.");

                        } else {

                            hideProgressBar();

                            // The server message is shown unless LogoutUtils.isTokenInvaild
                            // returns true for it.
                            if (!LogoutUtils.isTokenInvaild(LoginActivity.this, userLoginModel.getMessage())) {
                                MyAlertDialog myAlertDialog = new MyAlertDialog(LoginActivity.this);
                                myAlertDialog.setMyAlertDialog(0, null
                                        , "" + userLoginModel.getMessage()
                                        , true
                                        , mLanguage.get("OK", "OK")
                                        , false
                                        , null
                                        , false
                                        , null
                                        , null);
                                myAlertDialog.show();
                            }
                        }
                    } else {
                        hideProgressBar();
                    }
                } else {
                    // A null result, from an empty or unparseable reply, shows the
                    // connectivity-issue dialog.
                    hideProgressBar();

                    MyBugfender.Log.d(TAG, mLanguage.get("ServerDownMsg", "Server connectivity not possible,\nPlease try again."));
                    MyAlertDialog myAlertDialog = new MyAlertDialog(LoginActivity.this);
                    myAlertDialog.setMyAlertDialog(R.drawable.ic_network
                            , mLanguage.get("ConnectivityIssue", "Connectivity issue.")
                            , mLanguage.get("ServerDownMsg", "Server connectivity not possible,\nPlease try again.")
                            , true
                            , mLanguage.get("OK", "OK")
                            , false
                            , null
                            , false
                            , null
                            , null);
                    myAlertDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                hideProgressBar();
            }

            // Cleared after every outcome, including a caught exception, so the next login tap can
            // start a new task.
            asyncTask_UserLogin = null;
        }
    }

    /**
     * Both the response and the error callbacks hide progress and open home, so a SceneManager
     * failure does not stop the employee login.
     */
    private void handleLoginSuccess() {
        SceneManager.getSceneType(this, LoginActivity.class.getSimpleName(), sceneTypeResponse -> {
            hideProgressBar();
            OpenActivity.goToHome(LoginActivity.this);
        }, error -> {
            MyBugfender.Log.e(LoginActivity.class.getSimpleName(), "error: " + (error != null ? error.getMessage() : "null"));
            hideProgressBar();
            OpenActivity.goToHome(LoginActivity.this);
        });
    }


    /**
     * Creates one non-cancelable progress dialog the first time and only updates its message
     * later. This activity is its dismiss listener, which ties closing the dialog to onDismiss.
     */
    private void showProgressBar(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(NewFontUtils.getSpannableFont(this,message,"roboto_regular.ttf"));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setOnDismissListener(this);
            mProgressDialog.show();
        } else { 
            mProgressDialog.setMessage(NewFontUtils.getSpannableFont(this,message,"roboto_regular.ttf"));
        }

        // Shows the reused dialog again if an earlier hideProgressBar dismissed it.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Dismissing the dialog runs onDismiss, which cancels a running login task unless
     * SystemDismiss is true.
     */
    private void hideProgressBar() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void showCountProgressDialog(int progress) {
        if (mCountProgressDialog == null) {
            Log.i(TAG,"Country: "+getResources().getConfiguration().locale.getDisplayCountry());
            mCountProgressDialog = new ProgressDialog(LoginActivity.this);
            mCountProgressDialog.setMessage(getString(R.string.downloading_outlets));
            mCountProgressDialog.setCancelable(false);
            mCountProgressDialog.setCanceledOnTouchOutside(false);
            mCountProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mCountProgressDialog.setMax(progress);
            mCountProgressDialog.setProgressPercentFormat(null);
            mCountProgressDialog.show();
        }
    }

    private void updateCountInProgress(int progress) {
        mCountProgressDialog.setProgress(progress);
    }

    /**
     * Checks for null so that onDestroy can call it even when the count dialog was never created.
     */
    private void hideCountInProgress() {
        if (mCountProgressDialog != null) {
            mCountProgressDialog.dismiss();
        }
    }

    /**
     * False from the start of a login request until its result arrives, and also before any
     * request has run; only then does dismissing the progress dialog cancel the task.
     */
    private boolean SystemDismiss = false;

    /**
     * A dismissal while a request runs, such as from an auto-login failure or onDestroy, cancels
     * the task; StopUserLogin does nothing when no task is held.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!SystemDismiss) {
            MyBugfender.Log.d(TAG, "onDismiss StopUserLogin");
            StopUserLogin();
        }
    }

    /**
     * Releases the location helper, removes the receiver, closes both dialogs and cancels any
     * login still running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (getLocationUtils != null) {
            getLocationUtils.onDestroy();
        }


        // Guarded inside, since an early return in onCreate may have left the broadcast manager
        // null.
        unRegisterLocalBroadcastReceiver();
        hideProgressBar();
        hideCountInProgress();
        StopUserLogin();
    }

    /**
     * Unregisters only when onCreate got far enough to create the manager; the receiver is
     * registered at the same point.
     */
    private void unRegisterLocalBroadcastReceiver() {
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager.unregisterReceiver(mLocalBroadCastReceiver);
        }
    }

}
