/*
 * Shows a retailer's product catalogue as a scrollable list of rows, with a search box that
 * filters the loaded products and a cart count reported to a listener. A background task posts the
 * auth token and outlet code to the products endpoint, parses the reply and merges the stored cart
 * into the result. It copies each cart quantity into the matching product and the server price
 * into the cart entry, then builds the rows. A second task works only on the already loaded list,
 * either filtering it by the query or refreshing its quantities from the cart. Both tasks share
 * one progress dialog pattern and the SystemDismiss flag, which tells apart a dialog closed by
 * code from one cancelled by the user.
 */
package com.melretia.fragment.retailer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melretia.activity.R;
import com.melretia.activity.RetailerAddToCartActivity;
import com.melretia.config.GlobalSettings;
import com.melretia.model.UserLoginModel;
import com.melretia.modelretailer.order.AddToCartModel;
import com.melretia.modelretailer.order.Product;
import com.melretia.modelretailer.order.ProductModel;
import com.melretia.modelretailer.order.WebResponseModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.GsonParserUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.NewFontUtils;
import com.melretia.viewgeneratorretailer.RetailersProductRowView;
import com.melretia.webservice.WebConfig;
import com.melretia.webserviceretailer.ProductsList;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Fragment that owns the product list UI and acts as listener for product row clicks, progress
 * dialog dismissal and search box events; at most one load task and one search task run at a time.
 */
