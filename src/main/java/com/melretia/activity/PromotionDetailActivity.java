/*
 * Shows one promotion's details from the launching intent's extras: its title with an active or
 * deactive tag, created and start dates, a day count, notification and redemption counts, a web
 * page, and a redemption table copied from PromotionsActivity's static list. A toggle switch
 * drives activation: its listener calls callWebServiceforActiveDeactive, which opens an hour-range
 * dialog before activating but posts a deactivation straight away. ActivateDeactivateWbservice
 * posts the form through the shared Volley queue, tagged with this class's simple name so
 * onDestroy can cancel it. On success the subtitle is rebuilt; on failure the toggle is set back
 * without sending a second request. The fields sliderChecked, changeTheSliderPosition and
 * develope_enable carry this state between initValueToUI, the toggle listener, the time dialog and
 * the response callbacks.
 */
package com.melretia.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melretia.adapter.PromotionListDetailAdapter;
import com.melretia.model.PromotionListModel;
import com.melretia.net.VolleyHelper;
import com.melretia.utility.NonScrollableListView;
import com.melretia.webservice.UserUpdate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the back arrow; the toggle, spinner and dialog
 * listeners are anonymous classes created in initUi and the dialog builders.
 */
public class PromotionDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView img_back_arrow;
    private NonScrollableListView lv_promotion_detail;
    private RelativeLayout rl_slide_to_active, rl_slide_to_stop;
    private TextView tv_created_on, tv_started_on, tv_active_days, tv_total_notification, tv_total_redemptions,
            txt_promotionDetail_title, txt_promotionDetail_subtitle;
    private View view_lv_top;
    /**
     * Checked means the promotion is active; its listener both swaps the two slide panels and
     * decides whether to send a request.
     */
    private ToggleButton tb_slide;
    private WebView wv_promotionDetail;
    private ProgressBar progress_bar_webview;
    /**
     * Values read from the intent extras, each defaulting to an empty string when its extra is
     * missing; activate_or_deactivate holds "(Active)" or "(Deactive)" and is rewritten after a
     * successful server reply.
     */
    private String EddystonePromotionId, EddystonePromotionId_active, activate_or_deactivate, activity_title, loding_url;
    /**
     * Rows for the history list: one header row built in initRedemptionHistoryTable, then the
     * entries taken from PromotionsActivity.promotionModelDetailArrayList.
     */
    private ArrayList<PromotionListModel.PromotionListDetailModel> promotionModelDetailArrayList1 = new ArrayList();
    /**
     * Labels "0" to "23" for both hour spinners, rebuilt each time the time dialog opens.
     */
    private ArrayList<String> hour_arry;
    private PromotionListDetailAdapter promotionListDetailAdapter = null;
    /**
     * Set by the time dialog's Cancel button just before it unchecks the toggle, so the listener
     * skips the deactivation request for that one uncheck; the listener clears it again.
     */
    private boolean develope_enable;
    /**
     * sliderChecked counts toggle changes, and a request goes out only once it exceeds 1. An
     * active promotion: setChecked(true) in initValueToUI, if it changes the state, runs the
     * listener and brings the count to 1, so the user's first uncheck makes 2 and sends. An
     * inactive one gets the count raised to 1 by hand. changeTheSliderPosition is 1 only during a
     * rollback setChecked.
     */
    int sliderChecked = 0, changeTheSliderPosition = 0;
    /**
     * Pixel sizes for the title span and the status-tag span in the subtitle.
     */
    private int textSize1, textSize2;
    /**
     * Hours picked in the time dialog, 0 to 23 as spinner positions, or -1 for both when the
     * whole-day box is ticked.
     */
    private int starttime, stoptime;
    /**
     * Styled subtitle text; the success callback replaces it with a new builder instead of
     * appending to this one.
     */
    private SpannableStringBuilder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_detail);
        // initUi must come first: initValueToUI writes into the views it looks up, and the toggle
        // listener must already be attached so the initial setChecked counts towards
        // sliderChecked.
        initUi();
        initValueToUI();
        initRedemptionHistoryTable();
    }

    /**
     * its used to init value to ui component
     */
    private void initValueToUI() {
        // Dimension resources come back in pixels, which is the unit AbsoluteSizeSpan(int) uses.
        textSize1 = getResources().getDimensionPixelSize(R.dimen.titleTextSize);
        textSize2 = getResources().getDimensionPixelSize(R.dimen.bottomTextSize);
        builder = new SpannableStringBuilder();
        // With no extras nothing is filled in and the toggle keeps the state from its layout.
        if (getIntent().getExtras() != null) {
            /**
             * get the all data from the intents
             */
            EddystonePromotionId = getIntent().getExtras().getString("pROMOTION_ID", "");
            EddystonePromotionId_active = getIntent().getExtras().getString("aCTIVE_PROMOTION_ID", "");
            loding_url = getIntent().getExtras().getString("PROMOTION_URL", "");
            activity_title = getIntent().getExtras().getString("pROMOTION_TITLE", "");
            /**
             * activate  or inactivate  button managment
             */
            if (getIntent().getExtras().getBoolean("pROMOTION_ACTIVE", false)) {
                activate_or_deactivate = "(Active)";

                // The day count for an active promotion runs from activation to now, so now is
                // formatted in the same pattern DateDifference parses.
                String datetime = (new SimpleDateFormat("MM/dd/yyyy HH:mm:ss")).format(Calendar.getInstance().getTime());
                // For example, a promotion activated 10 days and 3 hours ago shows 10 days, since
                // the difference is truncated to whole days.
                String active_days = DateDifference(getIntent().getExtras().getString("pROMOTION_DATE_ACTIVATED", ""), datetime);

                tv_active_days.setText(active_days);
                // When this changes the toggle's state, the listener set in initUi runs and raises
                // sliderChecked to 1, which is below the threshold for sending a request.
                tb_slide.setChecked(true);
            } else {
                activate_or_deactivate = "(Deactive)";
                // An inactive promotion counts only the span between its activation and
                // deactivation timestamps.
                String active_days = DateDifference(getIntent().getExtras().getString("pROMOTION_DATE_ACTIVATED", ""), getIntent().getExtras().getString("pROMOTION_DATE_DE_ACTIVATED", ""));
                tv_active_days.setText(active_days);
                // If the toggle is already unchecked this fires no listener, which is why
                // sliderChecked is raised by hand further down.
                tb_slide.setChecked(false);
            }

            txt_promotionDetail_title.setText(activity_title);

            // Subtitle is the title in red at textSize1, a space, then the status tag in black at
            // textSize2; the success callback of ActivateDeactivateWbservice builds the same text,
            // so both places must be changed together.
            SpannableString spannableString = new SpannableString(activity_title);
            spannableString.setSpan(new ForegroundColorSpan(Color.RED),
                    0, activity_title.length(), 0);
            spannableString.setSpan(new AbsoluteSizeSpan(textSize1), 0, activity_title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.append(spannableString);
            builder.append(" ");

            SpannableString spannableString2 = new SpannableString(activate_or_deactivate);
            spannableString2.setSpan(new ForegroundColorSpan(Color.BLACK),
                    0, activate_or_deactivate.length(), 0);
            spannableString2.setSpan(new AbsoluteSizeSpan(textSize2), 0, activate_or_deactivate.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.append(spannableString2);
            // MyBrowser hides progress_bar_webview once this page has finished loading.
            wv_promotionDetail.loadUrl(loding_url);
            txt_promotionDetail_subtitle.setText(builder, TextView.BufferType.SPANNABLE);

            // An extra that is missing or not in MM/dd/yyyy HH:mm:ss form shows as an empty field,
            // since ChangeDateFormate returns "" when parsing fails.
            tv_created_on.setText(ChangeDateFormate(getIntent().getExtras().getString("pROMOTION_DATE_CREATED", "")));
            tv_started_on.setText(ChangeDateFormate(getIntent().getExtras().getString("pROMOTION_DATE_ACTIVATED", "")));
            // Counts are shown exactly as sent in the extras, with an empty string when missing.
            tv_total_notification.setText(getIntent().getExtras().getString("pROMOTION_COUNT_NOTIFIED", ""));
            tv_total_redemptions.setText(getIntent().getExtras().getString("pROMOTION_COUNT_REDEEMED", ""));
            /*Check the slider if active or not*/
            if (tb_slide.isChecked()) {
                rl_slide_to_stop.setVisibility(View.VISIBLE);
                rl_slide_to_active.setVisibility(View.GONE);
            } else {
                rl_slide_to_stop.setVisibility(View.GONE);
                rl_slide_to_active.setVisibility(View.VISIBLE);
                // Stands in for the listener run that setChecked(false) on an already unchecked
                // toggle does not trigger, so the user's first check reaches 2 and sends an
                // activation.
                sliderChecked++;
            }
        }
    }

    /**
     * its used to init ui component
     */

    private void initUi() {
        img_back_arrow = (ImageView) findViewById(R.id.img_back_arrow);
        img_back_arrow.setOnClickListener(this);

        tv_created_on = (TextView) findViewById(R.id.tv_created_on);
        tv_started_on = (TextView) findViewById(R.id.tv_started_on);
        tv_active_days = (TextView) findViewById(R.id.tv_active_days);
        tv_total_notification = (TextView) findViewById(R.id.tv_total_notification);
        tv_total_redemptions = (TextView) findViewById(R.id.tv_total_redemptions);
        txt_promotionDetail_title = (TextView) findViewById(R.id.txt_promotionDetail_title);
        txt_promotionDetail_subtitle = (TextView) findViewById(R.id.txt_promotionDetail_subtitle);


        lv_promotion_detail = (NonScrollableListView) findViewById(R.id.lv_promotion_detail);
        tb_slide = (ToggleButton) findViewById(R.id.tb_slide);
        rl_slide_to_active = (RelativeLayout) findViewById(R.id.rl_slide_to_active);
        rl_slide_to_stop = (RelativeLayout) findViewById(R.id.rl_slide_to_stop);
        view_lv_top = findViewById(R.id.view_lv_top);

        progress_bar_webview = (ProgressBar) findViewById(R.id.progress_bar_webview);
        wv_promotionDetail = (WebView) findViewById(R.id.wv_promotionDetail);
        wv_promotionDetail.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript is enabled for the promotion page; wide viewport with overview mode scales
        // the page to fit the screen width.
        wv_promotionDetail.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = wv_promotionDetail.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // The MyBrowser constructor makes the progress bar visible right away, before any URL is
        // loaded.
        wv_promotionDetail.setWebViewClient(new MyBrowser(progress_bar_webview));


        tb_slide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (tb_slide.isChecked()) {
                    rl_slide_to_stop.setVisibility(View.VISIBLE);
                    rl_slide_to_active.setVisibility(View.GONE);
                    sliderChecked++;
                    // Sends only for a user change: not a rollback (changeTheSliderPosition 0) and
                    // past the start-up count; activation opens the hour dialog before anything is
                    // posted.
                    if (changeTheSliderPosition == 0 && sliderChecked > 1) {
                        callWebServiceforActiveDeactive(EddystonePromotionId, "Activate");
                    }
                } else {
                    /*skip when the slider was reset by cancelling the time dialog*/
                    if (!develope_enable) {

                        rl_slide_to_stop.setVisibility(View.GONE);
                        rl_slide_to_active.setVisibility(View.VISIBLE);
                        sliderChecked++;
                        if (changeTheSliderPosition == 0 && sliderChecked > 1) {
                            // Deactivation is posted at once, with no dialog.
                            callWebServiceforActiveDeactive(EddystonePromotionId, "Deactive");
                        }
                    }
                    // Cleared on every uncheck, so only the single uncheck right after a dialog
                    // Cancel is skipped.
                    develope_enable = false;
                }
                // Reset on every call, so only the one setChecked made right after a failed reply
                // is treated as a rollback.
                changeTheSliderPosition = 0;
            }
        });

    }

    /**
     * its used to display redemption history in list
     **/
    private void initRedemptionHistoryTable() {
        Log.d("DetailArrayList======>", String.valueOf(PromotionsActivity.promotionModelDetailArrayList));
        // The table is filled only when the shared list has entries; otherwise view_lv_top and the
        // list keep their layout state.
        if (PromotionsActivity.promotionModelDetailArrayList.size() > 0 && PromotionsActivity.promotionModelDetailArrayList != null) {
            view_lv_top.setVisibility(View.VISIBLE);
            // The header row uses the same model class with column titles as values, so the
            // adapter draws it as the first row.
            PromotionListModel.PromotionListDetailModel model = new PromotionListModel.PromotionListDetailModel();
            model.promotion_detail_date = "Date";
            model.promotion_detail_notification = "Notification";
            model.promotion_detail_redemption = "Redemption";
            promotionModelDetailArrayList1.add(model);
            for (int i = 0; i < PromotionsActivity.promotionModelDetailArrayList.size(); i++) {
                // Adds the same model objects, not copies, so the rows are shared with
                // PromotionsActivity's list.
                promotionModelDetailArrayList1.add(PromotionsActivity.promotionModelDetailArrayList.get(i));
            }
            promotionListDetailAdapter = new PromotionListDetailAdapter(this, promotionModelDetailArrayList1);
            lv_promotion_detail.setAdapter(promotionListDetailAdapter);
        }
    }

    /**
     * its used to change the date formate
     **/
    public static String ChangeDateFormate(String date) {
        // Parses MM/dd/yyyy HH:mm:ss in the default locale and time zone; a parse failure is
        // printed and leaves showdate null.
        SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date showdate = null;
        try {
            showdate = inputFormat.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers get an empty string instead of an exception for input that does not parse.
        if (showdate == null) {
            return "";
        }

        // Output is a three-letter month, two-digit day and two-digit year, for example "Mar 05/"
        // followed by the year's last two digits.
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd/yy");
        return outputFormat.format(showdate);
    }
    /**
     * Same conversion as ChangeDateFormate, for input with a date part only, in MM/dd/yyyy form.
     */
    public static String ChangeDateFormateHasNoTime(String date) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date showdate = null;
        try {
            showdate = inputFormat.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd/yy");
        return outputFormat.format(showdate);
    }
    /**
     * Splits the span between two MM/dd/yyyy HH:mm:ss values into days, hours, minutes and
     * seconds, prints them to standard output, and returns only the whole days as a string.
     */
    public String printDifference(String startDate, String endDate) {

        SimpleDateFormat dates = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        //Dates to compare
        Date Date1 = null;
        Date Date2 = null;

        try {
            Date1 = dates.parse(startDate);
            Date2 = dates.parse(endDate);
        } catch (Exception e) {
            // parse throws an exception if it fails
        }
        long difference = Date2.getTime() - Date1.getTime();
        System.out.println("startDate : " + Date1);
        System.out.println("endDate : " + Date2);
        System.out.println("different : " + difference);

        // These products are computed in int; the largest, 86,400,000, fits well within int range
        // before widening to long.
        long daysInMilli = 1000 * 60 * 60 * 24;
        long hoursInMilli = 1000 * 60 * 60;
        long minutesInMilli = 1000 * 60;
        long secondsInMilli = 1000;

        // Each step takes the whole units and keeps the remainder: 90,061,000 ms gives 1 day, then
        // 3,661,000 leaves 1 hour, then 61,000 leaves 1 minute, then 1,000 leaves 1 second.
        long elapsedDays = difference / daysInMilli;
        difference = difference % daysInMilli;

        long elapsedHours = difference / hoursInMilli;
        difference = difference % hoursInMilli;

        long elapsedMinutes = difference / minutesInMilli;
        difference = difference % minutesInMilli;

        long elapsedSeconds = difference / secondsInMilli;

        System.out.printf(
                "%d days, %d hours, %d minutes, %d seconds%n",
                elapsedDays,
                elapsedHours, elapsedMinutes, elapsedSeconds);

        return String.valueOf(elapsedDays);
    }

    /**
     * Counts whole days between two MM/dd/yyyy HH:mm:ss timestamps through getDateDiff and appends
     * a DAYS suffix.
     */
    private String DateDifference(String activeDate, String Deactivedate) {
        long difference = 0L;

        SimpleDateFormat dates = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        try {
            // If either string fails to parse, including an empty one, difference stays 0 and the
            // result is "0 DAYS".
            difference = getDateDiff(dates.parse(activeDate), dates.parse(Deactivedate), TimeUnit.DAYS);
            if (difference < 7) {
                return difference + "DAYS";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return difference + " DAYS";
    }

    /**
     * Subtracts epoch milliseconds and converts to the requested unit; TimeUnit.convert truncates,
     * so 47 hours become 1 day, and an end before the start gives a negative count.
     */
    private long getDateDiff(Date startDate, Date endDate, TimeUnit timeUnit) {
        long diffInMillisecounds, diff = 0;

        diffInMillisecounds = endDate.getTime() - startDate.getTime();

        diff = timeUnit.convert(diffInMillisecounds, TimeUnit.MILLISECONDS);
        return diff;
    }

    /*Click of the UI component*/
    @Override
    public void onClick(View view) {
        // Only the back arrow is registered with this listener.
        switch (view.getId()) {
            case R.id.img_back_arrow:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Starts PromotionsActivity with NEW_TASK and CLEAR_TASK, so the existing task is cleared
        // and the list screen becomes its new root.
        super.onBackPressed();
        Intent intent = new Intent(PromotionDetailActivity.this, PromotionsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * this method creats dialog
     **/
    private void ActivateTimesettingDialog(final String urlForActiveDeactive, final String pro_EddystonePromotionId, final String autho_token, final String outlet_id, final String status) {

        // Spinner position equals the hour it shows, so the selection listeners store the position
        // directly as the hour.
        hour_arry = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            hour_arry.add("" + i);
        }

        final Dialog dialog = new Dialog(this);
        // No title bar and a transparent window background, so only the dialog layout itself is
        // drawn.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_activate_time);

        final TextView tv_cancel_alert = (TextView) dialog
                .findViewById(R.id.tv_cancel_alert);
        final TextView tv_ok_alert = (TextView) dialog
                .findViewById(R.id.tv_ok_alert);

        final CheckBox rb_hole_day = (CheckBox) dialog.findViewById(R.id.rb_hole_day);

        final Spinner spinnerStopTime = (Spinner) dialog.findViewById(R.id.spinner_stopTime);
        final Spinner spinnerStartTime = (Spinner) dialog.findViewById(R.id.spinner_startTime);

        // One adapter serves both spinners, since both offer the same 24 hours.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, hour_arry);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStopTime.setAdapter(adapter);
        spinnerStartTime.setAdapter(adapter);


        spinnerStopTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int firstpositin, long id) {
                stoptime = firstpositin;
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        spinnerStartTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int firstpositin, long id) {
                starttime = firstpositin;
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        tv_ok_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whole day overrides both spinners and sends -1 as start and end hour.
                if (rb_hole_day.isChecked()) {
                    starttime = -1;
                    stoptime = -1;
                }
                // The progress dialog is shown by ActivateDeactivateWbservice; this dialog closes
                // as soon as the request is queued.
                ActivateDeactivateWbservice(urlForActiveDeactive, autho_token, outlet_id, pro_EddystonePromotionId, status, starttime, stoptime);
                dialog.dismiss();
            }
        });
        tv_cancel_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user had checked the toggle; setting develope_enable first makes the
                // listener skip the uncheck, so no deactivation is sent, and the panels are
                // switched back here instead.
                develope_enable = true;
                tb_slide.setChecked(false);
                rl_slide_to_stop.setVisibility(View.GONE);
                rl_slide_to_active.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });


        // Back and outside touches are blocked, so the dialog can only close through OK, which
        // sends the activation, or Cancel, which unchecks the toggle.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * this webservice will use to activate or diactivate promotion
     **/
    private void ActivateDeactivateWbservice(final String url, final String authToken, final String OutletId, final String pro_EddystonePromotionId, final String status, final int starttime, final int stoptime) {
        // Back can close this progress dialog but outside touches cannot; closing it does not
        // cancel the request.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Processing....");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.show();
        // POSTs form fields from getParams to the given endpoint URL.
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);

                try {
                    final JSONObject mainjsonObject = new JSONObject(response);
                    // getString turns a JSON boolean true or the string "true" into "true"; a
                    // missing key throws and ends in the outer catch.
                    if (mainjsonObject.getString("success").equals("true")) {
                        // UI updates are run through runOnUiThread on the main thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    progressDialog.dismiss();
                                    // The toast shows the server's "status" text; if that key is
                                    // missing the JSONException is caught below and the subtitle
                                    // is not rebuilt.
                                    Toast.makeText(PromotionDetailActivity.this, mainjsonObject.getString("status"), Toast.LENGTH_SHORT).show();
                                    // "Activate" maps to "(Active)"; any other status, including
                                    // "Deactive", maps to "(Deactive)".
                                    if (status.equals("Activate")) {
                                        activate_or_deactivate = "(Active)";
                                    } else {
                                        activate_or_deactivate = "(Deactive)";
                                    }
                                    // A fresh builder keeps the old subtitle text from being
                                    // appended a second time.
                                    builder = new SpannableStringBuilder();
                                    SpannableString spannableString = new SpannableString(activity_title);
                                    spannableString.setSpan(new ForegroundColorSpan(Color.RED),
                                            0, activity_title.length(), 0);
                                    spannableString.setSpan(new AbsoluteSizeSpan(textSize1), 0, activity_title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                    builder.append(spannableString);
                                    builder.append(" ");

                                    SpannableString spannableString2 = new SpannableString(activate_or_deactivate);
                                    spannableString2.setSpan(new ForegroundColorSpan(Color.BLACK),
                                            0, activate_or_deactivate.length(), 0);
                                    spannableString2.setSpan(new AbsoluteSizeSpan(textSize2), 0, activate_or_deactivate.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                    builder.append(spannableString2);

                                    txt_promotionDetail_subtitle.setText(builder, TextView.BufferType.SPANNABLE);
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }

                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Set before setChecked so the listener treats this
                                    // reset as a rollback and sends no request. The listener
                                    // clears it again.
                                    changeTheSliderPosition = 1;
                                    progressDialog.dismiss();
                                    // Puts the toggle back where it was: unchecked after a failed
                                    // activation, checked after a failed deactivation.
                                    tb_slide.setChecked(!status.equals("Activate"));
                                    // The server's message is kept in PromotionsActivity's static
                                    // field and then shown in an alert.
                                    PromotionsActivity.activate_status = mainjsonObject.getString("status");
                                    ActivateAlertDialog(0, PromotionsActivity.activate_status);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.d("Error.Response", "error");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Activation also sends StartTime and EndTime from the time dialog, -1 meaning
                // whole day; deactivation sends only the first four fields, so the zero hours it
                // is given never reach the server.
                if (status.equals("Activate")) {
                    params.put("authToken", authToken);
                    params.put("OutletId", OutletId);
                    params.put("EddystonePromotionId", pro_EddystonePromotionId);
                    params.put("Status", status);
                    params.put("StartTime", String.valueOf(starttime));
                    params.put("EndTime", String.valueOf(stoptime));
                } else {
                    params.put("authToken", authToken);
                    params.put("OutletId", OutletId);
                    params.put("EddystonePromotionId", pro_EddystonePromotionId);
                    params.put("Status", status);
                }
                return params;
            }
        };
        // Tagging with the simple class name lets onDestroy cancel every request this screen
        // queued.
        sr.setTag(PromotionDetailActivity.class.getSimpleName());
        // Add a request to RequestQueue.
        VolleyHelper.getInstance(PromotionDetailActivity.this).addToRequestQueue(sr, null);
    }

    /*
    * activate goes through the time dialog, deactivate calls the webservice directly
    * */
    private void callWebServiceforActiveDeactive(String pro_EddystonePromotionId, String activate_deactivate) {
        // Prefix index, auth token and outlet id come from the app's private shared preferences,
        // defaulting to 0 or an empty string when missing.
        SharedPreferences mSharedPreferences_Private = getSharedPreferences(
                "CocoColaSharedpreferences", Context.MODE_PRIVATE);
        String url = "";
        if (activate_deactivate.equals("Activate")) {

            // UserUpdate.getURIV2 is given the stored prefix index and the activation endpoint
            // path; nothing is posted until OK is pressed in the time dialog.
            url = UserUpdate.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "eddystoneURLPromotion/Activate");
            ActivateTimesettingDialog(url, pro_EddystonePromotionId, mSharedPreferences_Private.getString("sp_authtoken", ""), mSharedPreferences_Private.getString("sp_outlet_id", ""), "Activate");

        } else {
            url = UserUpdate.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "eddystoneURLPromotion/Deactivate");
            // The zero hours only fill the parameter list; getParams does not send hours for a
            // deactivation.
            ActivateDeactivateWbservice(url, mSharedPreferences_Private.getString("sp_authtoken", ""), mSharedPreferences_Private.getString("sp_outlet_id", ""), pro_EddystonePromotionId, "Deactive", 0, 0);
        }
    }

    /*
    * if Deactive then call the this method first deactive then call the active promotion
    * */
    private void callWebServiceforDeactive(final String pro_EddystonePromotionId, final String pro_eddystonePromotionId_active) {
        // Deactivates the promotion given as the second argument, then on a successful reply
        // starts activating the first one through callWebServiceforActiveDeactive, which opens the
        // time dialog.
        final SharedPreferences mSharedPreferences_Private = getSharedPreferences(
                "CocoColaSharedpreferences", Context.MODE_PRIVATE);
        String url = "";


        url = UserUpdate.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "eddystoneURLPromotion/Deactivate");

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Processing....");
        progressDialog.setCanceledOnTouchOutside(false);
        // Back cannot close this progress dialog; only a response or an error dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // Only a reply whose "success" is "true" dismisses the dialog and moves on to
                    // the activation step.
                    if (obj.getString("success").equals("true")) {
                        PromotionsActivity.activate_status = obj.getString("status");
                        progressDialog.dismiss();
                        callWebServiceforActiveDeactive(pro_EddystonePromotionId, "Activate");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.d("Error.Response", "error");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
                params.put("OutletId", mSharedPreferences_Private.getString("sp_outlet_id", ""));
                // The id sent here is pro_eddystonePromotionId_active, not the one to be activated
                // afterwards.
                params.put("EddystonePromotionId", pro_eddystonePromotionId_active);
                params.put("Status", "Deactive");
                return params;
            }
        };
        sr.setTag(PromotionDetailActivity.class.getSimpleName());
        // Add a request to RequestQueue.
        VolleyHelper.getInstance(PromotionDetailActivity.this).addToRequestQueue(sr, null);

    }


    /*activate alert dialog*/

    private void ActivateAlertDialog(final int position, String msg) {
        // Shows msg in an alert whose OK and Cancel buttons both just close it.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_activate_conformation);

        final TextView tv_alert_msg = (TextView) dialog
                .findViewById(R.id.tv_alert_msg);

        final TextView tv_ok_alert = (TextView) dialog
                .findViewById(R.id.tv_ok_alert);
        TextView tv_cancel_alert = (TextView) dialog
                .findViewById(R.id.tv_cancel_alert);
        tv_alert_msg.setText(msg);
        tv_ok_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        tv_cancel_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Back and outside touches are blocked, so one of the two buttons must be pressed.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * WebViewClient that drives the page's progress bar, reports load errors in a toast and keeps
     * link clicks from loading.
     */
    private class MyBrowser extends WebViewClient {
        private ProgressBar progressBar;

        public MyBrowser(ProgressBar progress_bar_webview) {
            this.progressBar = progress_bar_webview;
            // The bar becomes visible when the client is created in initUi, before loadUrl is
            // called.
            progress_bar_webview.setVisibility(View.VISIBLE);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after each finished page load, hiding the bar.
            progressBar.setVisibility(View.GONE);
        }

        /**
         * The four-argument form of WebViewClient's error callback; it shows the error description
         * in a short toast.
         */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(PromotionDetailActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
        }

        /* navigation away from the promotion page is blocked */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView the URL was handled; since nothing else is done, a
            // tapped link is simply not loaded.
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels all queued requests with this class's tag, from both request methods, so their
        // callbacks do not run against this finished activity.
        VolleyHelper.getInstance(this).getRequestQueue().cancelAll(PromotionDetailActivity.class.getSimpleName());

    }
}
