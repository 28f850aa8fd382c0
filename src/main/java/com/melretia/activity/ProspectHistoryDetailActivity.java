/*
 * Shows one prospect handed over in the launching Intent: contact fields and photo URLs come
 * straight from the serialized ProspectModel, while question-and-answer rows come from a
 * background POST to the prospect detail service. onCreate fills the form and then calls
 * StartProspectDetail, whose AsyncTask_ProspectDetail shows a progress dialog and builds the form
 * body in onPreExecute, fetches and parses with Gson in doInBackground, and renders rows or an
 * alert in onPostExecute. The SystemDismiss flag lets onDismiss tell a user cancel, which stops
 * the task, apart from the dismissal done by onPostExecute. asyncTask_ProspectDetail doubles as a
 * guard so only one detail request is pending at a time.
 */
package com.melretia.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.bugfender.MyBugfender;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melretia.model.LocationImageModel;
import com.melretia.model.ProspectDetailModel;
import com.melretia.model.ProspectModel;
import com.melretia.model.SurveyQuestionModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.NewFontUtils;
import com.melretia.viewgenerator.LocationImageRowView;
import com.melretia.webservice.ProspectDetail;
import com.melretia.webservice.WebConfig;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class ProspectHistoryDetailActivity extends AppCompatActivity implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Intent extra key under which the caller puts the ProspectModel read in onCreate.
     */
    public static final String  PROSPECT_MODEL          = "prospectModel";
    private static final String TAG                     = ProspectHistoryDetailActivity.class.getName();
    /**
     * False while a request is pending; onPostExecute sets it to true just before closing the
     * dialog, so onDismiss does not treat that dismissal as a user cancel.
     */
    private             boolean SystemDismiss           = false;
    /**
     * Non-null exactly while a detail request is pending; StartProspectDetail refuses to start
     * another until onPostExecute or StopProspectDetail clears it.
     */
    private             AsyncTask_ProspectDetail  asyncTask_ProspectDetail = null;
    private SharedPreferences mSharedPreferences_Private = null;
    //UI Widgets
    private TextView        txt_prospectdetail_title, txt_outlet_details_title, txt_additional_info_title,
                            txt_photos_you_uploaded_title, txt_note_title, txt_your_notes_title;
    private EditText        edtOutLetName, edtContactName, edtContactNumber, edtAddress,  edtAddSomeNotes;
    private LinearLayout    llNewProspect, llPhotosOfOutlet, llAdditionalInfo;
    private ScrollView      svNewProspectRoot;
    private CardView        cvAdditionalInfo;
    private ImageView       ivSearchAddress;
    private HorizontalScrollView  hsPhotosOfOutlet;

    //Model
    ProspectModel prospectModel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prospect_history_detail);

        // Loaded before StartProspectDetail because the task reads the token and prefix index from
        // it.
        mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);

        ImageView img_back = (ImageView) findViewById(R.id.img_back_menu);
        img_back.setOnClickListener(this);

        // The views have to be looked up before the setText calls below can fill them.
        Initialize_UI();

        Intent intent = getIntent();
        if (intent != null) {
            Serializable serializable = intent.getSerializableExtra(PROSPECT_MODEL);
            if (serializable != null) {
                prospectModel = (ProspectModel) serializable;
                if (prospectModel != null) {
                    edtContactName.setText(prospectModel.getContactName());
                    edtContactNumber.setText(prospectModel.getContactNumber());
                    edtAddSomeNotes.setText(prospectModel.getNote());
                    edtAddress.setText(prospectModel.getContactAddress());
                    edtOutLetName.setText(prospectModel.getOutletName());

                    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    layout.setMargins(5, 5, 5, 5);

                    // Each URL is wrapped in a LocationImageModel for the row view; a null list
                    // leaves the photo strip as laid out.
                    List<String> prospectImage = prospectModel.getProspectImage();
                    if (prospectImage != null) {
                        List<LocationImageModel> locationImageModelList = new ArrayList<>();
                        for (int i = 0; i < prospectImage.size(); i++) {
                            String iamgeUrl = prospectImage.get(i);
                            LocationImageModel locationImageModel = new LocationImageModel();
                            locationImageModel.setLocationImageUrl(iamgeUrl);
                            locationImageModelList.add(locationImageModel);
                        }
                        setLocationImageListing(locationImageModelList);
                    }
                }
            }

        }

        // Runs even when no extra was supplied.
        StartProspectDetail();
    }

    /**
     * Clears the strip and adds one row view per image through a single LocationImageRowView; rows
     * for which getView returns null are skipped, and an empty or null list leaves the strip
     * empty.
     */
    private void setLocationImageListing(List<LocationImageModel> locationImageModelList) {
        if (llPhotosOfOutlet != null) {
            llPhotosOfOutlet.removeAllViews();
            if (locationImageModelList != null && locationImageModelList.size() > 0) {

                LocationImageRowView locationImageRowView = new LocationImageRowView(ProspectHistoryDetailActivity.this, true, true);
                LayoutInflater layoutInflater = LayoutInflater.from(ProspectHistoryDetailActivity.this);
                for (int i = 0; i < locationImageModelList.size(); i++) {
                    View view = locationImageRowView.getView(layoutInflater, null, llPhotosOfOutlet, locationImageModelList, i);
                    if (view != null)
                        llPhotosOfOutlet.addView(view);
                }


            }
        }
    }

    private void Initialize_UI() {
        txt_prospectdetail_title = (TextView) findViewById(R.id.txt_prospectdetail_title);

        llNewProspect = (LinearLayout) findViewById(R.id.llNewPropsect);
        svNewProspectRoot = (ScrollView) findViewById(R.id.svNewProspectRoot);
        cvAdditionalInfo = (CardView) findViewById(R.id.cvAdditionalInfo);

        txt_outlet_details_title = (TextView) findViewById(R.id.txt_outlet_details_title);

        txt_additional_info_title = (TextView) findViewById(R.id.txt_additional_info_title);

        edtOutLetName = (EditText) findViewById(R.id.edtOutLetName);

        edtContactName = (EditText) findViewById(R.id.edtContactName);

        edtContactNumber = (EditText) findViewById(R.id.edtContactNumber);

        txt_photos_you_uploaded_title = (TextView) findViewById(R.id.txt_photos_you_uploaded_title);

        edtAddress = (EditText) findViewById(R.id.edtAddress);

        txt_note_title = (TextView) findViewById(R.id.txt_note_title);

        txt_your_notes_title = (TextView) findViewById(R.id.txt_your_notes_title);

        edtAddSomeNotes = (EditText) findViewById(R.id.edtAddSomeNotes);

        hsPhotosOfOutlet =  (HorizontalScrollView) findViewById(R.id.hsPhotosOfOutlet);

        llPhotosOfOutlet = (LinearLayout) findViewById(R.id.llPhotosOfOutlet);
        llAdditionalInfo = (LinearLayout) findViewById(R.id.llAdditionalInfo);

    }

    /**
     * Synchronized with StopProspectDetail so the pending-task check and the assignment cannot
     * interleave; when a task is already pending nothing happens, and when the network check fails
     * the user is notified through CheckNetworkNoMessage.
     */
    private synchronized void  StartProspectDetail() {
        if (asyncTask_ProspectDetail == null && CommonUtils.CheckNetwork(ProspectHistoryDetailActivity.this, null)) {
            asyncTask_ProspectDetail = new AsyncTask_ProspectDetail();
            // On API 11 and later the task goes to the thread pool executor, so it does not wait
            // behind other AsyncTasks on the default serial executor.
            if (Build.VERSION.SDK_INT >= 11) {
                asyncTask_ProspectDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "SurveyQuestion");
            } else {
                asyncTask_ProspectDetail.execute("SurveyQuestion");
            }
        } else {
            if (asyncTask_ProspectDetail == null)
                CommonUtils.CheckNetworkNoMessage(ProspectHistoryDetailActivity.this);
        }
    }

    /**
     * cancel(true) may interrupt the background thread; the field is cleared here because a
     * cancelled AsyncTask calls onCancelled instead of onPostExecute, which would otherwise reset
     * it.
     */
    private synchronized void StopProspectDetail() {
        if (asyncTask_ProspectDetail != null && ! asyncTask_ProspectDetail.isCancelled()) {
            asyncTask_ProspectDetail.cancel(true);
            asyncTask_ProspectDetail = null;
        }
    }

    @SuppressWarnings("deprecation")
    private class AsyncTask_ProspectDetail extends AsyncTask<String, String, Object> {
        private ProgressDialog progressDialog = null;
        private RequestBody formBody          = null;
        private String jsonResponse           = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset for the new dialog, so a user dismissal of it counts as a cancel.
            SystemDismiss = false;
            progressDialog = getProgressDialog();
            // Built on the UI thread before the background work; the empty-string prefix turns
            // each value into a String for the form.
            formBody = new FormBody.Builder()
                    .add("authToken", "" + mSharedPreferences_Private.getString("sp_authtoken", ""))
                    .add("prospectId", "" + prospectModel.getProspectId())
                    .build();
        }

        @Override
        protected Object doInBackground(String... strings) {
            // An empty response, or an activity already finishing, returns null, which
            // onPostExecute reports as the server-down alert.
            String response = new CommonUtils().OKHTTP_PostConnection(ProspectDetail.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "prospect/detail"), formBody);
            if (! TextUtils.isEmpty(response) && ! isFinishing()) {
                try {
                    // A no-permission response becomes a failed model carrying "Token not valid",
                    // so onPostExecute can pass that message to LogoutUtils.isTokenInvaild.
                    if (WebConfig.NoPermission(response)) {
                        ProspectDetailModel prospectDetailModel = new ProspectDetailModel();
                        prospectDetailModel.setSuccess(false);
                        prospectDetailModel.setMessage("Token not valid");
                        return prospectDetailModel;
                    } else {
                        // Parsing with JSONObject first makes malformed JSON throw here, which
                        // returns null, before Gson maps the re-serialized text onto
                        // ProspectDetailModel.
                        JSONObject jsonObject = new JSONObject(response);
                        jsonResponse = jsonObject.toString();
                        Gson gson = new Gson();
                        return gson.fromJson(jsonResponse, ProspectDetailModel.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                if (progressDialog != null) {
                    // Set before dismiss so the dismiss listener sees this as a system dismissal
                    // and leaves the task alone.
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }
                // Nothing is drawn or shown once the activity is finishing; the field below is
                // still cleared.
                if (! isFinishing()) {
                    if (o != null) {
                        if (o instanceof ProspectDetailModel) {
                            ProspectDetailModel prospectDetailModel = (ProspectDetailModel) o;
                            if (prospectDetailModel.getSuccess()) {
                                List<SurveyQuestionModel> prospectDetailList = prospectDetailModel.getProspectDetail();
                                if (prospectDetailList != null && prospectDetailList.size() > 0) {
                                    // Rows are appended to llAdditionalInfo, which is made visible
                                    // only when there is at least one question.
                                    llAdditionalInfo.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < prospectDetailList.size(); i++) {
                                        final SurveyQuestionModel surveyQuestionModel = prospectDetailModel.getProspectDetail().get(i);
                                        LayoutInflater li = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        View row_additionalInfo = li.inflate(R.layout.row_prospect_detail_item_additional_info, null);
                                        TextView tvQuestion = (TextView) row_additionalInfo.findViewById(R.id.tvQuestion);
                                        TextView tvAnswer = (TextView) row_additionalInfo.findViewById(R.id.tvAnswer);
                                        tvQuestion.setText(surveyQuestionModel.getQuestion());

                                        tvAnswer.setText(surveyQuestionModel.getResponse());
                                        llAdditionalInfo.addView(row_additionalInfo);
                                    }
                                }
                            } else {
                                // The error alert appears only when isTokenInvaild returns false
                                // for the server message.
                                if (! LogoutUtils.isTokenInvaild(ProspectHistoryDetailActivity.this, prospectDetailModel.getMessage())) {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(ProspectHistoryDetailActivity.this);
                                    myAlertDialog.setMyAlertDialog(0, null, prospectDetailModel.getMessage() + "", true,
                                            getString(R.string.alert_OK), false, null, false, null, null);
                                    myAlertDialog.show();
                                }
                            }
                        }
                    } else {
                        // A null result covers network failure, an empty body, a parse error and a
                        // finishing activity, and all of them show the same server-down alert.
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                        MyAlertDialog myAlertDialog = new MyAlertDialog(ProspectHistoryDetailActivity.this);
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title),
                                getString(R.string.server_down_message), true, getString(R.string.alert_OK), false, null, false, null, null);
                        myAlertDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared on every completed path so a later StartProspectDetail can start a new
            // request.
            asyncTask_ProspectDetail = null;
        }
    }

    /**
     * The dialog can be cancelled with the back key but not by touching outside it, and every
     * dismissal is reported to this activity's onDismiss.
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(NewFontUtils.getSpannableFont(this, getString(R.string.webservice_loading), "roboto_regular.ttf"));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // The title feature has to be requested before show creates the dialog's content.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setOnDismissListener(this);
        progressDialog.show();
        return progressDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // A dismissal the task did not make is a user cancel, so the pending request is stopped.
        if (! SystemDismiss) {
            MyBugfender.Log.d(TAG, "onDismiss StopSurveyQuestion");
            StopProspectDetail();
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden on every click, before the view id is checked.
        CommonUtils.hideSoftKeyboard(view);
        switch (view.getId()) {

            case R.id.img_back_menu:
                // Finishes only this activity and returns to whatever screen is below it in the
                // back stack.
                finish();
                break;

            default:
                break;
        }
    }
}
