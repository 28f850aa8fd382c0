/*
 * Part of the stand-in backend (see StubServer): the outlets near the device (location/search), the
 * outlets of a beacon tag or outlet code (info/location) and the stored feedback surveys the app
 * uploads (survey/save). A saved survey becomes its outlet's last survey, and the outlet's feedback
 * is next available a day later.
 */
package com.melretia.stubserver;

import static com.melretia.stubserver.StubEndpoints.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class StoreEndpoints {

    /** Outlets per page of location/search. */
    static final int PAGE_SIZE = 2;
    /** An outlet's next survey is available this long after its last one. */
    static final long FEEDBACK_INTERVAL_MILLIS = 24L * 60 * 60 * 1000;
    /** Points a saved survey earns. */
    static final int SURVEY_POINTS = 10;

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

    static void register(StubServer server) {
        StubStore store = server.store;

        server.register("location/search", call -> {
            if (StubEndpoints.caller(server, call) == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement element : store.list("outlets")) {
                JsonObject outlet = element.getAsJsonObject();
                if (matches(outlet, call)) {
                    found.add(outlet);
                }
            }
            String latitude = call.get("Latitude");
            String longitude = call.get("Longitude");
            if (latitude != null && longitude != null) {
                double lat = Double.parseDouble(latitude);
                double lng = Double.parseDouble(longitude);
                found.sort((a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
            }
            int pageNo = Math.max(1, Integer.parseInt(call.get("PageNo", "1")));
            JsonArray locations = new JsonArray();
            for (int i = (pageNo - 1) * PAGE_SIZE; i < Math.min(found.size(), pageNo * PAGE_SIZE); i++) {
                locations.add(location(found.get(i)));
            }
            JsonObject reply = StubEndpoints.reply(true, "");
            reply.add("locations", locations);
            return reply;
        });

        server.register("info/location", call -> {
            if (StubEndpoints.caller(server, call) == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            boolean byTagId = "1".equals(call.get("IsByTagId"));
            JsonArray locations = new JsonArray();
            for (JsonElement element : store.list("outlets")) {
                JsonObject outlet = element.getAsJsonObject();
                if (byTagId ? hasTagId(outlet, call.get("TagId")) : text(outlet, "locationCode").equalsIgnoreCase(call.get("OutletCode", ""))) {
                    locations.add(location(outlet));
                }
            }
            JsonObject reply = StubEndpoints.reply(true, "");
            reply.add("locations", locations);
            return reply;
        });

        server.register("survey/save", call -> {
            JsonObject account = StubEndpoints.caller(server, call);
            if (account == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            JsonObject outlet = store.find("outlets", "locationId", call.get("locationId"));
            if (outlet == null) {
                return StubEndpoints.reply(false, "No outlet with this id.");
            }
            JsonObject survey = new JsonObject();
            survey.addProperty("surveyId", store.nextId());
            survey.addProperty("email", account.get("email").getAsString());
            survey.addProperty("locationId", outlet.get("locationId").getAsInt());
            for (String field : new String[]{"surveyTypeId", "latitude", "longitude", "overAllFeedback", "QRCodeSearch", "QRCodeCaptureTime"}) {
                if (call.get(field) != null) {
                    survey.addProperty(field, call.get(field));
                }
            }
            // Answers and issues come as JSON array text and are kept as arrays, like the seeded surveys.
            for (String field : new String[]{"surveyDetail", "opportunityDetail"}) {
                survey.add(field, call.get(field) == null ? new JsonArray() : JsonParser.parseString(call.get(field)).getAsJsonArray());
            }
            long now = System.currentTimeMillis();
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            survey.addProperty("surveyDateTime", takenOn(call.get("surveyDateTime"), format, now));
            JsonArray images = new JsonArray();
            for (String part : call.files.keySet()) {
                images.add(part + "/" + call.fileNames.get(part));
            }
            survey.add("images", images);
            survey.addProperty("points", SURVEY_POINTS);
            store.list("surveys").add(survey);
            // The outlet's last survey is this one; the next is available a day later.
            outlet.addProperty("lastSurvey", format.format(new Date(now)));
            outlet.addProperty("lastSurveyPoints", SURVEY_POINTS);
            outlet.addProperty("feedbackAvailableFrom", format.format(new Date(now + FEEDBACK_INTERVAL_MILLIS)));
            int total = account.has("totalPoints") ? account.get("totalPoints").getAsInt() : 0;
            account.addProperty("totalPoints", total + SURVEY_POINTS);
            return StubEndpoints.reply(true, "Thank you for your feedback.");
        });
    }

    /**
     * The outlet as the app reads a LocationModel (the fields user/location sends too), with its
     * "available from" time cleared once that time has passed.
     */
    static JsonObject location(JsonObject outlet) {
        JsonObject location = HomeEndpoints.locationOf(outlet);
        String from = text(outlet, "feedbackAvailableFrom");
        for (String pattern : new String[]{DATE_FORMAT, "yyyy-MM-dd"}) {
            try {
                if (!from.isEmpty() && new SimpleDateFormat(pattern, Locale.US).parse(from).getTime() <= System.currentTimeMillis()) {
                    location.addProperty("feedbackAvailableFrom", "");
                }
                break;
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return location;
    }

    /** The time the app sent for the survey in the store's form, or the time it arrived. */
    private static String takenOn(String sent, SimpleDateFormat format, long now) {
        try {
            return format.format(format.parse(sent));
        } catch (ParseException | NullPointerException e) {
            return format.format(new Date(now));
        }
    }

    /** The search field the app sent (one of LocationName, OutletCode, Address, PostalCode, SalesRep), if any, is contained in the outlet's. */
    private static boolean matches(JsonObject outlet, StubServer.Call call) {
        if (call.get("LocationName") != null) {
            return contains(text(outlet, "locationName"), call.get("LocationName"));
        } else if (call.get("OutletCode") != null) {
            return contains(text(outlet, "locationCode"), call.get("OutletCode"));
        } else if (call.get("Address") != null) {
            return contains(text(outlet, "streetAddress") + " " + text(outlet, "city") + " " + text(outlet, "state")
                    + " " + text(outlet, "country"), call.get("Address"));
        } else if (call.get("PostalCode") != null) {
            return contains(text(outlet, "postalCode"), call.get("PostalCode"));
        } else if (call.get("SalesRep") != null) {
            return contains(text(outlet, "locationSalesRep"), call.get("SalesRep"));
        }
        return true;
    }

    private static boolean contains(String value, String searched) {
        return value.toLowerCase(Locale.ROOT).contains(searched.trim().toLowerCase(Locale.ROOT));
    }

    private static boolean hasTagId(JsonObject outlet, String tagId) {
        if (tagId == null || !outlet.has("beaconTagIds")) {
            return false;
        }
        for (JsonElement element : outlet.getAsJsonArray("beaconTagIds")) {
            if (element.getAsString().equalsIgnoreCase(tagId)) {
                return true;
            }
        }
        return false;
    }

    static double distance(JsonObject outlet, double lat, double lng) {
        return HomeEndpoints.distanceMeters(lat, lng, outlet.get("latitude").getAsDouble(), outlet.get("longitude").getAsDouble());
    }
}
