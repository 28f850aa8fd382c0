/*
 * Builds or recycles a list row that summarises one reported issue, and passes taps on that row to
 * a caller-supplied IssueRowListener. getView fills type, subtype, photo count and note from an
 * OpportunityDetailModel and stores that model as the row root's tag. onClick reads the model back
 * from the tag and forwards it to the listener.
 */
package com.melretia.viewgenerator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretia.activity.R;
import com.melretia.model.OpportunityDetailModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.TextViewUtils;

public class FeedbackIssueRowView implements View.OnClickListener {
    private Context context = null;
    /**
     * May be null, in which case taps are ignored.
     */
    private IssueRowListener issueRowListener = null;

    public FeedbackIssueRowView(Context context, IssueRowListener issueRowListener) {
        this.context = context;
        this.issueRowListener = issueRowListener;
    }

    public synchronized View getView(LayoutInflater inflater,
                                     View view,
                                     ViewGroup viewGroup,
                                     OpportunityDetailModel opportunityDetailModel) {
        FeedbackIssueViewHolder feedbackIssueViewHolder = null;

        if (view == null) {
            view = inflater.inflate(R.layout.row_feedback_issue_item, viewGroup, false);
            feedbackIssueViewHolder = new FeedbackIssueViewHolder(view);
            // The holder sits under a keyed tag, separate from the plain tag that holds the model.
            view.setTag(R.id.llay_row_rootview, feedbackIssueViewHolder);
        } else {
            feedbackIssueViewHolder = (FeedbackIssueViewHolder) view.getTag(R.id.llay_row_rootview);
        }

        // If the model is null, nothing is rebound and a recycled row still shows its previous
        // issue.
        if (opportunityDetailModel != null) {
            feedbackIssueViewHolder.llay_row_rootview.setTag(opportunityDetailModel);
            feedbackIssueViewHolder.llay_row_rootview.setOnClickListener(this);
            // Each count or type is turned into text and passed with a format string from
            // resources, so the label wording lives in the string resources.
            TextViewUtils.setText(feedbackIssueViewHolder.txt_type, context.getString(R.string.issue_type_format), opportunityDetailModel.getOpportunityType() + "");
            TextViewUtils.setText(feedbackIssueViewHolder.txt_subtype, context.getString(R.string.issue_subtype_format), opportunityDetailModel.getSubOpportunityType() + "");
            TextViewUtils.setText(feedbackIssueViewHolder.txt_photo, context.getString(R.string.issue_photos_format), opportunityDetailModel.getImageCount() + "");
            TextViewUtils.setText(feedbackIssueViewHolder.txt_note, opportunityDetailModel.getNote());
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        CommonUtils.hideSoftKeyboard(view);

        if (view.getTag() != null) {
            switch (view.getId()) {
                case R.id.llay_row_rootview: {
                    OpportunityDetailModel opportunityDetailModel = (OpportunityDetailModel) view.getTag();

                    // Both checks are needed because the tag may hold a non-null value while the
                    // listener was never supplied.
                    if (opportunityDetailModel != null && issueRowListener != null) {
                        issueRowListener.onIssueRowClick(opportunityDetailModel);
                    }
                    break;
                }
            }
        }
    }

    private class FeedbackIssueViewHolder {
        LinearLayout llay_row_rootview = null;
        TextView txt_type = null;
        TextView txt_subtype = null;
        TextView txt_photo = null;
        TextView txt_note = null;


        public FeedbackIssueViewHolder(View view) {
            llay_row_rootview = (LinearLayout) view.findViewById(R.id.llay_row_rootview);
            txt_type = (TextView) view.findViewById(R.id.txt_type);
            txt_subtype = (TextView) view.findViewById(R.id.txt_subtype);
            txt_photo = (TextView) view.findViewById(R.id.txt_photo);
            txt_note = (TextView) view.findViewById(R.id.txt_note);
        }
    }

    /**
     * Lets the hosting screen decide what a tapped issue opens, so this row class has no
     * navigation of its own.
     */
    public interface IssueRowListener {
        void onIssueRowClick(OpportunityDetailModel opportunityDetailModel);
    }
}
