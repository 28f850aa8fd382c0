/*
 * Part of the stand-in backend (see StubServer): sign-in calls (login, registration, forgot and
 * reset password, logout) and the scene types an employee loads after signing in.
 */
package com.melretia.stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;

class SignInEndpoints {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StubServer server) {
        StubStore store = server.store;

        server.register("user/login", call -> {
            JsonObject account = store.account(call.get("Email"));
            if (account == null || !store.passwordMatches(account, call.get("Password"))) {
                return StubEndpoints.reply(false, "Invalid email or password.");
            }
            JsonObject reply = StubEndpoints.reply(true, "Login successful.");
            for (Map.Entry<String, com.google.gson.JsonElement> field : account.entrySet()) {
                String name = field.getKey();
                if (!name.equals("password") && !name.equals("passwordSha256") && !name.equals("otp")) {
                    reply.add(name, field.getValue());
                }
            }
            reply.addProperty("primaryEmail", account.get("email").getAsString());
            reply.addProperty("authToken", store.issueToken(account));
            return reply;
        });

        server.register("user/registration", call -> {
            String email = call.get("PrimaryEmail");
            String password = call.get("Password");
            if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
                return StubEndpoints.reply(false, "Email and password are required.");
            }
            if (store.account(email) != null) {
                return StubEndpoints.reply(false, "This email is already registered.");
            }
            JsonObject account = store.list("registrationDefaults").size() > 0
                    ? store.list("registrationDefaults").get(0).getAsJsonObject().deepCopy() : new JsonObject();
            account.addProperty("email", email.trim());
            account.addProperty("firstName", call.get("FirstName", ""));
            account.addProperty("lastName", call.get("LastName", ""));
            store.setPassword(account, password);
            if (call.files.containsKey("file")) {
                account.addProperty("profileImageURL", StubEndpoints.keepFile(server, call.fileNames.get("file"), call.files.get("file")));
            }
            store.list("accounts").add(account);
            return StubEndpoints.reply(true, "Registration successful. You can now sign in.");
        });

        server.register("user/forgotpassword", call -> {
            JsonObject account = store.account(call.get("Email"));
            if (account == null) {
                return StubEndpoints.reply(false, "No account with this email.");
            }
            // The code would be mailed to the account; it is kept only here, and reset checks it.
            int otp = 100000 + RANDOM.nextInt(900000);
            account.addProperty("otp", otp);
            return StubEndpoints.reply(true, "A one-time password was sent to your email.");
        });

        server.register("user/resetPassword", call -> {
            JsonObject account = store.account(call.get("Email"));
            String password = call.get("Password");
            if (account == null || !account.has("otp")) {
                return StubEndpoints.reply(false, "No password reset was requested for this email.");
            }
            if (!account.get("otp").getAsString().equals(call.get("OTP"))) {
                return StubEndpoints.reply(false, "The one-time password is not valid.");
            }
            if (password == null || password.isEmpty()) {
                return StubEndpoints.reply(false, "Password is required.");
            }
            account.remove("otp");
            store.setPassword(account, password);
            return StubEndpoints.reply(true, "Your password has been reset.");
        });

        server.register("user/logout", call -> {
            if (StubEndpoints.caller(server, call) == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            store.revokeToken(call.get("AuthToken"));
            return StubEndpoints.reply(true, "Logged out.");
        });

        server.register("sessionirsurvey/sceneTypes", call -> {
            if (server.store.accountForToken(call.get("authToken")) == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            JsonObject reply = StubEndpoints.reply(true, "");
            reply.add("sceneTypes", store.list("sceneTypes"));
            return reply;
        });
    }
}
