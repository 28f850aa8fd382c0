/*
 * Builds or recycles a list row for one past feedback survey and opens its details when the row is
 * tapped. getView binds the outlet name, an address assembled by getAddressText, and the survey
 * time, and also applies a background chosen by the caller. A tap reads the SurveyQuestionModel
 * from the row's tag, checks the network, and starts FeedbackDetailsActivity with that model
 * attached.
 */
package com.melretia.viewgenerator;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretia.activity.FeedbackDetailsActivity;
import com.melretia.activity.R;
import com.melretia.model.SurveyQuestionModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.TextViewUtils;

public class FeedbackListRowView implements View.OnClickListener {
    private Context context = null;
    private Fragment fragment = null;

    public FeedbackListRowView(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * backgroundResource is a drawable or color resource id chosen by the caller, for example to
     * alternate row shading.
     */
    public synchronized View getView(LayoutInflater inflater,
                                     View view,
                                     ViewGroup viewGroup,
                                     SurveyQuestionModel surveyQuestionModel,
                                     int backgroundResource) {
        FeedbackListViewHolder feedbackListViewHolder = null;

        if (view == null) {
            view = inflater.inflate(R.layout.row_feedback_list_item, viewGroup, false);
            feedbackListViewHolder = new FeedbackListViewHolder(view);
            // The keyed tag holds the holder, and the plain tag on the root holds the current
            // model, so the two never overwrite each other.
            view.setTag(R.id.llay_row_rootview, feedbackListViewHolder);
        } else {
            feedbackListViewHolder = (FeedbackListViewHolder) view.getTag(R.id.llay_row_rootview);
        }

        if (surveyQuestionModel != null) {
            // The background is set only when a model is bound, so a null model leaves the
            // recycled row's earlier background in place.
            feedbackListViewHolder.llay_row_rootview.setBackgroundResource(backgroundResource);
            feedbackListViewHolder.llay_row_rootview.setTag(surveyQuestionModel);
            feedbackListViewHolder.llay_row_rootview.setOnClickListener(this);
            TextViewUtils.setText(feedbackListViewHolder.txt_outletName, surveyQuestionModel.getOutletName());
            TextViewUtils.setText(feedbackListViewHolder.txt_address, getAddressText(surveyQuestionModel));
            TextViewUtils.setText(feedbackListViewHolder.txt_surveydatetime, null, surveyQuestionModel.getSurveyDateTime(), context.getString(R.string.feedback_history_surveydatetime_blanktext));
        }
        return view;
    }

    /**
     * Joins street, city, state and country in that order, skipping empty parts and putting one
     * space between the parts that remain. For example, street "5 Main St", no city, state "CA"
     * and country "US" give "5 Main St CA US". With every part empty the result is "".
     */
    private String getAddressText(SurveyQuestionModel surveyQuestionModel) {
        String address = "";
        if (!TextUtils.isEmpty(surveyQuestionModel.getStreet())) {
            address += surveyQuestionModel.getStreet();
        }
        if (!TextUtils.isEmpty(surveyQuestionModel.getCity())) {
            // Checking whether address is already non-empty stops a leading space when the earlier
            // parts were all missing.
            if (!TextUtils.isEmpty(address)) {
                address += " " + surveyQuestionModel.getCity();
            } else {
                address += surveyQuestionModel.getCity();
            }
        }
        if (!TextUtils.isEmpty(surveyQuestionModel.getState())) {
            if (!TextUtils.isEmpty(address)) {
                address += " " + surveyQuestionModel.getState();
            } else {
                address += surveyQuestionModel.getState();
            }
        }
        if (!TextUtils.isEmpty(surveyQuestionModel.getCountry())) {
            if (!TextUtils.isEmpty(address)) {
                address += " " + surveyQuestionModel.getCountry();
            } else {
                address += surveyQuestionModel.getCountry();
            }
        }
        return address;
    }

    @Override
    public void onClick(View view) {
        CommonUtils.hideSoftKeyboard(view);

        if (view.getTag() != null) {
            switch (view.getId()) {
                case R.id.llay_row_rootview: {
                    SurveyQuestionModel surveyQuestionModel = (SurveyQuestionModel) view.getTag();
                    if (surveyQuestionModel != null) {
                        // Details are opened only when the network check passes, because the
                        // details screen is reached from this tap alone.
                        if (CommonUtils.CheckNetwork(context, null)) {
                            goToFeedbackDetails(surveyQuestionModel);
                        }
                    }
                    break;
                }
            }
        }
    }

    private synchronized void goToFeedbackDetails(SurveyQuestionModel surveyQuestionModel) {
        if (surveyQuestionModel != null && context != null) {
            Intent intent = new Intent(context, FeedbackDetailsActivity.class);
            // FeedbackDetailsActivity must read the model under this exact extra key.
            intent.putExtra("key_surveyquestionmodel", surveyQuestionModel);
            context.startActivity(intent);
        }
    }

    private class FeedbackListViewHolder {
        LinearLayout llay_row_rootview = null;
        TextView txt_outletName = null;
        TextView txt_address = null;
        TextView txt_surveydatetime = null;

        public FeedbackListViewHolder(View view) {
            llay_row_rootview = (LinearLayout) view.findViewById(R.id.llay_row_rootview);
            txt_outletName = (TextView) view.findViewById(R.id.txt_outletName);
            txt_address = (TextView) view.findViewById(R.id.txt_address);
            txt_surveydatetime = (TextView) view.findViewById(R.id.txt_surveydatetime);
        }
    }
}
