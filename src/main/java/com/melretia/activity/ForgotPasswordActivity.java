/*
 * Screen where the user asks for a password reset by email. The typed address may carry a prefix:
 * checkValidation splits it into Prefix_Index and UserNameText, and both the request and the
 * follow-up screen read those two fields, so validation must run before a request starts. The
 * request is posted on an AsyncTask while a cancellable progress dialog is shown. If the server
 * reports success, an alert opens, and confirming it or pressing back starts ResetPasswordActivity
 * with the email, the OTP and the prefix index. The task field blocks a second request while one
 * is pending, and SystemDismiss separates a dismissal made by code from a user cancel.
 */
package com.melretia.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.melretia.config.UrlPrefixUtils;
import com.melretia.language.Language;
import com.melretia.model.UserForgotPasswordModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.FontFitTextView;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.NewFontUtils;
import com.melretia.validator.EmailValidator;
import com.melretia.webservice.UserForgotPassword;
import com.melretia.webservice.WebConfig;
import com.google.gson.Gson;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener, DialogInterface.OnDismissListener {
	private static final String TAG = ForgotPasswordActivity.class.getName();

	private FontFitTextView txt_forgot_password_title = null;
	private TextInputLayout til_emailid = null;
	private EditText edt_emailid = null;
	private TextView txt_submit = null;
	private EmailValidator emailValidator = null;
	/**
	 * Index chosen from the typed text by checkValidation; doInBackground uses it to build the
	 * request URL and goToResetPassword forwards it, so it keeps the value from the last
	 * validation.
	 */
	private int Prefix_Index = 0;
	/**
	 * Typed text with any prefix removed; it is posted as the "Email" form field and forwarded as
	 * key_emailid.
	 */
	private String UserNameText = "";
	/**
	 * Non-null while a request is pending, which makes StartUserForgotPassword ignore further
	 * submits; onPostExecute and StopUserForgotPassword set it back to null.
	 */
	private AsyncTask_UserForgotPassword asyncTask_UserForgotPassword = null;
	private Language mLanguage;
	/**
	 * True when code dismisses the progress dialog, so onDismiss does not mistake that for the
	 * user cancelling the request.
	 */
	private boolean SystemDismiss = false;

	// #########################################################################################################
	// ONCREATE START.
	// #########################################################################################################

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpassword);

		mLanguage = Language.getInstance();
		emailValidator = new EmailValidator(ForgotPasswordActivity.this);
		ImageView img_login = findViewById(R.id.img_login);
		img_login.setOnClickListener(this);
		txt_forgot_password_title = findViewById(R.id.txt_forgot_password_title);
		til_emailid = findViewById(R.id.til_emailid);
		edt_emailid = findViewById(R.id.edt_emailid);
		// The keyboard's Done and Search actions act like the submit button; returning true
		// consumes the action.
		edt_emailid.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				MyBugfender.Log.d(TAG, "onEditorAction actionId = > " + actionId);
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
					CommonUtils.hideSoftKeyboard(v);
					if (checkValidation()) {
						StartUserForgotPassword();
					}
					return true;
				}
				// Any other editor action keeps its default handling.
				return false;
			}
		});
		txt_submit = findViewById(R.id.txt_submit);
		txt_submit.setOnClickListener(this);

		setLocalisedText();

	}

	private void setLocalisedText() {
		txt_forgot_password_title.setText(mLanguage.get("ForgotPassword", "Forgot Password"));
		edt_emailid.setHint(mLanguage.get("EnterEmailAddress", "Enter Email address"));
		txt_submit.setText(mLanguage.get("Submit", "Submit"));

	}
	// #########################################################################################################
	// ONCREATE END.
	// #########################################################################################################

	// #########################################################################################################
	// ONCLICK START.
	// #########################################################################################################

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any click is handled, including the back image.
		CommonUtils.hideSoftKeyboard(v);
		if (v.getId() == R.id.txt_submit) {
			if (checkValidation()) {
				StartUserForgotPassword();
			}
		} else if (v.getId() == R.id.img_login) {
			finish();
		}
	}
	// #########################################################################################################
	// ONCLICK END.
	// #########################################################################################################

	// #########################################################################################################
	// FORGOT PASSWORD VALIDATION START.
	// #########################################################################################################

	private boolean checkValidation() {
		boolean ret = true;
		// Both values come from the same raw text, so the prefix and the remaining address stay
		// consistent with each other.
		Prefix_Index = UrlPrefixUtils.getValidPrefixIndex(edt_emailid.getText().toString());
		UserNameText = UrlPrefixUtils.getUserNameWithoutPrefix(edt_emailid.getText().toString());
		// Only the text without its prefix is checked as an email address.
		if (!emailValidator.IsValid(UserNameText, edt_emailid.getHint().toString(), mLanguage.get("NeedToEnterEmailAddress", "You need to enter Email address"), true)) {
			// A failed check shakes the input layout and returns false, so no request is sent.
			til_emailid.startAnimation(AnimationUtils.loadAnimation(ForgotPasswordActivity.this, R.anim.shake));
			ret = false;
		}
		return ret;
	}

	// #########################################################################################################
	// FORGOT PASSWORD VALIDATION END.
	// #########################################################################################################

	// #########################################################################################################
	// CALL WEB SERVICE START.
	// #########################################################################################################

	private synchronized void StartUserForgotPassword() {
		// A request starts only when none is pending and the network check passes.
		if (asyncTask_UserForgotPassword == null && CommonUtils.CheckNetwork(ForgotPasswordActivity.this, null)) {
			asyncTask_UserForgotPassword = new AsyncTask_UserForgotPassword();
			// From Honeycomb on, plain execute runs tasks one at a time on a shared executor, so
			// the thread pool is used to keep this request from waiting behind other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				asyncTask_UserForgotPassword.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"UserForgotPassword"});
			} else {
				asyncTask_UserForgotPassword.execute(new String[]{"UserForgotPassword"});
			}
		} else {
			// Taps while a request is pending are ignored silently; only a failed network check
			// falls through to CheckNetworkNoMessage.
			if (asyncTask_UserForgotPassword == null) {
				CommonUtils.CheckNetworkNoMessage(ForgotPasswordActivity.this);
			}
		}
	}

	private synchronized void StopUserForgotPassword() {
		// cancel(true) may interrupt the background thread, and after a cancel onPostExecute is
		// not called, so the field is cleared here to allow a new submit.
		if (asyncTask_UserForgotPassword != null && !asyncTask_UserForgotPassword.isCancelled()) {
			asyncTask_UserForgotPassword.cancel(true);
			asyncTask_UserForgotPassword = null;
		}
	}

	/**
	 * Builds and shows the dialog. Back can cancel it but a touch outside cannot, and every
	 * dismissal reaches onDismiss.
	 */
	private ProgressDialog getProgressDialog() {
		ProgressDialog pd = new ProgressDialog(ForgotPasswordActivity.this);
		pd.setMessage(NewFontUtils.getSpannableFont(ForgotPasswordActivity.this, mLanguage.get("Loading", "Loading..."), "roboto_regular.ttf"));
		pd.setIndeterminate(true);
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pd.setOnDismissListener(this);
		pd.show();
		return pd;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// A dismissal the code did not make (the user pressing back) cancels the pending request.
		if (!SystemDismiss) {
			MyBugfender.Log.d(TAG, "onDismiss StopUserForgotPassword");
			StopUserForgotPassword();
		}
	}

	/**
	 * Produces a UserForgotPasswordModel or null, and also listens to the success alert's buttons.
	 */
	private class AsyncTask_UserForgotPassword extends AsyncTask<String, Integer, Object> implements MyAlertDialog.OnAlertActivityListener {
		private ProgressDialog progressDialog = null;
		private RequestBody formBody = null;
		private String jsonResponse = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reset before the new dialog appears, so a user cancel of this dialog stops this
			// request.
			SystemDismiss = false;
			progressDialog = getProgressDialog();
			formBody = new FormBody.Builder().add("Email", "" + UserNameText).build();
		}

		@Override
		protected Object doInBackground(String... params) {
			String response = new CommonUtils().OKHTTP_PostConnection(UserForgotPassword.getURIV1(Prefix_Index, "user/forgotpassword"), formBody);
			// An empty response, a finishing activity or a parse exception all return null, which
			// onPostExecute treats as a connectivity problem.
			if (!TextUtils.isEmpty(response) && !isFinishing()) {
				try {
					// A no-permission response is wrapped in a failed model whose message is the
					// raw response, so onPostExecute can run the token check on it.
					if (!WebConfig.NoPermission(response)) {
						// Parsing with JSONObject first makes invalid JSON throw here, and the
						// exception leads to a null result, before Gson maps the text.
						JSONObject jsonObject = new JSONObject(response);
						jsonResponse = jsonObject.toString();
						Gson gson = new Gson();
						UserForgotPasswordModel userForgotPasswordModel = gson.fromJson(jsonResponse, UserForgotPasswordModel.class);
						return userForgotPasswordModel;
					} else {
						UserForgotPasswordModel userForgotPasswordModel = new UserForgotPasswordModel();
						userForgotPasswordModel.setSuccess(false);
						userForgotPasswordModel.setMessage(response);
						return userForgotPasswordModel;
					}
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
				if (progressDialog != null) {
					// Set before dismiss so that onDismiss does not try to cancel a task that has
					// already finished.
					SystemDismiss = true;
					progressDialog.dismiss();
				}
				if (!isFinishing()) {
					if (result != null) {
						if (result instanceof UserForgotPasswordModel) {
							UserForgotPasswordModel model = (UserForgotPasswordModel) result;

							// Only the success alert gets the model and this task as its listener;
							// the failure alerts pass null for both, so they just close.
							if (model.getSuccess()) {
								MyAlertDialog myAlertDialog = new MyAlertDialog(ForgotPasswordActivity.this);
								myAlertDialog.setMyAlertDialog(0, null, "" + model.getMessage(),
										true, mLanguage.get("OK", "OK"),
										false, null,
										true, model,
										this);
								myAlertDialog.show();
								MyBugfender.Log.d(TAG, "UserForgotPassword Parsing Successfully.");
							} else {
								// A failure message goes first to LogoutUtils.isTokenInvaild and
								// is shown only when that returns false.
								if (!LogoutUtils.isTokenInvaild(ForgotPasswordActivity.this, model.getMessage())) {
									MyAlertDialog myAlertDialog = new MyAlertDialog(ForgotPasswordActivity.this);
									myAlertDialog.setMyAlertDialog(0, null, "" + model.getMessage(),
											true, mLanguage.get("OK", "OK"),
											false, null,
											false, null,
											null);
									myAlertDialog.show();
								}
							}
						}

					} else {
						MyBugfender.Log.d(TAG, mLanguage.get("ServerDownMsg", "Server connectivity not possible,\nPlease try again."));
						MyAlertDialog myAlertDialog = new MyAlertDialog(ForgotPasswordActivity.this);
						myAlertDialog.setMyAlertDialog(R.drawable.ic_network,
								mLanguage.get("ConnectivityIssue", "Connectivity issue."),
								mLanguage.get("ServerDownMsg", "Server connectivity not possible,\nPlease try again."),
								true, mLanguage.get("OK", "OK"),
								false, null,
								false, null,
								null);
						myAlertDialog.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared outside the try block, so it is reset even if showing an alert throws, and
			// the next submit can run.
			asyncTask_UserForgotPassword = null;
		}

		@Override
		public void onPositiveClick(boolean isCustomDialog, Object object) {
			// Navigation happens only when isCustomDialog is true; object is the model that was
			// handed to the success alert.
			if (isCustomDialog) {
				goToResetPassword(object);
			}
		}

		@Override
		public void onBackPressedAlert(boolean isCustomDialog, Object object) {
			if (isCustomDialog) {
				goToResetPassword(object);
			}
		}

		@Override
		public void onNegativeClick(Object object) {
		}

	}

	/**
	 * The OTP comes from the model. The email and prefix index come from the fields set by the
	 * last validation, and this screen is finished so back does not return to it.
	 */
	private void goToResetPassword(Object object) {
		if (!isFinishing()) {
			if (object != null && object instanceof UserForgotPasswordModel) {
				UserForgotPasswordModel model = (UserForgotPasswordModel) object;
				Intent intent = new Intent(ForgotPasswordActivity.this, ResetPasswordActivity.class);
				intent.putExtra("key_emailid", "" + UserNameText);
				intent.putExtra("key_otp", model.getOtpPassword());
				intent.putExtra("key_prefix_index", Prefix_Index);
				startActivity(intent);
				finish();
			}
		}
	}
	// #########################################################################################################
	// CALL WEB SERVICE END.
	// #########################################################################################################

	@Override
	protected void onDestroy() {
		// The progress dialog is dismissed with SystemDismiss set, so onDismiss does nothing; the
		// pending request is then cancelled by StopUserForgotPassword.
		if (asyncTask_UserForgotPassword != null && asyncTask_UserForgotPassword.progressDialog != null) {
			SystemDismiss = true;
			asyncTask_UserForgotPassword.progressDialog.dismiss();
		}
		super.onDestroy();
		StopUserForgotPassword();
	}

}
