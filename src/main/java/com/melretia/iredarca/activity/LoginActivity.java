/*
 * Drives the login screen: it validates the typed email and password, posts them with app info
 * from a background task, and on success stores the credentials and response in preferences before
 * opening the home screen. Logging in as a different account is blocked while unsent session rows
 * remain in the local database. In that case the user confirms, a progress dialog appears, a local
 * "auto_login" broadcast goes out, and the receiver waits for "data_uploaded" to delete the rows.
 * Once permissions are granted, a location helper is created and passed into the app info sent
 * with each login. Only one login task exists at a time, tracked in a field the task clears when
 * done.
 */
package com.melretia.iredarca.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melretia.iredarca.R;
import com.melretia.iredarca.common.base.BaseActivity;
import com.melretia.iredarca.common.database.model.StartSessionDataModel;
import com.melretia.iredarca.common.manager.PreferenceManager;
import com.melretia.iredarca.common.model.LoginResponse;
import com.melretia.iredarca.common.net.Config;
import com.melretia.iredarca.utils.AppInfoUtils;
import com.melretia.iredarca.utils.BlankValidator;
import com.melretia.iredarca.utils.CommonUtils;
import com.melretia.iredarca.utils.EmailValidator;
import com.melretia.iredarca.utils.FontUtils;
import com.melretia.iredarca.utils.LogoutUtils;
import com.melretia.iredarca.utils.NetworkUtils;
import com.melretia.iredarca.utils.UrlPrefixUtils;
import com.melretia.iredarca.utils.Utils;
import com.melretia.iredarca.utils.customviews.MyAlertDialog;
import com.melretia.iredarca.utils.location.GetLocationUtils;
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
 * isGranted() is the callback this screen receives from the permission checker created in
 * onCreate.
 */
public class LoginActivity extends BaseActivity implements CPCallback {

    @BindView(R.id.edt_emailid)
    EditText edtEmailid;
    @BindView(R.id.til_emailid)
    TextInputLayout tilEmailid;
    @BindView(R.id.edt_password)
    EditText edtPassword;
    @BindView(R.id.til_password)
    TextInputLayout tilPassword;
    @BindView(R.id.txt_login)
    Button txtLogin;
    @BindView(R.id.txt_forgot_password)
    TextView txtForgotPassword;
    @BindView(R.id.txt_or)
    TextView txtOr;
    @BindView(R.id.txt_signup)
    TextView txtSignup;
    @BindView(R.id.txt_powere_by_ebest_iot)
    TextView txtPowereByMelreTia;
    @BindView(R.id.version_textview)
    TextView versionTextview;
    /**
     * Non-null only while a login task exists; startUserLogin() will not start another while it is
     * set, and onPostExecute or StopUserLogin() resets it.
     */
    private AsyncTask_UserLogin asyncTask_UserLogin = null;
    /**
     * Filled by checkValidation() from the email field, then read by the login task and saved on
     * success, so validation must run before startUserLogin().
     */
    private int mPrefixIndex;
    private String mEmailId;
    private static final String TAG = LoginActivity.class.getSimpleName();
    private ProgressDialog mProgressDialog;

    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Set when the user confirms the pending-data upload, so only an upload started from this
     * screen triggers deletion on "data_uploaded"; reset on the first such broadcast.
     */
    private boolean mDataUploadingStart;
    private CheckPermission mCheckPermission;
    /**
     * Stays null until isGranted() runs, so every use of it is null-guarded.
     */
    private GetLocationUtils mGetLocationUtils;
    @BindView(R.id.change_language_layout)
    LinearLayout changeLanguageLayout;
    @BindView(R.id.change_language_label_textview)
    TextView changeLanguageLabelTextview;
    @BindView(R.id.lang_textview)
    TextView langTextview;

