/*
 * Fetches the user's survey feedback records from the server and lists them as alternately shaded
 * rows inside a scroll view. Once the activity exists, it first offsets the scroll view below the
 * status and action bars on the next layout pass. reloadData then starts an AsyncTask that shows a
 * progress dialog, posts the stored auth token in the background and parses the JSON reply into a
 * SurveyFeedbackListModel. On the UI thread the task fills the container or shows an alert. The
 * task field allows one request at a time, and the SystemDismiss flag, shared by the task,
 * onDestroy and onDismiss, keeps dismissals made by code from cancelling the request while a
 * user's dismissal cancels it.
 */
package com.melretia.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.melretia.activity.R;
import com.melretia.model.SurveyFeedbackListModel;
import com.melretia.model.SurveyQuestionModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.NewFontUtils;
import com.melretia.viewgenerator.FeedbackListRowView;
import com.melretia.webservice.SurveyList;
import com.melretia.webservice.WebConfig;
import com.google.gson.Gson;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class FragmentFeedbackHistory extends Fragment implements DialogInterface.OnDismissListener
{
	private static final String TAG = FragmentFeedbackHistory.class.getName();

	private SharedPreferences mSharedPreferences_Private = null;
	/**
	 * Read in onActivityCreated; the layout listener sets it to 0 below KitKat before using it for
	 * the top margin.
	 */
	private int StatusBarHeight = 0;
	
	private ScrollView scrollview_feedbackhistoryroot = null;
	private LinearLayout llay_feedbackhistory_container = null;

	private Activity activity = null;
	/**
	 * Non-null only while a request is pending, which blocks StartSurveyList from starting
	 * another; onPostExecute's finally block or StopSurveyList clears it.
	 */
	private AsyncTask_SurveyList asyncTask_SurveyList = null;
	
	/**
	 * True only when code dismissed the progress dialog; onDismiss then leaves the request
	 * running.
	 */
	private boolean SystemDismiss = false;

	public FragmentFeedbackHistory()
	{

	}

	public static FragmentFeedbackHistory newInstance(Bundle args)
	{
		FragmentFeedbackHistory fragment = new FragmentFeedbackHistory();
		if(args != null)
			fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Runs after onAttach, so getFragmentActivity already has the activity; the preferences
		// supply the auth token and prefix index to the task.
		mSharedPreferences_Private = getFragmentActivity().getSharedPreferences("CocoColaSharedpreferences", 0);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		MyBugfender.Log.d(TAG, "onCreateView " + getClass().getSimpleName());

		View view = inflater.inflate(R.layout.fragment_feedbackhistory, container, false);
		scrollview_feedbackhistoryroot = (ScrollView)view.findViewById(R.id.scrollview_feedbackhistoryroot);
		llay_feedbackhistory_container = (LinearLayout)view.findViewById(R.id.llay_feedbackhistory_container);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		MyBugfender.Log.d(TAG, "onActivityCreated " + getClass().getSimpleName());

		if(getFragmentActivity() != null)
		{
			StatusBarHeight = CommonUtils.getStatusBarHeight(getFragmentActivity());

			// The margin is set on the next layout pass, once the scroll view holds layout params
			// from its parent.
			scrollview_feedbackhistoryroot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					// Removed first so it runs once; setLayoutParams and requestLayout below start
					// another layout pass that would otherwise call it again each time.
					scrollview_feedbackhistoryroot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					
					// push the scroll view below the status bar and action bar
					ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)scrollview_feedbackhistoryroot.getLayoutParams();
					
					// Below KitKat the status bar height is left out, so the margin is only the
					// action bar height.
					if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
						StatusBarHeight = 0;

					// With, for example, a 24 px status bar and a 56 px action bar the top margin
					// is 80 px; the parent's layout params must be MarginLayoutParams or the cast
					// above throws.
					marginLayoutParams.setMargins(0, (StatusBarHeight + CommonUtils.getActionBarHeight(getFragmentActivity())), 0, 0);
					scrollview_feedbackhistoryroot.setLayoutParams(marginLayoutParams);
					scrollview_feedbackhistoryroot.requestLayout();
				}
			});
			
			reloadData();
		}
	}

	/**
	 * Public so the host can ask for a refresh; it does nothing without an activity, and
	 * StartSurveyList ignores it while a request is pending.
	 */
	public void reloadData()
	{
		if(getFragmentActivity() != null)
		{
			StartSurveyList();
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		MyBugfender.Log.d(TAG, "onViewCreated " + getClass().getSimpleName());
	}

	/**
	 * Returns the activity stored by onAttach, or getActivity when none is stored; onDetach never
	 * clears it.
	 */
	public Activity getFragmentActivity()
	{
		if(activity == null)
		{
			this.activity = getActivity();
		}
		return this.activity;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		this.activity = activity;
		MyBugfender.Log.d(TAG, "onAttach " + getClass().getSimpleName());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MyBugfender.Log.d(TAG, "onResume " + getClass().getSimpleName());
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MyBugfender.Log.d(TAG, "onPause " + getClass().getSimpleName());
	}

	@Override
	public void onStart()
	{
		super.onStart();
		MyBugfender.Log.d(TAG, "onStart " + getClass().getSimpleName());
	}

	@Override
	public void onStop()
	{
		super.onStop();
		MyBugfender.Log.d(TAG, "onStop " + getClass().getSimpleName());
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		MyBugfender.Log.d(TAG, "onDetach " + getClass().getSimpleName());
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);
		MyBugfender.Log.d(TAG, "onViewStateRestored " + getClass().getSimpleName());
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		MyBugfender.Log.d(TAG, "onSaveInstanceState " + getClass().getSimpleName());
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		MyBugfender.Log.d(TAG, "onDestroyView " + getClass().getSimpleName());
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Marks the dismissal as made by code so onDismiss does not call StopSurveyList; the
		// pending task is then cancelled directly below.
		if(asyncTask_SurveyList != null && asyncTask_SurveyList.progressDialog != null)
		{
			SystemDismiss = true;
			asyncTask_SurveyList.progressDialog.dismiss();
		}
		StopSurveyList();
		MyBugfender.Log.d(TAG, "onDestroy " + getClass().getSimpleName());
	}

	/*****************************/
	/** AsyncTask - SurveyList **/
	/*****************************/
	private synchronized void StartSurveyList()
	{
		// The network check runs only when no request is pending, so repeated reloadData calls
		// during a request have no effect.
		if(asyncTask_SurveyList == null && CommonUtils.CheckNetwork(getFragmentActivity(), null))
		{
			asyncTask_SurveyList = new AsyncTask_SurveyList();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				asyncTask_SurveyList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "SurveyList");
			else
				asyncTask_SurveyList.execute("SurveyList");
		}
		else if(asyncTask_SurveyList == null)
		{
			// Reached only when no request is pending and the network check failed.
			CommonUtils.CheckNetworkNoMessage(getFragmentActivity());
		}
	}

	private synchronized void StopSurveyList()
	{
		// cancel(true) interrupts the worker and makes AsyncTask skip onPostExecute, so this is
		// the only place a cancelled request's field is cleared.
		if(asyncTask_SurveyList != null && (asyncTask_SurveyList.isCancelled() == false))
		{
			asyncTask_SurveyList.cancel(true);
			asyncTask_SurveyList = null;
		}
	}

	/**
	 * Returns Object so null, a parsed model or a locally built error model can reach
	 * onPostExecute, which tells them apart.
	 */
	private class AsyncTask_SurveyList extends AsyncTask<String, String, Object>
	{
		private ProgressDialog progressDialog = null;
		private RequestBody formBody = null;

		private String jsonResponse = null;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Reset before the dialog shows, so a back press during the request is seen by
			// onDismiss as a cancel.
			SystemDismiss = false;
			
			progressDialog = getProgressDialog();

			FormBody.Builder builder = new FormBody.Builder();
			// Built on the UI thread before the background step; a missing token is sent as an
			// empty string.
			builder.add("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
			formBody = builder.build();
		}

		@Override
		protected Object doInBackground(String... params)
		{
			CommonUtils common = new CommonUtils();
			// The prefix index defaults to 0 when none was saved.
			String WebServiceConnectURL = SurveyList.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "survey/list");
			String ServerResponse = common.OKHTTP_PostConnection(WebServiceConnectURL, formBody);

			// Null leads to the server-down alert, unless the activity is finishing, in which case
			// onPostExecute returns first.
			if(TextUtils.isEmpty(ServerResponse) || getFragmentActivity().isFinishing())
				return null;

			try
			{
				// A no-permission reply becomes a failed model with the message "Token not valid"
				// for LogoutUtils.isTokenInvaild to act on.
				boolean IsTokenInvalid = WebConfig.NoPermission(ServerResponse);
				if(IsTokenInvalid)
				{
					SurveyFeedbackListModel errorModel = new SurveyFeedbackListModel();
					errorModel.setSuccess(false);
					errorModel.setMessage("Token not valid");
					return errorModel;
				}

				// Malformed JSON throws here and the catch returns null, giving the server-down
				// alert.
				JSONObject jsonObject = new JSONObject(ServerResponse);
				jsonResponse = jsonObject.toString();
				return (new Gson()).fromJson(jsonResponse, SurveyFeedbackListModel.class);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			try
			{
				if(progressDialog != null)
				{
					// Set before dismissing so onDismiss does not stop the task that is
					// completing.
					SystemDismiss = true;
					progressDialog.dismiss();
				}

				if(getFragmentActivity().isFinishing())
				{
					return;
				}
				if(result == null)
				{
					MyBugfender.Log.d(TAG, getString(R.string.server_down_message));

					MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
					myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title), getString(R.string.server_down_message), true, getString(R.string.alert_OK), false, null, false, null, null);
					myAlertDialog.show();

					return;
				}
				SurveyFeedbackListModel surveyListModel = null;
				// A result of any other type falls through without changing the screen.
				if(result instanceof SurveyFeedbackListModel)
				{
					surveyListModel = (SurveyFeedbackListModel)result;
					if(surveyListModel.getSuccess())
					{
						setFeedbackHistoryListing(surveyListModel.getSurvey());

						MyBugfender.Log.d(TAG, "SurveyList Parsing Successfully.");
					}
					else
					{
						// When LogoutUtils.isTokenInvaild returns true, no alert is shown;
						// otherwise the server's message is shown, as "null" if it was null.
						if(LogoutUtils.isTokenInvaild(FragmentFeedbackHistory.this.getFragmentActivity(), surveyListModel.getMessage()))
							return;

						MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
						myAlertDialog.setMyAlertDialog(0, null, surveyListModel.getMessage() + "", true, getString(R.string.alert_OK), false, null, false, null, null);
						myAlertDialog.show();
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Cleared on every outcome, including early returns and caught exceptions, so
				// reloadData can fetch again.
				asyncTask_SurveyList = null;
			}
		}
	}

	private ProgressDialog getProgressDialog()
	{
		ProgressDialog progressDialog = new ProgressDialog(getFragmentActivity());

		progressDialog.setMessage(NewFontUtils.getSpannableFont(getFragmentActivity(), getString(R.string.webservice_loading), "roboto_regular.ttf"));
		progressDialog.setIndeterminate(true);
		// A back press may cancel the dialog but a touch outside may not; the cancel dismisses it,
		// and onDismiss then stops the request.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setOnDismissListener(this);
		
		progressDialog.show();
		return progressDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// False for any dismissal not made by onPostExecute or onDestroy, such as a back press,
		// and only then is the request cancelled.
		if(SystemDismiss == false)
		{
			MyBugfender.Log.d(TAG, "onDismiss " + "StopSurveyList");
			StopSurveyList();
		}
	}

	/*****************************/
	/** show Feedback History **/
	/*****************************/
	private void setFeedbackHistoryListing(List<SurveyQuestionModel> listModel)
	{
		if(llay_feedbackhistory_container != null)
		{
			// Old rows are removed first, so a null or empty list leaves the container blank.
			llay_feedbackhistory_container.removeAllViews();

			if(listModel != null && listModel.size() > 0)
			{
				FeedbackListRowView feedbackListRowView = new FeedbackListRowView(getFragmentActivity(), this);

				View view = null;
				LayoutInflater layoutInflater = LayoutInflater.from(getFragmentActivity());
				for(int i = 0; i < listModel.size(); i++)
				{
					// Even indices get the white border drawable and odd ones the low-gray one, so
					// records 0, 1 and 2 show white, gray, white.
					int rowColorIndex = ((i%2 == 0) ? R.drawable.rectangle_border_white : R.drawable.rectangle_border_lowgray);
					view = feedbackListRowView.getView(layoutInflater, null, llay_feedbackhistory_container, listModel.get(i), rowColorIndex);
					// Rows for which the row view returns null are skipped, but they still use up
					// their index, so the shading of later rows does not shift.
					if(view != null)
					{
						llay_feedbackhistory_container.addView(view);
					}
				}
			}
		}
	}
}
