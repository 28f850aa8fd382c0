/*
 * Shows the retailer's cart, which is stored as JSON through GlobalSettings, with one row per
 * product and running totals of quantity and of quantity times price. A row change calls
 * updateCart, which rebuilds the list and the totals from the stored JSON. Place Order posts the
 * auth token, the total, an optional outlet code and the serialized product list on a background
 * task behind a progress dialog, using the same SystemDismiss cancel rule as other screens. On
 * success the stored cart is cleared and the activity finishes with RESULT_OK. The back arrow
 * finishes with RESULT_CANCELED.
 */
package com.melretia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretia.config.GlobalSettings;
import com.melretia.model.UserLoginModel;
import com.melretia.modelretailer.order.AddToCartModel;
import com.melretia.modelretailer.order.OrderAddModel;
import com.melretia.modelretailer.order.Product;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.GsonParserUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.NewFontUtils;
import com.melretia.viewgeneratorretailer.RetailersAddToCartRowView;
import com.melretia.webservice.WebConfig;
import com.melretia.webserviceretailer.OrderAdd;
import com.google.gson.Gson;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class RetailerAddToCartActivity  extends AppCompatActivity implements RetailersAddToCartRowView.OnUpdateCartList,View.OnClickListener, DialogInterface.OnDismissListener {

    private static final String TAG = RetailerAddToCartActivity.class.getName();
    public static final int REQUEST_REFRESH = 7700;

    /**
     * Private preferences that supply sp_authtoken and sp_prefix_index when an order is placed.
     */
    private SharedPreferences mSharedPreferences_Private = null;

    /**
     * Supplies the outlet code for the order request. It may be null, in which case the outlet
     * code is left out of the form.
     */
    private UserLoginModel userLoginModel = null;

    private TextView txtCartItems, txtCartItemsCount, txtCartItemsTotal, txtCartItemsTotalPrice;
    private Button btnPlaceOrder;
    private LinearLayout addToCartContainer;

    /**
     * Both totals are zeroed and recomputed on every loadCartData. amount in the order request is
     * taken from totalItemsPrice, so it reflects the most recent load.
     */
    private int totalItemInCart = 0;
    private int totalItemsPrice = 0;

    /**
     * The product list from the last successful parse. It is serialized as the products field when
     * the order is posted.
     */
    private List<Product> cartList = null;

    private boolean SystemDismiss = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailers_add_to_cart);

        mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", MODE_PRIVATE);
        userLoginModel = GsonParserUtils.getUserLoginModel(this);

        ((ImageView) findViewById(R.id.img_back_arrow)).setOnClickListener(this);

        txtCartItems = (TextView) findViewById(R.id.txtCartItems);
        txtCartItemsCount = (TextView) findViewById(R.id.txtCartItemsCount);
        txtCartItemsTotal = (TextView) findViewById(R.id.txtCartItemsTotal);
        txtCartItemsTotalPrice = (TextView) findViewById(R.id.txtCartItemsTotalPrice);
            btnPlaceOrder = (Button) findViewById(R.id.btnPlaceOrder);
            btnPlaceOrder.setOnClickListener(this);

        addToCartContainer = (LinearLayout) findViewById(R.id.addToCartContainer);


        loadCartData();
    }


    /**
     * Rebuilds the screen from the stored cart JSON. Two products, with quantity 2 at price 10 and
     * quantity 1 at price 25, give a count of 3 and a total of 2*10 + 1*25 = 45, shown after the
     * rupee symbol string. Empty JSON sets both labels to 0, shows the empty-cart alert and hides
     * the button. A null model shows the alert without updating the labels. A null list changes
     * nothing further. An empty list shows the alert with zero totals.
     */
    private void loadCartData() {
        totalItemInCart = 0;
        totalItemsPrice = 0;
        addToCartContainer.removeAllViews();

        // Called before the cart is read, just as onSuccess calls it before writing.
        GlobalSettings.createSharedPref(RetailerAddToCartActivity.this);

        Gson gsonBuilder = new Gson();
        String json = GlobalSettings.getCartResponse();
        if (!TextUtils.isEmpty(json)) {
            MyBugfender.Log.e(TAG, "loadCartData: json " + json);
            AddToCartModel addToCartModel = gsonBuilder.fromJson(json, AddToCartModel.class);
            if (addToCartModel != null) {
                cartList = addToCartModel.getCartList();
                if (cartList != null) {
                    if (cartList.size() > 0) {
                        btnPlaceOrder.setVisibility(View.VISIBLE);

                        // A single row generator serves every product. The activity implements
                        // OnUpdateCartList, and its updateCart reloads the whole cart.
                        RetailersAddToCartRowView view = new RetailersAddToCartRowView(this, this);
                        for (int i = 0; i < cartList.size(); i++) {
                            Product product = cartList.get(i);
                            boolean isOdd = i % 2 == 0 ? false : true;
                            // A row that comes back null is not added to the container, but its
                            // product still counts toward both totals below.
                            View viewAdd = view.getView(LayoutInflater.from(this), null, addToCartContainer, product, -1);
                            if (viewAdd != null) {
                                addToCartContainer.addView(viewAdd);
                            }

                            totalItemInCart += product.getQuantity();
                            // Int arithmetic, so the total is a whole number and a large quantity
                            // times price can overflow.
                            totalItemsPrice += product.getQuantity() * product.getPrice();
                        }
                    } else {
                        showMessageProductEmpty();
                        btnPlaceOrder.setVisibility(View.GONE);
                    }
                    txtCartItemsCount.setText(String.valueOf(totalItemInCart));
                    txtCartItemsTotalPrice.setText(getResources().getString(R.string.rupee_symbol) + String.valueOf(totalItemsPrice));
                }
            } else {
                showMessageProductEmpty();
                btnPlaceOrder.setVisibility(View.GONE);
            }
        } else {
            txtCartItemsCount.setText("0");
            txtCartItemsTotalPrice.setText(getResources().getString(R.string.rupee_symbol) + "0");
            showMessageProductEmpty();
            btnPlaceOrder.setVisibility(View.GONE);
        }

    }


    /**
     * Hides Place Order and shows an alert whose OK or back finishes the activity without setting
     * a result. Unlike the success alert on the reset screen, isTrue is not checked here.
     */
    private void showMessageProductEmpty() {
        btnPlaceOrder.setVisibility(View.GONE);

        MyAlertDialog myAlertDialog = new MyAlertDialog(RetailerAddToCartActivity.this);
        myAlertDialog.setMyAlertDialog(0
                , null
                , getString(R.string.retailers_cart_product_not_available)
                , true
                , getString(R.string.alert_OK)
                , false
                , null
                , true
                , null
                , new MyAlertDialog.OnAlertActivityListener() {
                    @Override
                    public void onPositiveClick(boolean isTrue, Object data) {
                        finish();
                    }

                    @Override
                    public void onNegativeClick(Object data) {

                    }

                    @Override
                    public void onBackPressedAlert(boolean isTrue, Object data) {
                        finish();
                    }
                });
        myAlertDialog.show();
    }

    @Override
    public void updateCart() {
        // Called by the row views after the cart changes. It rereads the stored JSON rather than
        // adjusting the totals in place.
        loadCartData();
    }

    @Override
    public void onClick(View v) {
        // The back arrow returns RESULT_CANCELED with an empty intent.
        if (v.getId() == R.id.img_back_arrow) {
            Intent intent = new Intent();
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        } else if (v.getId() == R.id.btnPlaceOrder) {
            StartOrderAdd();
        }
    }

    private ProgressDialog getProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(NewFontUtils.getSpannableFont(this, getString(R.string.webservice_loading), "roboto_regular.ttf"));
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
        if (!SystemDismiss) {
            MyBugfender.Log.d(TAG, "onDismiss StopUserUpdate");
            StopOrderAdd();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (asyncTask_OrderAdd != null && asyncTask_OrderAdd.progressDialog != null && asyncTask_OrderAdd.progressDialog.isShowing()) {
            SystemDismiss = true;
            asyncTask_OrderAdd.progressDialog.dismiss();
        }
        StopOrderAdd();
    }


    private AsyncTask_OrderAdd asyncTask_OrderAdd = null;

    /**
     * Starts the order post only when no task is running and the network check passes. With no
     * task and no network, CheckNetworkNoMessage is called. A tap during a running post is
     * ignored.
     */
    private synchronized void StartOrderAdd() {
        if (asyncTask_OrderAdd == null && CommonUtils.CheckNetwork(this, null)) {
            asyncTask_OrderAdd = new AsyncTask_OrderAdd();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncTask_OrderAdd.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "OrderAdd");
            } else {
                asyncTask_OrderAdd.execute("OrderAdd");
            }
        } else if (asyncTask_OrderAdd == null) {
            CommonUtils.CheckNetworkNoMessage(this);
        }
    }

    /**
     * Cancels with interrupt and clears the reference only if the task is not already cancelled.
     * onPostExecute does not run for a cancelled task, so the reference is freed here.
     */
    private synchronized void StopOrderAdd() {
        if (asyncTask_OrderAdd != null) {
            if (!asyncTask_OrderAdd.isCancelled()) {
                asyncTask_OrderAdd.cancel(true);
                asyncTask_OrderAdd = null;
            }
        }
    }


    private class AsyncTask_OrderAdd extends AsyncTask<String, String, Object> {

        private ProgressDialog progressDialog = null;
        private RequestBody formBody = null;
        private String jsonResponse = null;

        protected void onPreExecute() {
            super.onPreExecute();
            SystemDismiss = false;
            progressDialog = getProgressDialog();

            FormBody.Builder requestBody = new FormBody.Builder();
            // The auth token defaults to an empty string when it is not stored. amount is the
            // whole-number total from the last loadCartData. outletCode is added only when the
            // login model exists and has a non-empty code.
            requestBody.add("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
            requestBody.add("amount", String.valueOf(totalItemsPrice));
            if (userLoginModel != null && !TextUtils.isEmpty(userLoginModel.getOutletCode())) {
                requestBody.add("outletCode", userLoginModel.getOutletCode());
            }

            // The products field is whatever OrderAdd.getProductsDetails builds from cartList.
            String strProducts = OrderAdd.getProductsDetails(cartList);
            requestBody.add("products", strProducts);

            formBody = requestBody.build();
        }

        @Override
        protected Object doInBackground(String... arg0) {
            CommonUtils connection = new CommonUtils();
            // A blocking POST to order/add, addressed through getURIV2 with the stored prefix
            // index, which defaults to 0.
            String response = connection.OKHTTP_PostConnection(OrderAdd.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "order/add"), formBody);
            if (!TextUtils.isEmpty(response)) {
                if (!isFinishing()) {
                    try {
                        // A NoPermission reply becomes a failed model with the fixed message
                        // "Token not valid", not the raw response. That message is what
                        // onPostExecute passes to LogoutUtils.isTokenInvaild.
                        if (WebConfig.NoPermission(response)) {
                            OrderAddModel orderAddModel = new OrderAddModel();
                            orderAddModel.setSuccess(false);
                            orderAddModel.setMessage("Token not valid");
                            return orderAddModel;
                        }
                        // A body that is not a JSON object throws, the exception is caught, and
                        // null is returned, which leads to the server-down alert.
                        JSONObject jsonObject = new JSONObject(response);
                        jsonResponse = jsonObject.toString();
                        Gson gsonBuilder = new Gson();
                        OrderAddModel orderAddModel = gsonBuilder.fromJson(jsonResponse, OrderAddModel.class);
                        return orderAddModel;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            return null;
        }


        /**
         * The progress dialog is dismissed under SystemDismiss so this finished task is not
         * cancelled. The reference is cleared at the end even when showing an alert throws.
         */
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null) {
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }

                if (!isFinishing()) {
                    if (result != null) {
                        if (result instanceof OrderAddModel) {
                            OrderAddModel orderAddModel = (OrderAddModel) result;
                            if (orderAddModel.getSuccess()) {
                                // With a server message, onSuccess waits until the alert's OK or
                                // back is pressed. Without one, it runs at once.
                                if (!TextUtils.isEmpty(orderAddModel.getMessage())) {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(RetailerAddToCartActivity.this);
                                    myAlertDialog.setMyAlertDialog(0
                                            , null
                                            , "" + orderAddModel.getMessage()
                                            , true
                                            , getString(R.string.alert_OK)
                                            , false
                                            , null
                                            , true
                                            , null
                                            , new MyAlertDialog.OnAlertActivityListener() {
                                                @Override
                                                public void onPositiveClick(boolean isTrue, Object data) {
                                                    onSuccess();
                                                }

                                                @Override
                                                public void onNegativeClick(Object data) {

                                                }

                                                @Override
                                                public void onBackPressedAlert(boolean isTrue, Object data) {
                                                    onSuccess();
                                                }
                                            });
                                    myAlertDialog.show();
                                } else {
                                    onSuccess();
                                }
                                MyBugfender.Log.d(TAG, "OrderAdd Parsing Successfully.");
                            } else {
                                // When the token check returns true for the message, no alert is
                                // shown. Otherwise the message is shown in an alert that keeps the
                                // cart open.
                                if (!LogoutUtils.isTokenInvaild(RetailerAddToCartActivity.this, orderAddModel.getMessage())) {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(RetailerAddToCartActivity.this);
                                    myAlertDialog.setMyAlertDialog(0
                                            , null
                                            , "" + orderAddModel.getMessage()
                                            , true
                                            , getString(R.string.alert_OK)
                                            , false
                                            , null
                                            , false
                                            , null
                                            , null);
                                    myAlertDialog.show();
                                }
                            }
                        }
                    } else {
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                        MyAlertDialog myAlertDialog = new MyAlertDialog(RetailerAddToCartActivity.this);
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network
                                , getString(R.string.server_down_title)
                                , getString(R.string.server_down_message)
                                , true
                                , getString(R.string.alert_OK)
                                , false
                                , null
                                , false
                                , null
                                , null);
                        myAlertDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared so that Place Order can be pressed again after a failure.
            asyncTask_OrderAdd = null;
        }

    }

    /**
     * Clears the stored cart so that the next load finds it empty. It then returns RESULT_OK with
     * an empty intent and closes the screen.
     */
    private void onSuccess() {
        GlobalSettings.createSharedPref(RetailerAddToCartActivity.this);
        GlobalSettings.setCartResponse("");
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
