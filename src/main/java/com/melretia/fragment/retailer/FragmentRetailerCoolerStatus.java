/*
 * Fetches a retailer outlet's cooler status from a web service and shows it as a header of latest
 * readings plus a horizontal strip with one row per summary entry. Once the host activity exists,
 * reloadData starts an AsyncTask_InfoCoolerStatus. The task shows a cancellable progress dialog,
 * posts the stored auth token and outlet code, and parses the JSON reply into a CoolerStatusModel.
 * On the UI thread it then passes the model to setLatestRecord and setCoolerStatus. The
 * asyncTask_InfoCoolerStatus field keeps at most one request running and is shared by start, stop,
 * dialog dismissal and the task itself. SystemDismiss lets a dismissal made by the task itself
 * leave the request alone.
 */
package com.melretia.fragment.retailer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melretia.activity.R;
import com.melretia.model.UserLoginModel;
import com.melretia.modelretailer.coolerstatus.CoolerStatusModel;
import com.melretia.modelretailer.coolerstatus.LatestRecord;
import com.melretia.modelretailer.coolerstatus.Summary;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.DateUtils;
import com.melretia.utility.GsonParserUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.NewFontUtils;
import com.melretia.viewgeneratorretailer.CoolerStatusRowView;
import com.melretia.webservice.WebConfig;
import com.melretia.webserviceretailer.InfoCoolerStatus;
import com.google.gson.Gson;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Serves as the progress dialog's dismiss listener and the refresh icon's click listener, so both
 * lead back into this instance's request state.
 */
public class FragmentRetailerCoolerStatus extends Fragment implements DialogInterface.OnDismissListener, View.OnClickListener {

    private static final String TAG = FragmentRetailerCoolerStatus.class.getName();

    private SharedPreferences mSharedPreferences_Private = null;
    private UserLoginModel userLoginModel = null;
    /**
     * Pixel height used as the refresh container's top margin; it is overwritten with 0 on API
     * levels below KitKat.
     */
    private int StatusBarHeight = 0;
    private RelativeLayout rlay_refresh_container = null;
    private ImageView img_refresh;
    private TextView txt_datetime = null;
    private ImageView img_door = null;
    private TextView txt_door = null;
    private ImageView img_temp = null;
    private TextView txt_temp = null;
    private ImageView img_light = null;
    private TextView txt_light = null;
    private ImageView img_planogram = null;
    private TextView txt_planogram = null;
    private TextView txt_planogram_title = null;
    private ImageView img_stock = null;
    private TextView txt_stock = null;
    private TextView txt_frontstock_title = null;
    private ImageView img_purity = null;
    private TextView txt_purity = null;
    private TextView txt_purity_title = null;
    private HorizontalScrollView hsview_status_parentcontainer = null;
    private LinearLayout llay_status_parentcontainer = null;
    private LinearLayout llayCoolerStausRoot;
    private Activity activity = null;
    /**
     * Non-null while a request is in flight: StartInfoCoolerStatus will not start another while it
     * is set, and onPostExecute and stopInfoCoolerStatus set it back to null.
     */
    private AsyncTask_InfoCoolerStatus asyncTask_InfoCoolerStatus = null;
    /**
     * Set to true just before onPostExecute dismisses the dialog, so that onDismiss does not
     * cancel the finished task; onPreExecute resets it to false for each new request.
     */
    private boolean SystemDismiss = false;