    /**
     * Handles the actions listed in getLocalIntentFilter(); registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver mLocalBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignoring broadcasts without an action also keeps a null string out of the switch
            // below.
            if (intent == null || TextUtils.isEmpty(intent.getAction())) return;
            switch (intent.getAction()) {
                case "data_uploaded":
                    if (mDataUploadingStart) {
                        mDataUploadingStart = false;
                        // Removing the session rows clears what blocked the account switch, so the
                        // next login attempt passes isDataAvailableInDb().
                        deleteSessionData();
                        Toast.makeText(LoginActivity.this, mLanguage.get("DataUploaded", "Data Uploaded"), Toast.LENGTH_LONG).show();
                        clearPreferenceAndStopServiceIfRequired();
                    }
                    break;
                case "auto_login_fail":
                    // Closes the upload dialog and retries the login with the current fields,
                    // which again runs the network, validation and pending-data checks.
                    handleAutoLoginFail();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launch whose extras carry "key_exit" set to true closes the screen at once, before
        // permissions, layout or receiver are set up; the teardown in onDestroy is null-guarded
        // for that case.
        if (getIntent() != null && getIntent().getExtras() != null &&
                ( getIntent().getExtras().getBoolean("key_exit",false))){

            finish();
            return;
        }

        // Permission checking starts before the layout is set; the location helper is only created
        // later, in isGranted().
        mCheckPermission = new CheckPermission(LoginActivity.this, null, this);
        mCheckPermission.IsPermissionsGranted();

        setContentView(R.layout.activity_login);
        // Must follow setContentView, since the @BindView fields are looked up in that layout and
        // every view access below relies on them.
        ButterKnife.bind(this);

        // The keyboard's search or done action on the password field works like the login button;
        // other actions return false so default handling applies.
        edtPassword.setOnEditorActionListener((v, actionId, event) -> {
            MyBugfender.Log.d(TAG, "onEditorAction actionId = > " + actionId);
            if(actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                Utils.hideSoftKeyboard(v);
                handleLoginEvent();
                return true;
            }
            return false;
        });

        CommonUtils.isDozeWhiteListing(this);

        langTextview.setText(PreferenceManager.getInstance(this).getLanguageName());

        // The localised template has a %s placeholder that is filled with the build string; a long
        // press on this label opens the release history.
        versionTextview.setText(String.format(mLanguage.get("Version","Version: %s"), "2.0.6"));
        versionTextview.setOnLongClickListener(view -> {
            showVersionHistory();
            return true;
        });


        // Pre-fills the saved username with its prefix and the saved password, so a returning user
        // can log in directly.
        edtEmailid.setText(PreferenceManager.getInstance(this).getUsernameWithPrefix());
        edtPassword.setText(PreferenceManager.getInstance(this).getPassword());

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mLocalBroadcastManager.registerReceiver(mLocalBroadCastReceiver, getLocalIntentFilter());

        setLocalisedText();


    }

    private IntentFilter getLocalIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("data_uploaded");
        filter.addAction("auto_login_fail");
        return filter;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Location updates are requested again only once the helper exists, that is after
        // permissions were granted.
        if (mGetLocationUtils != null) mGetLocationUtils.LocationUpdateRequest();
    }

    private void handleAutoLoginFail() {
        hideProgressBar();
        handleLoginEvent();
    }

    /**
     * Deletes every stored session row, not only the unsent ones counted by isDataAvailableInDb(),
     * then closes the upload dialog.
     */
    private void deleteSessionData() {
        StartSessionDataModel model = new StartSessionDataModel();
        List<StartSessionDataModel> list = model.list(this);

        for (StartSessionDataModel sessionDataModel : list) sessionDataModel.delete(this);
        hideProgressBar();
    }

    /**
     * Open alert dialog to show release history detail.
     */
    private void showVersionHistory() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // Stays null if reading the raw resource throws, in which case the dialog shows no
        // message.
        String releaseHistoryText = null;
        try {
            InputStream inputStream = getResources().openRawResource(R.raw.release_history_ir);
            releaseHistoryText = Utils.readStringFromStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            MyBugfender.Log.e(TAG, e);
        }

