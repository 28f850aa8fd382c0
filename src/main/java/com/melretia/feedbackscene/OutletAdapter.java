/*
 * Binds each LocationModel of the list to a row_outlet_item row: name, distance, code, sales rep
 * and an address built by getAddressText. The click listener is set again on each bind. It sends
 * the tap to one of the two listener methods, depending on whether feedbackAvailableFrom is empty.
 */
package com.melretia.feedbackscene;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretia.activity.R;
import com.melretia.model.LocationModel;
import com.melretia.utility.TextViewUtils;

import java.util.List;

/**
 * Outlet rows of the home list. The adapter shows the caller's list itself, so the caller changes
 * that list and notifies. A tap opens the outlet, or first asks when feedback is only available
 * from a later time.
 */
public class OutletAdapter extends RecyclerView.Adapter<OutletAdapter.OutletViewHolder> {

    private Context mContext;
    /**
     * Held by reference and may be null, which getItemCount reports as no rows.
     */
    private List<LocationModel> mLocationList;
    private OutletAdapterListener mOutletAdapterListener;

    public interface OutletAdapterListener {
        void onItemClick(LocationModel locationModel);

        void askForFeedback(LocationModel locationModel);
    }

    public OutletAdapter(Context context, List<LocationModel> locationList, OutletAdapterListener outletAdapterListener) {
        mContext = context;
        mLocationList = locationList;
        mOutletAdapterListener = outletAdapterListener;
    }

    @Override
    public OutletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the row's layout params apply.
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_outlet_item, parent, false);
        return new OutletViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OutletViewHolder holder, int position) {
        LocationModel locationModel = mLocationList.get(position);
        TextViewUtils.setText(holder.mLocationNameTextView, locationModel.getLocationName());
        TextViewUtils.setText(holder.mDistanceTextView, locationModel.getDistance());
        TextViewUtils.setText(holder.mLocationCodeTextView, locationModel.getLocationCode());
        TextViewUtils.setText(holder.mAddressTextView, getAddressText(locationModel));
        TextViewUtils.setText(holder.mSalesRepTextView, locationModel.getLocationSalesRep());
        // A recycled holder keeps its old listener until this line replaces it. The lambda
        // captures this position's model, so a tap always goes to the outlet now shown.
        holder.mRootLayout.setOnClickListener((View v) -> {
            // isEmpty is true for both null and "", so an outlet with no such value opens at once,
            // and one with any text goes to askForFeedback.
            if (TextUtils.isEmpty(locationModel.getFeedbackAvailableFrom())) {
                mOutletAdapterListener.onItemClick(locationModel);
            } else {
                mOutletAdapterListener.askForFeedback(locationModel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mLocationList == null ? 0 : mLocationList.size();
    }

    /**
     * Street, city, postal code and country joined with ", ", skipping empty parts.
     */
    private String getAddressText(LocationModel locationModel) {
        StringBuilder address = new StringBuilder();
        for (String part : new String[]{locationModel.getStreetAddress(), locationModel.getCity(),
                locationModel.getPostalCode(), locationModel.getCountry()}) {
            if (!TextUtils.isEmpty(part)) {
                // The separator goes only before a part that follows another, so there is no
                // leading or trailing comma. Example: street "1 Main St", city null, postal code
                // "2000" and country "" give "1 Main St, 2000"; four empty parts give "".
                if (address.length() > 0) {
                    address.append(", ");
                }
                address.append(part);
            }
        }
        return address.toString();
    }

    /**
     * Looks its six views up once per inflated row; each cast throws ClassCastException if the
     * layout uses another view type for that id.
     */
    static class OutletViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mRootLayout;
        TextView mLocationNameTextView;
        TextView mDistanceTextView;
        TextView mLocationCodeTextView;
        TextView mAddressTextView;
        TextView mSalesRepTextView;

        OutletViewHolder(View view) {
            super(view);
            mRootLayout = (LinearLayout) view.findViewById(R.id.llay_row_rootview);
            mLocationNameTextView = (TextView) view.findViewById(R.id.txt_locationName);
            mDistanceTextView = (TextView) view.findViewById(R.id.txt_distance);
            mLocationCodeTextView = (TextView) view.findViewById(R.id.txt_locationCode);
            mAddressTextView = (TextView) view.findViewById(R.id.txt_address);
            mSalesRepTextView = (TextView) view.findViewById(R.id.txt_locationSalesRep);
        }
    }
}