    /**
     * Sets the bundle as arguments only when it is non-null; nothing in this class reads the
     * arguments back.
     */
    public static FragmentRetailerCoolerStatus newInstance(Bundle bundle) {
        FragmentRetailerCoolerStatus fragmentRetailerHome = new FragmentRetailerCoolerStatus();
        if (bundle != null) {
            fragmentRetailerHome.setArguments(bundle);
        }
        return fragmentRetailerHome;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyBugfender.Log.d(TAG,"onCreate "+this.getClass().getSimpleName());
        // Private preferences holding the auth token ("sp_authtoken") and the server prefix index
        // ("sp_prefix_index") that the request reads.
        mSharedPreferences_Private = getFragmentActivity().getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
        // Source of the outlet code; when it is null the request is sent without an outletCode
        // field.
        userLoginModel = GsonParserUtils.getUserLoginModel(getFragmentActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MyBugfender.Log.d(TAG,"onCreateView "+this.getClass().getSimpleName());
        View view = inflater.inflate(R.layout.fragment_retailer_coolerstatus, container, false);
        llayCoolerStausRoot = view.findViewById(R.id.llayCoolerStausRoot);
        rlay_refresh_container = view.findViewById(R.id.rlay_refresh_container);
        img_refresh = view.findViewById(R.id.img_refresh);
        // A tap on the refresh icon reaches onClick, which calls reloadData.
        img_refresh.setOnClickListener(this);
        txt_datetime = view.findViewById(R.id.txt_datetime);
        img_door = view.findViewById(R.id.img_door);
        txt_door = view.findViewById(R.id.txt_door);
        img_temp = view.findViewById(R.id.img_temp);
        txt_temp = view.findViewById(R.id.txt_temp);
        img_light = view.findViewById(R.id.img_light);
        txt_light = view.findViewById(R.id.txt_light);
        img_planogram = view.findViewById(R.id.img_planogram);
        txt_planogram = view.findViewById(R.id.txt_planogram);
        txt_planogram_title = view.findViewById(R.id.txt_planogram_title);
        img_stock = view.findViewById(R.id.img_stock);
        txt_stock = view.findViewById(R.id.txt_stock);
        txt_frontstock_title = view.findViewById(R.id.txt_frontstock_title);
        img_purity = view.findViewById(R.id.img_purity);
        txt_purity = view.findViewById(R.id.txt_purity);
        txt_purity_title = view.findViewById(R.id.txt_purity_title);
        hsview_status_parentcontainer = view.findViewById(R.id.hsview_status_parentcontainer);
        llay_status_parentcontainer = view.findViewById(R.id.llay_status_parentcontainer);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyBugfender.Log.d(TAG,"onActivityCreated "+this.getClass().getSimpleName());
        // Without a host activity neither the margin listener nor the first fetch is set up.
        if (getFragmentActivity() != null) {
            StatusBarHeight = CommonUtils.getStatusBarHeight(getFragmentActivity());
            // Updating Margin for refresh container view
            rlay_refresh_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so the margin is applied only once;
                    // setLayoutParams and requestLayout would otherwise raise another global
                    // layout and run this again.
                    rlay_refresh_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) rlay_refresh_container.getLayoutParams();
                    // On API levels below 19 the top margin becomes 0, and the field keeps that 0
                    // afterwards.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                        StatusBarHeight = 0;
                    mParams.setMargins(0, StatusBarHeight, 0, 0);
                    rlay_refresh_container.setLayoutParams(mParams);
                    rlay_refresh_container.requestLayout();
                }
            });

            // Starts the first fetch as soon as the fragment is shown.
            reloadData();
        }
    }

    /**
     * Public entry point for a refresh; it does nothing when getFragmentActivity returns null.
     */
    public void reloadData() {
        if (getFragmentActivity() != null) {
            StartInfoCoolerStatus();
        }
    }

    /**
     * Caches the first non-null activity. If getActivity returns null, nothing is cached and the
     * next call tries again. Because onDetach does not clear the field, the cached activity is
     * still returned after detach.
     */
    public Activity getFragmentActivity() {
        if (activity == null) {
            activity = getActivity();
            return activity;
        } else {
            return activity;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the activity so that getFragmentActivity can return it without calling
        // getActivity.
        this.activity = activity;
        MyBugfender.Log.d(TAG,"onAttach "+this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MyBugfender.Log.d(TAG,"onResume "+this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MyBugfender.Log.d(TAG,"onPause "+this.getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        MyBugfender.Log.d(TAG,"onStart "+this.getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        MyBugfender.Log.d(TAG,"onStop "+this.getClass().getSimpleName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MyBugfender.Log.d(TAG,"onDetach "+this.getClass().getSimpleName());
    }

    @Override
    public void onViewStateRestored( Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        MyBugfender.Log.d(TAG,"onViewStateRestored "+this.getClass().getSimpleName());
    }

    @Override
    public void onSaveInstanceState( Bundle outState) {
        super.onSaveInstanceState(outState);
        MyBugfender.Log.d(TAG,"onSaveInstanceState "+this.getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyBugfender.Log.d(TAG,"onDestroyView "+this.getClass().getSimpleName());
    }

    /**
     * Start infoCoolerStatus
     */
    private synchronized void StartInfoCoolerStatus() {

        // A new task starts only when none is running and the network check passes, so a second
        // refresh tap during loading is ignored. From API 11 on, the task runs on the thread pool
        // instead of waiting behind other AsyncTasks on the serial executor.
        if (asyncTask_InfoCoolerStatus == null && CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
            asyncTask_InfoCoolerStatus = new AsyncTask_InfoCoolerStatus();
            if (Build.VERSION.SDK_INT >= 11)
                asyncTask_InfoCoolerStatus.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "InfoCoolerStatus");
            else
                asyncTask_InfoCoolerStatus.execute("InfoCoolerStatus");
        } else {
            // If a task is already running, nothing happens here; otherwise the network check
            // failed and CheckNetworkNoMessage is called.
            if (asyncTask_InfoCoolerStatus == null)
                CommonUtils.CheckNetworkNoMessage(getFragmentActivity());
        }
    }

    /**
     * Stop InfoCoolerStatus
     */
    private synchronized void stopInfoCoolerStatus() {
        // Cancels with interruption and clears the field so that StartInfoCoolerStatus can start
        // again; with no task this does nothing.
        if (asyncTask_InfoCoolerStatus != null && !asyncTask_InfoCoolerStatus.isCancelled()) {
            asyncTask_InfoCoolerStatus.cancel(true);
            asyncTask_InfoCoolerStatus = null;
        }
    }

    /***
     * Call method for show progressdialog
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog mProgressDialog = new ProgressDialog(getFragmentActivity());
        mProgressDialog.setMessage(NewFontUtils.getSpannableFont(getFragmentActivity(), getString(R.string.webservice_loading), "roboto_regular.ttf"));
        mProgressDialog.setIndeterminate(true);
        // The back key can cancel the dialog but an outside touch cannot; a back-key cancel
        // reaches onDismiss with SystemDismiss false, which stops the request.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setOnDismissListener(this);
        mProgressDialog.show();
        return mProgressDialog;
    }

    /**
     * On progress dialog dismiss
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // A dismissal by the user cancels the request, while the dismissal made in onPostExecute
        // (SystemDismiss true) leaves the finished task alone.
        if (!SystemDismiss) {
            MyBugfender.Log.d(TAG,"onDismiss stopInfoCoolerStatus");
            stopInfoCoolerStatus();
        }
    }

    /**
     * Handling ClickEvents
     */
    @Override
    public void onClick(View v) {
        // Hides any open soft keyboard before handling the tap.
        CommonUtils.hideSoftKeyboard(v);
        switch (v.getId()) {
            case R.id.img_refresh:  {
                reloadData();
            } break;
        }
    }


    /**
     * Stop the running request
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing so it does not outlive the fragment, then
        // cancels any running request.
        if (asyncTask_InfoCoolerStatus != null && asyncTask_InfoCoolerStatus.mProgressDialog != null && asyncTask_InfoCoolerStatus.mProgressDialog.isShowing()) {
            asyncTask_InfoCoolerStatus.mProgressDialog.dismiss();
        }
        stopInfoCoolerStatus();
    }

    /**
     * Get InfoCoolerStatus Response
     */
    private class AsyncTask_InfoCoolerStatus extends AsyncTask<String, String, Object> {

        /**
         * Also read by onDestroy, which dismisses the dialog if the fragment is destroyed
         * mid-request.
         */
        private ProgressDialog mProgressDialog = null;
        private RequestBody formBody = null;
        /**
         * Holds the raw response body, which doInBackground replaces with the re-serialized JSON
         * before Gson parses it.
         */
        private String mResponce = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset for each request so that a user dismissal of this new dialog will cancel it.
            SystemDismiss = false;
            mProgressDialog = getProgressDialog();
            okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();
            // A missing token falls back to the empty string and is still sent.
            builder.add("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
            // The outletCode field is added only when a login model exists and its outlet code is
            // non-empty.
            if (userLoginModel != null && !TextUtils.isEmpty(userLoginModel.getOutletCode())) {
                builder.add("outletCode", userLoginModel.getOutletCode());
            }
            formBody = builder.build();
        }

        @Override
        protected Object doInBackground(String... params) {
            // Runs off the UI thread; the URL is built from the stored prefix index (default 0)
            // and the "info/coolerStatus" path.
            mResponce = new CommonUtils().OKHTTP_PostConnection(InfoCoolerStatus.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "info/coolerStatus"), formBody);

            // An empty body, a finishing activity or any parse exception returns null, which
            // onPostExecute shows as the server-down alert.
            if (!TextUtils.isEmpty(mResponce) && !getFragmentActivity().isFinishing()) {
                try {
                    // A no-permission reply becomes a failed model with the message "Token not
                    // valid", so the failure branch of onPostExecute passes it to LogoutUtils.
                    if (WebConfig.NoPermission(mResponce)) {
                        CoolerStatusModel obj = new CoolerStatusModel();
                        obj.setSuccess(false);
                        obj.setMessage("Token not valid");
                        return obj;
                    } else {
                        // Parsing with JSONObject first rejects a body that is not a JSON object;
                        // the exception is caught below and the method returns null.
                        mResponce = new JSONObject(mResponce).toString();
                        return new Gson().fromJson(mResponce, CoolerStatusModel.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (mProgressDialog != null) {
                    // Must be set before dismiss so that onDismiss leaves the task alone.
                    SystemDismiss = true;
                    mProgressDialog.dismiss();
                }
                // No UI is touched once the host activity is finishing.
                if (!getFragmentActivity().isFinishing()) {
                    if (result != null) {
                        if (result instanceof CoolerStatusModel) {
                            CoolerStatusModel model = (CoolerStatusModel) result;
                            if (model.getSuccess()) {
                                // The latest record is drawn even when the result or its summary
                                // list is missing.
                                setLatestRecord(model.getLatestRecord());

                                if (model.getResult() != null && model.getResult().getSummary() != null) {
                                    // Largest door-open count across the summaries, skipping null
                                    // entries and null counts; for counts 3, null, 7 the value is
                                    // 7, and with none present it stays 0. Each row uses it for
                                    // scaling.
                                    int door = 0;
                                    for (int i = 0; i < model.getResult().getSummary().size() ; i++){
                                        Summary summary = model.getResult().getSummary().get(i);
                                        if (summary != null && summary.getDoorOpenCount() != null && door < summary.getDoorOpenCount()){
                                            door = summary.getDoorOpenCount();
                                        }
                                    }
                                    // Rows are built in non-hourly mode.
                                    setCoolerStatus(model.getResult().getSummary(), door, false );
                                }

                            } else {
                                // The message is shown unless LogoutUtils handles it as an invalid
                                // token; the "" + prefix makes a null message show as the text
                                // "null".
                                if (!LogoutUtils.isTokenInvaild(getFragmentActivity(), model.getMessage())) {
                                    MyAlertDialog alert = new MyAlertDialog(getFragmentActivity());
                                    alert.setMyAlertDialog(0, null, "" + model.getMessage(), true, getString(R.string.alert_OK), false, null, false, null, null);
                                    alert.show();
                                }
                            }
                        }
                    } else {
                        // A null result means there was no body, the body could not be parsed, or
                        // the activity was finishing during the background work.
                        MyBugfender.Log.d(TAG,getString(R.string.server_down_message));
                        MyAlertDialog alert = new MyAlertDialog(getFragmentActivity());
                        alert.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title), getString(R.string.server_down_message), true, getString(R.string.alert_OK), false, null, false, null, null);
                        alert.show();
                    }
                }
            }catch (Exception e){
                // Any failure while updating the UI is only logged, so the field below is still
                // cleared.
                e.printStackTrace();
            }
            // Cleared on every completion so that the refresh icon can start a new request.
            asyncTask_InfoCoolerStatus = null;
        }
    }

    /**
     * set Cooler Status
     *
     */
    private synchronized void setCoolerStatus(List<Summary> list, int maxDoorOpenCount, boolean isHourly) {
        try {
            MyBugfender.Log.d(TAG, "setNearest_OutletsListing");

            if (llay_status_parentcontainer != null) {
                // Old rows are removed first so a refresh replaces them instead of appending. A
                // null or empty list leaves the container empty without changing its visibility.
                llay_status_parentcontainer.removeAllViews();
                CoolerStatusRowView rowView = null;
                if (list != null && list.size() > 0) {
                    llay_status_parentcontainer.setVisibility(View.VISIBLE);
                    // A single row generator, carrying the largest door count and the hourly flag,
                    // builds every row.
                    rowView = new CoolerStatusRowView(getFragmentActivity(), this, maxDoorOpenCount, isHourly);
                    View itemlayout = null;
                    LayoutInflater inflater = LayoutInflater.from(getFragmentActivity());
                    for (int i = 0; i < list.size(); i++) {
                        Summary pojo = list.get(i);
                        if (pojo != null) {
                            // A null convertView means each row gets a freshly inflated layout;
                            // null entries and null views are skipped.
                            itemlayout = rowView.getView(inflater, null, llay_status_parentcontainer, pojo);
                            if (itemlayout != null) {
                                llay_status_parentcontainer.addView(itemlayout);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * set Latest Record
     *
     */
    private synchronized void setLatestRecord(LatestRecord pojo) {
        if (pojo != null) {
            if (txt_datetime != null && !TextUtils.isEmpty(pojo.getLatestHealthRecordOn())) {
                try{
                // Parses the timestamp as month/day/year with 12-hour time and reformats it as day
                // | short month | year plus time; the result is uppercased before display.
                String mLastSynctime = DateUtils.getSimpleDateFormat("dd | MMM | yyyy hh:mma", DateUtils.getDateParse("MM/dd/yyyy hh:mm:ss a", pojo.getLatestHealthRecordOn()));
                if (!TextUtils.isEmpty(mLastSynctime)) {
                    txt_datetime.setText(mLastSynctime.toUpperCase());
                }
            } catch (Exception e) {
                    e.printStackTrace();
                    // If parsing or formatting fails, the raw timestamp string is shown.
                    txt_datetime.setText(pojo.getLatestHealthRecordOn());
                }
            }
            if (txt_door != null && pojo.getDoorOpening() != null) {
                // intValue drops any fractional part before display.
                txt_door.setText(String.valueOf(pojo.getDoorOpening().intValue()));
            }
            if (txt_temp != null && !TextUtils.isEmpty(pojo.getCurrentTemperature())) {
                try{
                    if (pojo.getCurrentTemperature().length() > 0){
                        // Last character is the unit, shown as superscript
                        String temp = pojo.getCurrentTemperature().substring(0, pojo.getCurrentTemperature().length()-1);
                        String unit = pojo.getCurrentTemperature().substring(pojo.getCurrentTemperature().length()-1);
                        if (!TextUtils.isEmpty(temp) && !TextUtils.isEmpty(unit)) {
                            // API 24 and above use the fromHtml overload that takes flags; older
                            // versions use the single-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                txt_temp.setText(Html.fromHtml(temp + "<sup><small><small><small>" + unit.toUpperCase() + "</small></small></small><sup/>", Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                txt_temp.setText(Html.fromHtml(temp + "<sup><small><small><small>" + unit.toUpperCase() + "</small></small></small><sup/>"));
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // If splitting or rendering fails, the raw temperature string is shown.
                    txt_temp.setText(pojo.getCurrentTemperature());
                }
            }
            if (txt_light != null && pojo.getCurrentLight() != null) {
                txt_light.setText(String.valueOf(pojo.getCurrentLight().intValue()));
            }
            if (txt_light != null && pojo.getCurrentLight() != null) {
                txt_light.setText(String.valueOf(pojo.getCurrentLight().intValue()));
            }
            // Negative percentages are skipped and leave the previous text in place; a value of
            // 87.6 is shown as "87%".
            if (txt_stock != null && pojo.getVision() != null && pojo.getVision().getStockPercent() != null && pojo.getVision().getStockPercent().intValue() >= 0){
                txt_stock.setText(String.valueOf(pojo.getVision().getStockPercent().intValue())+"%");
            }
            // Same rule as stock: a non-negative purity value is truncated and gets a "%" suffix.
            if (txt_purity != null && pojo.getVision() != null && pojo.getVision().getPurityPercent() != null && pojo.getVision().getPurityPercent().intValue() >= 0){
                txt_purity.setText(String.valueOf(pojo.getVision().getPurityPercent().intValue())+"%");
            }
        }
    }
}
