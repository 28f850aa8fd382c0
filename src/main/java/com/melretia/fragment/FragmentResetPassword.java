/*
 * A password-reset screen: the user types a new password twice, and the matching value is posted
 * with the stored auth token to a user update endpoint on a background task. The same screen also
 * has a Yes/No switch whose state is written straight to private SharedPreferences. Pressing the
 * update button, or pressing Done or Search on the confirm field, runs checkValidation and then
 * StartUserUpdate. StartUserUpdate creates AsyncTask_UserUpdate, which shows a progress dialog,
 * posts the form, parses the reply into a UserUpdateModel and shows the outcome in an alert. The
 * asyncTask_UserUpdate field lets only one request run at a time, and the SystemDismiss flag tells
 * task-driven dialog dismissals apart from the user cancelling, which stops the task.
 */
package com.melretia.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.melretia.activity.R;
import com.melretia.model.UserUpdateModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.NewFontUtils;
import com.melretia.validator.BlankValidator;
import com.melretia.validator.ConfirmPasswordValidator;
import com.melretia.webservice.UserUpdate;
import com.melretia.webservice.WebConfig;
import com.google.gson.Gson;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class FragmentResetPassword extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, DialogInterface.OnDismissListener
{
    /**
     * Log tag passed to every MyBugfender call in this class, including those made from the inner
     * task.
     */
    private static final String TAG = "com.melretia.fragment.FragmentResetPassword";
    /**
     * Opened in onCreate and shared by the switch (read and write), the form builder (auth token)
     * and doInBackground (URL prefix index).
     */
    private SharedPreferences mSharedPreferences_Private = null;

    private TextView txt_password = null;
    private TextInputLayout til_password = null;
    private EditText edt_password = null;
    private TextInputLayout til_retype_password = null;
    private EditText edt_retype_password = null;

    private TextView txt_update_password = null;

    private TextView txt_notification = null;
    private TextView txt_once_in_a_day = null;
    private TextView txt_once_in_a_day_message = null;
    private Switch switch_yesno = null;

    private BlankValidator blankValidator = null;
    private ConfirmPasswordValidator confirmPasswordValidator = null;
    private Activity activity = null;


    /**
     * A non-null value means an update is in flight, and StartUserUpdate then starts nothing.
     * onPostExecute and StopUserUpdate set it back to null.
     */
    private AsyncTask_UserUpdate asyncTask_UserUpdate = null;

    // Set while the progress dialog is closed by the task itself, so onDismiss does not cancel it
    private boolean SystemDismiss = false;

    /**
     * The bundle is attached as arguments only when it is non-null; otherwise the fragment has no
     * arguments.
     */
    public static FragmentResetPassword newInstance(Bundle bIn)
    {
        FragmentResetPassword fragment = new FragmentResetPassword();

        if (bIn != null)
        {
            fragment.setArguments(bIn);
        }
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MyBugfender.Log.d(TAG, "onCreate " + this.getClass().getSimpleName());

        // This must run before onCreateView, which reads the switch state from these preferences;
        // opening them later would leave the field null there.
        mSharedPreferences_Private = getFragmentActivity()
                .getSharedPreferences("CocoColaSharedpreferences",
                                      Context.MODE_PRIVATE);

        // Built once per fragment and reused on every checkValidation call.
        blankValidator = new BlankValidator(getFragmentActivity());
        confirmPasswordValidator = new ConfirmPasswordValidator(getFragmentActivity());

    }
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState)
    {
        MyBugfender.Log.d(TAG, "onCreateView " + this.getClass().getSimpleName());

        View view = inflater.inflate(R.layout.fragment_resetpassword, container, false);

        txt_password = (TextView) view.findViewById(R.id.txt_password);
        til_password = (TextInputLayout) view.findViewById(R.id.til_password);
        edt_password = (EditText) view.findViewById(R.id.edt_password);
        til_retype_password = (TextInputLayout) view.findViewById(R.id.til_retype_password);
        edt_retype_password = (EditText) view.findViewById(R.id.edt_retype_password);
        // Lets the keyboard's Done or Search action on the confirm field submit the form the same
        // way the update button does.
        edt_retype_password.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                MyBugfender.Log.d(TAG,"onEditorAction actionId = > " + actionId);
                boolean ifEnterPressed = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    ifEnterPressed = true;
                }
                else if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    ifEnterPressed = true;
                }

                if (ifEnterPressed)
                {
                    // The keyboard is hidden before validation, so it closes even when validation
                    // fails.
                    CommonUtils.hideSoftKeyboard(v);
                    if (checkValidation())
                    {
                        StartUserUpdate();
                    }

                    // Consuming Done/Search stops default handling; any other action returns false
                    // and keeps the keyboard's normal behaviour.
                    return true;
                }
                return false;
            }
        });

        txt_update_password = (TextView) view.findViewById(R.id.txt_update_password);
        txt_update_password.setOnClickListener(this);

        txt_notification = (TextView) view.findViewById(R.id.txt_notification);
        txt_once_in_a_day = (TextView) view.findViewById(R.id.txt_once_in_a_day);
        txt_once_in_a_day_message = (TextView) view.findViewById(R.id.txt_once_in_a_day_message);
        switch_yesno = (Switch) view.findViewById(R.id.switch_yesno);

        switch_yesno.setTextOn("Yes");
        switch_yesno.setTextOff("No");
        // When the key is missing the switch starts checked. The value is set before the listener
        // is attached, so this initial setChecked does not write the preference back.
        switch_yesno.setChecked(mSharedPreferences_Private.getBoolean("sp_onceinaday",true));
        switch_yesno.setOnCheckedChangeListener(this);



        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        MyBugfender.Log.d(TAG, "onActivityCreated " + this.getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        MyBugfender.Log.d(TAG, "onViewCreated " + this.getClass().getSimpleName());
    }

    /**
     * Caches the host activity. onAttach also sets the field, and nothing clears it on detach, so
     * the background task can still reach the activity. It returns null only if called before any
     * activity is available.
     */
    public Activity getFragmentActivity()
    {
        if (activity == null)
        {
            activity = getActivity();
            return activity;
        }
        else
        {
            return activity;
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = activity;
        MyBugfender.Log.d(TAG, "onAttach " + this.getClass().getSimpleName());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MyBugfender.Log.d(TAG, "onResume " + this.getClass().getSimpleName());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MyBugfender.Log.d(TAG, "onPause " + this.getClass().getSimpleName());
    }

    @Override
    public void onStart()
    {
        super.onStart();
        MyBugfender.Log.d(TAG, "onStart " + this.getClass().getSimpleName());
    }

    @Override
    public void onStop()
    {
        super.onStop();
        MyBugfender.Log.d(TAG, "onStop " + this.getClass().getSimpleName());
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        MyBugfender.Log.d(TAG, "onDetach " + this.getClass().getSimpleName());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        MyBugfender.Log.d(TAG, "onViewStateRestored " + this.getClass().getSimpleName());
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        MyBugfender.Log.d(TAG, "onSaveInstanceState " + this.getClass().getSimpleName());
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        MyBugfender.Log.d(TAG, "onDestroyView " + this.getClass().getSimpleName());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        MyBugfender.Log.d(TAG, "onDestroy " + this.getClass().getSimpleName());

        // SystemDismiss is set before dismissing so that onDismiss does not call StopUserUpdate
        // too. The call below then cancels the pending task directly.
        if (asyncTask_UserUpdate != null && asyncTask_UserUpdate.progressDialog != null)
        {
            SystemDismiss = true;
            asyncTask_UserUpdate.progressDialog.dismiss();
        }
        StopUserUpdate();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Every toggle is stored at once under "sp_onceinaday"; apply writes asynchronously and
        // reports no failure.
        SharedPreferences.Editor editor = mSharedPreferences_Private.edit();
        editor.putBoolean("sp_onceinaday", isChecked);
        editor.apply();
    }

    @Override
    public void onClick(View v)
    {
        CommonUtils.hideSoftKeyboard(v);
        // txt_update_password is the only view shown registering this listener, so other ids fall
        // through with nothing done.
        switch (v.getId())
        {
            case R.id.txt_update_password:
            {
                if ( checkValidation() )
                {
                    StartUserUpdate();
                }
            }
            break;
        }
    }
    /**
     * Runs three checks in order and stops at the first that fails, shaking that field's layout:
     * new password not blank, confirm not blank, then the two values matching. For example, new
     * "abc" with an empty confirm fails the second check, shakes the retype layout and returns
     * false. Only when all three pass is true returned.
     */
    private boolean checkValidation()
    {
        boolean validation = false;

        if (!blankValidator.IsValid(edt_password,
                                    getString(R.string.reset_password_blank_new_password),
                                    true))
        {
            til_password.startAnimation(AnimationUtils.loadAnimation(getFragmentActivity(),
                                                                     R.anim.shake));
        }
        else
        {
            if (!blankValidator.IsValid(edt_retype_password, getString(R
                            .string.reset_password_blank_confirm_password),
                    true))
            {
                til_retype_password.startAnimation(AnimationUtils.loadAnimation(getFragmentActivity(),
                        R.anim.shake));
            }
            else
            {
                // The confirm text is trimmed here, and onPreExecute also trims the password it
                // sends.
                if (!confirmPasswordValidator.IsValid(edt_password, edt_retype_password.getText()
                                .toString().trim(),
                        true))
                {
                    til_retype_password.startAnimation(AnimationUtils.loadAnimation(getFragmentActivity(),
                            R.anim.shake));
                }
                else
                {
                    validation = true;
                }

            }

        }
        return validation;
    }
    /**
     * Synchronized on the fragment together with StopUserUpdate. While a task is pending, neither
     * branch runs, so repeated clicks are ignored. When no task exists and CheckNetwork fails,
     * CheckNetworkNoMessage is called instead of starting a request.
     */
    private synchronized void StartUserUpdate()
    {
        if (asyncTask_UserUpdate == null && CommonUtils.CheckNetwork(getFragmentActivity(), null))
        {
            asyncTask_UserUpdate = new AsyncTask_UserUpdate();
            // From Honeycomb on, the task runs on the thread pool executor instead of the default
            // serial one. The "UserUpdate" parameter is not read by doInBackground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                asyncTask_UserUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UserUpdate");
            }
            else
            {
                asyncTask_UserUpdate.execute("UserUpdate");
            }
        }
        else if (asyncTask_UserUpdate == null)
        {
            CommonUtils.CheckNetworkNoMessage(getFragmentActivity());
        }
    }

    /**
     * cancel(true) may interrupt the running request. Clearing the field afterwards lets a later
     * click start a new task.
     */
    private synchronized void StopUserUpdate()
    {
        if (asyncTask_UserUpdate != null && !asyncTask_UserUpdate.isCancelled())
        {
            asyncTask_UserUpdate.cancel(true);
            asyncTask_UserUpdate = null;
        }
    }

    /**
     * Creates and shows the dialog at once; the task stores it so it can be dismissed later. The
     * back key can cancel it but a touch outside cannot, and a back-key cancel reaches onDismiss
     * with SystemDismiss false, which stops the task.
     */
    private ProgressDialog getProgressDialog()
    {
        ProgressDialog progressDialog = new ProgressDialog(getFragmentActivity());
        progressDialog.setMessage(NewFontUtils.getSpannableFont(getFragmentActivity(), getString(R
                .string
                .webservice_loading), "roboto_regular.ttf"));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setOnDismissListener(this);

        progressDialog.show();
        return progressDialog;
    }

    private class AsyncTask_UserUpdate extends AsyncTask<String, Integer, Object> implements
            MyAlertDialog.OnAlertActivityListener
    {
        /**
         * progressDialog is also read by the fragment's onDestroy; formBody is built on the UI
         * thread and read on the worker thread.
         */
        private ProgressDialog progressDialog = null;
        private RequestBody formBody = null;
        private String jsonResponse = null;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Reset so that dismissing this task's dialog with the back key is treated as a user
            // cancel, even if an earlier task left the flag true.
            SystemDismiss = false;

            progressDialog = getProgressDialog();

            // Built here on the UI thread because it reads the EditText; doInBackground must not
            // touch views. A missing token becomes an empty string, and the password is trimmed.
            formBody = new FormBody.Builder()
                    .add("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""))

                    .add("Password", "" + edt_password.getText().toString().trim())

                    .build();

        }

        @Override
        protected Object doInBackground(String... params)
        {
            CommonUtils commonUtils = new CommonUtils();
            // The URL is built from the stored prefix index (default 0) and the "user/update"
            // path. An empty or null reply returns null, which onPostExecute turns into the
            // server-down alert.
            String retValue = commonUtils.OKHTTP_PostConnection((UserUpdate.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0),"user/update")), formBody);
            if (TextUtils.isEmpty(retValue))
            {
                return null;
            }

            // When the activity is finishing, no parsing is done; onPostExecute checks the same
            // condition and then shows nothing.
            if (getFragmentActivity().isFinishing())
            {
                return null;
            }

            try
            {

                // A no-permission reply becomes a failure model with message "Token not valid".
                // onPostExecute passes that message to LogoutUtils.isTokenInvaild.
                if (WebConfig.NoPermission(retValue))
                {
                    UserUpdateModel userUpdateModel = new UserUpdateModel();
                    userUpdateModel.setSuccess(false);
                    userUpdateModel.setMessage("Token not valid");
                    return userUpdateModel;
                }

                // JSONObject parses the reply first, so malformed JSON throws, is caught below and
                // gives null. Its re-serialised text is what Gson maps onto UserUpdateModel.
                JSONObject jsonObject = new JSONObject(retValue);
                jsonResponse = jsonObject.toString();

                Gson gson = new Gson();
                UserUpdateModel userUpdateModel = gson.fromJson(jsonResponse, UserUpdateModel.class);

                return userUpdateModel;
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            super.onPostExecute(result);
            try
            {
                // The flag is set before dismissing so that onDismiss does not try to cancel a
                // task that has already finished.
                if (progressDialog != null)
                {
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }

                // Alerts are skipped while the activity is finishing; doInBackground only returns
                // a UserUpdateModel or null, so the instanceof test always matches a non-null
                // result.
                if (!getFragmentActivity().isFinishing())
                {
                    if (result != null)
                    {
                        if (result instanceof UserUpdateModel)
                        {

                            UserUpdateModel userUpdateModel = (UserUpdateModel) result;

                            // On success, the alert shows the server message and the success
                            // string with OK only. This task is its listener, so OK or back leads
                            // to logout through the callbacks below.
                            if (userUpdateModel.getSuccess())
                            {
                                MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                                myAlertDialog.setMyAlertDialog(0,
                                        userUpdateModel.getMessage() + "",
                                        getString(R.string.reset_password_success_message),
                                        true,
                                        getString(R.string.alert_OK),
                                        false,
                                        null,
                                        true ,
                                        null,
                                        this);
                                myAlertDialog.show();

                                MyBugfender.Log.d(TAG, "UserUpdate Parsing Successfully.");
                            }
                            else
                            {
                                // On failure, an alert with the server message is shown only when
                                // LogoutUtils.isTokenInvaild returns false. When it returns true,
                                // this method shows nothing further.
                                if (!LogoutUtils.isTokenInvaild(getFragmentActivity(),userUpdateModel.getMessage()))
                                {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                                    myAlertDialog.setMyAlertDialog(0,
                                            null,
                                            userUpdateModel.getMessage() + "",
                                            true,
                                            getString(R.string.alert_OK),
                                            false,
                                            null,
                                            false ,
                                            null,
                                            null);
                                    myAlertDialog.show();
                                }

                            }


                        }
                    }
                    else
                    {
                        // Null covers an empty reply, a parse exception and a finishing activity,
                        // but this branch only runs when the activity is not finishing.
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));

                        MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network,
                                getString(R.string.server_down_title),
                                getString(R.string.server_down_message),
                                true,
                                getString(R.string.alert_OK),
                                false,
                                null,
                                false ,
                                null,
                                null);
                        myAlertDialog.show();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Cleared even when the try block throws, so the next click can start a new task.
            asyncTask_UserUpdate = null;
        }

        /**
         * After a successful password change, confirming the alert logs the user out.
         */
        @Override
        public void onPositiveClick(boolean b_OK, Object object)
        {
            if (b_OK)
            {
                LogoutUtils.doLogout(getFragmentActivity());
            }
        }

        @Override
        public void onBackPressedAlert(boolean b_BackPressed, Object object)
        {
            // Dismissing the success alert with back also logs out, so both ways of leaving it end
            // the same way.
            if (b_BackPressed)
            {
                LogoutUtils.doLogout(getFragmentActivity());
            }
        }

        @Override
        public void onNegativeClick(Object object)
        {

        }
    }

    /**
     * A dismissal without SystemDismiss set comes from the user cancelling the progress dialog,
     * and it cancels the pending request.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        if (!SystemDismiss)
        {
            MyBugfender.Log.d(TAG, "onDismiss StopUserUpdate");
            StopUserUpdate();
        }
    }
}
