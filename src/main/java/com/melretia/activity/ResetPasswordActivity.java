/*
 * Lets the user reset a password by entering an OTP, a new password and a confirmation, and posts
 * the reset to a web service on a background task. The submit button and the keyboard's done or
 * search action both run checkValidation and then StartUserResetPassword. The
 * asyncTask_UserResetPassword reference allows only one request at a time, and a progress dialog
 * stays up while it runs. The SystemDismiss flag tells a dismiss made by code apart from one made
 * by the user, and only a user dismiss cancels the request. On success, closing the alert also
 * closes the activity.
 */
package com.melretia.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.bugfender.MyBugfender;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melretia.model.UserResetPasswordModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.NewFontUtils;
import com.melretia.validator.BlankValidator;
import com.melretia.validator.ConfirmPasswordValidator;
import com.melretia.validator.OTPValidator;
import com.melretia.webservice.UserResetPassword;
import com.melretia.webservice.WebConfig;
import com.google.gson.Gson;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class ResetPasswordActivity extends AppCompatActivity implements View.OnClickListener, DialogInterface.OnDismissListener {

    private static final String TAG = ResetPasswordActivity.class.getName();

    /**
     * Intent extra keys read in onCreate. When an extra is missing, the email defaults to an empty
     * string and the two ints default to 0.
     */
    public static final String KEY_EMAILID = "key_emailid" ;
    public static final String KEY_OTP = "key_otp" ;
    public static final String KEY_PREFIX_INDEX = "key_prefix_index" ;

    private TextView txt_reset_password_title = null ;

    private TextInputLayout til_otp = null ;
    private EditText edt_otp = null ;
    private TextInputLayout til_new_password = null ;
    private EditText edt_new_password = null ;
    private TextInputLayout til_confirm_password = null ;
    private EditText edt_confirm_password = null ;


    private BlankValidator blankValidator = null ;
    private OTPValidator oTPValidator = null ;
    private ConfirmPasswordValidator confirmPasswordValidator = null ;

    private String EmailId = "" ;
    private int OTP = 0 ;
    /**
     * Passed to UserResetPassword.getURIV1 when the request URL is built, so it chooses the
     * endpoint address. It stays 0 when the intent carries no value.
     */
    private int Prefix_Index = 0 ;


    /**
     * Non-null while a reset request is in flight. StartUserResetPassword starts a new task only
     * when this is null, and it is cleared again at the end of onPostExecute or in
     * StopUserResetPassword.
     */
    private AsyncTask_UserResetPassword asyncTask_UserResetPassword = null ;
    /**
     * Set to true just before code dismisses the progress dialog, on completion or on destroy, so
     * onDismiss does not cancel the task. It is reset to false in onPreExecute, so a back press
     * that dismisses the cancelable dialog does cancel it.
     */
    private boolean SystemDismiss = false ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpassword);


        // The extras are read only when the intent has them; otherwise the fields keep the initial
        // values declared above.
        if(getIntent() != null && getIntent().getExtras() != null){
            EmailId = getIntent().getExtras().getString(KEY_EMAILID,"") ;
            OTP = getIntent().getExtras().getInt(KEY_OTP,0) ;
            Prefix_Index = getIntent().getExtras().getInt(KEY_PREFIX_INDEX,0) ;
        }

        blankValidator = new BlankValidator(this) ;
        oTPValidator = new OTPValidator(this) ;
        confirmPasswordValidator = new ConfirmPasswordValidator(this) ;

        ((ImageView)findViewById(R.id.img_login)).setOnClickListener(this);

        txt_reset_password_title = (TextView)findViewById(R.id.txt_reset_password_title) ;

        til_otp = (TextInputLayout)findViewById(R.id.til_otp);
        edt_otp = (EditText)findViewById(R.id.edt_otp) ;
        til_new_password = (TextInputLayout)findViewById(R.id.til_new_password);
        edt_new_password = (EditText)findViewById(R.id.edt_new_password) ;
        til_confirm_password = (TextInputLayout)findViewById(R.id.til_confirm_password);
        edt_confirm_password = (EditText)findViewById(R.id.edt_confirm_password) ;
        // Makes the keyboard action submit the form just as the button does. It returns true to
        // consume only done and search, and false for any other action so the default handling
        // still runs.
        edt_confirm_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                MyBugfender.Log.d(TAG, "onEditorAction actionId = > " + actionId);
                if(actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE){
                    CommonUtils.hideSoftKeyboard(v);
                    if(checkValidation()){
                        StartUserResetPassword();
                    }
                    return true ;
                }
                return false ;
            }
        });
        ((TextView)findViewById(R.id.txt_submit)).setOnClickListener(this);

    }



    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, including the back image, before the view id is
        // checked.
        CommonUtils.hideSoftKeyboard(v);
        if(v.getId() == R.id.txt_submit){
            if(checkValidation()){
                StartUserResetPassword();
            }
        }else if(v.getId() == R.id.img_login){
            finish();
        }
    }


    /**
     * Runs the checks in a fixed order: OTP not blank, new password not blank, confirmation not
     * blank, then the confirmation matches. It stops at the first failure, shakes that field's
     * TextInputLayout and returns false. For example, with the OTP filled and the new password
     * empty, til_new_password shakes and the confirmation is never checked. It returns true only
     * when all four checks pass.
     */
    private boolean checkValidation(){

        if (!blankValidator.IsValid(edt_otp, getString(R.string.reset_password_blank_otp), true)) {
            til_otp.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
        } else if (!blankValidator.IsValid(edt_new_password, getString(R.string.reset_password_blank_new_password), true)) {
            til_new_password.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
        } else if (!blankValidator.IsValid(edt_confirm_password, getString(R.string.reset_password_blank_confirm_password), true)) {
            til_confirm_password.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
        } else if (!confirmPasswordValidator.IsValid(edt_new_password,edt_confirm_password.getText().toString(), true)) {
            til_confirm_password.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
        } else {
            return true ;
        }
        return false ;
    }






    /**
     * Synchronized, so two quick triggers cannot both start a task. A request starts only when
     * none is running and CommonUtils.CheckNetwork returns true. When there is no task but the
     * network check fails, CheckNetworkNoMessage is called instead. A second tap during a running
     * request does nothing. On Honeycomb and later, executeOnExecutor puts the task on the thread
     * pool rather than the default serial executor.
     */
    private synchronized void StartUserResetPassword(){
        if(asyncTask_UserResetPassword == null && CommonUtils.CheckNetwork(this, null)){
            asyncTask_UserResetPassword = new AsyncTask_UserResetPassword() ;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncTask_UserResetPassword.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UserResetPassword");
            } else {
                asyncTask_UserResetPassword.execute("UserResetPassword");
            }
        }else if(asyncTask_UserResetPassword == null){
            CommonUtils.CheckNetworkNoMessage(this);
        }
    }

    /**
     * Cancels with interrupt and drops the reference, but only if the task is not already
     * cancelled. A task cancelled this way gets no onPostExecute call, so the reference must be
     * cleared here for a later submit to start a new task.
     */
    private synchronized void StopUserResetPassword(){
        if(asyncTask_UserResetPassword != null){
            if (!asyncTask_UserResetPassword.isCancelled()) {
                asyncTask_UserResetPassword.cancel(true);
                asyncTask_UserResetPassword = null;
            }
        }
    }


    /**
     * Builds the form on the UI thread, posts it on a worker thread and shows the outcome back on
     * the UI thread. It is also the alert listener for the success dialog.
     */
    private class AsyncTask_UserResetPassword  extends AsyncTask<String, Integer, Object> implements MyAlertDialog.OnAlertActivityListener {

        private ProgressDialog progressDialog = null ;
        private RequestBody formBody = null;
        private String jsonResponse = null ;

        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared before the dialog is shown, so a user dismiss during this request is treated
            // as a cancel.
            SystemDismiss = false ;
            progressDialog = getProgressDialog() ;


            // The form is built here on the UI thread because it reads the EditTexts. It sends the
            // email from the intent and the OTP and new password as typed. The confirmation field
            // is used only for validation and is not sent.
            formBody = new FormBody.Builder()
                        .add("Email", "" + EmailId)
                            .add("OTP", "" + edt_otp.getText())
                            .add("Password", "" + edt_new_password.getText())
                                .build();

        }


        @Override
        protected Object doInBackground(String... path) {
            CommonUtils connection = new CommonUtils();
            // A blocking POST to the user/resetPassword path, addressed through Prefix_Index.
            String response = connection.OKHTTP_PostConnection(UserResetPassword.getURIV1(Prefix_Index, "user/resetPassword"), formBody);
            // An empty response, or an activity that is finishing, falls through to return null.
            // onPostExecute then shows the server-down alert, unless the activity is finishing.
            if (!TextUtils.isEmpty(response)) {
                if (!isFinishing()) {
                    try {

                        // When WebConfig.NoPermission matches the raw response, JSON parsing is
                        // skipped. A failed model carrying the raw response as its message is
                        // returned instead.
                        if(WebConfig.NoPermission(response)){
                            UserResetPasswordModel userLoginModel = new UserResetPasswordModel() ;
                            userLoginModel.setSuccess(false);
                            userLoginModel.setMessage(response);
                            return userLoginModel ;
                        }


                            // A body that is not a JSON object throws here. The exception is
                            // caught and null is returned, so a malformed reply looks the same as
                            // no reply.
                            JSONObject jsonObject = new JSONObject(response);
                            jsonResponse = jsonObject.toString();
                            Gson gsonBuilder = new Gson();
                            UserResetPasswordModel userResetPasswordModel = gsonBuilder.fromJson(jsonResponse, UserResetPasswordModel.class);

                            return userResetPasswordModel;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            return null ;
        }




        /**
         * The progress dialog is dismissed with SystemDismiss set, so onDismiss does not cancel
         * this task. Any exception while showing alerts is caught so that the reference is still
         * cleared at the end.
         */
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null) {
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }

                if (!isFinishing()) {
                    if (result != null) {
                        if (result instanceof UserResetPasswordModel) {
                            UserResetPasswordModel userResetPasswordModel = (UserResetPasswordModel) result;
                            if (userResetPasswordModel.getSuccess()) {
                                MyAlertDialog myAlertDialog = new MyAlertDialog(ResetPasswordActivity.this);
                                // The task is passed as the listener here, so OK or back on this
                                // alert closes the activity. The failure alert below passes no
                                // listener and leaves the user on the form.
                                myAlertDialog.setMyAlertDialog(0
                                        , null
                                        , "" + userResetPasswordModel.getMessage()
                                        , true
                                        , getString(R.string.alert_OK)
                                        , false
                                        , null
                                        , true
                                        , null
                                        , this);
                                myAlertDialog.show();
                                MyBugfender.Log.d(TAG, "UserResetPassword Parsing Successfully.");
                            } else {
                                // When LogoutUtils.isTokenInvaild returns true for the message, no
                                // alert is shown here.
                                if (!LogoutUtils.isTokenInvaild(ResetPasswordActivity.this, userResetPasswordModel.getMessage())) {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(ResetPasswordActivity.this);
                                    myAlertDialog.setMyAlertDialog(0
                                            , null
                                            , "" + userResetPasswordModel.getMessage()
                                            , true
                                            , getString(R.string.alert_OK)
                                            , false
                                            , null
                                            , false
                                            , null
                                            , null);
                                    myAlertDialog.show();
                                }
                            }
                        }
                    } else {
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                        MyAlertDialog myAlertDialog = new MyAlertDialog(ResetPasswordActivity.this);
                        // A null result, from an empty or unparseable reply, gets the network icon
                        // and the server-down title and message.
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network
                                , getString(R.string.server_down_title)
                                , getString(R.string.server_down_message)
                                , true
                                , getString(R.string.alert_OK)
                                , false
                                , null
                                , false
                                , null
                                , null);
                        myAlertDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared so that the next submit can start a new request.
            asyncTask_UserResetPassword = null ;
        }

        @Override
        public void onPositiveClick(boolean isTrue, Object data) {
            // The activity closes only when the alert reports isTrue.
            if(isTrue){
                finish() ;
            }
        }

        @Override
        public void onNegativeClick(Object data) {

        }

        @Override
        public void onBackPressedAlert(boolean isTrue, Object data) {
            if(isTrue){
                finish() ;
            }
        }

    }



    /**
     * Builds an indeterminate, title-less dialog that the back key can cancel but a touch outside
     * cannot. The activity is registered as its dismiss listener, and the dialog is shown before
     * it is returned.
     */
    private ProgressDialog getProgressDialog(){
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(NewFontUtils.getSpannableFont(this, getString(R.string.webservice_loading), "roboto_regular.ttf"));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setOnDismissListener(this);
        progressDialog.show();
        return progressDialog ;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only a dismiss not made by code, in practice a back press on the cancelable dialog,
        // stops the request.
        if(!SystemDismiss){
            MyBugfender.Log.d(TAG, "onDismiss StopUserResetPassword");
            StopUserResetPassword() ;
        }
    }



    @Override
    protected void onDestroy() {
        // A dialog still up is dismissed with SystemDismiss set, so onDismiss does not act.
        // StopUserResetPassword then cancels any running task explicitly after super.onDestroy.
        if(asyncTask_UserResetPassword != null && asyncTask_UserResetPassword.progressDialog != null){
            SystemDismiss = true ;
            asyncTask_UserResetPassword.progressDialog.dismiss();
        }
        super.onDestroy();
        StopUserResetPassword() ;
    }
}
