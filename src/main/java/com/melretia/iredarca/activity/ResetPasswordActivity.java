/*
 * Takes a one-time code and a new password for an email passed in through the launching intent,
 * checks the fields, and posts them to a reset-password endpoint off the main thread. onCreate
 * reads the extras and connects the views. The submit button or the keyboard's done/search action
 * runs checkValidation and then StartUserResetPassword. The inner AsyncTask builds the form on the
 * UI thread, posts it in the background, and shows an alert with the outcome. The activity and the
 * task share asyncTask_UserResetPassword, which allows one request at a time, and SystemDismiss,
 * which tells a dismissal by the code apart from the user backing out of the progress dialog.
 */
package com.melretia.iredarca.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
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
import com.melretia.iredarca.common.model.UserResetPasswordModel;
import com.melretia.iredarca.common.net.Config;
import com.melretia.iredarca.utils.BlankValidator;
import com.melretia.iredarca.utils.CommonUtils;
import com.melretia.iredarca.utils.ConfirmPasswordValidator;
import com.melretia.iredarca.utils.FontUtils;
import com.melretia.iredarca.utils.LogoutUtils;
import com.melretia.iredarca.utils.OTPValidator;
import com.melretia.iredarca.utils.Utils;
import com.melretia.iredarca.utils.customviews.MyAlertDialog;
import com.google.gson.Gson;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Handles clicks on the submit text and the back image, and listens for dismissal of the progress
 * dialog so that a user cancel also cancels the request.
 */
