/*
 * Parses the product-list reply into a WebResponseModel. The message and success flag come from
 * the top-level object, and on success each positional row of the products array becomes a
 * Product, collected in a ProductModel stored as the response data. Rows here use a different
 * layout from order-detail rows, so the two RS_KEY sets are not interchangeable.
 */
package com.melretia.webserviceretailer;

import android.text.TextUtils;

import com.melretia.modelretailer.order.Product;
import com.melretia.modelretailer.order.ProductModel;
import com.melretia.modelretailer.order.WebResponseModel;
import com.melretia.webservice.WebConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsList extends WebConfig {

    public static final class RQ_KEY {
        public static final String AUTHTOKEN = "authToken";
        public static final String OUTLETCODE = "outletCode";

    }

    public static final class RQ_VALUE {
    }

    /**
     * Positions inside each product row: 0 location product id, 1 location id, 2 name, 3 price, 4
     * category id, 5 category, 6 category color, 7 product id, 8 category thumbnail, 9 thumbnail.
     * There is no quantity position.
     */
    public static final class RS_KEY {
        public static final String SUCCESS = "success";
        public static final String MESSAGE = "message";
        public static final String PRODUCTS = "products";
        public static final int LOCATIONPRODUCTID = 0;
        public static final int LOCATIONID = 1;
        public static final int PRODUCTNAME = 2;
        public static final int PRICE = 3;
        public static final int PRODUCTCATEGORYID = 4;
        public static final int PRODUCTCATEGORY = 5;
        public static final int PRODUCTCATEGORYCOLOR = 6;
        public static final int PRODUCTID = 7;
        public static final int PRODUCTCATEGORYTHUMBNAILURL = 8;
        public static final int THUMBNAILURL = 9;

    }

    /**
     * Declared to return WebResponseModel directly. Null or empty input gives null; a parse error
     * is printed and the partly filled model returned, for example with only the message set when
     * success is missing.
     */
    public static final synchronized WebResponseModel getProductParser(final String result) {

        WebResponseModel responseModel = null;

        try {
            if (!TextUtils.isEmpty(result)) {
                responseModel = new WebResponseModel();

                JSONObject jsonObject = new JSONObject(result);

                // optString yields an empty string for a missing message, so the model has a
                // message set before the success check can throw.
                String message = jsonObject.optString(RS_KEY.MESSAGE);

                responseModel.setMessage(message);

                String success = RS_KEY.SUCCESS;
                boolean successVal = jsonObject.getBoolean(success);

                if (successVal) {
                    responseModel.setSuccess(true);
                    // A missing or null products field still counts as success, with no data set.
                    if (jsonObject.has(RS_KEY.PRODUCTS) && !jsonObject.isNull(RS_KEY.PRODUCTS)) {
                        JSONArray resultArray = jsonObject.getJSONArray(RS_KEY.PRODUCTS);
                        // A bad row throws out of parseProductList, leaving success true and no
                        // data.
                        Object object = parseProductList(resultArray);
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
    private static Object parseProductList(JSONArray resultArray) throws JSONException {
        ProductModel productModel = new ProductModel();
        List<Product> productList = new ArrayList<Product>();

        for (int j = 0; j < resultArray.length(); j++) {
            // Null for a non-array element; the getInt below then throws into the caller's catch.
            JSONArray row = resultArray.optJSONArray(j);

            Product product = new Product();
            product.setLocationProductId(row.getInt(RS_KEY.LOCATIONPRODUCTID));
            product.setLocationId(row.getInt(RS_KEY.LOCATIONID));
            product.setProductName(row.getString(RS_KEY.PRODUCTNAME));
            product.setPrice(row.getInt(RS_KEY.PRICE));
            product.setProductCategoryId(row.getInt(RS_KEY.PRODUCTCATEGORYID));
            product.setProductCategory(row.getString(RS_KEY.PRODUCTCATEGORY));
            product.setProductCategoryColor(row.getString(RS_KEY.PRODUCTCATEGORYCOLOR));
            product.setProductId(row.getInt(RS_KEY.PRODUCTID));
            product.setProductCategoryThumbnailUrl(row.getString(RS_KEY.PRODUCTCATEGORYTHUMBNAILURL));
            product.setThumbnailUrl(row.getString(RS_KEY.THUMBNAILURL));

            // Rows carry no quantity, so every product is set to start at 0.
            product.setQuantity(0);

            productList.add(product);
        }
        // An empty products array still gives a ProductModel holding an empty list.
        productModel.setProductList(productList);

        return productModel;
    }
}
