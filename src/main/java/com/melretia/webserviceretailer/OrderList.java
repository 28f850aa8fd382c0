/*
 * Parses the server's order-list reply into a WebResponseModel in the same steps as the
 * order-details parser. It reads the message and success flag, and on success turns the orders
 * array of positional rows into Order objects collected in an OrderModel, which becomes the
 * response data. Failures are caught and printed, and the partly filled model is returned.
 */
package com.melretia.webserviceretailer;

import android.text.TextUtils;

import com.melretia.modelretailer.order.Order;
import com.melretia.modelretailer.order.OrderModel;
import com.melretia.modelretailer.order.WebResponseModel;
import com.melretia.webservice.WebConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OrderList extends WebConfig {


    /**
     * Request key names; not read in this class.
     */
    public static final class RQ_KEY {
        public static final String AUTHTOKEN = "authToken";
        public static final String OUTLETCODE = "outletCode";
    }

    public static final class RQ_VALUE {

    }

    /**
     * Row layout in order: 0 consumer order id, 1 location id, 2 consumer id, 3 order date, 4
     * formatted date, 5 order number, 6 amount, 7 status. ERROR and ORDERKEY are not read here.
     */
    public static final class RS_KEY {
        public static final String ERROR = "error";
        public static final String SUCCESS = "success";
        public static final String MESSAGE = "message";
        public static final String ORDERS = "orders";
        public static final String ORDERKEY = "orderkey";
        public static final int CONSUMERORDERID = 0;
        public static final int LOCATIONID = 1;
        public static final int CONSUMERID = 2;
        public static final int ORDERDATE = 3;
        public static final int FORMATTEDORDERDATE = 4;
        public static final int ORDERNUMBER = 5;
        public static final int AMOUNT = 6;
        public static final int STATUS = 7;

    }


    /**
     * Null or empty input gives null. Otherwise it returns a model even when parsing fails part
     * way, for example without success set if the success field is missing.
     */
    public static final synchronized Object getOrderListParser(final String result) {
        WebResponseModel responseModel = null;
        try {
            if (!TextUtils.isEmpty(result)) {
                responseModel = new WebResponseModel();

                JSONObject jsonObject = new JSONObject(result);

                // optString returns an empty string when the field is absent, and the message is
                // stored before success is checked, so both outcomes keep it.
                String message = jsonObject.optString(RS_KEY.MESSAGE);

                responseModel.setMessage(message);

                String success = RS_KEY.SUCCESS;
                boolean successVal = jsonObject.getBoolean(success);

                if (successVal) {
                    responseModel.setSuccess(true);
                    // A missing or null orders field leaves the reply successful with no data.
                    if (jsonObject.has(RS_KEY.ORDERS) && !jsonObject.isNull(RS_KEY.ORDERS)) {
                        JSONArray resultArray = jsonObject.getJSONArray(RS_KEY.ORDERS);
                        Object object = parsePreviousOrderList(resultArray);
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


    // Each order row is a positional array; the indexes are the RS_KEY constants.
    private static Object parsePreviousOrderList(JSONArray resultArray) throws JSONException {
        OrderModel orderModel = new OrderModel();
        List<Order> OrderList = new ArrayList<Order>();

        for (int j = 0; j < resultArray.length(); j++) {
            // A non-array element gives null here, making the next line throw into the caller's
            // catch.
            JSONArray row = resultArray.optJSONArray(j);

            Order order = new Order();
            order.setConsumerOrderId(row.getInt(RS_KEY.CONSUMERORDERID));
            order.setLocationId(row.getInt(RS_KEY.LOCATIONID));
            order.setConsumerId(row.getInt(RS_KEY.CONSUMERID));
            // Both the raw and the formatted date are kept as strings; no date parsing happens
            // here.
            order.setOrderDate(row.getString(RS_KEY.ORDERDATE));
            order.setFormatedOrderDate(row.getString(RS_KEY.FORMATTEDORDERDATE));
            order.setOrderNumber(row.getString(RS_KEY.ORDERNUMBER));
            order.setAmount(row.getInt(RS_KEY.AMOUNT));
            order.setStatus(row.getString(RS_KEY.STATUS));
            OrderList.add(order);
        }

        // An empty orders array still yields an OrderModel holding an empty list.
        orderModel.setOrderList(OrderList);

        return orderModel;
    }

}
