/*
 * Displays one survey's outlet header and overall rating from the launching intent, then fetches
 * that survey's detail from the server and renders its questions grouped by category, plus a list
 * of issue rows. onCreate reads the SurveyQuestionModel extra and starts a single AsyncTask:
 * onPreExecute shows a cancelable progress dialog and builds the form, doInBackground posts it and
 * parses the reply with Gson, and onPostExecute passes the parsed model to createFeedbackCategory
 * (which groups the questions and calls setFeedbackCategory) and to setFeedbackIssueListing. The
 * SystemDismiss flag is shared by the task, onDestroy and onDismiss, so a dismissal made by the
 * code itself never cancels the request, while any other dismissal, such as a back press, does.
 * The task field also serves as a guard: it is non-null while a request is tracked and is cleared
 * when the request finishes or is stopped.
 */
package com.melretia.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.bugfender.MyBugfender;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melretia.model.LocationImageModel;
import com.melretia.model.MediaGalleryModel;
import com.melretia.model.OpportunityDetailModel;
import com.melretia.model.SurveyFeedbackDetailModel;
import com.melretia.model.SurveyQuestionCategoryModel;
import com.melretia.model.SurveyQuestionModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.NewFontUtils;
import com.melretia.utility.TextViewUtils;
import com.melretia.view.ToggleButtonGroupTableLayout;
import com.melretia.viewgenerator.FeedbackIssueRowView;
import com.melretia.viewgenerator.LocationImageRowView;
import com.melretia.webservice.SurveyDetail;
import com.melretia.webservice.WebConfig;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Acts as the click listener for its back arrow, the dismiss listener for its own progress dialog,
 * and the issue row callback handed to FeedbackIssueRowView.
 */