public class FragmentRetailersAllProduct extends Fragment implements
        RetailersProductRowView.OnProductRowClick, DialogInterface.OnDismissListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    /**
     * Receiver of the cart item total; stays null until setCartUpdate is called, and while null
     * setCartValue reports nothing.
     */
    private CartUpdate cartUpdate;
    private final static String TAG = FragmentRetailersAllProduct.class.getName();
    /**
     * Private preferences holding the auth token and the server prefix index used to build the
     * request.
     */
    private SharedPreferences mSharedPreferences_Private = null;
    private RelativeLayout rlay_rootview = null;
    private UserLoginModel userLoginModel = null;
    private RetailersProductRowView retailersProductRowView = null;

    private Activity activity = null;
    /**
     * True when a progress dialog is being dismissed by code, so onDismiss must not cancel the
     * running tasks; each task resets it to false before showing its dialog.
     */
    private boolean SystemDismiss = false;

    /**
     * Non-null while a search task is running; StartSearchProductList refuses to start a second
     * one until this is cleared in onPostExecute or StopSearchProductList.
     */
    private AsyncTask_SearchProductList asyncTask_SearchProductList = null;
    /**
     * Non-null while a load task is running; cleared at the end of onPostExecute or by
     * StopProductsList, which lets the next StartProductsList proceed.
     */
    private AsyncTask_ProductsList asyncTask_ProductsList = null;
    private SearchView searchView;
    private LinearLayout allProductContainer;

    public FragmentRetailersAllProduct() {
        // Required empty public constructor
    }

    public void setCartUpdate(CartUpdate cartUpdate) {
        this.cartUpdate = cartUpdate;
    }

    /**
     * Attaches the bundle only when one is given, so a null argument leaves getArguments returning
     * null.
     */
    public static FragmentRetailersAllProduct newInstance(Bundle args) {
        FragmentRetailersAllProduct fragment = new FragmentRetailersAllProduct();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyBugfender.Log.d(TAG, "onCreate " + getClass().getSimpleName());
        // Loads the preferences, the logged-in user model and the global settings store before any
        // view or task needs them; the load task reads the token and outlet code from these.
        mSharedPreferences_Private = getFragmentActivity().getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
        userLoginModel = GsonParserUtils.getUserLoginModel(getFragmentActivity());
        GlobalSettings.createSharedPref(getFragmentActivity());
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_retailers_all_product, container, false);
        rlay_rootview = view.findViewById(R.id.rlay_rootview);

        allProductContainer = view.findViewById(R.id.allProductContainer);
        searchView = view.findViewById(R.id.searchView);
        // Opens the search field expanded but not focusable, so the soft keyboard does not pop up
        // when the screen appears.
        searchView.setFocusable(false);
        searchView.setIconified(false);

        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        // Looks up the search box's internal text field and close button by their framework ids so
        // the close click can be replaced.
        final EditText search_src_text = searchView.findViewById(R.id.search_src_text);
        View searchbtn = searchView.findViewById(R.id.search_close_btn);
        if (searchbtn != null) {
            // Replaces the default close action: hides the keyboard, resets the font and clears
            // the text, and clearing the text reaches onQueryTextChange with an empty string,
            // which restores the full list.
            searchbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.hideSoftKeyboard(v);
                    if (search_src_text != null) {
                        search_src_text.setTypeface(ResourcesCompat.getFont(getFragmentActivity(), R.font.roboto_regular));
                        search_src_text.setText("");
                    }
                    clearMyFocus();
                    MyBugfender.Log.d(TAG, "SearchView onClose Click");
                }
            });
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        clearMyFocus();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getFragmentActivity() != null) {

            clearMyFocus();
            // First load of the catalogue; StartProductsList ignores the call if a load is already
            // running or the network check fails.
            StartProductsList();
        }
    }

    /**
     * Called when the tab becomes visible: reloads when nothing has been loaded yet or the list is
     * empty, otherwise only refreshes the cart count.
     */
    public void onTabSelected() {
        if (getFragmentActivity() != null) {
            if (globalProductList == null) {
                StartProductsList();
            } else if (globalProductList.size() <= 0) {
                StartProductsList();
            } else {
                setCartValue();
            }
        }
    }


    /**
     * Get activity context if default not available
     *
     * @return activity context
     */
    public Activity getFragmentActivity() {
        // Caches the activity on first use so later calls still get a context; onAttach also
        // stores it directly.
        if (activity == null) {
            activity = getActivity();
        }
        return activity;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        MyBugfender.Log.d(TAG, "onAttach " + getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MyBugfender.Log.d(TAG, "onResume " + getClass().getSimpleName());
        clearMyFocus();

    }

    /**
     * Catalogue as last returned by the server, with quantities merged from the stored cart; the
     * search task filters or updates this same list.
     */
    private List<Product> globalProductList;

    /**
     * Rebuilds the whole row container from the given list, replacing any earlier rows; null
     * entries are skipped and a null list leaves the container empty.
     */
    private void setProductData(List<Product> list) {
        retailersProductRowView = new RetailersProductRowView(getFragmentActivity(), this, this);

        if (allProductContainer != null) {
            allProductContainer.removeAllViews();
            int bgColor = 0xFFcccccc;
            Product product = null;
            if (list != null && retailersProductRowView != null) {
                for (int i = 0; i < list.size(); i++) {
                    bgColor = 0xFFcccccc;
                    // Alternates row backgrounds by index: even rows use 0xFFcccccc and odd rows
                    // 0xFFffffff, so rows 0, 1, 2 get the first, second and first colour.
                    if (i % 2 == 0) {
                        bgColor = 0xFFcccccc;
                    } else {
                        bgColor = 0xFFffffff;
                    }
                    product = list.get(i);
                    if (product != null) {
                        View view = retailersProductRowView.getView(LayoutInflater.from(getFragmentActivity()), null, allProductContainer, product, bgColor);
                        if (view != null) {
                            allProductContainer.addView(view);
                        }
                    }
                }
            }
        }
    }


    /**
     * Parses the stored cart JSON and reports the sum of item quantities, not the number of
     * entries; for example entries with quantities 2 and 3 report "5". An empty response, a null
     * model or a null cart list all report "0".
     */
    private void setCartValue() {
        if (cartUpdate != null) {
            String cartResponse = GlobalSettings.getCartResponse();
            if (TextUtils.isEmpty(cartResponse)) {
                cartUpdate.onCartItemCount("0");
            } else {
                Gson gson = new Gson();
                AddToCartModel addToCartModel = gson.fromJson(cartResponse, AddToCartModel.class);
                if (addToCartModel != null) {
                    List<Product> cartList = addToCartModel.getCartList();
                    if (cartList != null) {
                        int total = 0;
                        for (Product p : cartList) {
                            total = total + p.getQuantity();
                        }
                        cartUpdate.onCartItemCount("" + total);
                    } else {
                        cartUpdate.onCartItemCount("0");
                    }
                } else {
                    cartUpdate.onCartItemCount("0");
                }
            }

        }

    }

    @Override
    public void onProductRowClicked(Product product) {

    }

    /**
     * A row added something to the cart, so only the badge count needs refreshing.
     */
    @Override
    public void onProductRowAddToCartClicked(Product product) {
        if (getFragmentActivity() != null) {
            setCartValue();
        }
    }


    @Override
    public void onProductAdded(Product product) {
        showProductAddedDialog();
    }

    /**
     * Opens the cart screen for a result; onActivityResult reloads the catalogue when it returns
     * with REQUEST_REFRESH.
     */
    public void goToCart() {
        if (getFragmentActivity() != null) {
            Intent it = new Intent(getFragmentActivity(), RetailerAddToCartActivity.class);
            startActivityForResult(it, RetailerAddToCartActivity.REQUEST_REFRESH);
        }
    }

    /**
     * Builds and shows an indeterminate dialog that the back key can cancel but an outside touch
     * cannot; cancelling it reaches onDismiss, which stops the running tasks.
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(getFragmentActivity());
        String str = getString(R.string.webservice_loading);
        progressDialog.setMessage(NewFontUtils.getSpannableFont(getFragmentActivity(), str, "roboto_regular.ttf"));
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
            StopProductsList();
            StopSearchProductList();
        }
    }

    @Override
    public boolean onClose() {
        MyBugfender.Log.d(TAG, "SearchView onClose");
        return false;
    }

    /**
     * Removes focus from the search box and asks the root layout to lay out again; does nothing
     * until the views exist.
     */
    public void clearMyFocus() {
        if (getFragmentActivity() != null && searchView != null && rlay_rootview != null) {
            searchView.clearFocus();
            rlay_rootview.requestLayout();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        try {
            if (!TextUtils.isEmpty(query)) {
                clearMyFocus();
                MyBugfender.Log.d(TAG, "onQueryTextSubmit = " + query);
                if (getFragmentActivity() != null) {
                    StartSearchProductList(query, true);
                }
            } else {
                MyBugfender.Log.d(TAG, "onQueryTextSubmit Clear data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (!TextUtils.isEmpty(newText)) {
            MyBugfender.Log.d(TAG, "onQueryTextChange = " + newText);
        } else {
            clearMyFocus();
            MyBugfender.Log.d(TAG, "onQueryTextChange Clear data");
            if (getFragmentActivity() != null) {
                StartSearchProductList("", false);
            }
        }
        return true;
    }

    /**
     * Starts a search only when none is running and the network check passes; when no task runs
     * and the network check fails, CheckNetworkNoMessage is called instead. A request made while a
     * search is running is dropped.
     */
    private synchronized void StartSearchProductList(String query, boolean canSearch) {
        if (asyncTask_SearchProductList == null && CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
            asyncTask_SearchProductList = new AsyncTask_SearchProductList(query, canSearch);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncTask_SearchProductList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "Search ProductsList");
            } else {
                asyncTask_SearchProductList.execute("Search ProductsList");
            }
        } else {
            if (asyncTask_SearchProductList == null) {
                CommonUtils.CheckNetworkNoMessage(getFragmentActivity());
            }
        }
    }

    /**
     * Cancels a running search and clears the field so a new search can start.
     */
    private synchronized void StopSearchProductList() {
        if (asyncTask_SearchProductList != null && !asyncTask_SearchProductList.isCancelled()) {
            asyncTask_SearchProductList.cancel(true);
            asyncTask_SearchProductList = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyBugfender.Log.d(TAG, getClass().getSimpleName() + " onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        if (requestCode == RetailerAddToCartActivity.REQUEST_REFRESH) {
            StartProductsList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dialogs are dismissed first through progressDialogDismiss, which sets SystemDismiss,
        // before the tasks are stopped explicitly.
        if (asyncTask_ProductsList != null)
            progressDialogDismiss(asyncTask_ProductsList.progressDialog);
        if (asyncTask_SearchProductList != null)
            progressDialogDismiss(asyncTask_SearchProductList.progressDialog);
        StopProductsList();
        StopSearchProductList();
    }

    /**
     * Same single-task guard as the search: a load already in flight makes this call a no-op, and
     * when nothing runs but the network check fails CheckNetworkNoMessage is called.
     */
    private synchronized void StartProductsList() {
        if (asyncTask_ProductsList == null && CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
            asyncTask_ProductsList = new AsyncTask_ProductsList();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncTask_ProductsList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ProductsList");
            } else {
                asyncTask_ProductsList.execute("ProductsList");
            }
        } else {
            if (asyncTask_ProductsList == null) {
                CommonUtils.CheckNetworkNoMessage(getFragmentActivity());
            }
        }
    }

    private synchronized void StopProductsList() {
        if (asyncTask_ProductsList != null && !asyncTask_ProductsList.isCancelled()) {
            asyncTask_ProductsList.cancel(true);
            asyncTask_ProductsList = null;
        }
    }

    /**
     * Sets SystemDismiss before dismissing so onDismiss treats this as a code dismissal and does
     * not cancel tasks; dismissal errors are caught and printed.
     */
    private void progressDialogDismiss(ProgressDialog progressDialog) {
        if (progressDialog != null) {
            try {
                SystemDismiss = true;
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a confirmation dialog with a transparent window; the add-to-cart button opens the cart
     * screen and then closes the dialog, the close button only closes it.
     */
    private void showProductAddedDialog() {

        final Dialog dialog = new Dialog(getFragmentActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));

        dialog.setContentView(View.inflate(getFragmentActivity(), R.layout.dialog_add_to_cart, null));
        Button btnDialogAddToCart = dialog.findViewById(R.id.btnDialogAddToCart);
        ImageView btnClose = dialog.findViewById(R.id.btnClose);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnDialogAddToCart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToCart();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * AsyncTask to filter the loaded products by the searched text, or to restore
     * the full list with cart quantities when no search is requested.
     */
    private class AsyncTask_SearchProductList extends AsyncTask<String, String, List<Product>> {

        /**
         * Dialog shown for this search; dismissed from onPostExecute with SystemDismiss set first.
         */
        private ProgressDialog progressDialog = null;
        private String searchedText = null;
        /**
         * False means no filtering: the task refreshes quantities from the cart and returns the
         * whole loaded list.
         */
        private boolean canSearch = false;

        public AsyncTask_SearchProductList(String query, boolean search) {
            searchedText = query;
            canSearch = search;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset so that a user cancelling this dialog will stop the task through onDismiss.
            SystemDismiss = false;
            progressDialog = getProgressDialog();
        }

        @Override
        protected List<Product> doInBackground(String... params) {
            // Starts empty, so a missing catalogue, a finishing activity or a caught exception all
            // yield an empty result and the "not found" or "not available" alert.
            List<Product> productList = new ArrayList<>();
            if (!getFragmentActivity().isFinishing()) {
                try {
                    if (globalProductList != null) {
                        // Copies cart quantities into the loaded products in place. When a cart
                        // entry with the same product id has a different quantity, it is copied
                        // and the inner scan stops; equal quantities leave the scan running.
                        if (!canSearch) {
                            String cartResponse = GlobalSettings.getCartResponse();
                            MyBugfender.Log.d(TAG, "addOrders: cartResponse " + cartResponse);
                            if (!TextUtils.isEmpty(cartResponse)) {
                                Gson gson = new Gson();
                                AddToCartModel addToCartModel = gson.fromJson(cartResponse, AddToCartModel.class);
                                if (addToCartModel != null) {
                                    for (int i = 0; i < globalProductList.size(); i++) {
                                        if (addToCartModel.getCartList() != null) {
                                            for (int j = 0; j < addToCartModel.getCartList().size(); j++) {
                                                if (globalProductList.get(i).getProductId() == addToCartModel.getCartList().get(j).getProductId()) {
                                                    if (globalProductList.get(i).getQuantity() != addToCartModel.getCartList().get(j).getQuantity()) {
                                                        globalProductList.get(i).setQuantity(addToCartModel.getCartList().get(j).getQuantity());
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            return globalProductList;
                        } else {
                            // Case-insensitive match on the trimmed query, first against the
                            // product name, then against the category only if the name missed, so
                            // each product is added at most once. Example: query " JUICE " becomes
                            // "juice" and matches a product named "Orange Juice".
                            for (Product product : globalProductList) {
                                if (product != null) {
                                    if (!TextUtils.isEmpty(searchedText)) {
                                        MyBugfender.Log.d(TAG, "doInBackground: searchedText " + searchedText);
                                        boolean isFound = false;

                                        if (!TextUtils.isEmpty(product.getProductName()) && product.getProductName().toLowerCase().contains(searchedText.trim().toLowerCase())) {
                                            isFound = true;
                                            productList.add(product);
                                        }

                                        if (!isFound) {
                                            if (!TextUtils.isEmpty(product.getProductCategory()) && product.getProductCategory().toLowerCase().contains(searchedText.trim().toLowerCase())) {
                                                productList.add(product);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return productList;
        }

        @Override
        protected void onPostExecute(List<Product> result) {
            super.onPostExecute(result);
            // The dialog is closed before the result is checked, so it goes away even when the
            // result shows nothing.
            try {
                if (progressDialog != null) {
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }
                MyBugfender.Log.d(TAG, "onPostExecute: Search Count => " + result.size());
                if (!getFragmentActivity().isFinishing()) {
                    if (result != null) {
                        // An empty result shows a message that depends on the mode: "no product
                        // found" for a search and "not available" for the full-list restore; the
                        // rows are still rebuilt, clearing the container.
                        if (result.size() <= 0) {
                            String msg = "";
                            if (canSearch) {
                                msg = getString(R.string.retailers_all_product_not_product_found);
                            } else {
                                msg = getString(R.string.retailers_all_product_not_available);
                            }
                            MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                            myAlertDialog.setMyAlertDialog(0, null, msg, true, getString(R.string.alert_OK), false, null, false, null, null);
                            myAlertDialog.show();
                        }
                        setProductData(result);

                        MyBugfender.Log.d(TAG, "Location List Search Parsing Successfully.");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared last so a new search can start only after this one has finished its UI work.
            asyncTask_SearchProductList = null;
        }
    }

    /**
     * AsyncTask to get the product list from server and merge it with the cart.
     */
    private class AsyncTask_ProductsList extends AsyncTask<String, String, Object> {

        private ProgressDialog progressDialog = null;
        private RequestBody formBody = null;
        /**
         * Field declared here; the response read in doInBackground is held in a local of the same
         * name.
         */
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resets the flag so that cancelling this load's dialog stops it through onDismiss.
            SystemDismiss = false;
            progressDialog = getProgressDialog();

            // Form body is built on the UI thread from the stored token (empty string when
            // missing) and the outlet code, which is sent only when non-empty.
            FormBody.Builder build = new FormBody.Builder();
            build.add("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
            if (userLoginModel != null) {
                if (!TextUtils.isEmpty(userLoginModel.getOutletCode())) {
                    build.add("outletCode", userLoginModel.getOutletCode());
                }
            }
            formBody = build.build();

            // Shows the current cart count right away, before the network reply arrives.
            setCartValue();
        }


        @Override
        protected Object doInBackground(String... params) {
            WebResponseModel webResponseModel = null;
            // Synchronous POST to the products list path under the server prefix chosen by the
            // stored index (0 when unset).
            String jsonResponse = new CommonUtils().OKHTTP_PostConnection(ProductsList.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "products/list"), formBody);
            // An empty reply, a finishing activity, a null parse result or a caught exception all
            // return null, which onPostExecute shows as the server-down alert.
            if (!TextUtils.isEmpty(jsonResponse) && !getFragmentActivity().isFinishing()) {
                try {
                    // A no-permission reply becomes a synthetic failure whose message
                    // onPostExecute passes to the logout check instead of parsing products.
                    if (WebConfig.NoPermission(jsonResponse)) {
                        webResponseModel = new WebResponseModel();
                        webResponseModel.setSuccess(false);
                        webResponseModel.setMessage("Token not valid");
                        return webResponseModel;
                    }
                    webResponseModel = ProductsList.getProductParser(jsonResponse);
                    if (webResponseModel != null) {
                        if (webResponseModel.isSuccess() && webResponseModel.getData() != null && webResponseModel.getData() instanceof ProductModel) {
                            ProductModel productModel = (ProductModel) webResponseModel.getData();
                            if (productModel != null) {
                                // Replaces the shared catalogue with the server list; the merge
                                // below then writes the cart's quantities into it.
                                globalProductList = productModel.getProductList();
                                if (globalProductList != null) {
                                    String cartResponse = GlobalSettings.getCartResponse();
                                    MyBugfender.Log.d(TAG, "addOrders: cartResponse " + cartResponse);
                                    if (!TextUtils.isEmpty(cartResponse)) {
                                        Gson gson = new Gson();
                                        AddToCartModel addToCartModel = gson.fromJson(cartResponse, AddToCartModel.class);
                                        if (addToCartModel != null) {
                                            for (int i = 0; i < globalProductList.size(); i++) {
                                                if (addToCartModel.getCartList() != null) {
                                                    for (int j = 0; j < addToCartModel.getCartList().size(); j++) {
                                                        if (globalProductList.get(i).getProductId() == addToCartModel.getCartList().get(j).getProductId()) {
                                                            // For every product found in the cart, the cart
                                                            // entry takes the server price and the product takes
                                                            // the cart quantity; a differing quantity is copied
                                                            // and ends the inner scan for that product.
                                                            addToCartModel.getCartList().get(j).setPrice(globalProductList.get(i).getPrice());
                                                            if (globalProductList.get(i).getQuantity() != addToCartModel.getCartList().get(j).getQuantity()) {
                                                                globalProductList.get(i).setQuantity(addToCartModel.getCartList().get(j).getQuantity());
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // Writes the cart back with the refreshed prices, so
                                            // later count and cart reads use current server
                                            // prices.
                                            GlobalSettings.setCartResponse(gson.toJson(addToCartModel));
                                            productModel.setProductList(globalProductList);
                                            webResponseModel.setData(productModel);
                                        }
                                    }
                                }
                            }
                        }
                        return webResponseModel;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object webResponseModelObj) {
            super.onPostExecute(webResponseModelObj);
            // Dismisses through the helper so SystemDismiss is set and onDismiss does not cancel
            // anything.
            progressDialogDismiss(progressDialog);
            try {
                if (!getFragmentActivity().isFinishing()) {
                    if (webResponseModelObj == null) {
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                        MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title),
                                getString(R.string.server_down_message), true,
                                getString(R.string.alert_OK), false, null, false, null, null);
                        myAlertDialog.show();
                    } else {
                        if (webResponseModelObj instanceof WebResponseModel) {
                            WebResponseModel webResponseModel = (WebResponseModel) webResponseModelObj;
                            // On success an empty product list still shows the "not available"
                            // alert and then rebuilds the rows, which leaves the container empty.
                            if (webResponseModel.isSuccess()) {
                                if (webResponseModel.getData() != null && webResponseModel.getData() instanceof ProductModel) {
                                    ProductModel productModel = (ProductModel) webResponseModel.getData();
                                    if (productModel != null) {
                                        if (productModel.getProductList() != null) {
                                            if (productModel.getProductList().size() <= 0) {
                                                MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                                                myAlertDialog.setMyAlertDialog(0, null, getString(R.string.retailers_all_product_not_available), true, getString(R.string.alert_OK), false, null, false, null, null);
                                                myAlertDialog.show();
                                            }
                                        }
                                        setProductData(productModel.getProductList());
                                    }
                                }
                                MyBugfender.Log.d(TAG, "ProductsList Parsing Successfully.");
                            } else {
                                // A failure message is shown only when the logout check does not
                                // treat it as an invalid token.
                                if (!LogoutUtils.isTokenInvaild(getFragmentActivity(), webResponseModel.getMessage())) {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                                    myAlertDialog.setMyAlertDialog(0, null, "" + webResponseModel.getMessage(), true,
                                            getString(R.string.alert_OK), false, null, false, null, null);
                                    myAlertDialog.show();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared last so a later StartProductsList can run only after this result has been
            // handled.
            asyncTask_ProductsList = null;
        }
    }

    /**
     * Callback that receives the total quantity of items in the stored cart as a decimal string,
     * for example "0" for an empty cart.
     */
    public interface CartUpdate {
        void onCartItemCount(String cartCount);
    }
}
