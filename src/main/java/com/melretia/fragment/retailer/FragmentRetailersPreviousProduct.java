/*
 * Shows the retailer's previous orders as rows in a linear layout, loaded each time the parent
 * reports this tab as selected. StartOrderList runs at most one AsyncTask at a time. The task
 * posts the saved auth token and the outlet code to the order list endpoint while a cancelable
 * progress dialog is shown. On the result it fills the rows, shows the server's message or shows a
 * server-down alert. If the user dismisses the dialog, onDismiss cancels the task; the
 * SystemDismiss flag tells this apart from the task's own dismissal. Tapping a row opens
 * PreviousOrderDetailActivity for that order.
 */
package com.melretia.fragment.retailer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.melretia.activity.PreviousOrderDetailActivity;
import com.melretia.activity.R;
import com.melretia.model.UserLoginModel;
import com.melretia.modelretailer.order.Order;
import com.melretia.modelretailer.order.OrderModel;
import com.melretia.modelretailer.order.WebResponseModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.GsonParserUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.NewFontUtils;
import com.melretia.viewgeneratorretailer.RetailersPreviousOrderRowView;
import com.melretia.webservice.WebConfig;
import com.melretia.webserviceretailer.OrderList;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class FragmentRetailersPreviousProduct extends Fragment implements RetailersPreviousOrderRowView.PreviousOrderClickListener, DialogInterface.OnDismissListener {

    private static final String TAG = FragmentRetailersPreviousProduct.class.getName();
    private SharedPreferences mSharedPreferences_Private = null;
    private UserLoginModel userLoginModel = null;
    private Typeface medium = null;
    private Typeface regular = null;
    private Activity activity = null;
    /**
     * Reset to false when a load starts and set to true just before onPostExecute dismisses the
     * dialog, so only other dismissals cancel the task.
     */
    private boolean SystemDismiss = false;

    private LinearLayout layoutNotPendingOrder;

    public static FragmentRetailersPreviousProduct newInstance(Bundle bArgs) {
        FragmentRetailersPreviousProduct fragmentRetailersPreviousProduct = new FragmentRetailersPreviousProduct();
        if (bArgs != null) {
            fragmentRetailersPreviousProduct.setArguments(bArgs);
        }
        return fragmentRetailersPreviousProduct;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyBugfender.Log.d(TAG, "onCreate " + getClass().getSimpleName());

        // onAttach has already cached the activity here. These preferences supply the auth token
        // and the prefix index used in each request.
        mSharedPreferences_Private = getFragmentActivity().getSharedPreferences(
                "CocoColaSharedpreferences",
                Context.MODE_PRIVATE);

        // May be null. The outlet code is sent only when this model exists and its code is
        // non-empty.
        userLoginModel = GsonParserUtils.getUserLoginModel(getFragmentActivity());


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_retailers_previous_product, container, false);
        layoutNotPendingOrder = (LinearLayout) view.findViewById(R.id.layoutNotPendingOrder);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Called on each selection of this tab. Because StartOrderList refuses to start while a task
     * exists, repeated taps do not stack requests.
     */
    public void onTabSelected() {
        if (getFragmentActivity() != null) {
            StartOrderList();
        }
    }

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
        this.activity = activity;
        MyBugfender.Log.d(TAG, "onAttach " + getClass().getSimpleName());
    }

    /**
     * Rows with a null order are ignored; otherwise the order is passed under the key
     * "key_order_model".
     */
    @Override
    public void onPreviousOrderClickListener(Order order) {
        if (order != null) {
            Intent intent = new Intent(getFragmentActivity(), PreviousOrderDetailActivity.class);
            intent.putExtra("key_order_model", order);
            getFragmentActivity().startActivity(intent);
        }
    }


    /**
     * The dialog is shown at once. Back can cancel it but a touch outside cannot, and any
     * dismissal reaches onDismiss.
     */
    private ProgressDialog getProgressDialog() {

        ProgressDialog progressDialog = new ProgressDialog(getFragmentActivity());
        progressDialog.setMessage(NewFontUtils.getSpannableFont(getFragmentActivity(), getString(R.string.webservice_loading), "roboto_regular.ttf"));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setOnDismissListener(this);
        progressDialog.show();
        return progressDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only a dismissal not started by onPostExecute, such as the user pressing back, stops the
        // load.
        if (SystemDismiss == false) {
            MyBugfender.Log.d(TAG, "onDismiss StopUserUpdate");
            StopOrderList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is closed first so it does not outlive the fragment; StopOrderList then
        // cancels any task still running.
        if (asyncTask_OrderList != null && asyncTask_OrderList.progressDialog != null && asyncTask_OrderList.progressDialog.isShowing()) {
            asyncTask_OrderList.progressDialog.dismiss();
        }
        StopOrderList();
    }

    private AsyncTask_OrderList asyncTask_OrderList = null;

    /**
     * If no task exists and the network check passes, a task starts. If a task is already running,
     * nothing happens. With no task and no network, only CheckNetworkNoMessage runs.
     */
    private synchronized void StartOrderList() {
        if (asyncTask_OrderList == null && CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
            asyncTask_OrderList = new AsyncTask_OrderList();
            // From API 11 on, the thread pool executor keeps this request from queueing behind
            // other AsyncTasks on the default serial executor.
            if (Build.VERSION.SDK_INT >= 11) {
                asyncTask_OrderList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "OrderList");
            } else {
                asyncTask_OrderList.execute("OrderList");
            }
        } else if (asyncTask_OrderList == null) {
            CommonUtils.CheckNetworkNoMessage(getFragmentActivity());
        }
    }

    private synchronized void StopOrderList() {
        // cancel(true) may interrupt the request, and onPostExecute will not run for a cancelled
        // task. Clearing the field here is what lets the next selection start a new load.
        if (asyncTask_OrderList != null && asyncTask_OrderList.isCancelled() == false) {
            asyncTask_OrderList.cancel(true);
            asyncTask_OrderList = null;
        }
    }

    private class AsyncTask_OrderList extends AsyncTask<String, String, Object> {

        private ProgressDialog progressDialog = null;
        private RequestBody formBody = null;
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request. A missing token is sent as an empty
            // string.
            SystemDismiss = false;
            progressDialog = getProgressDialog();
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));

            if (userLoginModel != null && TextUtils.isEmpty(userLoginModel.getOutletCode()) == false) {
                builder.add("outletCode", userLoginModel.getOutletCode());
            }

            formBody = builder.build();
        }

        @Override
        protected Object doInBackground(String... params) {

            // The saved prefix index, 0 if none, is passed with the path to build the request URL.
            jsonResponse = new CommonUtils().OKHTTP_PostConnection(OrderList.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "order/list"), formBody);

            // An empty response, a finishing activity or a parse exception all return null, which
            // onPostExecute reports as a server-down alert.
            if (TextUtils.isEmpty(jsonResponse) == false && getFragmentActivity().isFinishing() == false) {
                try {
                    // A no-permission response becomes a failed model with the message "Token not
                    // valid", which onPostExecute hands to LogoutUtils.isTokenInvaild.
                    if (WebConfig.NoPermission(jsonResponse)) {
                        WebResponseModel webResponseModel = new WebResponseModel();
                        webResponseModel.setSuccess(false);
                        webResponseModel.setMessage("Token not valid");
                        return webResponseModel;
                    } else {
                        return OrderList.getOrderListParser(jsonResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object obj) {
            super.onPostExecute(obj);

            try {
                if (progressDialog != null) {
                    // The flag is set before dismissing, so this dismissal does not cancel the
                    // task that is finishing.
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }
                // Results are dropped while the activity is finishing. A non-null result that is
                // not a WebResponseModel is ignored without an alert.
                if (getFragmentActivity().isFinishing() == false) {
                    if (obj != null) {
                        if (obj instanceof WebResponseModel) {
                            WebResponseModel responseModel = (WebResponseModel) obj;
                            if (responseModel.isSuccess()) {
                                // A success whose data is not an OrderModel leaves the existing
                                // rows unchanged.
                                if (responseModel.getData() != null && (responseModel.getData() instanceof OrderModel)) {
                                    OrderModel orderModel = (OrderModel) responseModel.getData();
                                    if (orderModel != null) {
                                        setOrderListData(orderModel.getOrderList());
                                    }
                                }
                                MyBugfender.Log.d(TAG, "OrderList Parsing Successfully.");
                            } else {
                                // The alert is shown only when LogoutUtils does not treat the
                                // message as an invalid token.
                                if (LogoutUtils.isTokenInvaild(getFragmentActivity(), responseModel.getMessage()) == false) {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                                    myAlertDialog.setMyAlertDialog(0, null, "" + responseModel.getMessage(), true, getString(R.string.alert_OK), false, null, false, null, null);
                                    myAlertDialog.show();
                                }
                            }
                        }
                    } else {
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                        MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title), getString(R.string.server_down_message), true, getString(R.string.alert_OK), false, null, false, null, null);
                        myAlertDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The field is cleared after every completed run, including one whose handling threw
            // an exception, so the next tab selection can load again.
            asyncTask_OrderList = null;
        }
    }

    /**
     * A null list leaves the current rows as they are, while an empty list clears them. One row
     * generator builds every row, and null orders or null views are skipped.
     */
    private void setOrderListData(List<Order> Orders) {
        if (Orders != null && layoutNotPendingOrder != null) {

            layoutNotPendingOrder.removeAllViews();

            RetailersPreviousOrderRowView itemView = new RetailersPreviousOrderRowView(getFragmentActivity(), this);
            for (int i = 0; i < Orders.size(); i++) {
                Order orderModel = Orders.get(i);
                if (orderModel != null) {
                    View view = itemView.getView(LayoutInflater.from(getFragmentActivity()), null, layoutNotPendingOrder, orderModel);
                    if (view != null) {
                        layoutNotPendingOrder.addView(view);
                    }
                }

            }

        }

    }


}
