/*
 * Shows the scene facing results of one session: the session id comes from the arguments, and once
 * the view exists a progress dialog is shown and the session result is requested. The response
 * handler closes the dialog. It reveals the uploaded and processed counts when the data is
 * partial, then either fills the RecyclerView with the facings or shows the error text and a
 * toast. The request tag is the same string that onDestroy passes to cancelAll, so pending
 * requests for it are dropped when the fragment is destroyed.
 */
package com.melretia.feedbackscene;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melretia.activity.R;
import com.melretia.feedbackscene.manager.SceneManager;
import com.melretia.feedbackscene.model.SceneResult;
import com.melretia.feedbackscene.model.SessionResult;
import com.melretia.net.VolleyHelper;
import com.melretia.utility.NewFontUtils;

import java.util.ArrayList;

public class FragmentSessionDetails extends Fragment implements DialogInterface.OnDismissListener {

    private String mSessionUid;
    private RecyclerView mSceneDetailsRecyclerView;
    private TextView mErrorMsgTextView;
    private ProgressDialog mProgressBar;
    private SceneDetailTwoAdapter mSceneDetailTwoAdapter;
    private TextView mSceneUploadedTextView;
    private TextView mSceneProcessedTextView;
    private ArrayList<SceneResult.Facings> mSceneDetailList;
    private LinearLayout mSceneUploadedLayout;
    private LinearLayout mSceneProcessedLayout;

    /**
     * Packs both ids into the argument bundle, which the framework keeps across re-creation;
     * onCreate reads only the session id back from it.
     */
    public static FragmentSessionDetails newInstance(String sceneUid, String sessionUid) {

        Bundle args = new Bundle();
        args.putString("scene_id", sceneUid);
        args.putString("session_id", sessionUid);
        FragmentSessionDetails fragment = new FragmentSessionDetails();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built without newInstance; mSessionUid then
        // stays null and is sent as such with the request.
        if (getArguments() != null) {
            mSessionUid = getArguments().getString("session_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scene_two, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mErrorMsgTextView = (TextView) view.findViewById(R.id.error_msg_textview);
        mSceneDetailsRecyclerView = (RecyclerView) view.findViewById(R.id.scene_details_recyclerView);
        mSceneDetailsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mSceneUploadedTextView = (TextView) view.findViewById(R.id.scene_uploaded_textview);
        mSceneProcessedTextView = (TextView) view.findViewById(R.id.scene_processed_textview);
        mSceneUploadedLayout = (LinearLayout) view.findViewById(R.id.scene_uploaded_layout);
        mSceneProcessedLayout = (LinearLayout) view.findViewById(R.id.scene_processed_layout);

        // Runs on every view creation, so a re-created view sends a new request and shows a new
        // dialog.
        getSceneDetailsList();
    }

    private void getSceneDetailsList() {
        // The progress dialog is built on the Activity context, so nothing is requested while the
        // fragment is detached.
        if (getActivity() == null)
            return;

        // The dialog is stored before the request starts so that both callbacks can dismiss it
        // without a null check.
        mProgressBar = getProgressDialog();
        getSessionResult();
    }

    private void getSessionResult() {
        if (getActivity() != null) {
            // The tag is the simple name of FragmentSceneDetailTwo rather than of this class;
            // onDestroy cancels by that same string, and the two must stay equal for the cancel to
            // match.
            SceneManager.getSessionResult(getActivity(), FragmentSceneDetailTwo.class.getSimpleName(), mSessionUid, new Response.Listener<SessionResult>() {
                @Override
                public void onResponse(SessionResult sessionResult) {
                    mProgressBar.dismiss();
                    if (sessionResult != null) {
                        // Partial data is handled before the success check, so the counts can
                        // appear even when the facings list is missing and the error text is
                        // shown.
                        if (sessionResult.isPartialData()) {
                            handlePartialData(sessionResult);
                        }

                        // The list is shown only when the call succeeded and both data and its
                        // facings are present; any other case falls to the error branch.
                        if (sessionResult.success && sessionResult.data != null && sessionResult.data.facings != null) {
                            mSceneDetailList = sessionResult.getFacings();
                            setAdapter();
                        } else {
                            mErrorMsgTextView.setVisibility(View.VISIBLE);

                            // A top-level message takes priority over data.message, and at most
                            // one toast is shown.
                            if (sessionResult.message != null) { // Error
                                showToast(sessionResult.message);
                            } else if (sessionResult.data != null && sessionResult.data.message != null) {
                                showToast(sessionResult.data.message);
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure only closes the dialog; no error text or toast is shown.
                    mProgressBar.dismiss();
                }
            });
        }
    }

    /**
     * Puts the partial-result label into the host title and reveals the two count rows, which stay
     * hidden otherwise.
     */
    private void handlePartialData(SessionResult sessionResult) {
        appendTitle();

        mSceneUploadedTextView.setText(sessionResult.getSceneUploaded());
        mSceneProcessedTextView.setText(sessionResult.getSceneProcessed());

        mSceneUploadedLayout.setVisibility(View.VISIBLE);
        mSceneProcessedLayout.setVisibility(View.VISIBLE);
    }

    private void appendTitle() {
        // The title is changed only when the host is a SceneDetailsActivity; under any other host
        // the label is skipped.
        if (getActivity() instanceof SceneDetailsActivity) {
            SceneDetailsActivity activity = (SceneDetailsActivity) getActivity();
            activity.appendTitle(getString(R.string.partial_result));
        }
    }

    private void showToast(String message) {
        // Null or empty messages are skipped so that no blank toast appears.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The adapter field survives a re-inflated view while the RecyclerView is new, so a new adapter
     * over the current list is attached to an empty RecyclerView, or swapped in when one is attached.
     */
    private void setAdapter() {
        if (mSceneDetailTwoAdapter == null) {
            mSceneDetailTwoAdapter = new SceneDetailTwoAdapter(mSceneDetailList);
            mSceneDetailsRecyclerView.setAdapter(mSceneDetailTwoAdapter);
        } else if (mSceneDetailsRecyclerView.getAdapter() == null) {
            mSceneDetailTwoAdapter = new SceneDetailTwoAdapter(mSceneDetailList);
            mSceneDetailsRecyclerView.setAdapter(mSceneDetailTwoAdapter);
        } else {
            mSceneDetailTwoAdapter = new SceneDetailTwoAdapter(mSceneDetailList);
            mSceneDetailsRecyclerView.swapAdapter(mSceneDetailTwoAdapter, false);
        }
    }

    private ProgressDialog getProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        CharSequence customTextView = NewFontUtils.getSpannableFont(getActivity(), getString(R.string.webservice_loading), "roboto_regular.ttf");

        progressDialog.setMessage(customTextView);
        progressDialog.setIndeterminate(true);
        // The back key can close the dialog but a touch outside cannot; closing it this way leaves
        // the request running.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setOnDismissListener(this);
        progressDialog.show();
        return progressDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tag must equal the one used in getSessionResult or this cancels nothing.
        VolleyHelper.getInstance(getActivity()).getRequestQueue().cancelAll(FragmentSceneDetailTwo.class.getSimpleName());
        // Dismisses a dialog that is still open so it does not outlive its Activity.
        if (mProgressBar != null && mProgressBar.isShowing()) {
            mProgressBar.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