public class FeedbackDetailsActivity extends AppCompatActivity implements View.OnClickListener,
        DialogInterface.OnDismissListener, FeedbackIssueRowView.IssueRowListener {

    private static final String TAG = FeedbackDetailsActivity.class.getName();

    /**
     * Intent extra key under which the launching screen puts a serializable SurveyQuestionModel;
     * without it the header texts stay unset and the request goes out with no surveyId.
     */
    public static final String KEY_SURVEYQUESTIONMODEL = "key_surveyquestionmodel";

    /**
     * Private preferences that supply the auth token and the server prefix index for the request;
     * they are opened in onCreate before the task can read them.
     */
    private SharedPreferences mSharedPreferences_Private = null;

    private TextView txt_outletName = null, txt_address = null;

    private TextView txt_give_your_feedback = null;
    private LinearLayout llay_give_your_feedback = null;

    private TextView txt_issue = null;
    private LinearLayout llay_issue = null;

    private TextView txt_overall_rating = null;

    private ImageView img_happy = null, img_natural = null, img_unhappy = null;

    /**
     * Survey summary from the intent; it supplies the header text, the initial rating icon and the
     * surveyId form field.
     */
    private SurveyQuestionModel local_surveyQuestionModel = null;

    /**
     * True while the code itself is dismissing the progress dialog, so onDismiss can tell that
     * apart from the user backing out and skip cancelling the task. onPreExecute resets it to
     * false each time a task starts.
     */
    private boolean SystemDismiss = false;
    /**
     * Last parsed server response; onPostExecute sets it, and createFeedbackCategory then extends
     * it in place with the grouped categories.
     */
    private SurveyFeedbackDetailModel surveyFeedbackDetailModel = null;
    /**
     * Non-null only while a request is tracked; StartSurveyDetail checks it so that no second
     * request is started.
     */
    private AsyncTask_SurveyDetail asyncTask_SurveyDetail = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedbackdetails);

        // Same preference file that doInBackground reads, so it has to be opened before
        // StartSurveyDetail runs.
        mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences",
                MODE_PRIVATE);

        /**
         * back button
         */
        ImageView btn_back = (ImageView) findViewById(R.id.img_back_arrow);
        btn_back.setOnClickListener(this);

        TextView txt_feedback_details_title = (TextView) findViewById(R.id.txt_feedback_details_title);

        txt_outletName = (TextView) findViewById(R.id.txt_outletName);
        txt_address = (TextView) findViewById(R.id.txt_address);
        txt_give_your_feedback = (TextView) findViewById(R.id.txt_give_your_feedback);
        llay_give_your_feedback = (LinearLayout) findViewById(R.id.llay_give_your_feedback);

        txt_issue = (TextView) findViewById(R.id.txt_issue);
        llay_issue = (LinearLayout) findViewById(R.id.llay_issue);

        txt_overall_rating = (TextView) findViewById(R.id.txt_overall_rating);

        img_happy = (ImageView) findViewById(R.id.img_happy);
        img_natural = (ImageView) findViewById(R.id.img_natural);
        img_unhappy = (ImageView) findViewById(R.id.img_unhappy);

        // Extras can be absent; in that case the header stays empty but the request below is still
        // started.
        if (getIntent() != null && getIntent().getExtras() != null) {
            local_surveyQuestionModel = (SurveyQuestionModel) getIntent().getExtras()
                    .getSerializable(KEY_SURVEYQUESTIONMODEL);

            if (local_surveyQuestionModel != null) {
                TextViewUtils.setText(txt_outletName, local_surveyQuestionModel.getOutletName());
                TextViewUtils.setText(txt_address, getAddressText(local_surveyQuestionModel));

                // The header rating comes from the intent model, not from the server response.
                RatingSelected(local_surveyQuestionModel.getOverAllFeedbackId());
            }
        }

        // Runs even when no model was passed; the form then carries only the auth token.
        StartSurveyDetail();
    }

    /**
     * Joins street, city, state and country with single spaces, skipping null or empty parts so
     * that no leading or doubled spaces appear. For example street "S", city empty, state "T" and
     * country empty give "S T"; if all four parts are empty the result is an empty string.
     */
    private String getAddressText(SurveyQuestionModel model) {

        String address = "";

        if (!TextUtils.isEmpty(model.getStreet())) {
            address = address + model.getStreet();
        }

        if (!TextUtils.isEmpty(model.getCity())) {
            if (!TextUtils.isEmpty(address)) {
                address = address + " " + model.getCity();
            } else {
                address = address + model.getCity();
            }
        }

        if (!TextUtils.isEmpty(model.getState())) {
            if (!TextUtils.isEmpty(address)) {
                address = address + " " + model.getState();
            } else {
                address = address + model.getState();
            }
        }

        if (!TextUtils.isEmpty(model.getCountry())) {
            if (!TextUtils.isEmpty(address)) {
                address = address + " " + model.getCountry();
            } else {
                address = address + model.getCountry();
            }
        }

        return address;
    }

    @Override
    public void onClick(View v) {

        // The keyboard is hidden on every click before dispatching by view id.
        CommonUtils.hideSoftKeyboard(v);

        switch (v.getId()) {

            case R.id.img_back_arrow:
                finish();
                break;
        }
    }

    @Override
    public void onIssueRowClick(OpportunityDetailModel opportunityDetailModel) {

    }

    /**
     * Clears the issue container and fills it with one row per model; a null or empty list leaves
     * it empty.
     */
    private void setFeedbackIssueListing(List<OpportunityDetailModel> lstFeedbackIssueModel) {

        if (llay_issue != null) {
            llay_issue.removeAllViews();

            if (lstFeedbackIssueModel != null && lstFeedbackIssueModel.size() > 0) {

                // A single FeedbackIssueRowView builds every row, with this activity passed as its
                // IssueRowListener.
                FeedbackIssueRowView feedbackIssueRowView = new FeedbackIssueRowView(this, this);
                LayoutInflater inflater = LayoutInflater.from(this);

                for (int i = 0; i < lstFeedbackIssueModel.size(); i++) {
                    // Views that come back null from the generator are skipped.
                    View view = feedbackIssueRowView.getView(inflater, null, llay_issue, lstFeedbackIssueModel.get(i));
                    if (view != null) {
                        llay_issue.addView(view);
                    }
                }
            }
        }
    }

    /**
     * Resets all three face icons to unselected and then highlights at most one, chosen by
     * matching feedbackId against three fixed ids. Any other id, such as 0, leaves all three
     * unselected.
     */
    private synchronized void RatingSelected(int feedbackId) {

        img_happy.setImageResource(R.drawable.ic_happy_unselected);
        img_natural.setImageResource(R.drawable.ic_natural_unselected);
        img_unhappy.setImageResource(R.drawable.ic_unhappy_unselected);
        if (feedbackId == Integer.parseInt("3205")) {
            img_happy.setImageResource(R.drawable.ic_happy_selected);
        } else if (feedbackId == Integer.parseInt("3206")) {
            img_natural.setImageResource(R.drawable.ic_natural_selected);
        } else if (feedbackId == Integer.parseInt("3207")) {
            img_unhappy.setImageResource(R.drawable.ic_unhappy_selected);
        }
    }

    /**
     * Builds and immediately shows the loading dialog. Back can cancel it, but touching outside
     * cannot, and its dismissal goes to onDismiss; a back press therefore stops the request.
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(
                NewFontUtils.getSpannableFont(this,
                        getString(R.string.webservice_loading), "roboto_regular.ttf"));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // Window features have to be requested before the dialog's content is set up, so this call
        // comes before show.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnDismissListener(FeedbackDetailsActivity.this);
        dialog.show();
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Only a dismissal that the code has not flagged, such as a back press, cancels the task.
        if (!SystemDismiss) {
            MyBugfender.Log.d(TAG, "onDismiss StopUploadLocationImage");
            StopSurveyDetail();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task is cancelled below and will not reach onPostExecute, so its dialog is closed here.
        if (asyncTask_SurveyDetail != null && asyncTask_SurveyDetail.progressDialog != null) {
            // The flag is set before dismissing so that onDismiss does not also run
            // StopSurveyDetail.
            SystemDismiss = true;
            asyncTask_SurveyDetail.progressDialog.dismiss();
        }
        // Cancels a task that is still running; this does nothing if the task already finished and
        // cleared the field.
        StopSurveyDetail();
    }

    /**
     * Async task
     ***************************************************/

    /***************************************************
     * AsyncTask_SurveyDetail
     */
    private synchronized void StartSurveyDetail() {
        // The call is ignored while a task is already tracked.
        if (asyncTask_SurveyDetail == null) {
            // Without a network connection no task is created and the field stays null.
            if (CommonUtils.CheckNetwork(FeedbackDetailsActivity.this, null)) {
                asyncTask_SurveyDetail = new AsyncTask_SurveyDetail();
                // From Honeycomb on, execute runs tasks one at a time on a shared serial executor,
                // so the thread pool executor is chosen to let this request run without waiting
                // behind other AsyncTasks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    asyncTask_SurveyDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            "SurveyDetail");
                else
                    asyncTask_SurveyDetail.execute("SurveyDetail");
            } else {
                CommonUtils.CheckNetworkNoMessage(FeedbackDetailsActivity.this);
            }
        }
    }

    private synchronized void StopSurveyDetail() {
        // cancel(true) may interrupt the worker thread. A cancelled task skips onPostExecute, so
        // the field is cleared here instead.
        if (asyncTask_SurveyDetail != null && !asyncTask_SurveyDetail.isCancelled()) {
            asyncTask_SurveyDetail.cancel(true);
            asyncTask_SurveyDetail = null;
        }
    }

    /**
     * Runs one survey detail request: setup on the main thread, the network call and parsing on a
     * worker thread, and view building back on the main thread.
     */
    private class AsyncTask_SurveyDetail
            extends AsyncTask<String, String, Object> {

        /**
         * Kept on the task so that onDestroy can dismiss it when the task is cancelled before
         * onPostExecute.
         */
        private ProgressDialog progressDialog = null;
        /**
         * Built on the main thread in onPreExecute and read by doInBackground.
         */
        private RequestBody formBody = null;
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Cleared first so that a user dismissal of the new dialog cancels this task.
            SystemDismiss = false;
            progressDialog = getProgressDialog();

            // A missing token is sent as an empty value.
            FormBody.Builder builder = new FormBody.Builder()
                    .add("authToken", "" + mSharedPreferences_Private.getString(
                            "sp_authtoken", ""));

            // surveyId is left out of the form entirely when there is no intent model.
            if (local_surveyQuestionModel != null) {
                builder.add("surveyId", "" + local_surveyQuestionModel.getSurveyId());
            }

            formBody = builder.build();
        }

        @Override
        protected Object doInBackground(String... methodNames) {

            // Blocking POST on the worker thread. SurveyDetail.getURIV1 builds the URL from the
            // stored prefix index, which defaults to 0, and the survey/detail path.
            String jSONResponse = (new CommonUtils()).OKHTTP_PostConnection(
                    SurveyDetail.getURIV1(mSharedPreferences_Private.getInt(
                            "sp_prefix_index", 0), "survey/detail"),
                    formBody);

            // An empty response or a finishing activity skips parsing and returns null.
            if (!TextUtils.isEmpty(jSONResponse) && !FeedbackDetailsActivity.this.isFinishing()) {

                try {
                    // A permission failure becomes an unsuccessful model with a fixed message, so
                    // onPostExecute handles it on the same path as a failure reported by the
                    // server, and LogoutUtils gets to examine that message.
                    if (WebConfig.NoPermission(jSONResponse)) {
                        SurveyFeedbackDetailModel surveyFeedbackDetailModel = new SurveyFeedbackDetailModel();
                        surveyFeedbackDetailModel.setSuccess(false);
                        surveyFeedbackDetailModel.setMessage("Token not valid");
                        return surveyFeedbackDetailModel;
                    } else {
                        // Parsing into a JSONObject first makes a malformed or non-object body
                        // throw, and the catch turns that into a null result.
                        JSONObject responceJSONObject = new JSONObject(jSONResponse);
                        jsonResponse = responceJSONObject.toString();
                        Gson gson = new Gson();
                        return gson.fromJson(jsonResponse, SurveyFeedbackDetailModel.class);
                    }
                } catch (Exception e) {
                    // Any parse error falls through to the null return below.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            try {

                // Dismissed by the code first, with the flag set, so that onDismiss does not
                // cancel a task that has already finished.
                if (progressDialog != null) {
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }

                // No views are touched once the activity is finishing.
                if (!FeedbackDetailsActivity.this.isFinishing()) {

                    if (object != null) {

                        if (object instanceof SurveyFeedbackDetailModel) {

                            surveyFeedbackDetailModel = (SurveyFeedbackDetailModel) object;

                            // Category views are built before the issue list. Both containers are
                            // cleared before they are filled, so a repeated response replaces the
                            // old content instead of adding to it.
                            if (surveyFeedbackDetailModel.getSuccess()) {

                                createFeedbackCategory();

                                setFeedbackIssueListing(surveyFeedbackDetailModel.getOpportunityDetail());

                                MyBugfender.Log.d(TAG,
                                        "SurveyDetail Parsing Successfully.");
                            } else {
                                // The alert is shown only when LogoutUtils.isTokenInvaild returns
                                // false for the message; when it returns true, no alert is shown
                                // here.
                                if (!LogoutUtils.isTokenInvaild(FeedbackDetailsActivity.this,
                                        surveyFeedbackDetailModel.getMessage())) {
                                    MyAlertDialog dialog = new MyAlertDialog(FeedbackDetailsActivity.this);
                                    dialog.setMyAlertDialog(0, null,
                                            "" + surveyFeedbackDetailModel.getMessage(), true,
                                            getString(R.string.alert_OK),
                                            false, null, false, null, null);
                                    dialog.show();
                                }
                            }
                        }
                    } else {
                        // A null result means an empty response, a finishing activity or a failure
                        // while parsing.
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                        MyAlertDialog dialog = new MyAlertDialog(FeedbackDetailsActivity.this);
                        dialog.setMyAlertDialog(R.drawable.ic_network,
                                getString(R.string.server_down_title),
                                getString(R.string.server_down_message), true,
                                getString(R.string.alert_OK),
                                false, null, false, null, null);
                        dialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Clearing the field lets StartSurveyDetail run again and makes StopSurveyDetail do
            // nothing.
            asyncTask_SurveyDetail = null;
        }
    }
    /***************************************************
     * AsyncTask_SurveyDetail
     */
    /**
     * Async task
     ***************************************************/

    private void createFeedbackCategory() {
        // Groups the response's questions into SurveyQuestionCategoryModel entries, one for each
        // run of equal category ids after sorting, stores that list back on the response model and
        // then renders it. Null questions and questions without a category id are left out of the
        // groups. The sort reorders the response's own list in place.
        if (surveyFeedbackDetailModel != null) {
            List<SurveyQuestionCategoryModel> lstSurveyQuestionCategoryModel = new ArrayList<SurveyQuestionCategoryModel>();
            SurveyQuestionCategoryModel surveyQuestionCategoryModel = null;

            if (surveyFeedbackDetailModel.getSurveyDetail() != null) {

                // sort by category so that questions of one category are adjacent
                Collections.sort(surveyFeedbackDetailModel.getSurveyDetail(), new Comparator<SurveyQuestionModel>() {
                    // Compares category ids numerically; for example, ids 5, 2, null, 5 sort to 2,
                    // 5, 5, null.
                    @Override
                    public int compare(SurveyQuestionModel surveyQuestionModel1, SurveyQuestionModel surveyQuestionModel2) {
                        // Null entries and entries without a category id sort last.
                        Integer id1 = surveyQuestionModel1 != null ? surveyQuestionModel1.getQuestionCategoryId() : null;
                        Integer id2 = surveyQuestionModel2 != null ? surveyQuestionModel2.getQuestionCategoryId() : null;
                        if (id1 == null || id2 == null) {
                            return id1 == null ? (id2 == null ? 0 : 1) : -1;
                        }
                        if (surveyQuestionModel1.getQuestionCategoryId().intValue() == surveyQuestionModel2.getQuestionCategoryId().intValue()) {
                            return 0;
                        } else if (surveyQuestionModel1.getQuestionCategoryId().intValue() < surveyQuestionModel2.getQuestionCategoryId().intValue()) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                });

                // category_pos is the index of the current group in the result list;
                // prevCategoryId starts at -1, so any other id opens the first group.
                int category_pos = -1;
                Integer prevCategoryId = -1;
                for (int i = 0; i < surveyFeedbackDetailModel.getSurveyDetail().size(); i++) {
                    SurveyQuestionModel surveyQuestionModel = surveyFeedbackDetailModel.getSurveyDetail().get(i);
                    if (surveyQuestionModel != null) {
                        if (surveyQuestionModel.getQuestionCategoryId() != null) {

                            // Because of the sort, a change of id starts a new group. For example,
                            // ids 2, 5, 5 give group 0 with one question and group 1 with two.
                            if (prevCategoryId.compareTo(surveyQuestionModel.getQuestionCategoryId()) != 0) {
                                prevCategoryId = surveyQuestionModel.getQuestionCategoryId();
                                surveyQuestionCategoryModel = new SurveyQuestionCategoryModel();
                                surveyQuestionCategoryModel.setQuestionCategory(surveyQuestionModel.getQuestionCategory());
                                surveyQuestionCategoryModel.setSurveyQuestion(surveyQuestionModel);
                                ++category_pos;
                                // category_pos has just become equal to the list size here, so
                                // this add appends.
                                lstSurveyQuestionCategoryModel.add(category_pos, surveyQuestionCategoryModel);
                            } else {
                                // Later questions with the same id go to the current group's
                                // model; setFeedbackCategory reads them back as that group's
                                // question list.
                                surveyQuestionCategoryModel.setSurveyQuestion(surveyQuestionModel);
                                lstSurveyQuestionCategoryModel.set(category_pos, surveyQuestionCategoryModel);
                            }
                        }
                    }
                }
            }
            // Stored even when the response had no survey detail, so an empty list is rendered,
            // which simply clears the section.
            surveyFeedbackDetailModel.setSurveyQuestionCategoryModel(lstSurveyQuestionCategoryModel);

            setFeedbackCategory();
        }
    }

    /**
     * Rebuilds the feedback section: one inflated container per category with its title, and
     * inside it one item per question showing the question, its response text, its first response
     * image and any product images.
     */
    private void setFeedbackCategory() {

        if (surveyFeedbackDetailModel != null && surveyFeedbackDetailModel.getSurveyQuestionCategoryModel() != null) {

            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View view = null;

            GiveYourFeedbackContainerViewHolder giveYourFeedbackContainerViewHolder = null;

            if (llay_give_your_feedback != null) {

                llay_give_your_feedback.removeAllViews();

                for (int i = 0; i < surveyFeedbackDetailModel.getSurveyQuestionCategoryModel().size(); i++) {
                    // Inflated against the parent for its layout params but not attached; each
                    // view is added explicitly once it is filled.
                    view = layoutInflater.inflate(R.layout.row_give_your_feedback_container,
                            llay_give_your_feedback, false);
                    giveYourFeedbackContainerViewHolder = new GiveYourFeedbackContainerViewHolder(view);

                    SurveyQuestionCategoryModel surveyQuestionCategoryModel = surveyFeedbackDetailModel.getSurveyQuestionCategoryModel().get(i);

                    if (surveyQuestionCategoryModel != null) {
                        TextViewUtils.setText(giveYourFeedbackContainerViewHolder.txt_questioncategory, surveyQuestionCategoryModel.getQuestionCategory());

                        List<SurveyQuestionModel> lstSurveyQuestion = surveyQuestionCategoryModel.getSurveyQuestion();

                        if (lstSurveyQuestion != null) {

                            for (int subpos = 0; subpos < lstSurveyQuestion.size(); subpos++) {
                                View itemView = layoutInflater.inflate(R.layout.row_give_your_feedback_item,
                                        giveYourFeedbackContainerViewHolder.llay_give_your_feedback_container, false);
                                GiveYourFeedbackItemViewHolder giveYourFeedbackItemViewHolder = new GiveYourFeedbackItemViewHolder(itemView);

                                SurveyQuestionModel surveyQuestionModel = lstSurveyQuestion.get(subpos);

                                // A null question still adds its empty inflated row below.
                                if (surveyQuestionModel != null) {

                                    TextViewUtils.setText(giveYourFeedbackItemViewHolder.txt_surveyQuestion, surveyQuestionModel.getQuestion());
                                    giveYourFeedbackItemViewHolder.txt_response.setVisibility(View.VISIBLE);
                                    TextViewUtils.setText(giveYourFeedbackItemViewHolder.txt_response, surveyQuestionModel.getResponse());

                                    /**
                                     * image button in every question
                                     */
                                    if (surveyQuestionModel.getResponseImage() != null) {
                                        // Only the first response image is shown. It is wrapped in
                                        // a one-item gallery model at position 0, so a tap opens
                                        // the gallery on that image.
                                        if (surveyQuestionModel.getResponseImage().size() > 0) {
                                            String responseImage = surveyQuestionModel.getResponseImage().get(0);
                                            if (!TextUtils.isEmpty(responseImage)) {
                                                giveYourFeedbackItemViewHolder.img_photo.setVisibility(View.VISIBLE);

                                                final MediaGalleryModel mediaGalleryModel;

                                                List<LocationImageModel> lstLocationImage = new ArrayList<LocationImageModel>();
                                                LocationImageModel locationImageModel = new LocationImageModel();
                                                locationImageModel.setLocationImageUrl(responseImage);
                                                lstLocationImage.add(locationImageModel);

                                                mediaGalleryModel = new MediaGalleryModel();
                                                mediaGalleryModel.setLocationImages(lstLocationImage);
                                                mediaGalleryModel.setPosition(0);
                                                giveYourFeedbackItemViewHolder.img_photo.setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        // Network is checked when the image is tapped, not
                                                        // when the row is rendered.
                                                        if (mediaGalleryModel != null
                                                                && CommonUtils.CheckNetwork(FeedbackDetailsActivity.this, null)) {
                                                            goToMediaGallery(mediaGalleryModel);
                                                        }
                                                    }
                                                });
                                                try {
                                                    // DiskCacheStrategy.ALL keeps both the source and
                                                    // the resized image in Glide's disk cache;
                                                    // exceptions thrown here are only logged, and the
                                                    // row is still added.
                                                    Glide.with(this).load(responseImage).diskCacheStrategy(DiskCacheStrategy.ALL).into(giveYourFeedbackItemViewHolder.img_photo);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                // no image to show
                                                giveYourFeedbackItemViewHolder.img_photo.setVisibility(View.GONE);
                                            }
                                        } else {
                                            // no image to show
                                            giveYourFeedbackItemViewHolder.img_photo.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // no image to show
                                        giveYourFeedbackItemViewHolder.img_photo.setVisibility(View.GONE);
                                    }

                                    /**
                                     * Product images container
                                     */
                                    setProductImages(giveYourFeedbackItemViewHolder, surveyQuestionModel.getProductImages());
                                }

                                // Item rows are added to the category container only after their
                                // children are set up.
                                giveYourFeedbackContainerViewHolder.llay_give_your_feedback_container.addView(itemView);
                            }
                        }
                    }

                    llay_give_your_feedback.addView(view);
                }
            }
        }
    }

    /**
     * The gallery receives the model under the key_model extra.
     */
    private void goToMediaGallery(MediaGalleryModel mediaGalleryModel) {

        if (mediaGalleryModel != null) {

            Intent mainIntent = new Intent(this, MediaGalleryActivity.class);
            mainIntent.putExtra("key_model", mediaGalleryModel);
            startActivity(mainIntent);
        }
    }

    /**
     * Looks up each view of a feedback item row once when the holder is built; the switch labels
     * are fixed to Yes and No at that point.
     */
    private class GiveYourFeedbackItemViewHolder {
        TextView txt_surveyQuestion = null;

        LinearLayout llay_yes_no_input_question = null;
        EditText edt_customText = null;
        TextView txt_response = null;
        ImageView img_photo = null;

        LinearLayout llay_switch_yesno = null;
        Switch switch_yesno = null;

        LinearLayout llay_mcq_question = null;
        ToggleButtonGroupTableLayout radGroup1 = null;
        RadioButton rbAns1 = null, rbAns2 = null, rbAns3 = null, rbAns4 = null;

        /**
         * Product images container
         */
        HorizontalScrollView hsview_productImages = null;
        LinearLayout llay_productImages_container = null;

        public GiveYourFeedbackItemViewHolder(View view) {
            txt_surveyQuestion = (TextView) view.findViewById(R.id.txt_surveyQuestion);

            llay_yes_no_input_question = (LinearLayout) view.findViewById(R.id.llay_yes_no_input_question);
            edt_customText = (EditText) view.findViewById(R.id.edt_customText);
            txt_response = (TextView) view.findViewById(R.id.txt_response);
            img_photo = (ImageView) view.findViewById(R.id.img_photo);

            llay_switch_yesno = (LinearLayout) view.findViewById(R.id.llay_switch_yesno);
            switch_yesno = (Switch) view.findViewById(R.id.switch_yesno);
            switch_yesno.setTextOn("Yes");
            switch_yesno.setTextOff("No");

            llay_mcq_question = (LinearLayout) view.findViewById(R.id.llay_mcq_question);
            radGroup1 = (ToggleButtonGroupTableLayout) view.findViewById(R.id.radGroup1);
            rbAns1 = (RadioButton) view.findViewById(R.id.rbAns1);
            rbAns2 = (RadioButton) view.findViewById(R.id.rbAns2);
            rbAns3 = (RadioButton) view.findViewById(R.id.rbAns3);
            rbAns4 = (RadioButton) view.findViewById(R.id.rbAns4);

            /**
             * Product images container
             */
            hsview_productImages = (HorizontalScrollView) view.findViewById(R.id.hsview_productImages);
            llay_productImages_container = (LinearLayout) view.findViewById(R.id.llay_productImages_container);
        }
    }

    /**
     * Holds the title and the row container of one category block.
     */
    private class GiveYourFeedbackContainerViewHolder {
        TextView txt_questioncategory = null;
        LinearLayout llay_give_your_feedback_container = null;

        public GiveYourFeedbackContainerViewHolder(View view) {
            txt_questioncategory = (TextView) view.findViewById(R.id.txt_questioncategory);
            llay_give_your_feedback_container = (LinearLayout) view.findViewById(R.id.llay_give_your_feedback_container);
        }
    }

    /**
     * Product images container
     */
    private void setProductImages(GiveYourFeedbackItemViewHolder giveYourFeedbackItemViewHolder, List<String> lstProductImages) {

        // Rebuilds the product image strip of one item. Each URL is wrapped in a
        // LocationImageModel, and each row receives the whole list plus its own index. An empty
        // list hides the container, while a null list only clears it and leaves its visibility
        // unchanged.
        if (giveYourFeedbackItemViewHolder.llay_productImages_container != null) {
            giveYourFeedbackItemViewHolder.llay_productImages_container.removeAllViews();

            if (lstProductImages != null) {
                List<LocationImageModel> lstLocationImage = new ArrayList<LocationImageModel>();
                LocationImageModel locationImageModel = null;

                for (int i = 0; i < lstProductImages.size(); i++) {
                    locationImageModel = new LocationImageModel();
                    locationImageModel.setLocationImageUrl(lstProductImages.get(i));
                    lstLocationImage.add(locationImageModel);
                }

                if (lstLocationImage.size() > 0) {
                    giveYourFeedbackItemViewHolder.llay_productImages_container.setVisibility(View.VISIBLE);

                    LocationImageRowView locationImageRowView = new LocationImageRowView(this, false, false);
                    LayoutInflater inflater = LayoutInflater.from(this);

                    for (int i = 0; i < lstLocationImage.size(); i++) {
                        // Views that come back null from the row generator are skipped.
                        View view = locationImageRowView.getView(inflater, null, giveYourFeedbackItemViewHolder.llay_productImages_container, lstLocationImage, i);
                        if (view != null) {
                            giveYourFeedbackItemViewHolder.llay_productImages_container.addView(view);
                        }
                    }
                } else {
                    giveYourFeedbackItemViewHolder.llay_productImages_container.setVisibility(View.GONE);
                }
            }
        }
    }
}
