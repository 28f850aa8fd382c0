/*
 * Fetches the prospect history from the server with an AsyncTask and shows it in a RecyclerView
 * placed below the status and action bars. onActivityCreated sets the top margin after the first
 * layout pass and calls reloadData, which starts the task only when no fetch is in progress and
 * the network is up. While the task runs it shows a cancelable progress dialog. The SystemDismiss
 * flag tells a dismissal by the task apart from one by the user, and only the user's dismissal
 * cancels the fetch. The task field is cleared when the fetch finishes or is cancelled, which lets
 * the next reloadData start again.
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
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;

import com.melretia.activity.R;
import com.melretia.adapter.ProspectHistoryAdapter;
import com.melretia.model.ProspectHistoryModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.NewFontUtils;
import com.melretia.utility.recyclerview.DividerItemDecoration;
import com.melretia.webservice.SurveyQuestion;
import com.melretia.webservice.WebConfig;
import com.google.gson.Gson;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class FragmentProspectHistory extends Fragment implements DialogInterface.OnDismissListener {
    private static final String TAG = com.melretia.fragment.FragmentProspectHistory.class.getName();

    /**
     * Measured in onActivityCreated, forced to 0 below KitKat, then added to the action bar height
     * for the top margin.
     */
    private int StatusBarHeight = 0;
    /**
     * Set true by the task just before it dismisses the progress dialog itself and reset to false
     * when a new fetch starts, so onDismiss can tell the two kinds of dismissal apart.
     */
    private boolean SystemDismiss = false;
    private SharedPreferences mSharedPreferences_Private = null;
    /**
     * The running fetch, or null when none is running; while it is non-null,
     * StartFetchProspectHistoryList will not launch a second one.
     */
    private AsyncTask_FetchProspectHistoryList asyncTask_FetchProspectHistoryList = null;
    private Activity activity = null;
    private RecyclerView rvProspectHistory;
    private LinearLayout llProspectHistoryRoot;
    private ProspectHistoryAdapter prospectHistoryAdapter;

    public FragmentProspectHistory() {
    }

    public static FragmentProspectHistory newInstance(Bundle arguments) {
        FragmentProspectHistory fragment = new FragmentProspectHistory();
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences_Private = getFragmentActivity().getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MyBugfender.Log.d(TAG, "onCreateView " + this.getClass().getSimpleName());
        View view = inflater.inflate(R.layout.fragment_prospect_history, container, false);

        llProspectHistoryRoot = (LinearLayout) view.findViewById(R.id.llProspectHistoryRoot);
        rvProspectHistory = (RecyclerView) view.findViewById(R.id.recycler_view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyBugfender.Log.d(TAG, "onActivityCreated " + this.getClass().getSimpleName());

        if (getFragmentActivity() != null) {
            StatusBarHeight = CommonUtils.getStatusBarHeight(getFragmentActivity());

            // The listener runs once: it unregisters itself on the first layout pass, then pushes
            // the root down by the status bar plus action bar height. Heights of 24 and 56 give a
            // top margin of 80.
            llProspectHistoryRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    llProspectHistoryRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) llProspectHistoryRoot.getLayoutParams();

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        StatusBarHeight = 0;
                    }
                    lp.setMargins(0, StatusBarHeight + CommonUtils.getActionBarHeight(getFragmentActivity()), 0, 0);

                    llProspectHistoryRoot.setLayoutParams(lp);
                    llProspectHistoryRoot.requestLayout();
                }
            });

            // The fetch starts right away and does not wait for the margin listener.
            reloadData();
        }
    }


    /**
     * Public entry point for a refresh; it does nothing while no activity is available.
     */
    public void reloadData() {
        if (getFragmentActivity() != null) {
            StartFetchProspectHistoryList();
        }
    }

    /**
     * Caches the first non-null activity; a null from getActivity is not stored, so a later call
     * asks again.
     */
    public Activity getFragmentActivity() {
        if (activity == null) {
            // getActivity may return null, from docs :
            // Return the Activity this fragment is currently associated with.
            activity = getActivity();
            return activity;
        } else {
            // already set in onAttach or by an earlier call
            return activity;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        MyBugfender.Log.d(TAG, "onAttach " + this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MyBugfender.Log.d(TAG, "onResume " + this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MyBugfender.Log.d(TAG, "onPause " + this.getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        MyBugfender.Log.d(TAG, "onStart " + this.getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        MyBugfender.Log.d(TAG, "onStop " + this.getClass().getSimpleName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MyBugfender.Log.d(TAG, "onDetach " + this.getClass().getSimpleName());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        MyBugfender.Log.d(TAG, "onViewStateRestored " + this.getClass().getSimpleName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MyBugfender.Log.d(TAG, "onSaveInstanceState " + this.getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyBugfender.Log.d(TAG, "onDestroyView " + this.getClass().getSimpleName());
    }

    /**
     * Handles three cases. With no fetch running and the network up, it starts a new task, from
     * Honeycomb on in the thread pool so it does not wait behind serial AsyncTasks. With no fetch
     * running and no network, it only calls CheckNetworkNoMessage. With a fetch already running,
     * it does nothing.
     */
    private synchronized void StartFetchProspectHistoryList() {
        if (asyncTask_FetchProspectHistoryList == null && CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
            asyncTask_FetchProspectHistoryList = new AsyncTask_FetchProspectHistoryList();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncTask_FetchProspectHistoryList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "SurveyQuestion");
            } else {
                asyncTask_FetchProspectHistoryList.execute("SurveyQuestion");
            }
        } else if (asyncTask_FetchProspectHistoryList == null) {
            CommonUtils.CheckNetworkNoMessage(getFragmentActivity());
        }
    }

    /**
     * Cancels the task with interruption and clears the field, which also lets a later fetch
     * start; a null field or an already cancelled task is left as it is.
     */
    private synchronized void stopFetchProspectHistoryList() {
        if (asyncTask_FetchProspectHistoryList != null && !asyncTask_FetchProspectHistoryList.isCancelled()) {
            asyncTask_FetchProspectHistoryList.cancel(true);
            asyncTask_FetchProspectHistoryList = null;
        }
    }

    /**
     * Builds and shows the loading dialog. Back can dismiss it but a touch outside cannot, and
     * every dismissal reports to this fragment's onDismiss.
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(getFragmentActivity());
        progressDialog.setMessage(NewFontUtils.getSpannableFont(getFragmentActivity(), getString(R.string.webservice_loading), "roboto_regular.ttf"));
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
        // Only a dismissal not made by onPostExecute, such as the user pressing back, cancels the
        // fetch.
        if (!SystemDismiss) {
            MyBugfender.Log.d(TAG, "onDismiss StopSurveyQuestion");
            stopFetchProspectHistoryList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog and cancels any pending fetch when the fragment is destroyed.
        if (asyncTask_FetchProspectHistoryList != null && asyncTask_FetchProspectHistoryList.progressDialog != null) {
            asyncTask_FetchProspectHistoryList.progressDialog.dismiss();
        }
        // Dismissing above happens while SystemDismiss is still false, so onDismiss may also call
        // stopFetchProspectHistoryList; whichever call comes second finds the field null and does
        // nothing.
        stopFetchProspectHistoryList();
    }

    /**
     * Runs the prospect list request off the main thread and returns a ProspectHistoryModel or
     * null. onPostExecute turns that into the list, a message dialog or a server-down dialog.
     */
    private class AsyncTask_FetchProspectHistoryList extends AsyncTask<String, String, Object> {
        private ProgressDialog progressDialog = null;
        private okhttp3.RequestBody formBody = null;
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SystemDismiss = false;

            progressDialog = getProgressDialog();

            // The auth token is read from the private preferences, empty if it was never stored,
            // and is sent as a form field.
            formBody = new okhttp3.FormBody.Builder().add("authToken", "" + mSharedPreferences_Private.getString("sp_authtoken", "")).build();
        }

        @Override
        protected Object doInBackground(String... params) {

            // The URL is built from the stored prefix index, 0 if unset, and the "prospect/list"
            // path.
            String result = new CommonUtils().OKHTTP_PostConnection(SurveyQuestion.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index",0),"prospect/list"), formBody);

            // An empty response or a finishing activity skips parsing and yields null.
            if (!TextUtils.isEmpty(result) && !getFragmentActivity().isFinishing()) {
                try {
                    // Here we have response
                    if (WebConfig.NoPermission(result)) {
                        // A no-permission reply becomes a failed model carrying "Token not valid",
                        // which onPostExecute passes to LogoutUtils.isTokenInvaild.
                        ProspectHistoryModel prospectHistory = new ProspectHistoryModel();
                        prospectHistory.setSuccess(false);
                        prospectHistory.setMessage("Token not valid");
                        return prospectHistory;
                    } else {

                        // Passing the text through JSONObject first makes malformed JSON throw
                        // here, so the catch leads to null instead of giving it to Gson.
                        jsonResponse = (new JSONObject(result)).toString();
                        return new Gson().fromJson(jsonResponse, ProspectHistoryModel.class);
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
            // SystemDismiss is set before dismissing, so the dismiss callback does not cancel a
            // task that has already finished.
            try {
                if (progressDialog != null) {
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }

                if (!getFragmentActivity().isFinishing()) {
                    if (result != null) {
                        if (result instanceof ProspectHistoryModel) {
                            ProspectHistoryModel listProspectHistoryModel = (ProspectHistoryModel) result;
                            if (listProspectHistoryModel.getSuccess())
                            {
                                // A new adapter, layout manager, animator and divider decoration
                                // are attached on every successful fetch.
                                prospectHistoryAdapter = new ProspectHistoryAdapter(getFragmentActivity(),listProspectHistoryModel);

                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getFragmentActivity().getApplicationContext());
                                rvProspectHistory.setLayoutManager(mLayoutManager);
                                rvProspectHistory.setItemAnimator(new DefaultItemAnimator());
                                rvProspectHistory.addItemDecoration(new DividerItemDecoration(getFragmentActivity(), 1));
                                rvProspectHistory.setAdapter(prospectHistoryAdapter);

                            } else {
                                // A failed reply shows its message in a dialog unless
                                // isTokenInvaild reports it as a token problem.
                                if (!LogoutUtils.isTokenInvaild(getFragmentActivity(), listProspectHistoryModel.getMessage())) {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                                    myAlertDialog.setMyAlertDialog(0, null, "" + listProspectHistoryModel.getMessage(), true, getString(R.string.alert_OK), false, null, false, null, null);
                                    myAlertDialog.show();
                                }
                            }
                        }
                    } else {
                        // Null means an empty response, a finishing activity or a parse error, and
                        // all three get the same server-down dialog.
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));

                        MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title), getString(R.string.server_down_message), true, getString(R.string.alert_OK), false, null, false, null, null);
                        myAlertDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Cleared last and outside the try, so even a failing UI update still lets reloadData
            // start a new fetch.
            asyncTask_FetchProspectHistoryList = null;
        }
    }
}
