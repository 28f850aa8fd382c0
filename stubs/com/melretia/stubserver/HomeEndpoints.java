/*
 * Part of the stand-in backend (see StubServer): the home screen's calls: the user's outlet list
 * (user/location), the badge levels (user/badgeList) and the reverse geocode lookup that the app
 * makes when the platform Geocoder has no address (answered from the stored outlets' addresses).
 */
package com.melretia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class HomeEndpoints {

    /** The outlet fields the app reads into its LocationModel. */
    private static final String[] LOCATION_FIELDS = {"locationId", "locationCode", "locationName", "locationLogoUrl",
            "locationSalesRep", "streetAddress", "city", "state", "country", "postalCode", "latitude", "longitude",
            "isFeedbackAvailable", "feedbackAvailableFrom", "lastSurvey", "lastSurveyPoints", "locationImages"};

    static void register(StubServer server) {
        StubStore store = server.store;

        server.register("user/location", call -> {
            if (StubEndpoints.caller(server, call) == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            JsonArray locations = new JsonArray();
            for (JsonElement outlet : store.list("outlets")) {
                locations.add(locationOf(outlet.getAsJsonObject()));
            }
            JsonObject reply = StubEndpoints.reply(true, "");
            reply.add("locations", locations);
            return reply;
        });

        server.register("user/badgeList", call -> {
            JsonObject account = StubEndpoints.caller(server, call);
            if (account == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            // isRemaining=true asks only for the levels the user has not reached yet.
            boolean remainingOnly = Boolean.parseBoolean(call.get("isRemaining", "false"));
            int totalPoints = account.has("totalPoints") ? account.get("totalPoints").getAsInt() : 0;
            JsonArray records = new JsonArray();
            for (JsonElement element : store.list("badges")) {
                JsonObject badge = element.getAsJsonObject();
                if (!remainingOnly || badge.get("pointsToAchieve").getAsInt() > totalPoints) {
                    JsonObject record = new JsonObject();
                    record.add("badges", badge.get("badges"));
                    record.add("pointsToAchieve", badge.get("pointsToAchieve"));
                    records.add(record);
                }
            }
            JsonObject reply = StubEndpoints.reply(true, "");
            reply.add("records", records);
            return reply;
        });

        // Google-style reverse geocode: the address of the stored outlet nearest to latlng.
        server.register("geocode", call -> {
            // Unlike the Google Geocoding API, which refuses a request without a valid key and
            // returns several results, each with address_components, geometry, place_id and types,
            // this handler reads no key and answers with at most one result that carries only
            // formatted_address.
            JsonObject reply = new JsonObject();
            JsonArray results = new JsonArray();
            reply.add("results", results);
            double latitude;
            double longitude;
            try {
                String[] latlng = call.get("latlng", "").split(",");
                latitude = Double.parseDouble(latlng[0].trim());
                longitude = Double.parseDouble(latlng[1].trim());
            } catch (RuntimeException e) {
                reply.addProperty("status", "INVALID_REQUEST");
                return reply;
            }
            // Google gives the address at the sent point. Here it is the address of the closest
            // stored outlet, however far away, and ZERO_RESULTS comes when no outlets are stored.
            JsonObject nearest = null;
            double nearestDistance = Double.MAX_VALUE;
            for (JsonElement element : store.list("outlets")) {
                JsonObject outlet = element.getAsJsonObject();
                double distance = distanceMeters(latitude, longitude,
                        outlet.get("latitude").getAsDouble(), outlet.get("longitude").getAsDouble());
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = outlet;
                }
            }
            if (nearest == null) {
                reply.addProperty("status", "ZERO_RESULTS");
                return reply;
            }
            JsonObject result = new JsonObject();
            result.addProperty("formatted_address", formattedAddress(nearest));
            results.add(result);
            reply.addProperty("status", "OK");
            return reply;
        });
    }

    static JsonObject locationOf(JsonObject outlet) {
        JsonObject location = new JsonObject();
        for (String field : LOCATION_FIELDS) {
            if (outlet.has(field)) {
                location.add(field, outlet.get(field));
            }
        }
        return location;
    }

    private static String formattedAddress(JsonObject outlet) {
        StringBuilder address = new StringBuilder();
        for (String field : new String[]{"streetAddress", "city", "state", "postalCode", "country"}) {
            if (outlet.has(field) && !outlet.get(field).isJsonNull() && !outlet.get(field).getAsString().isEmpty()) {
                if (address.length() > 0) {
                    address.append(", ");
                }
                address.append(outlet.get(field).getAsString());
            }
        }
        return address.toString();
    }

    /** Great-circle distance in metres. */
    static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
