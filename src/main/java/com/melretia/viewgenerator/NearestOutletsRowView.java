/*
 * Fills or reuses a row view for a LocationModel and makes the row's root layout its click target.
 * A holder stored under a keyed tag keeps the child views, so a recycled row skips the
 * findViewById lookups. The location itself goes into the root layout's plain tag and is read back
 * in onClick. A tap starts FeedbackActivity directly when no available-from text is set, or
 * through a yes/no dialog otherwise. Both of these paths are public static methods that also
 * accept QR values, and they start the activity through the fragment so the result returns there.
 */
package com.melretia.viewgenerator;

import android.app.Activity;
import android.content.Intent;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretia.activity.FeedbackActivity;
import com.melretia.activity.R;
import com.melretia.model.LocationModel;
import com.melretia.model.SurveyQuestionFeedbackModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.TextViewUtils;

import java.util.List;

/**
 * Builds one outlet row of the old home's nearest-outlet list. A row tap opens feedback for the
 * outlet when feedback is available, asking first when it is available from a later time.
 * Feedback is started from the fragment with request code 7000, which the fragment handles.
 */
public class NearestOutletsRowView implements View.OnClickListener {

    /**
     * Log tag for the goToFeedback trace.
     */
    private static final String TAG = NearestOutletsRowView.class.getName();

    private static final int FEEDBACK_REQUEST = 7000;

    private Activity activity = null;
    private Fragment fragment = null;
    private List<SurveyQuestionFeedbackModel> surveyQuestions = null;

    public NearestOutletsRowView(Activity activity, Fragment fragment, List<SurveyQuestionFeedbackModel> surveyQuestions) {
        this.activity = activity;
        this.fragment = fragment;
        this.surveyQuestions = surveyQuestions;
    }

