/*
 * Part of the stand-in backend (see StubServer): registers every endpoint the app calls, one group
 * of screens at a time, and the replies they share.
 */
package com.melretia.stubserver;

import com.google.gson.JsonObject;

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
}
