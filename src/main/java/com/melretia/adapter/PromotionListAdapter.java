/*
 * Binds a list of promotion models to swipeable rows, each showing a web preview, the title,
 * creation date and redeem counts, with swipe actions to edit the title or switch the promotion on
 * or off. getView caches row views in a ViewHolder and rewires every click on each bind, so
 * handlers always read the position currently shown. Tapping a row or its preview opens the detail
 * screen. The activate/deactivate and title-change actions each build a Volley POST from values in
 * the shared preferences, block the screen with the one shared progressDialog, and dismiss it in
 * the response or error callback. Activation first passes through an hour-picking dialog, and a
 * successful status change is reported to the host through MyListener.
 */
package com.melretia.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.melretia.activity.PromotionDetailActivity;
import com.melretia.activity.PromotionsActivity;
import com.melretia.activity.R;
import com.melretia.model.PromotionListModel;
import com.melretia.net.VolleyHelper;
import com.melretia.webservice.UserUpdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain BaseAdapter whose items are addressed by list position; getItem and getItemId both hand
 * back that position rather than a model.
 */
public class PromotionListAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, build dialogs and toasts, read preferences and start the detail
     * activity, so it must be an activity-level context able to show windows.
     */
    private Context context;
    /**
     * Backing list read on every bind and click; the adapter keeps the caller's list rather than a
     * copy, so the count changes as the caller changes it.
     */
    private ArrayList<PromotionListModel> arrayList;
    /**
     * One helper for the whole adapter, so swipe state is kept across row recycling rather than
     * per view.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    /**
     * Single progress dialog shared by every network action; each action replaces it, and the
     * callbacks dismiss whichever one is current.
     */
    private ProgressDialog progressDialog;
    /**
     * Hour labels "0" to "23", rebuilt each time the activation-time dialog opens; a spinner index
     * therefore equals the hour it shows.
     */
    private ArrayList<String> hour_arry;
    /**
     * Start and stop hours chosen in the activation-time dialog, written by the spinner listeners
     * and read by its OK button; both become -1 when the whole-day box is ticked.
     */
    int starttime, stoptime;
    /**
     * Host callback told only after the server confirms a status change, so the host can refresh
     * the list.
     */
    private MyListener mListener;

    public PromotionListAdapter(Context context, ArrayList<PromotionListModel> arrayList, MyListener listener) {
        this.context = context;
        this.arrayList = arrayList;
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        // The row count follows the list's current size, so a change to the list is shown once the
        // adapter is asked to redraw.
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The inflater is looked up on every bind but only used when no recycled view is passed
        // in.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewHolder viewHolder;
        // A fresh row is inflated and its views and web settings set up once; recycled rows reuse
        // the holder stored in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_promotion_list, null, false);
            viewHolder = new ViewHolder();
            viewHolder.wv_promotionItem_active = (WebView) convertView.findViewById(R.id.wv_promotionItem_active);
            viewHolder.wv_promotionItem_deactive = (WebView) convertView.findViewById(R.id.wv_promotionItem_deactive);
            viewHolder.iv_active = (ImageView) convertView.findViewById(R.id.iv_active);
            viewHolder.iv_deactive = (ImageView) convertView.findViewById(R.id.iv_deactive);
            viewHolder.tv_Edit = (TextView) convertView.findViewById(R.id.tv_Edit);
            viewHolder.tv_detail_title = (TextView) convertView.findViewById(R.id.tv_detail_title);
            viewHolder.tv_created_date = (TextView) convertView.findViewById(R.id.tv_created_date);
            viewHolder.tv_counted_redeem = (TextView) convertView.findViewById(R.id.tv_counted_redeem);
            viewHolder.tv_total_redeem = (TextView) convertView.findViewById(R.id.tv_total_redeem);
            viewHolder.tv_active_deActive = (TextView) convertView.findViewById(R.id.tv_active_deActive);
            viewHolder.rl_promotion_detail = (LinearLayout) convertView.findViewById(R.id.rl_promotion_detail);
            viewHolder.swipeRevealLayout = (SwipeRevealLayout) convertView.findViewById(R.id.swipeRevealLayout);
            viewHolder.progress_bar_webview = (ProgressBar) convertView.findViewById(R.id.progress_bar_webview);

            // setInitialScale takes a percentage, so 10 opens each preview at 10% zoom, with wide
            // viewport and overview mode fitting the whole page into the small row.
            viewHolder.wv_promotionItem_active.setInitialScale(10);
            viewHolder.wv_promotionItem_deactive.setInitialScale(10);
            viewHolder.wv_promotionItem_active.getSettings().setLoadsImagesAutomatically(true);
            viewHolder.wv_promotionItem_active.getSettings().setJavaScriptEnabled(true);
            viewHolder.wv_promotionItem_active.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            viewHolder.wv_promotionItem_active.getSettings().setUseWideViewPort(true);
            viewHolder.wv_promotionItem_active.getSettings().setLoadWithOverviewMode(true);

            viewHolder.wv_promotionItem_deactive.getSettings().setLoadsImagesAutomatically(true);
            viewHolder.wv_promotionItem_deactive.getSettings().setJavaScriptEnabled(true);
            viewHolder.wv_promotionItem_deactive.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            viewHolder.wv_promotionItem_deactive.getSettings().setUseWideViewPort(true);
            viewHolder.wv_promotionItem_deactive.getSettings().setLoadWithOverviewMode(true);

            // The holder is stored on the row so the else branch can recover it without calling
            // findViewById again.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The model is looked up freshly on every bind because a recycled row may have shown a
        // different promotion before.
        final PromotionListModel promotionListModel = arrayList.get(position);
        // The helper tracks each row's swipe open/closed state by promotion id. Here that is
        // the id of the item the row currently shows.
        viewBinderHelper.bind(viewHolder.swipeRevealLayout, promotionListModel.pro_EddystonePromotionId);
        // Together with the counted value this reads as, for example, "3" followed by " /10
        // Redeemed" when 3 of 10 notified users redeemed.
        viewHolder.tv_total_redeem.setText(" /" + arrayList.get(position).pro_CountNotified + " " + "Redeemed");
        viewHolder.tv_counted_redeem.setText(arrayList.get(position).pro_CountRedeemed);
        viewHolder.tv_detail_title.setText(arrayList.get(position).pro_title);
        viewHolder.tv_created_date.setText("Created On: " + PromotionDetailActivity.ChangeDateFormate(arrayList.get(position).pro_DateCreated));

        // Both previews load the same URL on every bind; only one of them is made visible below,
        // depending on the active flag.
        viewHolder.wv_promotionItem_active.loadUrl(arrayList.get(position).promotion_url);
        viewHolder.wv_promotionItem_deactive.loadUrl(arrayList.get(position).promotion_url);

        // A new client per bind ties page callbacks to the current position, so a link clicked
        // inside the preview opens this row's details.
        viewHolder.wv_promotionItem_active.setWebViewClient(new MyBrowser(position, viewHolder.progress_bar_webview));
        viewHolder.wv_promotionItem_deactive.setWebViewClient(new MyBrowser(position, viewHolder.progress_bar_webview));

        // The active flag picks the visible pair of icon and preview and sets the toggle label;
        // that label is read back later to decide which request to send.
        if (arrayList.get(position).IsActive) {
            viewHolder.iv_active.setVisibility(View.VISIBLE);
            viewHolder.wv_promotionItem_active.setVisibility(View.VISIBLE);
            viewHolder.iv_deactive.setVisibility(View.GONE);
            viewHolder.wv_promotionItem_deactive.setVisibility(View.GONE);
            viewHolder.tv_active_deActive.setText("Deactivate");
        } else {
            viewHolder.iv_active.setVisibility(View.GONE);
            viewHolder.wv_promotionItem_active.setVisibility(View.GONE);
            viewHolder.iv_deactive.setVisibility(View.VISIBLE);
            viewHolder.wv_promotionItem_deactive.setVisibility(View.VISIBLE);
            viewHolder.tv_active_deActive.setText("Activate");
        }

        // Listeners are reassigned on every bind so the captured position always matches the
        // promotion now shown in a recycled row.
        viewHolder.rl_promotion_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPromotionDetailActivity(position);
            }
        });
        viewHolder.wv_promotionItem_active.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPromotionDetailActivity(position);
            }
        });

        // Closes the swipe menu first, then passes the current label: "Activate" starts the
        // activation flow, anything else ("Deactivate") the deactivation flow.
        viewHolder.tv_active_deActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewHolder.swipeRevealLayout.close(true);
                callWebServiceforActiveDeactive(arrayList, arrayList.get(position).pro_EddystonePromotionId, viewHolder.tv_active_deActive.getText().toString());
            }
        });
        // Only promotions flagged editable open the title dialog; either way the swipe menu is
        // closed so the row does not stay open.
        viewHolder.tv_Edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arrayList.get(position).IsEditable) {
                    viewHolder.swipeRevealLayout.close(true);
                    // Current title text from the row is passed so the dialog can prefill it and
                    // skip the request when it comes back unchanged.
                    DialogChangeImgText(arrayList.get(position).pro_EddystonePromotionId, arrayList.get(position).pro_OutletId, viewHolder.tv_detail_title.getText().toString(), position);
                } else {
                    viewHolder.swipeRevealLayout.close(true);
                    Toast.makeText(context, "Sorry,You can not able to change this EddystonePromotion title", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return convertView;
    }

    /**
     * Packs the chosen promotion's fields into extras and opens the detail screen; the detail list
     * goes through a static field of PromotionsActivity instead of the intent.
     */
    private void openPromotionDetailActivity(int position) {

        // Stays empty when no promotion in the list is active, so the detail screen then receives
        // an empty active id.
        String active_promotionId = "";
        // open detail activity
        Intent intent = new Intent(context, PromotionDetailActivity.class);
        intent.putExtra("PROMOTION_URL", arrayList.get(position).promotion_url);
        intent.putExtra("pROMOTION_DATE_CREATED", arrayList.get(position).pro_DateCreated);
        intent.putExtra("pROMOTION_DATE_ACTIVATED", arrayList.get(position).pro_ActiveOn);
        intent.putExtra("pROMOTION_DATE_DE_ACTIVATED", arrayList.get(position).pro_DatePreviousDeActivation);
        intent.putExtra("pROMOTION_ACTIVE", arrayList.get(position).IsActive);
        intent.putExtra("pROMOTION_COUNT_NOTIFIED", arrayList.get(position).pro_CountNotified);
        intent.putExtra("pROMOTION_COUNT_REDEEMED", arrayList.get(position).pro_CountRedeemed);
        intent.putExtra("pROMOTION_TITLE", arrayList.get(position).pro_title);
        intent.putExtra("pROMOTION_ID", arrayList.get(position).pro_EddystonePromotionId);
        // Static hand-off: the detail screen reads this field, and it is overwritten on each open,
        // so it holds the last promotion opened.
        PromotionsActivity.promotionModelDetailArrayList = arrayList.get(position).promotionListDetailArraylist;

        //find active promotionId
        if (arrayList != null && arrayList.size() > 0) {
            // Scans from the top and keeps the first active promotion only; with rows A
            // (inactive), B (active), C (active) the extra is B's id.
            for (int pos = 0; pos < arrayList.size(); pos++) {
                if (arrayList.get(pos).IsActive) {
                    active_promotionId = arrayList.get(pos).pro_EddystonePromotionId;
                    break;
                }
            }
        }
        intent.putExtra("aCTIVE_PROMOTION_ID", active_promotionId);
        context.startActivity(intent);
    }

    /**
     * Implemented by the host to react after a successful activate or deactivate, such as
     * reloading promotions.
     */
    public interface MyListener {
        public void activeStatusChanged();
    }

    /**
     * Web client for the row previews: it keeps the row position so a click inside the preview can
     * open the matching detail screen.
     */
    private class MyBrowser extends WebViewClient {

        private int position;
        private ProgressBar progressBar;

        public MyBrowser(int position, ProgressBar progressBar) {
            this.position = position;
            this.progressBar = progressBar;
            // Hides the row's spinner as soon as the client is attached; onPageFinished hides it
            // again once loading ends.
            this.progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any navigation attempted inside the preview opens the detail activity, and returning
            // true stops the web view from loading that URL itself.
            openPromotionDetailActivity(position);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Shows the web view's error description as a toast; the spinner is left as it was.
            Toast.makeText(context, "Oh no! " + description, Toast.LENGTH_SHORT).show();

        }
    }

    //-------- active || de-activate web service callings-------------
    private void callWebServiceforActiveDeactive(final ArrayList<PromotionListModel> arrayList, final String pro_EddystonePromotionId, String mActive_Deactive) {
        String urlForActiveDeactive;
        // Auth token, outlet id and the index used to build the server URL all come from this
        // private preferences file; missing entries fall back to 0 or an empty string.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
        if (mActive_Deactive.equals("Activate")) {
            urlForActiveDeactive = UserUpdate.getURIV2(mSharedPreferences.getInt("sp_prefix_index", 0), "eddystoneURLPromotion/Activate");
            // The progress dialog is shown before the hour dialog opens; it stays up until the
            // request returns or the hour dialog is cancelled.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Processing....");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            mActive_Deactive = "Activate";


        } else {
            //call for deactivate
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Processing....");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            urlForActiveDeactive = UserUpdate.getURIV2(mSharedPreferences.getInt("sp_prefix_index", 0), "eddystoneURLPromotion/Deactivate");
            // The server status for this path is "Deactive", which differs from the button label
            // "Deactivate".
            mActive_Deactive = "Deactive";
        }
        // Only "Activate" goes through the time dialog, because only that request carries
        // StartTime and EndTime.
        if (mActive_Deactive.equals("Activate")) {
            ActivateTimesettingDialog(urlForActiveDeactive, pro_EddystonePromotionId, mSharedPreferences.getString("sp_authtoken", ""), mSharedPreferences.getString("sp_outlet_id", ""), mActive_Deactive);
        } else {
            ActivateDeactivateWbservice(urlForActiveDeactive, mSharedPreferences.getString("sp_authtoken", ""), mSharedPreferences.getString("sp_outlet_id", ""), pro_EddystonePromotionId, mActive_Deactive, 0, 0);
        }
    }

    /**
     * Posts the status change and handles the outcome: on success the server's status text is
     * stored and the host notified, on failure it is stored and shown in an alert; every path
     * dismisses the progress dialog.
     */
    private void ActivateDeactivateWbservice(final String urlForActiveDeactive, final String autho_token, final String outlet_id, final String pro_EddystonePromotionId, final String mActive_Deactive, final int startTime, final int stopTime) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlForActiveDeactive, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                try {
                    // The body must be a JSON object with "success" and "status"; a missing key or
                    // non-JSON body lands in the catch, which only dismisses the dialog.
                    JSONObject mJsonObject = new JSONObject(response);
                    //-------- check status code promotion is activated or de-activated--------------
                    String status = mJsonObject.getString("success");
                    // getString turns a JSON boolean true into "true", so both a boolean and a
                    // string true pass this check.
                    if (status.equals("true")) {
                        // The server's status text is kept in a static field of PromotionsActivity
                        // for the host to read after the listener fires.
                        PromotionsActivity.activate_status = mJsonObject.getString("status");
                        progressDialog.dismiss();
                        mListener.activeStatusChanged();
                    } else {
                        PromotionsActivity.activate_status = mJsonObject.getString("status");
                        // On refusal the server's status text becomes the alert message, so the
                        // user sees why the change was rejected.
                        ActivateAlertDialog(0, PromotionsActivity.activate_status);
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failure only closes the dialog and logs; the list is left
                // unchanged and nothing is shown to the user.
                progressDialog.dismiss();
                Log.d("Error.Response", "error");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Activation adds the chosen hours: start 9 and stop 17 are sent as "9" and "17",
                // and a whole-day choice as "-1" for both.
                if (mActive_Deactive.equals("Activate")) {
                    params.put("authToken", autho_token);
                    params.put("OutletId", outlet_id);
                    params.put("EddystonePromotionId", pro_EddystonePromotionId);
                    params.put("Status", mActive_Deactive);
                    params.put("StartTime", String.valueOf(startTime));
                    params.put("EndTime", String.valueOf(stopTime));
                } else {
                    params.put("authToken", autho_token);
                    params.put("OutletId", outlet_id);
                    params.put("EddystonePromotionId", pro_EddystonePromotionId);
                    params.put("Status", mActive_Deactive);
                }
                return params;
            }
        };

        // Marks the request with the activity's simple name so it can be matched by that tag in
        // the request queue.
        stringRequest.setTag(PromotionsActivity.class.getSimpleName());
        // Queue the request in the volley network queue
        VolleyHelper.getInstance(context).addToRequestQueue(stringRequest, null);

    }

    //activate Dailog
    private void ActivateTimesettingDialog(final String urlForActiveDeactive, final String pro_EddystonePromotionId, final String autho_token, final String outlet_id, final String mActive_Deactive) {
        hour_arry = new ArrayList<>();
        // Builds labels "0" through "23", so spinner position n stands for hour n and is stored as
        // is.
        for (int index = 0; index < 24; index++) {
            hour_arry.add(index + "");
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_activate_time);
        TextView tv_cancel_alert = (TextView) dialog.findViewById(R.id.tv_cancel_alert);
        TextView tv_ok_alert = (TextView) dialog.findViewById(R.id.tv_ok_alert);
        CheckBox radioButton_hole_day = (CheckBox) dialog.findViewById(R.id.rb_hole_day);
        final Spinner spinner_stopTime = (Spinner) dialog.findViewById(R.id.spinner_stopTime);
        Spinner spinner_startTime = (Spinner) dialog.findViewById(R.id.spinner_startTime);
        //creating array adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, hour_arry);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_stopTime.setAdapter(adapter);
        spinner_startTime.setAdapter(adapter);

        spinner_stopTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Records the stop hour as the index chosen; the field keeps its earlier value
                // until a selection is reported.
                stoptime = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner_startTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                starttime = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tv_ok_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole-day box overrides both spinners with -1, so the spinner choices are
                // ignored when it is ticked.
                if (radioButton_hole_day.isChecked()) {
                    starttime = -1;
                    stoptime = -1;
                }
                // The request is sent before this dialog closes; the progress dialog shown earlier
                // remains until the response arrives.
                ActivateDeactivateWbservice(urlForActiveDeactive, autho_token, outlet_id, pro_EddystonePromotionId, mActive_Deactive, starttime, stoptime);
                dialog.dismiss();
            }
        });
        tv_cancel_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancelling also closes the progress dialog opened before this dialog, so the
                // screen is not left blocked with no request pending.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        // Neither back press nor outside touch closes the dialog, so only OK or Cancel can end it,
        // and each one handles the progress dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows the server's status text in a dialog whose two buttons both just close it; the code
     * argument is not read.
     */
    private void ActivateAlertDialog(int code, String status_code) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_activate_conformation);
        TextView tv_msg_alert = (TextView) dialog.findViewById(R.id.tv_alert_msg);
        TextView tv_ok_alert = (TextView) dialog.findViewById(R.id.tv_ok_alert);
        TextView tv_cancel_alert = (TextView) dialog.findViewById(R.id.tv_cancel_alert);
        tv_msg_alert.setText(status_code);
        tv_ok_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_cancel_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    //-------- de-activate one promotion, then activate another-------------
    private void callWebServiceforDeactive(final String pro_EddystonePromotionId, final String pro_eddystonePromotionId_active) {
        String urlForActiveDeactive;
        SharedPreferences mSharedPreferences_Private = context.getSharedPreferences("CocoColaSharedpreferences",
                Context.MODE_PRIVATE);

        // Builds the deactivate URL and sends status "Deactive", the same endpoint and status as
        // the single deactivation path.
        urlForActiveDeactive = UserUpdate.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "eddystoneURLPromotion/Deactivate");

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Processing....");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlForActiveDeactive, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);

                try {
                    JSONObject mJsonObject = new JSONObject(response);
                    //-------- check status code promotion is activated or de-activated--------------
                    String status = mJsonObject.getString("success");
                    if (status.equals("true")) {
                        PromotionsActivity.activate_status = mJsonObject.getString("status");
                        // The first progress dialog is closed before the activation step creates
                        // and shows its own.
                        progressDialog.dismiss();
                        //activate pro_eddystonePromotionId_active
                        callWebServiceforActiveDeactive(null, pro_eddystonePromotionId_active, "Activate");
                    }

                } catch (JSONException e) {
                    // On a parse failure or a false success value the chain stops here, and the
                    // progress dialog is left as it is.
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
                // Token and outlet are read from preferences when Volley builds the body, not when
                // the request is created.
                params.put("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
                params.put("OutletId", mSharedPreferences_Private.getString("sp_outlet_id", ""));
                params.put("EddystonePromotionId", pro_EddystonePromotionId);
                params.put("Status", "Deactive");
                return params;
            }
        };

        stringRequest.setTag(PromotionsActivity.class.getSimpleName());
        // Queue the request in the volley network queue
        VolleyHelper.getInstance(context).addToRequestQueue(stringRequest, null);

    }

    //--------------edit promotion-----------------------
    private void DialogChangeImgText(final String pro_EddystonePromotionId, final String pro_EddystoneOutLetID, final String text, final int index) {
        final Dialog poaDailog = new Dialog(context);
        poaDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        poaDailog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        poaDailog.setContentView(R.layout.dialog_add_price);

        TextView tv_title = (TextView) poaDailog.findViewById(R.id.tv_title);
        // The field is held as a TextView, which is all the later calls need; the layout view is
        // an EditText.
        final TextView et_value = (EditText) poaDailog.findViewById(R.id.et_value);
        Button btn_ok = (Button) poaDailog.findViewById(R.id.btn_ok);
        Button btn_cancel = (Button) poaDailog.findViewById(R.id.btn_cancel);

        tv_title.setText("Edit promotion text");
        et_value.setText(text);
        et_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This only warns: a toast appears on every change while the text has 64 or more
                // characters, and the text itself is not cut.
                if (s.length() >= 64) {
                    Toast.makeText(context, "Sorry, You can enter maximum 64 characters.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a fully empty field takes this branch and closes without a request; a field
                // of spaces alone is not equal to "" and goes to the else branch.
                if (et_value.getText().toString().equals("") && et_value.getText().toString().trim().isEmpty()) {

                    poaDailog.dismiss();
                } else {

                    // Unchanged text closes the dialog without a request; for example, editing
                    // "Sale" to "Sale 2" sends "Sale 2".
                    if (!et_value.getText().toString().equals(text)) {
                        callWebServiceChangePromotionText(pro_EddystonePromotionId, pro_EddystoneOutLetID, et_value.getText().toString());
                    }
                    poaDailog.dismiss();
                }

            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                poaDailog.dismiss();
            }
        });
        poaDailog.show();
    }

    /*
    * change promotion text
    * */
    private void callWebServiceChangePromotionText(final String pro_EddystonePromotionId, final String pro_EddystoneOutLetID, final String pro_eddystoneText) {
        String urlForChangeText;
        SharedPreferences mSharedPreferences_Private = context.getSharedPreferences("CocoColaSharedpreferences",
                Context.MODE_PRIVATE);

        // Same URL building as the status calls, but with the ChangeText endpoint.
        urlForChangeText = UserUpdate.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "eddystoneURLPromotion/ChangeText");

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Processing....");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlForChangeText, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);

                try {
                    JSONObject mJsonObject = new JSONObject(response);
                    String status = mJsonObject.getString("success");
                    if (status.equals("true")) {
                        // A success value of "true" or "false" shows the server's message; any
                        // other value shows nothing, and optString yields an empty string if
                        // "message" is missing.
                        Toast.makeText(context, mJsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                    if (status.equals("false")) {
                        Toast.makeText(context, mJsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try block so the dialog closes on parse errors as well as on a
                // normal response.
                progressDialog.dismiss();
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
                params.put("EddystonePromotionId", pro_EddystonePromotionId);
                // The row's outlet id is sent under the name "locationId" that this endpoint
                // expects, rather than "OutletId".
                params.put("locationId", pro_EddystoneOutLetID);
                params.put("text", pro_eddystoneText);
                // only the parameter names are logged, the auth token stays out of the log
                Log.i(PromotionListAdapter.class.getSimpleName(), "params: " + params.keySet());

                return params;
            }
        };
        stringRequest.setTag(PromotionsActivity.class.getSimpleName());
        //adding request to queue
        VolleyHelper.getInstance(context).addToRequestQueue(stringRequest, null);
    }


    /**
     * Caches the row's views once per inflated row so binding a recycled row needs no findViewById
     * calls.
     */
    public class ViewHolder {
        /**
         * Two previews are kept so the active and inactive layouts can each hold their own, with
         * only one visible at a time.
         */
        WebView wv_promotionItem_active, wv_promotionItem_deactive;
        ProgressBar progress_bar_webview;
        ImageView iv_active, iv_deactive;
        TextView tv_created_date, tv_counted_redeem, tv_total_redeem, tv_detail_title, tv_Edit, tv_active_deActive;
        LinearLayout rl_promotion_detail;
        SwipeRevealLayout swipeRevealLayout;
    }
}
