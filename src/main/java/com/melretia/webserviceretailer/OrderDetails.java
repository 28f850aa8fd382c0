/*
 * Parses the server's order-details reply into a WebResponseModel. getOrderDetailsParser reads the
 * success flag and message, and on success hands the products array to parseOrderDetailsList. That
 * method reads each product as a positional array using the RS_KEY indexes and wraps the list in
 * an OrderDetailsModel stored as the response data.
 */
package com.melretia.webserviceretailer;

import android.support.bugfender.MyBugfender;
import android.text.TextUtils;

import com.melretia.modelretailer.order.OrderDetailsModel;
import com.melretia.modelretailer.order.Product;
import com.melretia.modelretailer.order.WebResponseModel;
import com.melretia.webservice.WebConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetails extends WebConfig {
    private static final String TAG = OrderDetails.class.getCanonicalName();

    /**
     * Request key names; none is read inside this class.
     */
    public static final class RQ_KEY {
        public static final String AUTHTOKEN = "authToken";
        public static final String OUTLETCODE = "outletCode";
        public static final String CONSUMERORDERID = "consumerOrderId";
    }

    public static final class RQ_VALUE {

    }

    /**
     * The string keys name top-level fields, and the int values are positions inside each product
     * row: 0 location product id, 1 name, 2 category id, 3 category, 4 quantity, 5 price, 6
     * product id, 7 category thumbnail, 8 thumbnail.
     */
    public static final class RS_KEY {
        public static final String ERROR = "error";
        public static final String SUCCESS = "success";
        public static final String MESSAGE = "message";
        public static final String PRODUCTS = "products";
        public static final String PRODUCTKEY = "productkey";
        public static final int PRODUCTID = 6;
        public static final int LOCATIONPRODUCTID = 0;
        public static final int PRODUCTNAME = 1;
        public static final int PRODUCTCATEGORYID = 2;
        public static final int PRODUCTCATEGORY = 3;
        public static final int QUANTITY = 4;
        public static final int PRICE = 5;
        public static final int PRODUCTCATEGORYTHUMBNAILURL = 7;
        public static final int THUMBNAILURL = 8;

    }

    public OrderDetails() {
    }


    /**
     * Returns null only for a null or empty result. Once the model exists, any parse error is
     * caught and the partly filled model is returned, so a reply without a success field comes
     * back with only its message set. As a static synchronized method, it serialises all calls on
     * the class lock.
     */
    public static final synchronized Object getOrderDetailsParser(final String result) {
        WebResponseModel responseModel = null;
        try {
            if (!TextUtils.isEmpty(result)) {
                responseModel = new WebResponseModel();

                JSONObject jsonObject = new JSONObject(result);

                // Read first with optString, which gives an empty string when the field is absent,
                // so even a failed reply keeps whatever message it sent.
                String message = jsonObject.optString(RS_KEY.MESSAGE);

                responseModel.setMessage(message);

                String success = RS_KEY.SUCCESS;
                // getBoolean throws when the field is missing or not a boolean, which sends
                // control to the catch before setSuccess is called.
                boolean successVal = jsonObject.getBoolean(success);

                if (successVal) {
                    responseModel.setSuccess(true);
                    // A missing or null products field still counts as success, just without data.
                    if (jsonObject.has(RS_KEY.PRODUCTS) && !jsonObject.isNull(RS_KEY.PRODUCTS)) {
                        JSONArray resultArray = jsonObject.getJSONArray(RS_KEY.PRODUCTS);
                        // A malformed row throws out of the parser, leaving success true and no
                        // data set.
                        Object object = parseOrderDetailsList(resultArray);
                        responseModel.setData(object);
                    }
                } else {
                    responseModel.setSuccess(false);
                    if (jsonObject.has(RS_KEY.MESSAGE)) {
                        String errMessage = jsonObject.getString(RS_KEY.MESSAGE);
                        responseModel.setMessage(errMessage);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return responseModel;
    }


    // Each product row is a positional array; the indexes are the RS_KEY constants.
    private static Object parseOrderDetailsList(JSONArray resultArray) throws JSONException {
        OrderDetailsModel orderDetailsModel = new OrderDetailsModel();
        List<Product> orderDetailsList = new ArrayList<Product>();

        for (int j = 0; j < resultArray.length(); j++) {
            // optJSONArray gives null for an element that is not an array; the getInt below then
            // throws, and the caller's catch handles it.
            JSONArray row = resultArray.optJSONArray(j);

            Product orderDetails = new Product();
            orderDetails.setLocationProductId(row.getInt(RS_KEY.LOCATIONPRODUCTID));
            orderDetails.setProductName(row.getString(RS_KEY.PRODUCTNAME));
            orderDetails.setProductCategoryId(row.getInt(RS_KEY.PRODUCTCATEGORYID));
            orderDetails.setProductCategory(row.getString(RS_KEY.PRODUCTCATEGORY));
            orderDetails.setQuantity(row.getInt(RS_KEY.QUANTITY));
            orderDetails.setPrice(row.getInt(RS_KEY.PRICE));
            // Product id sits at index 6, after price, not next to the other ids.
            orderDetails.setProductId(row.getInt(RS_KEY.PRODUCTID));
            orderDetails.setProductCategoryThumbnailUrl(row.getString(RS_KEY.PRODUCTCATEGORYTHUMBNAILURL));
            orderDetails.setThumbnailUrl(row.getString(RS_KEY.THUMBNAILURL));
            orderDetailsList.add(orderDetails);

            // Logs every parsed product at debug level.
            MyBugfender.Log.d(TAG, "parsePreviousOrderDetailList: po " + orderDetails.toString());

        }

        orderDetailsModel.setProductList(orderDetailsList);

        return orderDetailsModel;
    }
}
