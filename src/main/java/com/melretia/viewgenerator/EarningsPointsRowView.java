/*
 * Builds or recycles one list row that shows an earnings-points entry. getView inflates the row
 * layout the first time and stores a view holder on it, then reuses that holder when the adapter
 * passes the view back. The model is put on the clickable root so that onClick can read it back
 * from the clicked view.
 */
package com.melretia.viewgenerator;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretia.activity.R;
import com.melretia.model.EarningsPointsModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.TextViewUtils;

public class EarningsPointsRowView implements View.OnClickListener {
    private Context context = null;
    private Fragment fragment = null;

    public EarningsPointsRowView(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * The view argument is the adapter's recycled row, or null when a new row must be inflated.
     */
    public synchronized View getView(LayoutInflater inflater,
                                     View view,
                                     ViewGroup viewGroup,
                                     EarningsPointsModel earningsPointsModel) {
        EarningsPointsViewHolder earningsPointsViewHolder = null;

        if (view == null) {
            view = inflater.inflate(R.layout.row_earningspoints_list_item, viewGroup, false);
            earningsPointsViewHolder = new EarningsPointsViewHolder(view);
            // The holder is stored under a keyed tag, so it does not collide with the plain tag
            // that later carries the model.
            view.setTag(R.id.llay_row_rootview, earningsPointsViewHolder);
        } else {
            // A recycled row already carries a holder, so the findViewById lookups are skipped.
            earningsPointsViewHolder = (EarningsPointsViewHolder) view.getTag(R.id.llay_row_rootview);
        }

        // With a null model, the recycled row keeps whatever text the previous item left in it.
        if (earningsPointsModel != null) {
            earningsPointsViewHolder.llay_row_rootview.setTag(earningsPointsModel);
            earningsPointsViewHolder.llay_row_rootview.setOnClickListener(this);
            // Concatenating with an empty string turns the points value into text.
            TextViewUtils.setText(earningsPointsViewHolder.txt_points, earningsPointsModel.getPoints() + "");
            TextViewUtils.setText(earningsPointsViewHolder.txt_reason, earningsPointsModel.getReason());
            TextViewUtils.setText(earningsPointsViewHolder.txt_locationName, earningsPointsModel.getLocationName());
            TextViewUtils.setText(earningsPointsViewHolder.txt_note, earningsPointsModel.getNote());
            // The date line gets a blank-text string from resources as an extra argument, next to
            // the value and a null format.
            TextViewUtils.setText(earningsPointsViewHolder.txt_formatedCreatedOn,
                    null,
                    earningsPointsModel.getFormatedCreatedOn(),
                    context.getString(R.string.earningspoints_formatedcreatedon_blanktext));
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        CommonUtils.hideSoftKeyboard(view);

        // Only rows that were bound to a model carry a plain tag, so taps on rows that were never
        // bound are ignored.
        if (view.getTag() != null) {
            switch (view.getId()) {
                case R.id.llay_row_rootview: {
                    EarningsPointsModel earningsPointsModel = (EarningsPointsModel) view.getTag();

                    break;
                }
            }
        }
    }

    /**
     * Caches the row's child views so that each bind avoids repeated findViewById calls.
     */
    private class EarningsPointsViewHolder {
        LinearLayout llay_row_rootview = null;
        TextView txt_points = null;
        TextView txt_reason = null;
        TextView txt_locationName = null;
        TextView txt_note = null;
        TextView txt_formatedCreatedOn = null;

        public EarningsPointsViewHolder(View view) {
            llay_row_rootview = (LinearLayout) view.findViewById(R.id.llay_row_rootview);
            txt_points = (TextView) view.findViewById(R.id.txt_points);
            txt_reason = (TextView) view.findViewById(R.id.txt_reason);
            txt_locationName = (TextView) view.findViewById(R.id.txt_locationName);
            txt_note = (TextView) view.findViewById(R.id.txt_note);
            txt_formatedCreatedOn = (TextView) view.findViewById(R.id.txt_formatedCreatedOn);
        }
    }
}
