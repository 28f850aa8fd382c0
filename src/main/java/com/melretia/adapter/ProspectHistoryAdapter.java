/*
 * Binds each prospect of a ProspectHistoryModel to a row showing the contact name, the address and
 * a reformatted visit time, with backgrounds alternating by position. Tapping a row reads back the
 * position saved as the row's tag. It then starts ProspectHistoryDetailActivity with that
 * ProspectModel as the "prospectModel" extra.
 */
package com.melretia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretia.activity.ProspectHistoryDetailActivity;
import com.melretia.activity.R;
import com.melretia.model.ProspectHistoryModel;
import com.melretia.model.ProspectModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProspectHistoryAdapter extends RecyclerView.Adapter<ProspectHistoryAdapter.MyViewHolder> {
    /**
     * Parses a 17-digit timestamp (year, month, day, hour, minute, second, milliseconds) and
     * rewrites it as an English month abbreviation, day, year and 12-hour time with an AM/PM
     * marker.
     */
    DateFormat originalFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);
    DateFormat targetFormat = new SimpleDateFormat("MMM dd yyyy hh:mma", Locale.ENGLISH);
    private ProspectHistoryModel prospectHistoryList;
    private Activity mActivity;

    public ProspectHistoryAdapter(Activity activity,ProspectHistoryModel prospectHistoryList) {
        this.prospectHistoryList = prospectHistoryList;
        this.mActivity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_prospect_history_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Even positions get the white border and odd positions the light gray one, so position 0
        // is white and position 1 is gray.
        int background = (position % 2 == 0) ? R.drawable.rectangle_border_white : R.drawable.rectangle_border_lowgray;
        holder.llProspectHistoryItem.setBackgroundResource(background);
        List<ProspectModel> prospectModelList = prospectHistoryList.getProspects();
        holder.tvContactName.setText(prospectModelList.get(position).getContactName());
        holder.tvContactAddress.setText(prospectModelList.get(position).getContactAddress());
        // A timestamp that does not parse is only printed, and the time view is cleared on this
        // bind.
        try {
            Date date = originalFormat.parse(prospectModelList.get(position).getProspectDateTime());
            String formattedDate = targetFormat.format(date);
            holder.tvProspectTime.setText(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            holder.tvProspectTime.setText("");
        }
        // The tag holds the position at bind time, and the click handler reads it back instead of
        // capturing the method parameter.
        holder.llProspectHistoryItem.setTag(position);
        holder.llProspectHistoryItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    // The tag was set as an Integer, so its string form parses back to the same
                    // index into the current prospects list.
                    int position = Integer.parseInt(v.getTag().toString());
                    ProspectModel prospectModel = prospectHistoryList.getProspects().get(position);
                    Intent intent = new Intent(mActivity, ProspectHistoryDetailActivity.class);
                    intent.putExtra("prospectModel", prospectModel);
                    mActivity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Matches the list that onBindViewHolder indexes, so every bound position is within range.
        return prospectHistoryList.getProspects().size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvContactName, tvContactAddress, tvProspectTime;
        public LinearLayout llProspectHistoryItem;

        public MyViewHolder(View view) {
            super(view);
            llProspectHistoryItem = view.findViewById(R.id.llProspectHistoryItem);
            tvContactName = view.findViewById(R.id.tvContactName);
            tvContactAddress = view.findViewById(R.id.tvContactAddress);
            tvProspectTime = view.findViewById(R.id.tvProspectTime);
        }
    }
}
