/*
 * Part of the stand-in backend (see StubServer): the retailer's home (profile, rank, leaderboard,
 * out-of-stock SKUs, the active promotion and its redemption), the cooler status, the cooler photo
 * upload, and the profile calls (user/update, user/removeProfilePicture) of the caller's account.
 */
package com.melretia.stubserver;

import static com.melretia.stubserver.StubEndpoints.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

class RetailerEndpoints {

    /** How the store keeps times (readings, uploads). */
    private static final String STORE_TIME = "yyyy-MM-dd HH:mm:ss";
    /** How the promotion calls send times. */
    private static final String PROMOTION_TIME = "MM/dd/yyyy HH:mm:ss";
    private static final String PROMOTION_DAY = "MM/dd/yyyy";
    /** A day with at least this many door openings is shown in red. */
    private static final int DOOR_OPENINGS_HIGH = 40;

    static void register(StubServer server) {
        StubStore store = server.store;

        server.register("user/home", call -> {
            if (!call.v2) {
                return ProfileEndpoints.homeV1(server, call);
            }
            JsonObject account = StubEndpoints.caller(server, call);
            if (account == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            JsonObject reply = StubEndpoints.reply(true, "");
            for (Map.Entry<String, JsonElement> field : account.entrySet()) {
                String name = field.getKey();
                if (!name.equals("password") && !name.equals("passwordSha256") && !name.equals("otp")) {
                    reply.add(name, field.getValue());
                }
            }
            reply.addProperty("primaryEmail", account.get("email").getAsString());
            Integer rank = rankOf(store, account);
            if (rank != null) {
                reply.addProperty("userRank", rank);
            }
            return reply;
        });

        server.register("info/getLeaderBoard", call -> {
            if (StubEndpoints.caller(server, call) == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            JsonArray data = new JsonArray();
            for (JsonObject retailer : retailersByPoints(store)) {
                JsonObject row = new JsonObject();
                JsonObject outlet = store.find("outlets", "locationCode", text(retailer, "outletCode"));
                row.addProperty("imageUrl", outlet == null ? "" : text(outlet, "locationLogoUrl"));
                row.addProperty("locationName", outlet == null ? "" : text(outlet, "locationName"));
                row.addProperty("rank", rankOf(store, retailer));
                row.addProperty("points", points(retailer));
                data.add(row);
            }
            JsonObject reply = StubEndpoints.reply(true, "");
            reply.add("data", data);
            return reply;
        });

        server.register("oosSku/detail", call -> {
            JsonObject account = StubEndpoints.caller(server, call);
            if (account == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            String outletCode = call.get("outletCode", text(account, "outletCode"));
            JsonArray outOfStock = new JsonArray();
            for (JsonElement element : store.list("coolerStock")) {
                JsonObject stock = element.getAsJsonObject();
                if (text(stock, "outletCode").equalsIgnoreCase(outletCode) && stock.get("quantity").getAsInt() <= 0) {
                    JsonObject product = new JsonObject();
                    product.addProperty("name", text(stock, "name"));
                    product.addProperty("thumbnail", text(stock, "thumbnail"));
                    JsonObject row = new JsonObject();
                    row.add("product", product);
                    outOfStock.add(row);
                }
            }
            JsonObject stockDetail = new JsonObject();
            stockDetail.add("outOfStock", outOfStock);
            JsonObject reply = StubEndpoints.reply(true, "");
            reply.add("stockDetail", stockDetail);
            return reply;
        });

        server.register("info/coolerStatus", call -> {
            JsonObject account = StubEndpoints.caller(server, call);
            if (account == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            return coolerStatus(store, call.get("outletCode", text(account, "outletCode")));
        });

        server.register("eddystoneURLPromotion/GetActive", call -> {
            JsonObject account = StubEndpoints.caller(server, call);
            if (account == null || !text(account, "outletId").equals(call.get("OutletId"))) {
                return redeemReply(false, account == null ? StubEndpoints.TOKEN_NOT_VALID : "Outlet not found.");
            }
            JsonArray active = new JsonArray();
            for (JsonElement element : store.list("promotions")) {
                JsonObject promotion = element.getAsJsonObject();
                if (text(promotion, "outletId").equals(call.get("OutletId")) && promotion.get("isActive").getAsBoolean()) {
                    active.add(activePromotion(promotion));
                }
            }
            JsonObject reply = redeemReply(true, "");
            reply.add("EddystonePromotion", active);
            return reply;
        });

        server.register("eddystoneURLPromotion/Redeem", call -> {
            JsonObject account = StubEndpoints.caller(server, call);
            if (account == null || !text(account, "outletId").equals(call.get("OutletId"))) {
                return redeemReply(false, account == null ? StubEndpoints.TOKEN_NOT_VALID : "Outlet not found.");
            }
            String barCodeId = call.get("BarCodeId", "").trim();
            JsonObject promotion = null;
            for (JsonElement element : store.list("promotions")) {
                JsonObject candidate = element.getAsJsonObject();
                if (text(candidate, "outletId").equals(call.get("OutletId")) && text(candidate, "barCodeId").equalsIgnoreCase(barCodeId)) {
                    promotion = candidate;
                }
            }
            if (promotion == null) {
                return redeemReply(false, "This code belongs to no promotion of your outlet.");
            }
            if (!promotion.get("isActive").getAsBoolean()) {
                return redeemReply(false, "This promotion is not active.");
            }
            promotion.addProperty("countRedeemed", count(promotion, "countRedeemed") + 1);
            JsonObject today = historyOf(promotion, format(PROMOTION_DAY, new Date()));
            today.addProperty("countRedeemed", count(today, "countRedeemed") + 1);
            return redeemReply(true, "Promotion redeemed.");
        });

        server.register("user/update", call -> {
            JsonObject account = StubEndpoints.caller(server, call);
            if (account == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            String firstName = call.get("firstName", "").trim();
            String lastName = call.get("lastName", "").trim();
            byte[] photo = call.files.get("file");
            String password = call.get("Password", "").trim();
            if (photo == null && firstName.isEmpty() && lastName.isEmpty() && password.isEmpty()) {
                return StubEndpoints.reply(false, "Nothing to update.");
            }
            if (photo != null) {
                if (photo.length == 0) {
                    return StubEndpoints.reply(false, "The photo is empty.");
                }
                account.addProperty("profileImageURL", StubEndpoints.keepFile(server, call.fileNames.get("file"), photo));
            }
            if (!firstName.isEmpty()) {
                account.addProperty("firstName", firstName);
            }
            if (!password.isEmpty()) {
                store.setPassword(account, password);
            }
            if (!lastName.isEmpty()) {
                account.addProperty("lastName", lastName);
            }
            return StubEndpoints.reply(true, "Your profile has been updated.");
        });

        server.register("user/removeProfilePicture", call -> {
            JsonObject account = StubEndpoints.caller(server, call);
            if (account == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            if (text(account, "profileImageURL").isEmpty()) {
                return StubEndpoints.reply(false, "There is no profile picture to remove.");
            }
            account.addProperty("profileImageURL", "");
            return StubEndpoints.reply(true, "Your profile picture has been removed.");
        });

        server.register("coolerImage/save", call -> {
            JsonObject account = StubEndpoints.caller(server, call);
            if (account == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            byte[] image = call.files.get("file");
            if (image == null || image.length == 0) {
                return StubEndpoints.reply(false, "No cooler image was received.");
            }
            String outletCode = call.get("outletCode", "");
            if (outletCode.isEmpty() || outletCode.equals("null")) {
                outletCode = text(account, "outletCode");
            }
            JsonObject record = new JsonObject();
            record.addProperty("id", store.nextId());
            record.addProperty("email", text(account, "email"));
            record.addProperty("outletCode", outletCode);
            record.addProperty("fileName", call.fileNames.get("file"));
            record.addProperty("size", image.length);
            record.addProperty("uploadedOn", format(STORE_TIME, new Date()));
            record.addProperty("url", StubEndpoints.keepFile(server, call.fileNames.get("file"), image));
            store.list("coolerImages").add(record);
            return StubEndpoints.reply(true, "Cooler image uploaded successfully.");
        });
    }

    private static List<JsonObject> retailersByPoints(StubStore store) {
        List<JsonObject> retailers = new ArrayList<>();
        for (JsonElement element : store.list("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (account.has("isRetailer") && account.get("isRetailer").getAsBoolean()) {
                retailers.add(account);
            }
        }
        retailers.sort((a, b) -> Integer.compare(points(b), points(a)));
        return retailers;
    }

    /** 1 + the number of retailers with more points (equal points share a rank); null for a non-retailer. */
    private static Integer rankOf(StubStore store, JsonObject account) {
        List<JsonObject> retailers = retailersByPoints(store);
        if (!retailers.contains(account)) {
            return null;
        }
        int rank = 1;
        for (JsonObject other : retailers) {
            if (points(other) > points(account)) {
                rank++;
            }
        }
        return rank;
    }

    private static int points(JsonObject account) {
        return account.has("totalPoints") ? account.get("totalPoints").getAsInt() : 0;
    }

    /** The latest reading of the outlet's cooler and one summary per day of readings, oldest first. */
    private static JsonObject coolerStatus(StubStore store, String outletCode) throws ParseException {
        JsonObject latest = null;
        Map<String, List<JsonObject>> days = new TreeMap<>();
        for (JsonElement element : store.list("coolerReadings")) {
            JsonObject reading = element.getAsJsonObject();
            if (!text(reading, "outletCode").equalsIgnoreCase(outletCode)) {
                continue;
            }
            String recordedOn = text(reading, "recordedOn");
            if (latest == null || recordedOn.compareTo(text(latest, "recordedOn")) > 0) {
                latest = reading;
            }
            days.computeIfAbsent(recordedOn.substring(0, 10), day -> new ArrayList<>()).add(reading);
        }
        if (latest == null) {
            return StubEndpoints.reply(false, "No cooler readings for this outlet yet.");
        }

        JsonObject vision = new JsonObject();
        vision.addProperty("stockPercent", latest.get("stockPercent").getAsDouble());
        vision.addProperty("purityPercent", latest.get("purityPercent").getAsDouble());
        JsonObject latestRecord = new JsonObject();
        latestRecord.addProperty("latestHealthRecordOn", format("MM/dd/yyyy hh:mm:ss a", parse(STORE_TIME, text(latest, "recordedOn"))));
        latestRecord.addProperty("doorOpening", latest.get("doorOpenings").getAsDouble());
        latestRecord.addProperty("currentTemperature", latest.get("temperature").getAsDouble() + "C");
        latestRecord.addProperty("currentLight", latest.get("light").getAsDouble());
        latestRecord.add("vision", vision);

        JsonArray summary = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> day : days.entrySet()) {
            int doorOpenCount = 0;
            boolean temperatureOk = true, lightOk = true, planogramOk = true, stockOk = true, purityOk = true;
            for (JsonObject reading : day.getValue()) {
                doorOpenCount += reading.get("doorOpenings").getAsInt();
                double temperature = reading.get("temperature").getAsDouble();
                temperatureOk &= temperature >= 0 && temperature <= 8;
                lightOk &= reading.get("light").getAsDouble() >= 50;
                planogramOk &= reading.get("planogramOk").getAsBoolean();
                stockOk &= reading.get("stockPercent").getAsDouble() >= 50;
                purityOk &= reading.get("purityPercent").getAsDouble() >= 80;
            }
            JsonObject row = new JsonObject();
            row.addProperty("date", format("EEE dd MMM yyyy", parse("yyyy-MM-dd", day.getKey())));
            row.addProperty("doorOpenCount", doorOpenCount);
            row.addProperty("doorOpenCountColorCode", doorOpenCount >= DOOR_OPENINGS_HIGH ? "#C62828" : "#2E7D32");
            row.addProperty("temperature", temperatureOk ? 1 : 0);
            row.addProperty("light", lightOk ? 1 : 0);
            row.addProperty("planogram", planogramOk ? 1 : 0);
            row.addProperty("frontStock", stockOk ? 1 : 0);
            row.addProperty("purity", purityOk ? 1 : 0);
            summary.add(row);
        }
        JsonObject result = new JsonObject();
        result.add("summary", summary);

        JsonObject reply = StubEndpoints.reply(true, "");
        reply.add("latestRecord", latestRecord);
        reply.add("result", result);
        return reply;
    }

    /** A promotion as GetActive sends it (the names and string counts FragmentRetailerHome reads). */
    private static JsonObject activePromotion(JsonObject promotion) {
        JsonObject row = new JsonObject();
        row.add("BarCodeId", promotion.get("barCodeId"));
        row.add("EddystonePromotionId", promotion.get("promotionId"));
        row.add("OutletId", promotion.get("outletId"));
        row.add("Title", promotion.get("title"));
        row.add("IsActive", promotion.get("isActive"));
        row.add("EddystonepreviewURL", promotion.get("previewUrl"));
        row.addProperty("CountRedeemed", String.valueOf(count(promotion, "countRedeemed")));
        row.addProperty("CountNotified", String.valueOf(count(promotion, "countNotified")));
        row.add("CreatedDate", promotion.get("createdDate"));
        row.add("ActiveOn", promotion.get("activeOn"));
        row.add("DatePreviousActivation", promotion.get("datePreviousActivation"));
        row.add("DatePreviousDeActivation", promotion.get("datePreviousDeActivation"));
        JsonArray history = new JsonArray();
        for (JsonElement element : promotion.getAsJsonArray("redemptionHistory")) {
            JsonObject day = element.getAsJsonObject();
            JsonObject entry = new JsonObject();
            entry.add("Date", day.get("date"));
            entry.addProperty("NotificationCount", String.valueOf(count(day, "countNotified")));
            entry.addProperty("RedeemedCount", String.valueOf(count(day, "countRedeemed")));
            history.add(entry);
        }
        row.add("RedemptionHistory", history);
        return row;
    }

    /** The promotion's history entry of the day, added when there is none yet. */
    private static JsonObject historyOf(JsonObject promotion, String date) {
        if (!promotion.has("redemptionHistory")) {
            promotion.add("redemptionHistory", new JsonArray());
        }
        for (JsonElement element : promotion.getAsJsonArray("redemptionHistory")) {
            if (text(element.getAsJsonObject(), "date").equals(date)) {
                return element.getAsJsonObject();
            }
        }
        JsonObject day = new JsonObject();
        day.addProperty("date", date);
        day.addProperty("countNotified", 0);
        day.addProperty("countRedeemed", 0);
        promotion.getAsJsonArray("redemptionHistory").add(day);
        return day;
    }

    /** The promotion calls read success (as text) and status. */
    private static JsonObject redeemReply(boolean success, String status) {
        JsonObject reply = StubEndpoints.reply(success, status);
        reply.addProperty("status", status);
        return reply;
    }

    private static int count(JsonObject record, String field) {
        return record.has(field) && !record.get(field).isJsonNull() ? record.get(field).getAsInt() : 0;
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    private static Date parse(String pattern, String text) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text);
    }
}