        alertDialogBuilder.setMessage(releaseHistoryText)
                .setCancelable(true)
                .setPositiveButton(mLanguage.get("OK", "OK"), (dialog, id) -> {
                    // Errors from dismissing are logged and not thrown further.
                    if (dialog != null) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            MyBugfender.Log.e(TAG, e);
                        }
                    }
                });
        // show alert
        alertDialogBuilder.show();
    }

    @OnClick({R.id.txt_login, R.id.txt_forgot_password, R.id.txt_signup, R.id.change_language_layout})
    public void onViewClicked(View view) {
        // Hides the keyboard for every click before dispatching on the view id.
        Utils.hideSoftKeyboard(view);
        switch (view.getId()) {
            case R.id.txt_login:
                handleLoginEvent();
                break;
            case R.id.txt_forgot_password:
                // The forgot-password screen is not opened while this activity is finishing.
                if (isFinishing()) return;
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;
            case R.id.txt_signup:
                startActivity(new Intent(this, SignUpActivity.class));
                break;
            case R.id.change_language_layout:
                changeLanguage();
                break;
        }
    }

    private void handleLoginEvent() {
        // The checks short-circuit from left to right. When offline, validation (which also parses
        // the prefix and email) is skipped. When the form is invalid, the database is not queried,
        // and a login starts only if all three checks pass.
        if (!NetworkUtils.isInternetConnected(this, null) || !checkValidation() || isDataAvailableInDb()) return;
        startUserLogin();
    }

    private void changeLanguage() {
        try {
            // The same array supplies the dialog items, so the tapped index `which` indexes
            // straight into it.
            final String[] languageNames = mLanguage.getLanguageNameList();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(mLanguage.get("ChangeLanguage","Change Language"));
            builder.setItems(languageNames, (dialog, which) -> {
                dialog.dismiss();
                // Saves the chosen language, then re-applies every localised label on the screen
                // at once.
                mLanguage.setCurrentLanguageName(getApplicationContext(),languageNames[which]);
                langTextview.setText("" + languageNames[which]);
                setLocalisedText();
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each label is looked up by key together with its English text. The same lookups run in
     * onCreate and after a language change.
     */
    private void setLocalisedText() {
        edtEmailid.setHint(mLanguage.get("EmailID","Email ID"));
        edtPassword.setHint(mLanguage.get("Password","Password"));
        txtLogin.setText(mLanguage.get("Login","Login"));
        txtForgotPassword.setText(mLanguage.get("ForgotPassword","Forgot Password"));
        txtOr.setText(mLanguage.get("Or","Or"));
        txtSignup.setText(mLanguage.get("Sign_Up","Sign Up"));
        txtPowereByMelreTia.setText(mLanguage.get("POWEREDBYeBestIOT","POWEREDBYeBestIOT"));
        // Uses the same placeholder formatting as onCreate, so the version line follows a language
        // change.
        versionTextview.setText(String.format(mLanguage.get("Version","Version: %s"), "2.0.6"));

        changeLanguageLabelTextview.setText(mLanguage.get("ChangeLanguage","Change Language"));
        langTextview.setText(PreferenceManager.getInstance(this).getLanguageName());
    }

    //user login task
    private synchronized void startUserLogin() {
        if (asyncTask_UserLogin == null) {
            boolean isConnected = CommonUtils.CheckNetwork(this, null);
            if (isConnected) {
                asyncTask_UserLogin = new AsyncTask_UserLogin();
                // Runs on the thread-pool executor rather than AsyncTask's default serial one, so
                // it is not queued behind other AsyncTasks.
                asyncTask_UserLogin.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UserLogin");
            }
        }
    }

    /**
     * Cancels with interruption and forgets the task. A cancelled task's onPostExecute is not
     * called, so the field must be cleared here. Called from onDestroy so a closed screen gets no
     * result.
     */
    private synchronized void StopUserLogin() {
        if (asyncTask_UserLogin != null && (!asyncTask_UserLogin.isCancelled())) {
            asyncTask_UserLogin.cancel(true);
            asyncTask_UserLogin = null;
        }
    }

    /**
     * App info JSON built when a login task starts; kept on the activity so the same string is
     * saved to preferences after a successful login.
     */
    private String appInfo;

    private class AsyncTask_UserLogin extends AsyncTask<String, String, Object> {

        /**
         * Built in onPreExecute on the main thread, because it reads the password EditText, and
         * then used by doInBackground.
         */
        private RequestBody formBody = null;
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar(mLanguage.get("Loading", "Loading..."));
            // The location helper may still be null here if permissions have not been granted yet.
            appInfo = AppInfoUtils.getJsonString(getApplicationContext(),mGetLocationUtils);

            // Sends the email without its prefix and the raw password text. Concatenating with ""
            // turns any null into the text "null". The language is the device locale's code, not
            // the in-app language choice.
            FormBody.Builder builder = new FormBody.Builder()
                    .add("Email", "" + mEmailId)
                    .add("Password", "" + edtPassword.getText())
                    .add("language",""+ Locale.getDefault().getLanguage())
                    .add("AppInfo", "" + appInfo);

            formBody = builder.build();

        }

        @Override
        protected Object doInBackground(String... params) {
            // The endpoint is chosen using the prefix index parsed from the typed email.
            String mUrl = Config.getURIV1(mPrefixIndex, "user/login");

            String result = new CommonUtils().OKHTTP_PostConnection(mUrl, formBody);

            // An empty reply, or a screen that is finishing, yields null; onPostExecute shows the
            // connectivity alert for null unless the screen is finishing.
            if (TextUtils.isEmpty(result) || isFinishing()) return null;

            try {
                // treat a no-permission response as a failed login
                if (Config.noPermission(result)) {
                    // The raw reply becomes the message of a failed response, so onPostExecute
                    // handles it like any other rejected login.
                    LoginResponse userLoginResponses = new LoginResponse();
                    userLoginResponses.setSuccess(false);
                    userLoginResponses.setMessage(result);
                    return userLoginResponses;
                }
                // Parsing into a JSONObject first rejects replies that are not a JSON object
                // before Gson maps them; any parse error falls through to null.
                JSONObject jsonObject = new JSONObject(result);
                jsonResponse = "" + jsonObject;
                Gson gson = new Gson();
                return gson.fromJson(jsonResponse, LoginResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                // Closes the progress dialog for every outcome, even when the activity is
                // finishing.
                hideProgressBar();
                if (!isFinishing()) {
                if (result != null) {
                    if (result instanceof LoginResponse) {
                        LoginResponse userLoginResponse = (LoginResponse) result;
                        if (userLoginResponse != null && userLoginResponse.getSuccess()) {

                            PreferenceManager manager = PreferenceManager.getInstance(LoginActivity.this);
                            // On success, the prefix index, both forms of the username, the
                            // password, the app info, the full response as JSON, the logged-in
                            // flag and the auth token are all saved before the employee check.
                            manager.setPrefixIndex(mPrefixIndex);
                            manager.setUsernameWithPrefix(edtEmailid.getText().toString());
                            manager.setUsername(mEmailId);
                            manager.setPassword(edtPassword.getText().toString());
                            manager.setAppInfo(appInfo);
                            String json = new Gson().toJson(userLoginResponse);
                            manager.setUserLoginResponse(json);
                            manager.setIsLoggedIn(true);
                            manager.setAuthtoken(userLoginResponse.getAuthToken());
                            // Only employee accounts reach the home screen, started as a fresh
                            // task that clears this one. For other accounts the logged-in flag
                            // goes back to false and an alert is shown, while the other saved
                            // values stay.
                            if (userLoginResponse.getIsEmployee()) {
                                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                manager.setIsLoggedIn(false);
                                final MyAlertDialog alertDialog = new MyAlertDialog(LoginActivity.this);
                                alertDialog.setMyAlertDialog(0, null, mLanguage.get("NoEmployeeAccess","This user hasn't employee access."), true, mLanguage.get("OK","OK"), false, null, false, null, null);
                                alertDialog.show();
                            }
                            MyBugfender.Log.d(TAG, "UserLogin Parsing Successfully.");
                        } else {
                            // checking the token expired or not
                            if (!LogoutUtils.isTokenInvaild(LoginActivity.this, userLoginResponse.getMessage())) {
                                // Only when the message is not treated as an invalid token is the
                                // server's message shown in an alert.
                                final MyAlertDialog alertDialog = new MyAlertDialog(LoginActivity.this);
                                alertDialog.setMyAlertDialog(0, null, userLoginResponse.getMessage() + "", true, mLanguage.get("OK","OK"), false, null, false, null, null);
                                alertDialog.show();
                            }
                        }
                    }
                } else {
                    // A null result, meaning an empty reply or an unparsable body, shows the
                    // connectivity alert with a network icon.
                    MyBugfender.Log.d(TAG, mLanguage.get("ServerDownMsg","Server connectivity not possible,\nPlease try again."));
                    final MyAlertDialog alertDialog = new MyAlertDialog(LoginActivity.this);
                    alertDialog.setMyAlertDialog(R.drawable.ic_network, mLanguage.get("ConnectivityIssue","Connectivity issue."), mLanguage.get("ServerDownMsg","Server connectivity not possible,\nPlease try again."), true, mLanguage.get("OK","OK"), false, null, false, null, null);
                    alertDialog.show();
                }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared after the try block, even if showing an alert threw, so a later tap can
            // start a new task.
            asyncTask_UserLogin = null;
        }
    }

    private boolean checkValidation() {
        // Fails straight away, without parsing the fields, when Utils.isDozeWhiteListing returns
        // false.
        if (!Utils.isDozeWhiteListing(LoginActivity.this)) return false;

        // Splits the typed text into a server prefix index and the plain email; these fields are
        // updated even when validation then fails.
        mPrefixIndex = UrlPrefixUtils.getValidPrefixIndex(edtEmailid.getText().toString());
        mEmailId = UrlPrefixUtils.getUserNameWithoutPrefix(edtEmailid.getText().toString());

        BlankValidator blankEdtNameValidator = new BlankValidator(LoginActivity.this);
        EmailValidator edtEmailvalidator = new EmailValidator(LoginActivity.this);

        boolean ret = true;

        // Only the first bad field is flagged: an invalid email skips the password check, and the
        // invalid field's input layout shakes.
        if (!edtEmailvalidator.IsValid(mEmailId, edtEmailid.getHint().toString(), true)) {
            ret = false;
            tilEmailid.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
        } else if (!blankEdtNameValidator.IsValid(edtPassword, true)) {
            ret = false;
            tilPassword.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
        }
        return ret;
    }

    /**
     * Returns true when switching accounts must wait for an upload; isValid is always true, so
     * each early `!isValid` return means false.
     */
    private boolean isDataAvailableInDb() {
        boolean isValid = true;
        Log.i(TAG, "prefix_index:" + PreferenceManager.getInstance(this).getPrefixIndex(-2));
        // With -2 as the default, a prefix index that was never saved means there is no previous
        // account, so nothing blocks the login.
        if (PreferenceManager.getInstance(this).getPrefixIndex(-2) == -2)
            return !isValid;

        // The same prefix index (default 0 here) and the same username with prefix, ignoring case,
        // as the saved account means no switch, so pending data does not block.
        if (UrlPrefixUtils.getValidPrefixIndex(edtEmailid.getText().toString()) == PreferenceManager.getInstance(this).getPrefixIndex(0) &&
                PreferenceManager.getInstance(this).getUsernameWithPrefix().equalsIgnoreCase(edtEmailid.getText().toString()))
            return !isValid;

        // Finds session rows whose deleteSession column is "0"; any such row blocks the login and
        // prompts the upload alert.
        List<StartSessionDataModel> list = new StartSessionDataModel().list(this, 0, "deleteSession = ? ", new String[]{"0"});
        if (list != null && !list.isEmpty()) {
            // On OK, this shows the upload dialog, calls the inherited service starter and sets
            // the upload flag. After a two-second delay it broadcasts "auto_login" locally, and
            // the screen then waits for the broadcasts handled by mLocalBroadCastReceiver.
            Utils.displayAlertDialog(this, true, getString(R.string.app_name), mLanguage.get("NeedToUploadDataBeforeSwitchingAccount","Must Need To Upload Pending Data Before Switching Account"), mLanguage.get("OK","OK"), (dialog, which) -> {
                showProgressBar(mLanguage.get("Uploading", "Uploading..."));
                startSmartRewardServiceIfNeeded();
                mDataUploadingStart = true;
                new Handler().postDelayed(() -> {
                    Intent localIntent = new Intent("auto_login");
                    LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(localIntent);
                }, 2000);
            });
        }

        // Returns true while the alert is still open, so the click that found the data does not
        // start a login.
        return !(list == null || list.isEmpty());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        // Results are forwarded to each helper only if it has been created.
        if (mGetLocationUtils != null) mGetLocationUtils.onActivityResult(requestCode, resultCode, data);
        if (mCheckPermission != null) mCheckPermission.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult requestCode = " + requestCode + " permissions[] = " + permissions + " grantResults[] = " + grantResults);
        if (mGetLocationUtils != null) mGetLocationUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mCheckPermission != null) mCheckPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void isGranted() {
        // Runs once permissions are granted; login attempts made before this pass a null helper to
        // the app info builder.
        mGetLocationUtils = new GetLocationUtils(LoginActivity.this, null, true, false, true);
        mGetLocationUtils.onCreate();
    }

    private void showProgressBar(String message) {
        // Creates the dialog once and reuses it: later calls only replace the message, and the
        // dialog is shown again if hideProgressBar() dismissed it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(FontUtils.getSpannableFont(this, message, "roboto_regular.ttf"));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setOnDismissListener(dialog -> {

            });
            mProgressDialog.show();
        } else {
            mProgressDialog.setMessage(FontUtils.getSpannableFont(this, message, "roboto_regular.ttf"));
        }

        if (!mProgressDialog.isShowing()) mProgressDialog.show();
    }

    private void hideProgressBar() {
        if (mProgressDialog != null) {
            // Dismissing keeps the instance, so showProgressBar() can reuse it.
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleans up the location helper, then cancels any login task, closes the dialog and
        // unregisters the receiver; each step is null-guarded, so the early "key_exit" finish also
        // gets through.
        super.onDestroy();
        if (mGetLocationUtils != null) mGetLocationUtils.onDestroy();
        StopUserLogin();
        hideProgressBar();
        unRegisterLocalBroadcastReceiver();
    }

    private void unRegisterLocalBroadcastReceiver() {
        if (mLocalBroadcastManager != null) mLocalBroadcastManager.unregisterReceiver(mLocalBroadCastReceiver);
    }

    @Override
    public void onStopApp() {

    }

}
