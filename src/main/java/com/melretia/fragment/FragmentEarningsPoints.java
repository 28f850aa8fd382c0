/*
 * Fetches the signed-in user's points records from the server and lists them as rows in a
 * container layout. Once the activity exists, StartPointsList launches an AsyncTask. The task
 * shows a progress dialog, posts the stored auth token on a background thread and parses the JSON
 * reply into a PointsListModel. Back on the UI thread it either fills the container or shows an
 * alert. The task field lets only one request run at a time, and the SystemDismiss flag, shared by
 * the task and onDismiss, lets a user's dismissal of the dialog cancel the request while the
 * task's own dismissal does not.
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
import android.view.Window;
import android.widget.LinearLayout;

import com.melretia.activity.R;
import com.melretia.model.EarningsPointsModel;
import com.melretia.model.PointsListModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.NewFontUtils;
import com.melretia.viewgenerator.EarningsPointsRowView;
import com.melretia.webservice.PointsList;
import com.melretia.webservice.WebConfig;
import com.google.gson.Gson;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class FragmentEarningsPoints extends Fragment implements DialogInterface.OnDismissListener
{
	private static final String TAG = FragmentEarningsPoints.class.getName();

	/**
	 * Read in onCreate and used by the task for the auth token and the server prefix index; it
	 * stays null until onCreate runs.
	 */
	private SharedPreferences mSharedPreferences_Private = null;

	private LinearLayout llay_earningspoints_container = null;

	private Activity activity = null;
	/**
	 * Non-null only while a request is pending, which makes StartPointsList refuse to start a
	 * second one; onPostExecute's finally block or StopPointsList clears it.
	 */
	private AsyncTask_PointsList asyncTask_PointsList = null;
	
	/**
	 * True only when code, not the user, dismissed the progress dialog; onDismiss reads it to
	 * decide whether to cancel the request.
	 */
	private boolean SystemDismiss = false;

	public FragmentEarningsPoints()
	{

	}

	/**
	 * Arguments are attached only when non-null, so a fragment built from null has no arguments at
	 * all.
	 */
	public static FragmentEarningsPoints newInstance(Bundle args)
	{
		FragmentEarningsPoints fragment = new FragmentEarningsPoints();
		if(args != null)
			fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MyBugfender.Log.d(TAG, "onCreate " + getClass().getSimpleName());

		// getFragmentActivity returns the activity that onAttach already stored by this point in
		// the lifecycle.
		mSharedPreferences_Private = getFragmentActivity().getSharedPreferences("CocoColaSharedpreferences", 0);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		MyBugfender.Log.d(TAG, "onCreateView " + getClass().getSimpleName());

		View view = inflater.inflate(R.layout.fragment_earningspoints, container, false);
		llay_earningspoints_container = (LinearLayout)view.findViewById(R.id.llay_earningspoints_container);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		MyBugfender.Log.d(TAG, "onActivityCreated " + getClass().getSimpleName());

		if(getFragmentActivity() != null)
		{
			// The request starts here because it needs the activity for the network check and for
			// the progress dialog.
			StartPointsList();
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		MyBugfender.Log.d(TAG, "onViewCreated " + getClass().getSimpleName());
	}

	/**
	 * Returns the activity stored by onAttach, falling back to getActivity when none is stored;
	 * onDetach does not clear it, so the cached value outlives detach.
	 */
	public Activity getFragmentActivity()
	{
		if(activity == null)
		{
			activity = getActivity();
		}
		return activity;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// Stored so getFragmentActivity can return it without calling getActivity.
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
		MyBugfender.Log.d(TAG, "onDestroy " + getClass().getSimpleName());

		// Cancels a request still in flight so that its onPostExecute does not run for a destroyed
		// fragment. Its progress dialog is dismissed here, since onPostExecute will not do it.
		if(asyncTask_PointsList != null && asyncTask_PointsList.progressDialog != null && asyncTask_PointsList.progressDialog.isShowing())
			asyncTask_PointsList.progressDialog.dismiss();
		StopPointsList();
	}

	/*****************************/
	/** AsyncTask - PointsList **/
	/*****************************/
	private synchronized void StartPointsList()
	{
		if(asyncTask_PointsList == null && CommonUtils.CheckNetwork(getFragmentActivity(), null))
		{
			asyncTask_PointsList = new AsyncTask_PointsList();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				asyncTask_PointsList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "PointsList");
			else
				asyncTask_PointsList.execute("PointsList");
		}
		else if(asyncTask_PointsList == null)
		{
			// Runs only when no request is pending and the network check failed; a pending request
			// suppresses both a new request and this no-network handling.
			CommonUtils.CheckNetworkNoMessage(getFragmentActivity());
		}
	}

	private synchronized void StopPointsList()
	{
		// cancel(true) interrupts the worker thread and makes AsyncTask call onCancelled instead
		// of onPostExecute, so clearing the field here is what lets StartPointsList run again.
		if(asyncTask_PointsList != null && (asyncTask_PointsList.isCancelled() == false))
		{
			asyncTask_PointsList.cancel(true);
			asyncTask_PointsList = null;
		}
	}

	/**
	 * Returns Object so that null, a parsed model or a locally built error model can all reach
	 * onPostExecute, which tells them apart.
	 */
	private class AsyncTask_PointsList extends AsyncTask<String, String, Object>
	{
		private ProgressDialog progressDialog = null;
		private RequestBody formBody = null;

		private String jsonResponse = null;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Reset before the dialog appears, so a dismissal by the user while the request runs
			// is treated by onDismiss as a cancel.
			SystemDismiss = false;

			progressDialog = getProgressDialog();

			FormBody.Builder builder = new FormBody.Builder();
			// Built on the UI thread before doInBackground starts; a missing token is sent as an
			// empty string.
			builder.add("AuthToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
			formBody = builder.build();
		}

		@Override
		protected Object doInBackground(String... params)
		{
			CommonUtils common = new CommonUtils();
			// The prefix index defaults to 0 when none was saved.
			String WebServiceConnectURL = PointsList.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "points/list");
			String ServerResponse = common.OKHTTP_PostConnection(WebServiceConnectURL, formBody);

			// Null makes onPostExecute show the server-down alert, unless the activity is
			// finishing, in which case it returns before any alert.
			if(TextUtils.isEmpty(ServerResponse) || getFragmentActivity().isFinishing())
				return null;

			try
			{
				// A no-permission reply becomes a failed model with the message "Token not valid",
				// which onPostExecute hands to LogoutUtils.isTokenInvaild.
				boolean IsTokenInvalid = WebConfig.NoPermission(ServerResponse);
				if(IsTokenInvalid)
				{
					PointsListModel errorModel = new PointsListModel();
					errorModel.setSuccess(false);
					errorModel.setMessage("Token not valid");
					return errorModel;
				}
				// Parsing into a JSONObject first makes malformed text throw here and end in the
				// catch, which returns null and so leads to the server-down alert.
				JSONObject jsonObject = new JSONObject(ServerResponse);
				jsonResponse = jsonObject.toString();
				return (new Gson()).fromJson(jsonResponse, PointsListModel.class);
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
					// Set before dismissing so onDismiss sees a dismissal by code and does not
					// cancel the task that is finishing.
					SystemDismiss = true;
					progressDialog.dismiss();
				}

				if(getFragmentActivity().isFinishing())
				{
					return;
				}
				// Null covers an empty response, a finishing activity seen in the background and
				// any exception caught in doInBackground.
				if(result == null)
				{
					MyBugfender.Log.d(TAG, getString(R.string.server_down_message));

					MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
					myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title), getString(R.string.server_down_message), true, getString(R.string.alert_OK), false, null, false, null, null);
					myAlertDialog.show();

					return;
				}
				PointsListModel pointsListModel = null;
				// A result of any other type falls through without changing the screen.
				if(result instanceof PointsListModel)
				{
					pointsListModel = (PointsListModel)result;
					if(pointsListModel.getSuccess())
					{
						setEarningsPointsListing(pointsListModel.getRecords());

						MyBugfender.Log.d(TAG, "PointsList Parsing Successfully.");
					}
					else
					{
						// When LogoutUtils.isTokenInvaild returns true, no alert is shown here;
						// otherwise the server's message is shown, as the text "null" if it was
						// null.
						if(LogoutUtils.isTokenInvaild(FragmentEarningsPoints.this.getFragmentActivity(), pointsListModel.getMessage()))
							return;

						MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
						myAlertDialog.setMyAlertDialog(0, null, pointsListModel.getMessage() + "", true, getString(R.string.alert_OK), false, null, false, null, null);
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
				// Cleared on every outcome, including the early returns and caught exceptions, so
				// a later StartPointsList can run.
				asyncTask_PointsList = null;
			}
		}
	}

	private ProgressDialog getProgressDialog()
	{
		ProgressDialog progressDialog = new ProgressDialog(getFragmentActivity());

		progressDialog.setMessage(NewFontUtils.getSpannableFont(getFragmentActivity(), getString(R.string.webservice_loading), "roboto_regular.ttf"));
		progressDialog.setIndeterminate(true);
		// A back press may cancel the dialog but a touch outside may not; a cancel also dismisses
		// it, which reaches onDismiss and stops the request.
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
		// False for any dismissal the task did not make, such as a back press or the dismissal in
		// onDestroy; onPostExecute sets it true before its own dismissal.
		if(SystemDismiss == false)
		{
			MyBugfender.Log.d(TAG, "onDismiss " + "StopPointsList");
			StopPointsList();
		}
	}

	/**************************/
	/** show Earnings points **/
	/**************************/
	private void setEarningsPointsListing(List<EarningsPointsModel> listModel)
	{
		if(llay_earningspoints_container != null)
		{
			// Old rows are removed first, so a null or empty list leaves the container blank.
			llay_earningspoints_container.removeAllViews();

			if(listModel != null && listModel.size() > 0)
			{
				EarningsPointsRowView earningspointsRowView = new EarningsPointsRowView(getFragmentActivity(), this);

				View view = null;
				LayoutInflater layoutInflater = getLayoutInflater(new Bundle());
				for(int i = 0; i < listModel.size(); i++)
				{
					view = earningspointsRowView.getView(layoutInflater, null, llay_earningspoints_container, listModel.get(i));
					// Rows for which the row view returns null are skipped, so the container can
					// hold fewer rows than there are records.
					if(view != null)
					{
						llay_earningspoints_container.addView(view);
					}
				}
			}
		}
	}
}
