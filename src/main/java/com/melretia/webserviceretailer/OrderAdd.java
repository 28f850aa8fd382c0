package com.melretia.webserviceretailer;

import com.melretia.modelretailer.order.Product;
import com.melretia.webservice.WebConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Request class for V2 `order/add`: callers post `authToken`, `amount`, `outletCode` and the cart
 * as the `products` field built by getProductsDetails.
 */
public final class OrderAdd extends WebConfig {

    public static final class RQ_KEY {
        public static final String PRODUCTID = "productId";
        public static final String QUANTITY = "quantity";
        public static final String PRICE = "price";
    }

    /**
     * The cart as a JSON array text, one object per product with its productId, quantity and
     * unit price, e.g. [{"productId":12,"quantity":2,"price":30}]. A null list gives "[]".
     */
    public static final String getProductsDetails(List<Product> cartList) {
        JSONArray jsonArray = new JSONArray();
        if (cartList != null) {
            for (Product product : cartList) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(RQ_KEY.PRODUCTID, product.getProductId());
                    jsonObject.put(RQ_KEY.QUANTITY, product.getQuantity());
                    jsonObject.put(RQ_KEY.PRICE, product.getPrice());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray.toString();
    }
}
