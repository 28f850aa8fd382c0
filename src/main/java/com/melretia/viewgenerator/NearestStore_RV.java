/*
 * The tapped store reaches onClick through the row root's tag, because onBindViewHolder stores the
 * LocationModel there. There is no position lookup. One instance is the click listener for every
 * row it binds. From onClick, control goes either straight to goToFeedback or through
 * askForFeedback, whose YES button calls goToFeedback. The Activity and fragment given to the
 * constructor are kept for the dialog, the strings, the network check and starting
 * FeedbackActivity.
 */
package com.melretia.viewgenerator;

import android.app.Activity;
import android.content.Intent;
import android.support.bugfender.MyBugfender;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretia.activity.FeedbackActivity;
import com.melretia.activity.R;
import com.melretia.fragment.FragmentNearestStoreList;
import com.melretia.model.LocationModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.TextViewUtils;

/**
 * Builds and binds the rows of the nearest-store list. A row tap opens feedback for the store as
 * the map tab does: only when feedback is available, asking first when it is available from a
 * later time.
 */
public class NearestStore_RV implements View.OnClickListener {

    /**
     * Log tag for the click trace in onClick. It is the fully qualified class name.
     */
    private static final String TAG = NearestStore_RV.class.getName();

    private Activity activity = null;
    private LayoutInflater layoutInflater = null;
    private FragmentNearestStoreList fragmentNearestStoreList = null;

    /**
     * Keeps the activity, inflater and fragment for later binds and clicks.
     */
    public NearestStore_RV(Activity activity, LayoutInflater layoutInflater,
                           FragmentNearestStoreList fragmentNearestStoreList,
                           FragmentNearestStoreList.RecyclerViewAdapter recyclerViewAdapter) {
        this.activity = activity;
        this.layoutInflater = layoutInflater;
        this.fragmentNearestStoreList = fragmentNearestStoreList;
    }

    public RecyclerView.ViewHolder getHolderInstance(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // lets the row's layout params resolve against the list.
        View view = layoutInflater.inflate(R.layout.row_outlet_item, parent, false);
        return new NearestStoreViewHolder(view);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, LocationModel locationModel) {
        // Assumes the holder came from getHolderInstance; any other holder type throws
        // ClassCastException.
        NearestStoreViewHolder nearestStoreViewHolder = (NearestStoreViewHolder) holder;
        TextViewUtils.setText(nearestStoreViewHolder.txt_locationName, locationModel.getLocationName());
        TextViewUtils.setText(nearestStoreViewHolder.txt_distance, locationModel.getDistance());
        TextViewUtils.setText(nearestStoreViewHolder.txt_locationCode, locationModel.getLocationCode());
        TextViewUtils.setText(nearestStoreViewHolder.txt_address, getAddressText(locationModel));
        TextViewUtils.setText(nearestStoreViewHolder.txt_locationSalesRep, locationModel.getLocationSalesRep());
        // A recycled row gets its tag overwritten on each bind, so a tap always reads the model of
        // the latest bind.
        nearestStoreViewHolder.llay_row_rootview.setTag(locationModel);
        nearestStoreViewHolder.llay_row_rootview.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before any dialog or new screen can appear.
        CommonUtils.hideSoftKeyboard(view);
        // Null only for a view that was never bound here; then the tap is logged and nothing else
        // happens.
        LocationModel locationModel = (LocationModel) view.getTag();
        MyBugfender.Log.d(TAG, "onClick " + (locationModel == null ? null : locationModel.getLocationCode()));
        // With no feedback available, the tap does nothing. With feedback available and an empty
        // available-from value, feedback opens at once. A non-empty value such as a later time
        // means the user is asked first.
        if (locationModel != null && locationModel.getIsFeedbackAvailable()) {
            if (TextUtils.isEmpty(locationModel.getFeedbackAvailableFrom())) {
                goToFeedback(locationModel);
            } else {
                askForFeedback(locationModel);
            }
        }
    }

    private void askForFeedback(final LocationModel locationModel) {
        // Only YES leads on to feedback. NO and Back leave the list as it is.
        MyAlertDialog myAlertDialog = new MyAlertDialog(activity);
        // The available-from text is the argument for the format string feedback_alertmessage.
        myAlertDialog.setMyAlertDialog(0, activity.getString(R.string.feedback_title),
                String.format(activity.getString(R.string.feedback_alertmessage), locationModel.getFeedbackAvailableFrom()),
                true, activity.getString(R.string.alert_YES), true, activity.getString(R.string.alert_NO), false, null,
                new MyAlertDialog.OnAlertActivityListener() {
                    @Override
                    public void onPositiveClick(boolean isfinish, Object tag) {
                        goToFeedback(locationModel);
                    }

                    @Override
                    public void onNegativeClick(Object tag) {
                    }

                    @Override
                    public void onBackPressedAlert(boolean isFinish, Object tag) {
                    }
                });
        myAlertDialog.show();
    }

    private void goToFeedback(LocationModel locationModel) {
        // All three guards must pass. Starting an activity from a fragment that is no longer added
        // would throw IllegalStateException. When CheckNetwork fails, nothing is started here.
        if (activity != null && fragmentNearestStoreList.isAdded() && CommonUtils.CheckNetwork(activity, null)) {
            Intent intent = new Intent(activity, FeedbackActivity.class);
            // The whole model travels as an extra, so FeedbackActivity reads it under
            // KEY_LOCATIONMODEL.
            intent.putExtra(FeedbackActivity.KEY_LOCATIONMODEL, locationModel);
            fragmentNearestStoreList.startActivity(intent);
        }
    }

    /**
     * Street, city, state and country joined with ", ", skipping empty parts.
     */
    private String getAddressText(LocationModel locationModel) {
        // For example, street null, city "Springfield", state "" and country "US" give
        // "Springfield, US". When all four parts are empty the result is "".
        StringBuilder address = new StringBuilder();
        for (String part : new String[]{locationModel.getStreetAddress(), locationModel.getCity(),
                locationModel.getState(), locationModel.getCountry()}) {
            if (!TextUtils.isEmpty(part)) {
                // The separator goes in only after an earlier part, so the text never starts with
                // ", ".
                if (address.length() > 0) {
                    address.append(", ");
                }
                address.append(part);
            }
        }
        return address.toString();
    }

    /**
     * Views are looked up once per inflated row, not on every bind. The class is static, so it
     * holds no reference to a NearestStore_RV.
     */
    private static class NearestStoreViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llay_row_rootview = null;
        TextView txt_locationName = null;
        TextView txt_distance = null;
        TextView txt_locationCode = null;
        TextView txt_address = null;
        TextView txt_locationSalesRep = null;

        NearestStoreViewHolder(View view) {
            super(view);
            // The casts assume row_outlet_item has these ids with these view types; a missing id
            // leaves the field null and the bind then fails.
            llay_row_rootview = (LinearLayout) view.findViewById(R.id.llay_row_rootview);
            txt_locationName = (TextView) view.findViewById(R.id.txt_locationName);
            txt_distance = (TextView) view.findViewById(R.id.txt_distance);
            txt_locationCode = (TextView) view.findViewById(R.id.txt_locationCode);
            txt_address = (TextView) view.findViewById(R.id.txt_address);
            txt_locationSalesRep = (TextView) view.findViewById(R.id.txt_locationSalesRep);
        }
    }
}
