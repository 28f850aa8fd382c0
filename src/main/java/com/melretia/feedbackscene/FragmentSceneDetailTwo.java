/*
 * Shows result facings for one scene, or for a whole session when no scene uid was given, in a
 * vertical list fetched through SceneManager. newInstance puts the uids in the fragment arguments
 * and onCreate reads them. onViewCreated finds the views and starts the fetch, which shows a
 * progress dialog first and dismisses it in both the success and the error callback. A successful
 * reply stores the facings and passes them to SceneDetailTwoAdapter; otherwise a toast is shown.
 * Session replies may also mark the screen as a partial result, showing the uploaded and processed
 * values. Requests are tagged with the class's simple name so onDestroy can cancel them.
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

import com.melretia.activity.R;
import com.melretia.feedbackscene.manager.SceneManager;
import com.melretia.feedbackscene.model.SceneResult;
import com.melretia.feedbackscene.model.SessionResult;
import com.melretia.language.Language;
import com.melretia.net.VolleyHelper;
import com.melretia.utility.NewFontUtils;

import java.util.ArrayList;

public class FragmentSceneDetailTwo extends Fragment implements DialogInterface.OnDismissListener {

    private ProgressDialog mProgressBar;
    private RecyclerView mSceneDetailsRecyclerView;
    private SceneDetailTwoAdapter mSceneDetailTwoAdapter;
    private ArrayList<SceneResult.Facings> mSceneDetailList;
    private String mSceneUid;
    private Language mLanguage;
    private TextView mErrorMsgTextView;
    private TextView mSceneProcessedTextView;
    private TextView mSceneUploadedTextView;
    private String mSessionUid;
    private LinearLayout mSceneUploadedLayout;
    private LinearLayout mSceneProcessedLayout;

    /**
     * scene_id and session_id are the keys onCreate reads back; keeping them in the arguments
     * Bundle lets them survive recreation of the fragment.
     */
    public static FragmentSceneDetailTwo newInstance(String sceneUid, String sessionUid) {
        Bundle bundle = new Bundle();
        bundle.putString("scene_id", sceneUid);
        bundle.putString("session_id", sessionUid);
        FragmentSceneDetailTwo sceneDetailFragment = new FragmentSceneDetailTwo();
        sceneDetailFragment.setArguments(bundle);
        return sceneDetailFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLanguage = Language.getInstance();
        // Without arguments both uids stay null, so getSceneDetailsList requests the session
        // result with a null session uid.
        if (getArguments() != null) {
            mSceneUid = getArguments().getString("scene_id");
            mSessionUid = getArguments().getString("session_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scene_two, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mErrorMsgTextView = view.findViewById(R.id.error_msg_textview);
        mSceneDetailsRecyclerView = view.findViewById(R.id.scene_details_recyclerView);
        mSceneDetailsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSceneUploadedTextView = view.findViewById(R.id.scene_uploaded_textview);
        mSceneProcessedTextView = view.findViewById(R.id.scene_processed_textview);
        mSceneUploadedLayout = view.findViewById(R.id.scene_uploaded_layout);
        mSceneProcessedLayout = view.findViewById(R.id.scene_processed_layout);
        // The fetch starts only after every view is found, because the callbacks write to those
        // views.
        getSceneDetailsList();
    }

    //To get Scene Details list from server
    private void getSceneDetailsList() {

        // A detached fragment has no Activity for the dialog or the request, so nothing is
        // fetched.
        if (getActivity() == null) {
            return;
        }
        // The dialog is already showing and kept in mProgressBar so each callback can dismiss it.
        mProgressBar = getProgressDialog();

        // An empty or null scene uid picks the session result; for example, newInstance("", "s1")
        // loads session s1.
        if (!TextUtils.isEmpty(mSceneUid)) {
            getSceneResult();
        }else {
            getSessionResult();
        }
    }

    private void getSessionResult() {
        if (getActivity() == null) {
            return;
        }
        final FragmentSceneDetailTwo sceneDetailFragment = this;
        SceneManager.getSessionResult(getActivity(), FragmentSceneDetailTwo.class.getSimpleName(), mSessionUid,
                sessionResult -> {
                    // Dismissed first, whatever the reply contains.
                    sceneDetailFragment.mProgressBar.dismiss();
                    if (sessionResult != null) {
                        // Partial data adds the title suffix and the uploaded and processed lines,
                        // then still goes on to show whatever facings came back.
                        if (sessionResult.isPartialData()) {
                            sceneDetailFragment.handlePartialData(sessionResult);
                        }
                        // Facings are shown only when success is set and data and facings are
                        // non-null. Otherwise the error text is shown, and the toast uses the
                        // top-level message, or failing that data.message.
                        if (sessionResult.success && sessionResult.data != null &&
                                sessionResult.data.facings != null) {
                            sceneDetailFragment.mSceneDetailList = sessionResult.getFacings();
                            sceneDetailFragment.setAdapter();
                        } else {
                            sceneDetailFragment.mErrorMsgTextView.setVisibility(View.VISIBLE);
                            if (sessionResult.message != null) {
                                sceneDetailFragment.showToast(sessionResult.message);
                            } else if (sessionResult.data != null && sessionResult.data.message != null) {
                                sceneDetailFragment.showToast(sessionResult.data.message);
                            }
                        }
                    }
                }, volleyError -> sceneDetailFragment.mProgressBar.dismiss());
    }

    private void handlePartialData(SessionResult sessionResult) {
        appendTitle();
        mSceneUploadedTextView.setText(sessionResult.getSceneUploaded());
        mSceneProcessedTextView.setText(sessionResult.getSceneProcessed());
        mSceneUploadedLayout.setVisibility(View.VISIBLE);
        mSceneProcessedLayout.setVisibility(View.VISIBLE);
    }

    private void appendTitle() {
        // Only a SceneDetailsActivity host gets the partial-result suffix; any other host keeps
        // its title.
        if(getActivity() instanceof SceneDetailsActivity) {
            ((SceneDetailsActivity) getActivity()).appendTitle(mLanguage.get("PartialResult", "(Partial Result)"));
        }
    }

    private void getSceneResult() {
        if (getActivity() == null) {
            return;
        }
        final FragmentSceneDetailTwo sceneDetailFragment = this;
        SceneManager.getSceneResult(getActivity(), FragmentSceneDetailTwo.class.getSimpleName(),
                mSceneUid, mSessionUid,
                sceneResult -> {
                    sceneDetailFragment.mProgressBar.dismiss();
                    if (sceneResult != null) {
                        // Unlike the session path, a failed scene reply leaves mErrorMsgTextView
                        // hidden and shows the server message or a localized not-available text.
                        if (sceneResult.success && sceneResult.data != null && sceneResult.data.facings != null) {
                            sceneDetailFragment.mSceneDetailList = sceneResult.getFacings();
                            sceneDetailFragment.setAdapter();
                        }else if(sceneResult.message != null){
                            sceneDetailFragment.showToast(sceneResult.message);
                        }else{
                            sceneDetailFragment.showToast(sceneDetailFragment.mLanguage
                                    .get("ResultNotAvailable","Result not available since images not uploaded"));
                        }
                    }
                },volleyError -> sceneDetailFragment.mProgressBar.dismiss());
    }

    private void showToast(String message) {
        // Null or empty messages are skipped, so no blank toast appears.
        if(!TextUtils.isEmpty(message)){
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    // To set Adapter
    private void setAdapter() {
        // The first result creates and attaches the adapter. A recreated view gets a new adapter
        // for the latest list, and otherwise the adapter is just notified.
        if (mSceneDetailTwoAdapter == null) {
            mSceneDetailTwoAdapter = new SceneDetailTwoAdapter(mSceneDetailList);
            mSceneDetailsRecyclerView.setAdapter(mSceneDetailTwoAdapter);
        } else if (mSceneDetailsRecyclerView.getAdapter() == null) {
            mSceneDetailTwoAdapter = new SceneDetailTwoAdapter(mSceneDetailList);
            mSceneDetailsRecyclerView.setAdapter(mSceneDetailTwoAdapter);
        } else {
            mSceneDetailTwoAdapter.notifyDataSetChanged();
        }
    }

    //To get progress bar
    private ProgressDialog getProgressDialog() {
        // The back key can cancel the dialog but a touch outside cannot; closing it does not
        // cancel the request.
        ProgressDialog progressDialog = new ProgressDialog(this.getActivity());
        progressDialog.setMessage(NewFontUtils.getSpannableFont(this.getActivity(),
                mLanguage.get("Loading","Loading..."), "roboto_regular.ttf"));
        progressDialog.setIndeterminate(true);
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
        // Pending requests with this tag are cancelled so their callbacks do not reach the views
        // of a destroyed fragment.
        VolleyHelper.getInstance(this.getActivity()).getRequestQueue().
                cancelAll(FragmentSceneDetailTwo.class.getSimpleName());
        // The null check covers a fragment that was detached before the fetch, when no dialog was
        // ever created.
        if (mProgressBar != null && mProgressBar.isShowing()) {
            mProgressBar.dismiss();
        }
    }

    /**
     * Registered on the progress dialog, but takes no action when it closes.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
