/*
 * The stand-in server's storage (see StubServer): collections of JSON records (accounts, outlets,
 * orders, ...) seeded from stubs/server-data.json and changed by the calls the app makes. Auth tokens
 * are issued on sign-in and only issued tokens are accepted.
 */
package com.melretia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StubStore {

    private final JsonObject mRoot;
    private final Map<String, JsonObject> mTokens = new HashMap<>();
    private int mNextId = 1000;

    private StubStore(JsonObject root) {
        this.mRoot = root;
    }

    static StubStore load(File dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        return new StubStore(JsonParser.parseString(text).getAsJsonObject());
    }

    /** The named collection, created empty when the seed has none. */
    public JsonArray list(String name) {
        if (!mRoot.has(name)) {
            mRoot.add(name, new JsonArray());
        }
        return mRoot.getAsJsonArray(name);
    }

    /** The first record of a collection whose field equals the value (ignoring case), or null. */
    public JsonObject find(String collection, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement element : list(collection)) {
            JsonObject record = element.getAsJsonObject();
            if (record.has(field) && !record.get(field).isJsonNull()
                    && record.get(field).getAsString().equalsIgnoreCase(value)) {
                return record;
            }
        }
        return null;
    }

    public int nextId() {
        return mNextId++;
    }

    public JsonObject account(String email) {
        return find("accounts", "email", email == null ? null : email.trim());
    }

    /** True when the password matches the account's plain "password" or its "passwordSha256". */
    public boolean passwordMatches(JsonObject account, String password) {
        if (account == null || password == null) {
            return false;
        }
        if (account.has("passwordSha256")) {
            return account.get("passwordSha256").getAsString().equalsIgnoreCase(sha256(password));
        }
        return account.has("password") && account.get("password").getAsString().equals(password);
    }

    public void setPassword(JsonObject account, String password) {
        account.remove("password");
        account.addProperty("passwordSha256", sha256(password));
    }

    public String issueToken(JsonObject account) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, account);
        return token;
    }

    /** The account an issued token belongs to, or null for a token that was not issued or was revoked. */
    public JsonObject accountForToken(String token) {
        return token == null ? null : mTokens.get(token);
    }

    public void revokeToken(String token) {
        mTokens.remove(token);
    }

    static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
