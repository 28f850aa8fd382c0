/*
 * Screen that asks the server to start a password reset for an email address. The submit button or
 * the keyboard's Done/Search action validates the input, which may carry a server prefix that
 * UrlPrefixUtils splits off. A single AsyncTask then posts the address to user/forgotpassword on
 * that prefix's server and parses the reply with Gson. On success an alert is shown, and
 * confirming it opens ResetPasswordActivity with the address, the returned OTP and the prefix
 * index. On failure the server message is shown, unless it signals an invalid token; no reply at
 * all shows a connectivity alert. The progress dialog is tied to the task: a user dismissal
 * cancels the request.
 */
package com.melretia.iredarca.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.bugfender.MyBugfender;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melretia.iredarca.R;
import com.melretia.iredarca.common.base.BaseActivity;
import com.melretia.iredarca.common.model.UserForgotPasswordModel;
import com.melretia.iredarca.common.net.Config;
import com.melretia.iredarca.utils.CommonUtils;
import com.melretia.iredarca.utils.EmailValidator;
import com.melretia.iredarca.utils.FontUtils;
import com.melretia.iredarca.utils.LogoutUtils;
import com.melretia.iredarca.utils.NetworkUtils;
import com.melretia.iredarca.utils.UrlPrefixUtils;
import com.melretia.iredarca.utils.Utils;
import com.melretia.iredarca.utils.customviews.FontFitTextView;
import com.melretia.iredarca.utils.customviews.MyAlertDialog;
import com.google.gson.Gson;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener {

    //********** Debugging ****************
    private static final String TAG = ForgotPasswordActivity.class.getName();
    //********************* GUI Variable ********************************
    private FontFitTextView txt_forgot_password_title = null;
    private TextInputLayout til_emailid = null;
    private EditText edt_emailid = null;
    private TextView txt_submit;
    private EmailValidator emailValidator = null;
    /**
     * Set by checkValidation from the typed text. It picks the server URL for the request and is
     * passed to the reset screen, so validation must run before each request.
     */
    private int Prefix_Index = 0;
    /**
     * The typed text with any prefix removed. It is sent as the Email form field and forwarded to
     * ResetPasswordActivity.
     */
    private String UserNameText = "";
    /**
     * Non-null while a request is running. StartUserForgotPassword refuses to start another until
     * onPostExecute or StopUserForgotPassword clears it.
     */
    private AsyncTask_UserForgotPassword asyncTask_UserForgotPassword = null;
    /**
     * Tells onDismiss whether the progress dialog was closed by code (true) or by the user
     * (false). Only a user dismissal cancels the request.
     */
    private boolean SystemDismiss = false;

    //**********************************
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgotpassword);
        emailValidator = new EmailValidator(this);

        ((ImageView) findViewById(R.id.img_login)).setOnClickListener(this);

        txt_forgot_password_title = (FontFitTextView) findViewById(R.id.txt_forgot_password_title);
        til_emailid = (TextInputLayout) findViewById(R.id.til_emailid);
        edt_emailid = (EditText) findViewById(R.id.edt_emailid);
        edt_emailid.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                MyBugfender.Log.d(TAG, "onEditorAction actionId = > " + actionId);
                // Done or Search submits, and returning true consumes the action. Any other action
                // returns false, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    Utils.hideSoftKeyboard(v);
                    if (checkValidation()) {
                        StartUserForgotPassword();
                    }
                    return true;
                }
                return false;
            }
        });
        txt_submit = (TextView) findViewById(R.id.txt_submit);
        txt_submit.setOnClickListener(this);
        setLocalisedText();
    }

    private void setLocalisedText() {
        // Each text comes from mLanguage, with the English fallback given as the second argument.
        txt_forgot_password_title.setText(mLanguage.get("ForgotPassword", "Forgot Password"));
        edt_emailid.setHint(mLanguage.get("EnterEmailAddress", "Enter Email address"));
        txt_submit.setText(mLanguage.get("Submit", "Submit"));
    }

    @Override
    public void onClick(View v) {
        //***** Hide_Keyboard() ******
        Utils.hideSoftKeyboard(v);
        //****************************
        if (v.getId() == R.id.txt_submit) {
            if (checkValidation()) {
                StartUserForgotPassword();
            }
        } else if (v.getId() == R.id.img_login) {
            finish();
        }
    }

    private boolean checkValidation() {
        boolean retval = true;
        // The prefix is split off before validating, so only the part without the prefix is
        // checked as an email address. On failure the field shakes and false is returned.
        Prefix_Index = UrlPrefixUtils.getValidPrefixIndex(edt_emailid.getText().toString());
        UserNameText = UrlPrefixUtils.getUserNameWithoutPrefix(edt_emailid.getText().toString());
        if (!emailValidator.IsValid(UserNameText, edt_emailid.getHint().toString(),
                mLanguage.get("NeedToEnterEmailAddress", "You need to enter Email address"), true)) {
            til_emailid.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            retval = false;
        }
        return retval;
    }

    //***********************************************************

    private synchronized void StartUserForgotPassword() {
        // Starts only when no task is running and the network check passes, so a second tap during
        // a request is ignored. The thread pool executor keeps the task from queuing behind other
        // AsyncTasks on the serial executor.
        if (asyncTask_UserForgotPassword == null
                && NetworkUtils.isInternetConnected(this, null)) {
            asyncTask_UserForgotPassword = new AsyncTask_UserForgotPassword();
            asyncTask_UserForgotPassword.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UserForgotPassword");
        }
    }

    private synchronized void StopUserForgotPassword() {
        if (asyncTask_UserForgotPassword != null
                && !asyncTask_UserForgotPassword.isCancelled()) {
            // Passing true interrupts the background thread. Clearing the field lets a new request
            // start.
            asyncTask_UserForgotPassword.cancel(true);
            asyncTask_UserForgotPassword = null;
        }
    }

    private ProgressDialog getProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(FontUtils.getSpannableFont(this,
                mLanguage.get("Loading", "Loading..."),
                "roboto_regular.ttf"));
        progressDialog.setIndeterminate(true);
        // Cancelable, so the back key dismisses the dialog, which reaches onDismiss and cancels
        // the request. Touches outside the dialog are ignored.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setOnDismissListener(this);
        progressDialog.show();
        return progressDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!SystemDismiss) {
            MyBugfender.Log.d(TAG, "onDismiss StopUserForgotPassword");
            StopUserForgotPassword();
        }
    }


    private class AsyncTask_UserForgotPassword extends AsyncTask<String, Integer, Object>
            implements MyAlertDialog.OnAlertActivityListener {
        private ProgressDialog progressDialog = null;

        private RequestBody formBody = null;
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset on each run, so a user dismissal of this run's dialog counts as a cancel even
            // if an earlier run left the flag set.
            SystemDismiss = false;
            progressDialog = getProgressDialog();
            // Built on the UI thread from the validated UserNameText, so the body is fixed before
            // the background work starts.
            formBody = new FormBody.Builder()
                    .add("Email", "" + UserNameText)
                    .build();
        }

        @Override
        protected Object doInBackground(String... params) {

            String misc_response = new CommonUtils().OKHTTP_PostConnection(Config.getURIV1(Prefix_Index, "user/forgotpassword"), formBody);
            // An empty reply, or one that arrives after the activity began finishing, yields null.
            // onPostExecute turns null into the connectivity alert.
            if (!TextUtils.isEmpty(misc_response) && !isFinishing()) {
                try {
                    // A no-permission reply is not parsed as JSON. It becomes a failed model whose
                    // message is the raw reply, which onPostExecute then shows or hands to the
                    // token check.
                    if (Config.noPermission(misc_response)) {
                        UserForgotPasswordModel model = new UserForgotPasswordModel();
                        model.setSuccess(false);
                        model.setMessage(misc_response);
                        return model;
                    }
                    // Parsing into a JSONObject first makes a malformed reply throw here. The
                    // exception is caught below, and the method returns null.
                    JSONObject jObj = new JSONObject(misc_response);
                    jsonResponse = (jObj).toString();
                    Gson gson = new Gson();
                    return gson.fromJson(jsonResponse, UserForgotPasswordModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            try {
                if (progressDialog != null) {
                    // Set before dismissing, so onDismiss does not treat this as a user cancel.
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }
                if (!isFinishing()) {
                    if (object != null) {
                        if (object instanceof UserForgotPasswordModel) {
                            UserForgotPasswordModel model = (UserForgotPasswordModel) object;
                            if (model.getSuccess()) {
                                MyAlertDialog dialog = new MyAlertDialog(ForgotPasswordActivity.this);
                                // The model is passed along with this task as the listener. When
                                // the dialog reports isChecked as true on confirm or back,
                                // goToResetPassword receives the model with its OTP.
                                dialog.setMyAlertDialog(0, null, "" + model.getMessage(), true,
                                        mLanguage.get("OK", "OK"), false,
                                        null, true, model, this);
                                dialog.show();
                                MyBugfender.Log.d(TAG, "UserForgotPassword Parsing Successfully.");
                            } else {
                                // If LogoutUtils recognises the message as an invalid token, no
                                // alert is shown here.
                                boolean getChecked = LogoutUtils.isTokenInvaild(ForgotPasswordActivity.this, model.getMessage());
                                if (!getChecked) {
                                    MyAlertDialog dialog = new MyAlertDialog(ForgotPasswordActivity.this);
                                    dialog.setMyAlertDialog(0, null, "" + model.getMessage(), true,
                                            mLanguage.get("OK", "OK"), false,
                                            null, false, null, null);
                                    dialog.show();
                                }
                            }
                        }
                    } else {
                        MyBugfender.Log.d(TAG, mLanguage.get("ServerDownMsg", "Server connectivity not possible,\nPlease try again."));
                        MyAlertDialog dialog = new MyAlertDialog(ForgotPasswordActivity.this);
                        dialog.setMyAlertDialog(R.drawable.ic_network,
                                mLanguage.get("ConnectivityIssue", "Connectivity issue."),
                                mLanguage.get("ServerDownMsg", "Server connectivity not possible,\nPlease try again."), true,
                                mLanguage.get("OK", "OK"), false,
                                null, false, null, null);
                        dialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when an exception was caught above, so another submit can start a new
            // request.
            asyncTask_UserForgotPassword = null;
        }

        @Override
        public void onPositiveClick(boolean isChecked, Object model) {
            if (isChecked) {
                // Only a checked confirmation moves on; an unchecked one leaves the user on this
                // screen.
                goToResetPassword(model);
            }
        }

        @Override
        public void onNegativeClick(Object model) {
        }

        @Override
        public void onBackPressedAlert(boolean isChecked, Object model) {
            if (isChecked) {
                goToResetPassword(model);
            }
        }
    }

    private void goToResetPassword(Object model) {
        // The instanceof check confines the cast to UserForgotPasswordModel, and nothing happens
        // once the activity is finishing.
        if (!isFinishing() && model != null && model instanceof UserForgotPasswordModel) {
            UserForgotPasswordModel forgotPasswordModel = (UserForgotPasswordModel) model;
            Intent intent = new Intent(this, ResetPasswordActivity.class);
            intent.putExtra("key_emailid", "" + UserNameText);
            intent.putExtra("key_otp", forgotPasswordModel.getOtpPassword());
            intent.putExtra("key_prefix_index", Prefix_Index);
            startActivity(intent);
            // Finishing after the launch means that going back from ResetPasswordActivity does not
            // return to this screen.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed with SystemDismiss set, so onDismiss skips its cancel.
        // StopUserForgotPassword then cancels the task directly after super.onDestroy.
        if (asyncTask_UserForgotPassword != null && asyncTask_UserForgotPassword.progressDialog != null) {
            SystemDismiss = true;
            asyncTask_UserForgotPassword.progressDialog.dismiss();
        }
        super.onDestroy();
        StopUserForgotPassword();
    }
}
