/*
 * Part of the stand-in backend (see StubServer): registers every endpoint the app calls, one group
 * of screens at a time, and the replies they share.
 */
package com.melretia.stubserver;

import com.google.gson.JsonObject;

import java.util.Base64;

class StubEndpoints {

    static final String TOKEN_NOT_VALID = "Token not valid";

    static void registerAll(StubServer server) {
        SignInEndpoints.register(server);
        StoreEndpoints.register(server);
        RetailerEndpoints.register(server);
        VisitEndpoints.register(server);
        OrderEndpoints.register(server);
        HomeEndpoints.register(server);
        ProfileEndpoints.register(server);

        // Serves the files that keepFile keeps (profile photos, cooler, scene and location images) by their id.
        server.register("uploads/file", call -> {
            JsonObject file = server.store.find("uploads", "id", call.get("id"));
            if (file == null) {
                return "No such file.";
            }
            return Base64.getDecoder().decode(file.get("data").getAsString());
        });
    }

    static JsonObject reply(boolean success, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        reply.addProperty("message", message);
        return reply;
    }

    /** The signed-in account of the call's token (sent under any of the names the app uses), or null. */
    static JsonObject caller(StubServer server, StubServer.Call call) {
        String token = call.get("AuthToken");
        return server.store.accountForToken(token);
    }

    /** Keeps an uploaded file and returns the address it is served at. */
    static String keepFile(StubServer server, String name, byte[] data) {
        JsonObject file = new JsonObject();
        String id = String.valueOf(server.store.nextId());
        file.addProperty("id", id);
        file.addProperty("name", name);
        file.addProperty("data", Base64.getEncoder().encodeToString(data));
        server.store.list("uploads").add(file);
        return server.getBaseUrl() + "/uploads/file?id=" + id;
    }

    /** The field as text, or "" when the record lacks it. */
    static String text(JsonObject record, String field) {
        return record.has(field) && !record.get(field).isJsonNull() ? record.get(field).getAsString() : "";
    }
}