public class ResetPasswordActivity extends BaseActivity implements
        View.OnClickListener, DialogInterface.OnDismissListener {

    private static final String TAG = ResetPasswordActivity.class.getName();

    /**
     * Extra keys read in onCreate; a missing extra falls back to an empty email or to 0.
     */
    public static final String KEY_EMAILID = "key_emailid";
    public static final String KEY_OTP = "key_otp";
    public static final String KEY_PREFIX_INDEX = "key_prefix_index";

    private TextView txt_reset_password_title = null;
    private TextInputLayout til_otp = null;
    private EditText edt_otp = null;
    private TextInputLayout til_new_password = null;
    private EditText edt_new_password = null;
    private TextInputLayout til_confirm_password = null;
    private EditText edt_confirm_password = null;

    private BlankValidator blankValidator = null;
    private OTPValidator oTPValidator = null;
    private ConfirmPasswordValidator confirmPasswordValidator = null;

    /**
     * EmailId becomes the "Email" form field, and Prefix_Index is passed to Config.getURIV1 when
     * the request URL is built.
     */
    private String EmailId = "";
    private int OTP = 0;
    private int Prefix_Index = 0;

    /**
     * Holds the running request, or null when none runs; StartUserResetPassword starts a request
     * only while this is null.
     */
    private AsyncTask_UserResetPassword asyncTask_UserResetPassword = null;
    /**
     * Set to true just before the code itself dismisses the progress dialog, so onDismiss does not
     * treat that dismissal as a user cancel.
     */
    private boolean SystemDismiss = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Set Content View
        setContentView(R.layout.activity_resetpassword);

        // get intent values
        if (getIntent() != null && getIntent().getExtras() != null) {
            EmailId = getIntent().getExtras().getString(KEY_EMAILID, "");
            OTP = getIntent().getExtras().getInt(KEY_OTP, 0);
            Prefix_Index = getIntent().getExtras()
                    .getInt(KEY_PREFIX_INDEX, 0);
        }

        blankValidator = new BlankValidator(this);
        oTPValidator = new OTPValidator(this);
        confirmPasswordValidator = new ConfirmPasswordValidator(this);

        ((ImageView) findViewById(R.id.img_login))
                .setOnClickListener(this);
        txt_reset_password_title = (TextView) findViewById(R.id.txt_reset_password_title);
        til_otp = (TextInputLayout) findViewById(R.id.til_otp);
        edt_otp = (EditText) findViewById(R.id.edt_otp);

        til_new_password = (TextInputLayout) findViewById(R.id.til_new_password);
        edt_new_password = (EditText) findViewById(R.id.edt_new_password);
        til_confirm_password = (TextInputLayout) findViewById(R.id.til_confirm_password);
        edt_confirm_password = (EditText) findViewById(R.id.edt_confirm_password);


        edt_confirm_password
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        MyBugfender.Log.d(TAG, "onEditorAction actionId = > "
                                + actionId);

                        // Consumes both done and search even when validation fails, so the
                        // keyboard action goes no further; any other action returns false and
                        // keeps its default handling.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                            Utils.hideSoftKeyboard(v);
                            {
                                //fire the reset password request call
                                if (checkValidation()) {
                                    StartUserResetPassword();
                                }
                                return true;
                            }
                        }

                        return false;

                    }
                });

        ((TextView) findViewById(R.id.txt_submit)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Utils.hideSoftKeyboard(v);
        if (v.getId() == R.id.txt_submit) {
            if (checkValidation()) {
                StartUserResetPassword();
            }

        } else if (v.getId() == R.id.img_login) {
            finish();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, and only that field's layout
     * shakes. For example, with a blank code and a blank password, only the code field shakes. The
     * match between the new and confirm passwords is checked only after all three fields are
     * non-blank.
     */
    private boolean checkValidation() {
        boolean ret = true;

        if (!blankValidator.IsValid(edt_otp,
                getString(R.string.reset_password_blank_otp),
                true)) {
            ret = false;
            til_otp.startAnimation(AnimationUtils.loadAnimation(
                    this, R.anim.shake));
        } else if (!blankValidator
                .IsValid(edt_new_password, getString(R.string.reset_password_blank_new_password),
                        true)) {
            ret = false;
            til_new_password.startAnimation(AnimationUtils.loadAnimation(
                    this, R.anim.shake));
        } else if (!blankValidator.IsValid(edt_confirm_password,
                getString(R.string.reset_password_blank_confirm_password), true)) {
            ret = false;
            til_confirm_password.startAnimation(AnimationUtils.loadAnimation(
                    this, R.anim.shake));
        } else if (!confirmPasswordValidator.IsValid(edt_new_password,
                edt_confirm_password.getText().toString(), true)) {
            ret = false;
            til_confirm_password.startAnimation(AnimationUtils.loadAnimation(
                    this, R.anim.shake));
        }
        return ret;
    }

    /**
     * Synchronized with StopUserResetPassword so the null check and the assignment of the task
     * field cannot interleave. A second submit while a request is running does nothing.
     */
    private synchronized void StartUserResetPassword() {
        if (asyncTask_UserResetPassword == null
                && CommonUtils.CheckNetwork(
                this,
                null)) {
            asyncTask_UserResetPassword = new AsyncTask_UserResetPassword();
            // executeOnExecutor exists from API 11. Using the thread pool keeps this request from
            // waiting behind other AsyncTasks on the default serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncTask_UserResetPassword.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, "UserResetPassword");
            } else {
                asyncTask_UserResetPassword.execute("UserResetPassword");
            }
        } else if (asyncTask_UserResetPassword == null) {
            CommonUtils.CheckNetworkNoMessage(this);
        }
    }

    /**
     * Clearing the field lets a new request start. A cancelled AsyncTask skips onPostExecute, so
     * the field would not be cleared there.
     */
    private synchronized void StopUserResetPassword() {
        if (asyncTask_UserResetPassword != null
                && asyncTask_UserResetPassword.isCancelled() == false) {
            asyncTask_UserResetPassword.cancel(true);
            asyncTask_UserResetPassword = null;
        }
    }

    /**
     * Built and shown in onPreExecute. The back key can cancel it, but a touch outside cannot.
     * Every dismissal reaches onDismiss.
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(
                ResetPasswordActivity.this);
        progressDialog.setMessage(FontUtils.getSpannableFont(
                ResetPasswordActivity.this,
                getString(R.string.webservice_loading),
                "roboto_regular.ttf"));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setOnDismissListener(this);
        progressDialog.show();
        return progressDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only a dismissal not made by the code, such as the user pressing back, stops the running
        // request.
        if (!SystemDismiss) {
            MyBugfender.Log.d(TAG, "onDismiss StopUserResetPassword");
            StopUserResetPassword();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a progress dialog that is still showing before the window goes away. The flag
        // is set first so this dismissal does not go through onDismiss; the request is stopped
        // explicitly afterwards.
        if (asyncTask_UserResetPassword != null && asyncTask_UserResetPassword.progressDialog != null) {
            SystemDismiss = true;
            asyncTask_UserResetPassword.progressDialog.dismiss();
        }
        super.onDestroy();
        StopUserResetPassword();
    }

    private class AsyncTask_UserResetPassword extends
            AsyncTask<String, Integer, Object> implements MyAlertDialog.OnAlertActivityListener {

        private ProgressDialog progressDialog = null;
        private RequestBody formBody = null;
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resets the flag, which the previous run's onPostExecute left true, so a user cancel
            // during this run is detected again.
            SystemDismiss = false;
            progressDialog = getProgressDialog();
            // The field values are read here on the UI thread because doInBackground must not
            // touch views. The "" + concatenation turns each Editable into a String.
            formBody = new FormBody.Builder()
                    .add("Email", "" + EmailId)
                    .add("OTP", "" + edt_otp.getText())
                    .add("Password", "" + edt_new_password.getText())
                    .build();

        }

        @Override
        protected Object doInBackground(String... params) {
            CommonUtils commonUtils = new CommonUtils();
            // Posts the prepared form body to the "user/resetPassword" path of the URL that Config
            // builds for Prefix_Index.
            String responseJSON = commonUtils.OKHTTP_PostConnection(
                    Config.getURIV1(Prefix_Index, "user/resetPassword"), formBody);

            // An empty response, or an activity that is finishing, returns null; onPostExecute
            // shows the server-down alert for null when the activity is not finishing.
            if (!TextUtils.isEmpty(responseJSON) && !isFinishing()) {
                try {
                    // A no-permission response becomes a failed model whose message is the raw
                    // response text, which onPostExecute then passes to
                    // LogoutUtils.isTokenInvaild.
                    boolean noPermission = Config.noPermission(responseJSON);
                    if (noPermission) {
                        UserResetPasswordModel userResetPasswordModel = new UserResetPasswordModel();
                        userResetPasswordModel.setSuccess(false);
                        userResetPasswordModel.setMessage(responseJSON);
                        return userResetPasswordModel;
                    }

                    // Parsing through JSONObject first means malformed text throws here. The catch
                    // below then lets the method return null, which leads to the server-down
                    // alert.
                    JSONObject jObject = new JSONObject(responseJSON);
                    jsonResponse = jObject.toString();

                    UserResetPasswordModel userResetPasswordModel = new Gson().fromJson(jsonResponse, UserResetPasswordModel.class);
                    return userResetPasswordModel;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                // The flag is set before dismissing, so the finished task is not cancelled through
                // onDismiss.
                if (progressDialog != null) {
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }

                if (!isFinishing()) {

                    if (result != null) {
                        if (result instanceof UserResetPasswordModel) {
                            final UserResetPasswordModel obj = (UserResetPasswordModel) result;
                            // The success alert passes this task as its listener, so its OK and
                            // back callbacks can finish the activity. The failure alert below has
                            // no listener and leaves the user on this screen.
                            if (obj.getSuccess()) {
                                MyAlertDialog myAlertDialog = new MyAlertDialog(ResetPasswordActivity.this);
                                myAlertDialog.setMyAlertDialog(0, null,
                                        "" + obj.getMessage(),
                                        true, ResetPasswordActivity.this.getString(R.string.alert_OK), false, null, true,
                                        null, this);
                                myAlertDialog.show();
                                MyBugfender.Log.d(TAG, "UserResetPassword Parsing Successfully.");
                            } else if (!LogoutUtils.isTokenInvaild(ResetPasswordActivity.this, obj.getMessage())) {
                                MyAlertDialog myAlertDialog = new MyAlertDialog(ResetPasswordActivity.this);
                                myAlertDialog.setMyAlertDialog(0, null,
                                        "" + obj.getMessage(),
                                        true, ResetPasswordActivity.this.getString(R.string.alert_OK), false, null, false,
                                        null, null);
                                myAlertDialog.show();
                            }
                        }
                    } else {
                        MyBugfender.Log.d(TAG, ResetPasswordActivity.this.getString(R.string.server_down_message));
                        MyAlertDialog myAlertDialog = new MyAlertDialog(ResetPasswordActivity.this);
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network,
                                ResetPasswordActivity.this.getString(R.string.server_down_title),
                                ResetPasswordActivity.this.getString(R.string.server_down_message),
                                true, ResetPasswordActivity.this.getString(R.string.alert_OK), false, null, false, null, null);
                        myAlertDialog.show();
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even after an exception in the block above, because the catch swallows it, so a
            // later submit can always start a new request.
            asyncTask_UserResetPassword = null;
        }

        @Override
        public void onPositiveClick(boolean redirectActivity, Object redirectClass) {
            // Finishes the activity, returning to the previous screen, only when the alert reports
            // redirectActivity as true.
            if(redirectActivity){
                ResetPasswordActivity.this.finish();

            }
        }

        @Override
        public void onNegativeClick(Object redirectObject) {

        }

        @Override
        public void onBackPressedAlert(boolean redirectActivity, Object redirectObject) {
            // Back on the alert follows the same rule as the OK button.
            if(redirectActivity){
                ResetPasswordActivity.this.finish();
            }
        }
    }

}
