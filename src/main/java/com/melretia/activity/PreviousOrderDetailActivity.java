/*
 * Loads the product lines of one past order, whose Order arrives through the launching Intent, and
 * lets the user copy them into the shared cart. onCreate reads the Order, binds the views and
 * starts AsyncTask_OrderDetails. That task posts the auth token, outlet code and order id, parses
 * the reply off the main thread, and then hands the product list to setOrderDetailsData, which
 * builds the rows and the totals. The Add-all button goes through checkAndSetData, which asks
 * before replacing a non-empty cart that GlobalSettings keeps as JSON. The SystemDismiss flag is
 * shared by the task, onDestroy and onDismiss, so that only a user dismissal of the progress
 * dialog cancels the request.
 */
package com.melretia.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import com.melretia.R;
import com.melretia.config.GlobalSettings;
import com.melretia.fragment.retailer.FragmentRetailersOrder;
import com.melretia.model.UserLoginModel;
import com.melretia.modelretailer.order.AddToCartModel;
import com.melretia.modelretailer.order.Order;
import com.melretia.modelretailer.order.OrderDetailsModel;
import com.melretia.modelretailer.order.Product;
import com.melretia.modelretailer.order.WebResponseModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.FontFitTextView;
import com.melretia.utility.GsonParserUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.NewFontUtils;
import com.melretia.viewgeneratorretailer.PreviousOrderDetailRowView;
import com.melretia.webservice.WebConfig;
import com.melretia.webserviceretailer.OrderDetails;
import com.google.gson.Gson;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class PreviousOrderDetailActivity extends AppCompatActivity implements PreviousOrderDetailRowView.OnPreviousOrderDetailViewClicked, DialogInterface.OnDismissListener, View.OnClickListener {
    /**
     * TAG
     */
    private static final String TAG = PreviousOrderDetailActivity.class.getName();
    /**
     * The caller must put a Serializable Order under this extra key; if it is absent, onCreate
     * returns after setContentView without binding views or starting the request.
     */
    public static final String KEY_ORDER_MODEL = "key_order_model";
    /**
     * Layout
     */
    private LinearLayout previousOrderDetailsLayout = null;
    private Button btnAddAllToCart = null;
    /**
     * TextView
     */
    private TextView txtPreviousOrderDetailItemsCount = null;
    private TextView txtPreviousOrderDetailItemsTotal = null;
    private TextView txtPreviousOrderDetailItemsTotalPrice = null;
    private TextView txtPreviousOrderDetailItems = null;

    private SharedPreferences mSharedPreferences_Private = null;
    private UserLoginModel userLoginModel = null;

    /**
     * Both totals are reset and recomputed by setOrderDetailsData from quantity and quantity times
     * price, using int arithmetic.
     */
    private int totalItemInCart = 0;
    private int totalItemsPrice = 0;
    private Order order = null;
    /**
     * Holds the last product list the server returned and stays null until a successful response,
     * so Add-all does nothing before the data arrives.
     */
    private List<Product> globalProductList = null;

    /**
     * Set to true just before code dismisses the progress dialog itself (task finished or activity
     * destroyed), so onDismiss can tell those cases apart from a user back-press; onPreExecute
     * resets it to false.
     */
    private boolean SystemDismiss = false;
    /**
     * Holds the single in-flight fetch; StartOrderDetails creates one only while this is null, and
     * it is cleared by StopOrderDetails or at the end of onPostExecute.
     */
    private AsyncTask_OrderDetails asyncTask_OrderDetails = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_previous_order_details);
        //get data when first time Activity is called.
        Intent intent = null;
        intent = getIntent();
        if (intent != null) {
            order = (Order) intent.getExtras().getSerializable(KEY_ORDER_MODEL);
        } else {
            return;
        }
        if (order == null) {
            return;
        } else {
            MyBugfender.Log.e(TAG, "onCreate: previousOrderNumber " + order.getOrderNumber());
        }
        // This preferences file supplies the auth token and the URL prefix index that the task
        // reads when it builds and sends the request.
        mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", MODE_PRIVATE);
        userLoginModel = GsonParserUtils.getUserLoginModel(this);
        ImageView img_back_arrow = findViewById(R.id.img_back_arrow);

        img_back_arrow.setOnClickListener(this);
        FontFitTextView txt_orderdetails_title = findViewById(R.id.txt_orderdetails_title);
        String strTitle = String.format(getResources().getString(R.string.retailers_order_details_title), order.getOrderNumber());
        txt_orderdetails_title.setText(strTitle);

        previousOrderDetailsLayout = findViewById(R.id.previousOrderDetailsLayout);

        txtPreviousOrderDetailItems = findViewById(R.id.txtPreviousOrderDetailItems);   //ITEMS

        txtPreviousOrderDetailItemsCount = findViewById(R.id.txtPreviousOrderDetailItemsCount);   //0

        txtPreviousOrderDetailItemsTotal = findViewById(R.id.txtPreviousOrderDetailItemsTotal); //TOTAL

        txtPreviousOrderDetailItemsTotalPrice = findViewById(R.id.txtPreviousOrderDetailItemsTotalPrice);   //?0

        btnAddAllToCart = findViewById(R.id.btnAddAllToCart);
        btnAddAllToCart.setOnClickListener(this);

        StartOrderDetails();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // SystemDismiss is raised before dismissing so onDismiss does not cancel as well;
        // StopOrderDetails below then cancels the task explicitly.
        if (asyncTask_OrderDetails != null && asyncTask_OrderDetails.progressDialog != null) {
            SystemDismiss = true;
            asyncTask_OrderDetails.progressDialog.dismiss();
        }
        StopOrderDetails();
    }

    /**
     * Row clicks are accepted from the row generator but have no effect on this screen.
     */
    @Override
    public void onPreviousOrderDetailClicked(Product product) {

    }

    @Override
    public void onClick(View v) {
        CommonUtils.hideSoftKeyboard(v);
        switch (v.getId()) {
            case R.id.img_back_arrow:
                finish();
                break;
            case R.id.btnAddAllToCart:
                checkAndSetData();
                break;
        }
    }

    /**
     * Parses the stored cart JSON and returns true only when it yields a model whose cart list has
     * at least one entry; an empty or missing string gives false without parsing.
     */
    private boolean isCartHaveData() {
        boolean isCartHaveData = false;
        Gson gson = new Gson();
        String strCartResponse = GlobalSettings.getCartResponse();
        if (!TextUtils.isEmpty(strCartResponse)) {
            AddToCartModel addToCartModel = gson.fromJson(strCartResponse, AddToCartModel.class);
            if (addToCartModel != null && addToCartModel.getCartList() != null && addToCartModel.getCartList().size() > 0) {
                isCartHaveData = true;
            }
        }
        return isCartHaveData;
    }

    /**
     * With a non-empty cart, asks the user for confirmation, and only Yes proceeds; No or back
     * leaves the stored cart untouched. With an empty cart it proceeds directly.
     */
    private void checkAndSetData() {
        if (isCartHaveData()) {
            MyAlertDialog alert = new MyAlertDialog(PreviousOrderDetailActivity.this);
            alert.setMyAlertDialog(0, null, getString(R.string.do_you_want_to_remove_previous_cart_product),
                    true, getString(R.string.alert_YES),
                    true, getString(R.string.alert_NO),
                    false, null, new MyAlertDialog.OnAlertActivityListener() {

                        @Override
                        public void onPositiveClick(boolean ismChecked, Object selectedObject) {
                            setAddAllToCart();
                        }


                        @Override
                        public void onNegativeClick(Object selectedObject) {

                        }

                        @Override
                        public void onBackPressedAlert(boolean onBackPressedAlert, Object selectedObject) {

                        }
                    });
            alert.show();
        } else {
            setAddAllToCart();
        }
    }

    /**
     * Builds a fresh AddToCartModel from products with quantity above zero and writes its JSON
     * over the stored cart, replacing rather than merging. For example, quantities 3, 0 and 2
     * store two entries. A null or empty list writes nothing and shows no dialog.
     */
    private void setAddAllToCart() {
        if (globalProductList != null && globalProductList.size() > 0) {
            Gson gson = new Gson();
            AddToCartModel addToCartModel = new AddToCartModel();
            for (Product product :
                    globalProductList) {
                if (product.getQuantity() > 0) {
                    addToCartModel.getCartList().add(product);
                }
            }
            GlobalSettings.setCartResponse(gson.toJson(addToCartModel));
            showProductAddedDialog();
        }
    }


    /**
     * The close icon only dismisses the dialog. The add button calls setAddAllToCart on the static
     * FragmentRetailersOrder instance when one exists, then dismisses the dialog and finishes this
     * activity.
     */
    private void showProductAddedDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clears the window background so that only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View popUpView = View.inflate(this, R.layout.dialog_add_to_cart, null);
        dialog.setContentView(popUpView);
        Button dialogAddToCart = dialog.findViewById(R.id.btnDialogAddToCart);
        ImageView btnClose = dialog.findViewById(R.id.btnClose);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialogAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FragmentRetailersOrder.fragmentRetailersOrder != null) {
                    FragmentRetailersOrder.fragmentRetailersOrder.setAddAllToCart();
                }
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Shows the dialog at once and returns it. Back can cancel it but an outside touch cannot, and
     * because this activity is its dismiss listener, a back-press dismissal reaches onDismiss and
     * stops the fetch.
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog progressDialog = null;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(NewFontUtils.getSpannableFont(this, getString(R.string.webservice_loading), "roboto_regular.ttf"));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setOnDismissListener(this);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * DismissListener ProgressDialog
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Runs for every dismissal of the progress dialog; when the flag is false the dismissal
        // came from the user, so the pending request is cancelled.
        if (!SystemDismiss) {
            MyBugfender.Log.d(TAG, "onDismiss StopOrderDetails");
            StopOrderDetails();
        }
    }

    /**
     * Does nothing while a task is still referenced. When the network check fails, it hands off to
     * CommonUtils.CheckNetworkNoMessage and sends no request.
     */
    private synchronized void StartOrderDetails() {
        if (asyncTask_OrderDetails == null) {
            if (CommonUtils.CheckNetwork(this, null)) {
                asyncTask_OrderDetails = new AsyncTask_OrderDetails();
                // From HONEYCOMB onward the thread pool executor is used so this task does not
                // wait behind other AsyncTasks on the default serial executor; the string argument
                // is not read by doInBackground.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    asyncTask_OrderDetails.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "OrderDetails");
                else
                    asyncTask_OrderDetails.execute("OrderDetails");
            } else {
                CommonUtils.CheckNetworkNoMessage(this);
            }
        }
    }

    /**
     * cancel(true) may interrupt the worker thread. A cancelled AsyncTask does not get
     * onPostExecute, so the reference is cleared here instead; a task already marked cancelled
     * keeps its reference.
     */
    private synchronized void StopOrderDetails() {
        if (asyncTask_OrderDetails != null) {
            if (!asyncTask_OrderDetails.isCancelled()) {
                asyncTask_OrderDetails.cancel(true);
                asyncTask_OrderDetails = null;
            }
        }
    }


    /**
     * Resets the totals, clears old rows and rebuilds them with one reused row generator. Null
     * products are skipped for both rows and totals. For example, quantities 2 and 3 at prices 10
     * and 5 give a count of 5 and a total of 2*10+3*5 = 35, shown after the rupee symbol.
     */
    private void setOrderDetailsData(List<Product> productList) {
        totalItemInCart = 0;
        totalItemsPrice = 0;
        globalProductList = productList;
        if (previousOrderDetailsLayout != null) {
            previousOrderDetailsLayout.removeAllViews();
            if (globalProductList != null) {
                if (globalProductList.size() > 0) {
                    // The Add-all button is visible only when the list has at least one product,
                    // and hidden for an empty or null list.
                    btnAddAllToCart.setVisibility(View.VISIBLE);
                } else {
                    btnAddAllToCart.setVisibility(View.GONE);
                }
                PreviousOrderDetailRowView previousCartRowView = new PreviousOrderDetailRowView(this, this);
                for (int i = 0; i < globalProductList.size(); i++) {
                    Product product = globalProductList.get(i);
                    if (product != null) {
                        // A product whose row view comes back null gets no row but is still
                        // counted in both totals below.
                        View view = previousCartRowView.getView(LayoutInflater.from(this), null, previousOrderDetailsLayout, product);
                        if (view != null) {
                            previousOrderDetailsLayout.addView(view);
                        }
                        totalItemInCart += product.getQuantity();
                        totalItemsPrice = totalItemsPrice + (product.getQuantity() * product.getPrice());
                    }
                }
                txtPreviousOrderDetailItemsCount.setText(String.valueOf(totalItemInCart));
                txtPreviousOrderDetailItemsTotalPrice.setText(getResources().getString(R.string.rupee_symbol) + String.valueOf(totalItemsPrice));
            } else {
                btnAddAllToCart.setVisibility(View.GONE);
            }
        }
    }

    /******************************************************************************
     * AsyncTaskOrderDetails
     ******************************************************************************/
    private class AsyncTask_OrderDetails extends AsyncTask<String, String, Object> {
        /**
         * These fields belong to one run: the dialog shown in onPreExecute, the form built there,
         * and the raw reply read in doInBackground.
         */
        private ProgressDialog progressDialog = null;
        private RequestBody formBody = null;
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread, so the dialog and the form body are ready before the
            // background request begins.
            super.onPreExecute();
            SystemDismiss = false;
            progressDialog = getProgressDialog();

            FormBody.Builder formBuilder_Builder = new FormBody.Builder();
            // The token falls back to an empty string when none is saved; outletCode and
            // consumerOrderId are added only when their sources are present.
            formBuilder_Builder.add("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
            if (userLoginModel != null && !TextUtils.isEmpty(userLoginModel.getOutletCode())) {
                formBuilder_Builder.add("outletCode", userLoginModel.getOutletCode());
            }
            if (order != null) {
                formBuilder_Builder.add("consumerOrderId", String.valueOf(order.getConsumerOrderId()));
            }
            formBody = formBuilder_Builder.build();
        }

        @Override
        protected Object doInBackground(final String... params) {
            final CommonUtils mCommonUtils = new CommonUtils();
            // The endpoint URL is built from the saved prefix index (0 if unset) and the order
            // details path.
            String strProductUrl = OrderDetails.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "order/details");

            jsonResponse = mCommonUtils.OKHTTP_PostConnection(strProductUrl, formBody);
            // An empty reply, or an activity that is already finishing, yields null, which
            // onPostExecute treats as the server being down unless the activity is finishing.
            if (!TextUtils.isEmpty(jsonResponse) && !isFinishing()) {
                try {
                    // The permission check runs before parsing; a denied reply becomes a failed
                    // WebResponseModel carrying "Token not valid", which goes through the token
                    // check in onPostExecute.
                    boolean isNoPermission = WebConfig.NoPermission(jsonResponse);
                    if (isNoPermission) {
                        WebResponseModel errResponseModel = new WebResponseModel();
                        errResponseModel.setSuccess(false);
                        errResponseModel.setMessage("Token not valid");
                        return errResponseModel;
                    }

                    WebResponseModel webResponse = (WebResponseModel) OrderDetails.getOrderDetailsParser(jsonResponse);
                    return webResponse;


                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Object result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null) {
                    SystemDismiss = true; //keeps onDismiss from cancelling the task
                    progressDialog.dismiss();
                }
                // When the activity is finishing, the dialog is still dismissed above, but no data
                // or alert is shown.
                if (!isFinishing()) {
                    if (result != null) {
                        if (result instanceof WebResponseModel) {
                            WebResponseModel webResponse = (WebResponseModel) result;
                            if (webResponse.isSuccess()) {
                                // A success is applied only when its data is an OrderDetailsModel;
                                // otherwise success is just logged and the current rows stay.
                                if (webResponse.getData() != null && (webResponse.getData() instanceof OrderDetailsModel)) {
                                    OrderDetailsModel orderDetailsModel = (OrderDetailsModel) webResponse.getData();
                                    if (orderDetailsModel != null) {
                                        setOrderDetailsData(orderDetailsModel.getProductList());
                                    }
                                }
                                MyBugfender.Log.d(TAG, "OrderDetails Parsing Successfully.");
                            } else {
                                // The failure message goes to LogoutUtils.isTokenInvaild first,
                                // and the plain OK alert is shown only when that returns false.
                                if (!LogoutUtils.isTokenInvaild(PreviousOrderDetailActivity.this, webResponse.getMessage())) {
                                    MyAlertDialog alert = new MyAlertDialog(PreviousOrderDetailActivity.this);
                                    alert.setMyAlertDialog(0, null, "" + webResponse.getMessage(),
                                            true, getString(R.string.alert_OK),
                                            false, null,
                                            false, null, null);
                                    alert.show();

                                }
                            }
                        }
                    } else { //This means service is down
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                        MyAlertDialog alert = new MyAlertDialog(PreviousOrderDetailActivity.this);
                        alert.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title), getString(R.string.server_down_message),
                                true, getString(R.string.alert_OK),
                                false, null,
                                false, null, null);
                        alert.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared after every completed run, including one whose handling threw, so a later
            // StartOrderDetails call can start a new fetch.
            asyncTask_OrderDetails = null;
        }
    }
}
