/*
 * Part of the stand-in backend (see StubServer): the retailer's orders (product catalogue, placing an
 * order, previous orders and their lines) and the outlet's beacon promotions (list, activate,
 * deactivate, change text). Products, orders and promotions live in the store's "products", "orders"
 * and "promotions" collections; promotion records are shared with the retailer home's GetActive and
 * Redeem.
 */
package com.melretia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class OrderEndpoints {

    /** Stored order dates; the list shows them as FORMATTED_ORDER_DATE. */
    private static final String ORDER_DATE = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMATTED_ORDER_DATE = "dd MMM yyyy, hh:mm a";
    /** Promotion times as the promotion screens parse them (PromotionDetailActivity.ChangeDateFormate). */
    static final String PROMOTION_DATE = "MM/dd/yyyy HH:mm:ss";

    static void register(StubServer server) {
        StubStore store = server.store;

        server.register("products/list", call -> {
            JsonObject account = retailer(server, call);
            if (account == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            if (!outletCodeMatches(account, call)) {
                return StubEndpoints.reply(false, "This outlet does not belong to your account.");
            }
            JsonArray rows = new JsonArray();
            for (JsonObject product : outletProducts(store, account)) {
                JsonArray row = new JsonArray();
                row.add(product.get("locationProductId"));
                row.add(Integer.parseInt(product.get("outletId").getAsString()));
                row.add(product.get("productName"));
                row.add(product.get("price"));
                row.add(product.get("productCategoryId"));
                row.add(product.get("productCategory"));
                row.add(product.get("productCategoryColor"));
                row.add(product.get("productId"));
                row.add(product.get("productCategoryThumbnailUrl"));
                row.add(product.get("thumbnailUrl"));
                rows.add(row);
            }
            JsonObject reply = StubEndpoints.reply(true, "");
            reply.add("products", rows);
            return reply;
        });

        server.register("order/add", call -> {
            JsonObject account = retailer(server, call);
            if (account == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            if (!outletCodeMatches(account, call)) {
                return StubEndpoints.reply(false, "This outlet does not belong to your account.");
            }
            // The cart as OrderAdd.getProductsDetails writes it: [{"productId":..,"quantity":..,"price":..}]
            JsonArray cart;
            try {
                cart = JsonParser.parseString(call.get("products", "[]")).getAsJsonArray();
            } catch (RuntimeException e) {
                return StubEndpoints.reply(false, "The order could not be read.");
            }
            JsonArray lines = new JsonArray();
            int amount = 0;
            for (JsonElement element : cart) {
                JsonObject item = element.getAsJsonObject();
                int quantity = item.get("quantity").getAsInt();
                JsonObject product = outletProduct(store, account, item.get("productId").getAsInt());
                if (product == null) {
                    return StubEndpoints.reply(false, "A product in your cart is no longer sold at this outlet.");
                }
                if (quantity <= 0) {
                    continue;
                }
                JsonObject line = new JsonObject();
                for (String field : new String[]{"locationProductId", "productId", "productName", "productCategoryId",
                        "productCategory", "productCategoryThumbnailUrl", "thumbnailUrl", "price"}) {
                    line.add(field, product.get(field));
                }
                line.addProperty("quantity", quantity);
                amount += quantity * product.get("price").getAsInt();
                lines.add(line);
            }
            if (lines.size() == 0) {
                return StubEndpoints.reply(false, "Your cart is empty.");
            }
            int id = store.nextId();
            JsonObject order = new JsonObject();
            order.addProperty("consumerOrderId", id);
            order.addProperty("email", account.get("email").getAsString());
            order.add("outletId", account.get("outletId"));
            order.addProperty("consumerId", account.has("consumerId") ? account.get("consumerId").getAsInt() : 0);
            order.addProperty("orderNumber", "ORD-" + id);
            order.addProperty("orderDate", new SimpleDateFormat(ORDER_DATE, Locale.US).format(new Date()));
            order.addProperty("status", "Pending");
            order.addProperty("amount", amount);
            order.add("lines", lines);
            store.list("orders").add(order);
            return StubEndpoints.reply(true, "Your order ORD-" + id + " has been placed.");
        });

        server.register("order/list", call -> {
            JsonObject account = retailer(server, call);
            if (account == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            if (!outletCodeMatches(account, call)) {
                return StubEndpoints.reply(false, "This outlet does not belong to your account.");
            }
            JsonArray rows = new JsonArray();
            JsonArray orders = store.list("orders");
            // newest first
            for (int i = orders.size() - 1; i >= 0; i--) {
                JsonObject order = orders.get(i).getAsJsonObject();
                if (!isOwnOrder(account, order)) {
                    continue;
                }
                JsonArray row = new JsonArray();
                row.add(order.get("consumerOrderId"));
                row.add(Integer.parseInt(order.get("outletId").getAsString()));
                row.add(order.get("consumerId"));
                row.add(order.get("orderDate"));
                row.add(formatOrderDate(order.get("orderDate").getAsString()));
                row.add(order.get("orderNumber"));
                row.add(order.get("amount"));
                row.add(order.get("status"));
                rows.add(row);
            }
            JsonObject reply = StubEndpoints.reply(true, "");
            reply.add("orders", rows);
            return reply;
        });

        server.register("order/details", call -> {
            JsonObject account = retailer(server, call);
            if (account == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            JsonObject order = store.find("orders", "consumerOrderId", call.get("consumerOrderId"));
            if (order == null || !isOwnOrder(account, order)) {
                return StubEndpoints.reply(false, "Order not found.");
            }
            JsonArray rows = new JsonArray();
            for (JsonElement element : order.getAsJsonArray("lines")) {
                JsonObject line = element.getAsJsonObject();
                JsonArray row = new JsonArray();
                row.add(line.get("locationProductId"));
                row.add(line.get("productName"));
                row.add(line.get("productCategoryId"));
                row.add(line.get("productCategory"));
                row.add(line.get("quantity"));
                row.add(line.get("price"));
                row.add(line.get("productId"));
                row.add(line.get("productCategoryThumbnailUrl"));
                row.add(line.get("thumbnailUrl"));
                rows.add(row);
            }
            JsonObject reply = StubEndpoints.reply(true, "");
            reply.add("products", rows);
            return reply;
        });

        server.register("eddystoneURLPromotion/GetAll", call -> {
            JsonObject account = retailer(server, call);
            if (account == null || !ownsOutlet(account, call.get("OutletId"))) {
                return promotionReply(false, account == null ? StubEndpoints.TOKEN_NOT_VALID : "Outlet not found.");
            }
            JsonArray list = new JsonArray();
            for (JsonElement element : store.list("promotions")) {
                JsonObject promotion = element.getAsJsonObject();
                if (promotion.get("outletId").getAsString().equals(call.get("OutletId"))) {
                    list.add(promotionRow(promotion));
                }
            }
            JsonObject reply = promotionReply(true, "");
            reply.add("EddystonePromotion", list);
            return reply;
        });

        server.register("eddystoneURLPromotion/Activate", call -> {
            JsonObject account = retailer(server, call);
            JsonObject promotion = ownPromotion(store, account, call.get("OutletId"), call.get("EddystonePromotionId"));
            if (promotion == null) {
                return promotionReply(false, account == null ? StubEndpoints.TOKEN_NOT_VALID : "Promotion not found.");
            }
            if (promotion.get("isActive").getAsBoolean()) {
                return promotionReply(false, "This promotion is already active.");
            }
            for (JsonElement element : store.list("promotions")) {
                JsonObject other = element.getAsJsonObject();
                if (other != promotion && other.get("outletId").getAsString().equals(promotion.get("outletId").getAsString())
                        && other.get("isActive").getAsBoolean()) {
                    return promotionReply(false, "Only one promotion can be active at a time. Deactivate \""
                            + other.get("title").getAsString() + "\" first.");
                }
            }
            int start = Integer.parseInt(call.get("StartTime", "-1"));
            int end = Integer.parseInt(call.get("EndTime", "-1"));
            if (!(start == -1 && end == -1) && (start < 0 || end > 23 || start >= end)) {
                return promotionReply(false, "The start hour must be before the end hour.");
            }
            String now = new SimpleDateFormat(PROMOTION_DATE, Locale.US).format(new Date());
            promotion.addProperty("isActive", true);
            promotion.addProperty("activeOn", now);
            promotion.addProperty("datePreviousActivation", now);
            promotion.addProperty("startTime", start);
            promotion.addProperty("endTime", end);
            return promotionReply(true, "Promotion activated");
        });

        server.register("eddystoneURLPromotion/Deactivate", call -> {
            JsonObject account = retailer(server, call);
            JsonObject promotion = ownPromotion(store, account, call.get("OutletId"), call.get("EddystonePromotionId"));
            if (promotion == null) {
                return promotionReply(false, account == null ? StubEndpoints.TOKEN_NOT_VALID : "Promotion not found.");
            }
            if (!promotion.get("isActive").getAsBoolean()) {
                return promotionReply(false, "This promotion is not active.");
            }
            promotion.addProperty("isActive", false);
            promotion.addProperty("datePreviousDeActivation", new SimpleDateFormat(PROMOTION_DATE, Locale.US).format(new Date()));
            return promotionReply(true, "Promotion deactivated");
        });

        server.register("eddystoneURLPromotion/ChangeText", call -> {
            JsonObject account = retailer(server, call);
            // this call names the outlet locationId
            JsonObject promotion = ownPromotion(store, account, call.get("locationId"), call.get("EddystonePromotionId"));
            String text = call.get("text", "").trim();
            if (promotion == null) {
                return promotionReply(false, account == null ? StubEndpoints.TOKEN_NOT_VALID : "Promotion not found.");
            }
            if (!promotion.get("isEditable").getAsBoolean()) {
                return promotionReply(false, "This promotion's text can't be changed.");
            }
            if (text.isEmpty() || text.length() > 64) {
                return promotionReply(false, "The text must have 1 to 64 characters.");
            }
            promotion.addProperty("title", text);
            return promotionReply(true, "Promotion text changed");
        });
    }

    /** The signed-in retailer account of the call, or null. */
    private static JsonObject retailer(StubServer server, StubServer.Call call) {
        JsonObject account = StubEndpoints.caller(server, call);
        if (account == null || !account.has("isRetailer") || !account.get("isRetailer").getAsBoolean()) {
            return null;
        }
        return account;
    }

    /** outletCode is optional in these calls; when sent it must be the account's own. */
    private static boolean outletCodeMatches(JsonObject account, StubServer.Call call) {
        String outletCode = call.get("outletCode");
        return outletCode == null || (account.has("outletCode") && account.get("outletCode").getAsString().equalsIgnoreCase(outletCode));
    }

    private static boolean ownsOutlet(JsonObject account, String outletId) {
        return account != null && outletId != null && account.has("outletId")
                && account.get("outletId").getAsString().equals(outletId);
    }

    private static boolean isOwnOrder(JsonObject account, JsonObject order) {
        return order.get("email").getAsString().equalsIgnoreCase(account.get("email").getAsString());
    }

    private static java.util.List<JsonObject> outletProducts(StubStore store, JsonObject account) {
        java.util.List<JsonObject> products = new java.util.ArrayList<>();
        for (JsonElement element : store.list("products")) {
            JsonObject product = element.getAsJsonObject();
            if (account.has("outletId") && product.get("outletId").getAsString().equals(account.get("outletId").getAsString())) {
                products.add(product);
            }
        }
        return products;
    }

    private static JsonObject outletProduct(StubStore store, JsonObject account, int productId) {
        for (JsonObject product : outletProducts(store, account)) {
            if (product.get("productId").getAsInt() == productId) {
                return product;
            }
        }
        return null;
    }

    /** The promotion of the caller's outlet with that id, or null. */
    private static JsonObject ownPromotion(StubStore store, JsonObject account, String outletId, String promotionId) {
        if (!ownsOutlet(account, outletId)) {
            return null;
        }
        JsonObject promotion = store.find("promotions", "promotionId", promotionId);
        return promotion != null && promotion.get("outletId").getAsString().equals(outletId) ? promotion : null;
    }

    /** The promotion screens read success (as text), status and message. */
    private static JsonObject promotionReply(boolean success, String status) {
        JsonObject reply = StubEndpoints.reply(success, status);
        reply.addProperty("status", status);
        return reply;
    }

    /** One GetAll entry, with the field names and string counts PromotionsActivity reads. */
    private static JsonObject promotionRow(JsonObject promotion) {
        JsonObject row = new JsonObject();
        row.add("BarCodeId", promotion.get("barCodeId"));
        row.add("OutletId", promotion.get("outletId"));
        row.add("EddystonePromotionId", promotion.get("promotionId"));
        row.add("Title", promotion.get("title"));
        row.add("EddystonePromotionPreviewURL", promotion.get("previewUrl"));
        row.add("IsActive", promotion.get("isActive"));
        row.add("IsEditable", promotion.get("isEditable"));
        row.addProperty("CountRedeemed", String.valueOf(promotion.get("countRedeemed").getAsInt()));
        row.addProperty("CountNotified", String.valueOf(promotion.get("countNotified").getAsInt()));
        row.add("CreatedDate", promotion.get("createdDate"));
        row.add("ActiveOn", promotion.get("activeOn"));
        row.add("DatePreviousActivation", promotion.get("datePreviousActivation"));
        row.add("DatePreviousDeActivation", promotion.get("datePreviousDeActivation"));
        JsonArray history = new JsonArray();
        for (JsonElement element : promotion.getAsJsonArray("redemptionHistory")) {
            JsonObject day = element.getAsJsonObject();
            JsonObject entry = new JsonObject();
            entry.add("Date", day.get("date"));
            entry.addProperty("CountNotified", String.valueOf(day.get("countNotified").getAsInt()));
            entry.addProperty("CountRedeemed", String.valueOf(day.get("countRedeemed").getAsInt()));
            entry.add("OutletId", promotion.get("outletId"));
            history.add(entry);
        }
        row.add("RedemptionHistory", history);
        return row;
    }

    private static String formatOrderDate(String orderDate) throws ParseException {
        Date date = new SimpleDateFormat(ORDER_DATE, Locale.US).parse(orderDate);
        return new SimpleDateFormat(FORMATTED_ORDER_DATE, Locale.US).format(date);
    }
}
