/*
 * Fetches the current outlet's promotions with a Volley POST, parses each JSON entry and its
 * redemption history into PromotionListModel objects, and binds them to the ListView through
 * PromotionListAdapter. onCreate wires the views and starts the first fetch, and each
 * activeStatusChanged callback from the adapter fetches again. Every request carries the class's
 * simple name as its tag so onDestroy can cancel whatever is still queued, and a non-cancelable
 * progress dialog covers each fetch. The back arrow and the back key both end in onBackPressed,
 * which restarts HomeActivity in a fresh task.
 */
package com.melretia.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melretia.adapter.PromotionListAdapter;
import com.melretia.model.PromotionListModel;
import com.melretia.net.VolleyHelper;
import com.melretia.utility.CommonUtils;
import com.melretia.webservice.UserUpdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the promotions for the outlet stored in shared preferences and reloads them whenever the
 * adapter reports a change through activeStatusChanged.
 */
public class PromotionsActivity extends AppCompatActivity implements PromotionListAdapter.MyListener {
    private ImageView img_back_arrow;
    private ListView lv_promotion;
    /**
     * The initial value is overwritten in getPromotionListFromUrl before the request is built, so
     * every request goes to the address UserUpdate.getURIV2 returns.
     */
    private String  UrlforGetList = "https://portal-qa.example/controllers/consumer/user/GetAllEddystoneURLPromotions";
    private ArrayList<PromotionListModel> promotionArrayList=new ArrayList<>();
    /**
     * Reassigned to a new list for each parsed promotion, so each PromotionListModel keeps its own
     * history list rather than sharing one.
     */
    private ArrayList<PromotionListModel.PromotionListDetailModel> RedemptionHistoryList=new ArrayList<>();
    private PromotionListAdapter promotionListAdapter = null;
    private PromotionListModel promotionListModel=null;
    PromotionListModel.PromotionListDetailModel  promotionListModel1=null;
    public static ArrayList<PromotionListModel.PromotionListDetailModel> promotionModelDetailArrayList = new ArrayList<>();
    /**
     * Replaced by a new dialog on every fetch; onDestroy null-checks it because the field is empty
     * until the first fetch starts.
     */
    private ProgressDialog pDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotions);
        // The check only warns: initUi and the fetch still run, so an offline start also reaches
        // the Volley error listener and its toast.
        if(!CommonUtils.CheckNetworkNoMessage(this)){
            Toast.makeText(PromotionsActivity.this, "Not connected to Internet", Toast.LENGTH_SHORT).show();
        }

        // Must run before the fetch, because the response handler calls setAdapter on
        // lv_promotion.
        initUi();
        getPromotionListFromUrl();
    }

    private void initUi() {
        lv_promotion = (ListView) findViewById(R.id.lv_promotion);
        img_back_arrow = (ImageView) findViewById(R.id.img_back_arrow);
        img_back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the arrow through the overridden onBackPressed, so the arrow and the
                // hardware key lead to the same HomeActivity restart.
                onBackPressed();
            }

        });

    }

    /**
     * Builds two promotions from fixed sample values, each with six identical detail rows, appends
     * them to promotionArrayList and binds a new adapter to the list view.
     */
    private void setList(){
        ArrayList<PromotionListModel.PromotionListDetailModel> listDetails = new ArrayList<>();
        for (int j = 0; j < 6; j++) {
            PromotionListModel.PromotionListDetailModel promotionListModel = new PromotionListModel.PromotionListDetailModel();
            promotionListModel.promotion_detail_date = "Oct 16/17";
            promotionListModel.promotion_detail_notification = "14";
            promotionListModel.promotion_detail_redemption = "3";
            listDetails.add(promotionListModel);
        }

        ArrayList<PromotionListModel.PromotionListDetailModel> listDetails1 = new ArrayList<>();
        for (int j = 0; j < 6; j++) {
            PromotionListModel.PromotionListDetailModel promotionListModel = new PromotionListModel.PromotionListDetailModel();
            promotionListModel.promotion_detail_date = "Oct 16/17";
            promotionListModel.promotion_detail_notification = "14";
            promotionListModel.promotion_detail_redemption = "3";
            listDetails1.add(promotionListModel);
        }

        promotionListModel = new PromotionListModel();
        promotionListModel.promotion_url = "https://android-arsenal.com";
        promotionListModel.icon_back = R.drawable.ic_bannerbackgroundimage;
        promotionListModel.promotionListDetailArraylist = listDetails;
        promotionArrayList.add(promotionListModel);

         promotionListModel = new PromotionListModel();
        promotionListModel.promotion_url = "https://www.tutorialspoint.com";
         promotionListModel.icon_back = R.drawable.ic_bannerbackgroundimage;
        promotionListModel.promotionListDetailArraylist = listDetails1;
        promotionArrayList.add(promotionListModel);

        promotionListAdapter = new PromotionListAdapter(PromotionsActivity.this, promotionArrayList,this);
        lv_promotion.setAdapter(promotionListAdapter);
    }

    /**
     * Static, so its value outlives any instance. activeStatusChanged shows whatever it holds at the
     * moment of the call.
     */
    public static String activate_status;

    /**
     * Shows a blocking dialog, resolves the endpoint from the stored prefix index, and queues a
     * POST whose listeners rebuild the list or report a failure; both listeners close the dialog.
     */
    private void getPromotionListFromUrl(){
        pDialog = new ProgressDialog(PromotionsActivity.this);
        pDialog.setMessage("Processing.....");
        pDialog.show();
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        final SharedPreferences mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
        // sp_prefix_index defaults to 0 when it has never been stored.
        UrlforGetList = UserUpdate.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "eddystoneURLPromotion/GetAll");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlforGetList ,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Only a "success" value of "true" replaces the list; any other value
                            // leaves the current adapter in place and just closes the dialog, and
                            // a missing key throws into the catch below.
                            if (obj.getString("success").equals("true")) {
                                // A new list instead of clearing the old one, so a repeated fetch
                                // never appends to the previous results.
                                promotionArrayList=new ArrayList<>();
                                JSONArray dataArray = obj.getJSONArray("EddystonePromotion");
                                // An empty array still falls through to bind an empty adapter, so
                                // the previously shown rows are cleared as well as the toast being
                                // shown.
                                if (dataArray.length()==0) {
                                        Toast.makeText(PromotionsActivity.this,"List is empty",Toast.LENGTH_SHORT).show();
                                }
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject dataobj = dataArray.getJSONObject(i);

                                    String BarCodeId = dataobj.optString("BarCodeId");
                                    String OutletId = dataobj.optString("OutletId");
                                    String EddystonePromotionId = dataobj.optString("EddystonePromotionId");
                                    String Title = dataobj.optString("Title");
                                    String EddystonePromotionPreviewURL = dataobj.optString("EddystonePromotionPreviewURL");
                                    // getBoolean throws when IsActive or IsEditable is missing or
                                    // not a boolean (the strings "true" and "false" are accepted),
                                    // aborting the whole parse, whereas the optString fields fall
                                    // back to an empty string.
                                    boolean IsActive=dataobj.getBoolean("IsActive");
                                    boolean IsEditable =dataobj.getBoolean("IsEditable");
                                    String CountRedeemed =dataobj.optString("CountRedeemed");
                                    String CountNotified=dataobj.optString("CountNotified");
                                    String DateCreated=dataobj.optString("CreatedDate");
                                    String ActiveOn=dataobj.optString("ActiveOn");
                                    String DatePreviousActivation=dataobj.optString("DatePreviousActivation");
                                    String DatePreviousDeActivation=dataobj.optString("DatePreviousDeActivation");

                                    RedemptionHistoryList=new ArrayList<>();
                                    // getJSONArray makes RedemptionHistory required: one entry
                                    // without it aborts the parse of every promotion.
                                    JSONArray dataArray2 = dataobj.getJSONArray("RedemptionHistory");

                                    for (int j = 0; j < dataArray2.length(); j++) {
                                        JSONObject dataobj2 = dataArray2.getJSONObject(j);
                                        String date = dataobj2.optString("Date");
                                        String CountNotified2 = dataobj2.optString("CountNotified");
                                        String CountRedeemed2 = dataobj2.optString("CountRedeemed");
                                        // The OutletId read here is discarded; only date and the
                                        // two counts reach the detail model.
                                        dataobj2.optString("OutletId");

                                        promotionListModel1 = new PromotionListModel.PromotionListDetailModel();
                                        promotionListModel1.promotion_detail_date = date;
                                        promotionListModel1.promotion_detail_notification = CountNotified2;
                                        promotionListModel1.promotion_detail_redemption = CountRedeemed2;
                                        RedemptionHistoryList.add(promotionListModel1);
                                    }

                                    promotionListModel = new PromotionListModel();
                                    promotionListModel.promotion_url = EddystonePromotionPreviewURL;
                                    promotionListModel.pro_title=Title;
                                    promotionListModel.pro_CountRedeemed=CountRedeemed;
                                    promotionListModel.pro_CountNotified=CountNotified;
                                    promotionListModel.pro_DateCreated=DateCreated;
                                    promotionListModel.pro_ActiveOn=ActiveOn;
                                    promotionListModel.pro_DatePreviousActivation=DatePreviousActivation;
                                    promotionListModel.pro_DatePreviousDeActivation=DatePreviousDeActivation;
                                    promotionListModel.pro_EddystonePromotionId=EddystonePromotionId;
                                    promotionListModel.IsActive=IsActive;
                                    promotionListModel.IsEditable=IsEditable;
                                    promotionListModel.pro_BarCodeId=BarCodeId;
                                    promotionListModel.pro_OutletId=OutletId;
                                    // setPro_id receives the outlet id, the same value already
                                    // stored in pro_OutletId.
                                    promotionListModel.setPro_id(OutletId);
                                    promotionListModel.icon_back = R.drawable.ic_bannerbackgroundimage;
                                    promotionListModel.promotionListDetailArraylist = RedemptionHistoryList;
                                    promotionArrayList.add(promotionListModel);

                                }

                                // Passing this activity as the listener is what routes adapter
                                // events to activeStatusChanged.
                                promotionListAdapter = new PromotionListAdapter(PromotionsActivity.this, promotionArrayList,PromotionsActivity.this);
                                lv_promotion.setAdapter(promotionListAdapter);
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                            }
                        } catch (JSONException e) {e.printStackTrace(); Toast.makeText(PromotionsActivity.this,"server issue",Toast.LENGTH_SHORT).show();}
                        // The dialog is not cancelable, so close it on every outcome
                        if (pDialog.isShowing())
                            pDialog.dismiss();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", "error");
                        if (pDialog.isShowing())
                            pDialog.dismiss();
                        Toast.makeText(PromotionsActivity.this,"server issue",Toast.LENGTH_SHORT).show();
                    }
                }
        ) {

            // Volley calls this when it builds the form-encoded body; a missing token or outlet id
            // is sent as an empty string rather than left out.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("authToken",mSharedPreferences_Private.getString("sp_authtoken", ""));
                params.put("OutletId", mSharedPreferences_Private.getString("sp_outlet_id", ""));

                return params;
            }
        };

        // This tag must match the one passed to cancelAll in onDestroy.
        stringRequest.setTag(PromotionsActivity.class.getSimpleName());
        VolleyHelper.getInstance(PromotionsActivity.this).addToRequestQueue(stringRequest, null);

    }

    @Override
    public void activeStatusChanged() {
        getPromotionListFromUrl();
        Toast.makeText(this,activate_status,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, HomeActivity is started with NEW_TASK plus CLEAR_TASK,
        // which empties the existing task so Home becomes its only activity.
        super.onBackPressed();
        Intent intent = new Intent(PromotionsActivity.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag stops queued responses from being delivered to listeners of a
        // destroyed activity; the dialog is dismissed so its window is not left attached.
        VolleyHelper.getInstance(this).getRequestQueue().cancelAll(PromotionsActivity.class.getSimpleName());
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }
}
