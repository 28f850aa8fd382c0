/*
 * Popup for a location, shown only to employees, with the location's logo, name, last survey and
 * points, and buttons to start feedback or cancel. A per-location flag kept in CocoColaApp keeps a
 * second popup for the same location from staying open. onCreate sets the flag and onDestroy
 * clears it, but only while this instance still holds its location model, so a rejected duplicate
 * leaves the first popup's flag alone.
 */
package com.melretia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.bugfender.MyBugfender;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melretia.model.LocationModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.TextViewUtils;

public class BeaConActivity extends Activity implements View.OnClickListener {
	private static final String TAG = BeaConActivity.class.getName();
	/**
	 * Extra key for the serializable LocationModel; goToFeedback forwards the model to
	 * FeedbackActivity under the same string.
	 */
	public static final String KEY_LOCATIONMODEL = "key_locationmodel";

	private SharedPreferences mSharedPreferences_Private = null;

	private LocationModel locationModel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beacon_layout);
		setTitle("");
		setFinishOnTouchOutside(false);

		// The same preferences file that DataChargesActivity reads, which LogoutUtils uses to
		// decide whether the user is an employee.
		mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);

		// Finishes before any view is wired; locationModel is still null here, so onDestroy leaves
		// the beacon state untouched.
		if(!LogoutUtils.isEmployee(mSharedPreferences_Private)) {
			finish();
			return;
		}


		TextView txt_beacon_alert_message = findViewById(R.id.txt_beacon_alert_message);

		// The stored first name, or an empty string when none is saved, is formatted into the
		// alert message resource.
		String beacon_alert_message = String.format(getString(R.string.beacon_alert_message),mSharedPreferences_Private.getString("sp_firstname",""));
		txt_beacon_alert_message.setText(beacon_alert_message);
		
		ImageView img_locationLogoUrl = findViewById(R.id.img_locationLogoUrl);
		TextView txt_locationName = findViewById(R.id.txt_locationName);
		TextView txt_lastSurvey = findViewById(R.id.txt_lastSurvey);
		
		TextView txt_lastSurveyPoints = findViewById(R.id.txt_lastSurveyPoints);
		TextView txt_beacon_provide_your_feedback = findViewById(R.id.txt_beacon_provide_your_feedback);

		TextView txt_feedback = findViewById(R.id.txt_feedback);
		txt_feedback.setOnClickListener(this);
		
		TextView txt_cancel = findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(this);

		// Without extras the popup still opens with empty fields, and the feedback button does
		// nothing because locationModel stays null.
		if (getIntent() != null && getIntent().getExtras() != null) {
			locationModel = (LocationModel) getIntent().getExtras().getSerializable(KEY_LOCATIONMODEL);

			if (locationModel != null) {

				// Returns false for a location id that has never been stored, so the first popup
				// for a location goes ahead.
				if(((CocoColaApp)getApplicationContext()).getBeaconActivityState(locationModel.getLocationId())) {
					MyBugfender.Log.d(TAG,"Sorry Duplicate BeaConActivity => "+locationModel.getLocationId());
					// The popup already shown for this location owns the state; don't clear it in onDestroy
					locationModel = null;
					finish();
					return;
				}

				((CocoColaApp)getApplicationContext()).setBeaconActivityState(locationModel.getLocationId(),true);
				
				setLocationImageUrl(img_locationLogoUrl, locationModel.getLocationLogoUrl());

				TextViewUtils.setText(txt_locationName, locationModel.getLocationName());

				TextViewUtils.setText(txt_lastSurvey, null, locationModel.getLastSurvey(), getString(R.string.home_lastSurvey_blanktext));

				// Appending an empty string turns the points value into text.
				TextViewUtils.setText(txt_lastSurveyPoints, getString(R.string.home_lastsurveypoints), locationModel.getLastSurveyPoints()+"");
			}
		}
	}
	
	/**
	 * Go To Feedback
	 * @param locationModel
	 */
	private synchronized void goToFeedback(LocationModel locationModel) {

		// finish() runs after startActivity, and its onDestroy clears this location's flag so a
		// later popup can open.
		if (locationModel != null) {
				Intent intent = new Intent(this, FeedbackActivity.class);
				intent.putExtra("key_beacon", true);
				intent.putExtra("key_locationmodel", locationModel);
				startActivity(intent);
				finish();
		}
	}
	
	
	/**
	 * An empty or null URL loads the store placeholder drawable; otherwise the URL loads with the
	 * placeholder shown until it arrives. Glide exceptions are printed and not rethrown.
	 */
	private void setLocationImageUrl(ImageView img_locationLogoUrl, String url) {

		if (img_locationLogoUrl != null) {

			if (TextUtils.isEmpty(url)) {

				try {
					Glide.with(BeaConActivity.this)
							.load(R.drawable.ic_store_placeholder)
							.into(img_locationLogoUrl);

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				try {
					Glide.with(BeaConActivity.this)
							.load(url)
							.placeholder(R.drawable.ic_store_placeholder)
							.into(img_locationLogoUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.txt_feedback) {
			
			if (locationModel != null) {
				// Feedback opens only when CheckNetwork returns true; otherwise the popup stays
				// open.
				if (CommonUtils.CheckNetwork(this, null)) {
					goToFeedback(locationModel);
				}
			}

		} else if (view.getId() == R.id.txt_cancel) {
			finish();

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// locationModel is non-null only in an instance that set the flag, so only that instance
		// clears it.
		if(locationModel!=null) {
			((CocoColaApp) getApplicationContext()).setBeaconActivityState(locationModel.getLocationId(), false);
		}
	}
}