    /**
     * The view argument is a row previously returned here, or null to inflate a new one.
     * backgroundResource is applied on every bind, so a recycled row takes the caller's current
     * choice rather than the one from before.
     */
    public synchronized View getView(LayoutInflater inflater,
                                     View view,
                                     ViewGroup viewGroup,
                                     LocationModel locationModel,
                                     int backgroundResource) {
        NearestOutletsViewHolder nearestOutletsViewHolder = null;

        if (view == null) {
            view = inflater.inflate(R.layout.row_outlet_item, viewGroup, false);
            nearestOutletsViewHolder = new NearestOutletsViewHolder(view);
            // The holder is stored under a keyed tag while the root layout's plain tag holds the
            // LocationModel. This keeps the two apart even if the inflated root is that same
            // layout.
            view.setTag(R.id.llay_row_rootview, nearestOutletsViewHolder);
        } else {
            // A reused view must come from this method; otherwise the holder is missing or the
            // cast fails.
            nearestOutletsViewHolder = (NearestOutletsViewHolder) view.getTag(R.id.llay_row_rootview);
        }

        // With a null model the row is returned as it is, still carrying whatever an earlier bind
        // set.
        if (locationModel != null) {
            nearestOutletsViewHolder.llay_row_rootview.setBackgroundResource(backgroundResource);
            nearestOutletsViewHolder.llay_row_rootview.setTag(locationModel);
            // One listener serves every row, and onClick tells the rows apart by the model in the
            // tag.
            nearestOutletsViewHolder.llay_row_rootview.setOnClickListener(this);
            TextViewUtils.setText(nearestOutletsViewHolder.txt_locationName, locationModel.getLocationName());
            TextViewUtils.setText(nearestOutletsViewHolder.txt_distance, locationModel.getDistance());
            TextViewUtils.setText(nearestOutletsViewHolder.txt_locationCode, locationModel.getLocationCode());
            TextViewUtils.setText(nearestOutletsViewHolder.txt_address, getAddressText(locationModel));
            TextViewUtils.setText(nearestOutletsViewHolder.txt_locationSalesRep, locationModel.getLocationSalesRep());
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // The soft keyboard is hidden before the dialog or the next screen appears.
        CommonUtils.hideSoftKeyboard(view);
        LocationModel locationModel = (LocationModel) view.getTag();
        // Rows whose feedback is not available do nothing on a tap.
        if (locationModel != null && locationModel.getIsFeedbackAvailable()) {
            // A row opened by a tap is no QR search, so both QR values are 0.
            if (TextUtils.isEmpty(locationModel.getFeedbackAvailableFrom())) {
                goToFeedback(activity, fragment, locationModel, surveyQuestions, 0, 0L);
            } else {
                askForFeedback(activity, fragment, locationModel, surveyQuestions, 0, 0L);
            }
        }
    }

    /**
     * Opens FeedbackActivity for the outlet. qrCodeSearch is 1 when the outlet was found by a QR
     * scan, taken at qrCodeCaptureTime (millis).
     */
    public static void goToFeedback(Activity activity, Fragment fragment, LocationModel locationModel,
                                    List<SurveyQuestionFeedbackModel> surveyQuestions,
                                    int qrCodeSearch, long qrCodeCaptureTime) {
        // The fragment must be non-null. isAdded is checked because a fragment that is not
        // attached cannot start an activity for a result.
        if (activity != null && locationModel != null && fragment.isAdded()) {
            // The survey list is only counted here, with a null list logged as 0. It is not added
            // to the intent.
            MyBugfender.Log.d(TAG, "goToFeedback " + locationModel.getLocationCode() + " survey types: "
                    + (surveyQuestions == null ? 0 : surveyQuestions.size()));
            Intent intent = new Intent(activity, FeedbackActivity.class);
            intent.putExtra(FeedbackActivity.KEY_LOCATIONMODEL, locationModel);
            intent.putExtra(FeedbackActivity.KEY_QRCODESEARCH, qrCodeSearch);
            intent.putExtra(FeedbackActivity.KEY_QRCODECAPTURETIME, qrCodeCaptureTime);
            fragment.startActivityForResult(intent, FEEDBACK_REQUEST);
        }
    }

    /**
     * Asks whether to give feedback now, showing from when it is available; yes opens it.
     */
    public static void askForFeedback(final Activity activity, final Fragment fragment, final LocationModel locationModel,
                                      final List<SurveyQuestionFeedbackModel> surveyQuestions,
                                      final int qrCodeSearch, final long qrCodeCaptureTime) {
        MyAlertDialog myAlertDialog = new MyAlertDialog(activity);
        // The available-from text fills the format argument of the message string.
        myAlertDialog.setMyAlertDialog(0, activity.getString(R.string.feedback_title),
                String.format(activity.getString(R.string.feedback_alertmessage), locationModel.getFeedbackAvailableFrom()),
                true, activity.getString(R.string.alert_YES), true, activity.getString(R.string.alert_NO), false, null,
                new MyAlertDialog.OnAlertActivityListener() {
                    @Override
                    public void onPositiveClick(boolean isfinish, Object tag) {
                        // Yes goes through goToFeedback, so the attachment check runs when the
                        // button is tapped, which may be well after the dialog opened.
                        goToFeedback(activity, fragment, locationModel, surveyQuestions, qrCodeSearch, qrCodeCaptureTime);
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

    /**
     * Street, city, state and country joined with ", ", skipping empty parts.
     */
    private String getAddressText(LocationModel locationModel) {
        StringBuilder address = new StringBuilder();
        // Parts are joined in this order. For example, street null, city "Lyon", state "" and
        // country "France" give "Lyon, France".
        for (String part : new String[]{locationModel.getStreetAddress(), locationModel.getCity(),
                locationModel.getState(), locationModel.getCountry()}) {
            if (!TextUtils.isEmpty(part)) {
                // The separator goes only between kept parts, so there is never a leading or
                // trailing comma, and all-empty parts give "".
                if (address.length() > 0) {
                    address.append(", ");
                }
                address.append(part);
            }
        }
        return address.toString();
    }

    /**
     * Looked up once per inflated row and reused for every later bind of that row.
     */
    private class NearestOutletsViewHolder {
        LinearLayout llay_row_rootview = null;
        TextView txt_locationName = null;
        TextView txt_distance = null;
        TextView txt_locationCode = null;
        TextView txt_address = null;
        TextView txt_locationSalesRep = null;

        public NearestOutletsViewHolder(View view) {
            llay_row_rootview = (LinearLayout) view.findViewById(R.id.llay_row_rootview);
            txt_locationName = (TextView) view.findViewById(R.id.txt_locationName);
            txt_distance = (TextView) view.findViewById(R.id.txt_distance);
            txt_locationCode = (TextView) view.findViewById(R.id.txt_locationCode);
            txt_address = (TextView) view.findViewById(R.id.txt_address);
            txt_locationSalesRep = (TextView) view.findViewById(R.id.txt_locationSalesRep);
        }
    }
}
