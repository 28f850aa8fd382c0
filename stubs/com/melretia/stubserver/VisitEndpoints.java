/*
 * Part of the stand-in backend (see StubServer): the outlet visit. Sessions, scenes, scene images
 * and session ends that the upload queue sends; scene and session results computed from what was
 * received (a scene is processing until all its images are in; its facings come from the images it
 * received); and the location images of an outlet (list, upload, and the stored image files).
 */
package com.melretia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

class VisitEndpoints {

    static final int CODE_DUPLICATE_UID = 1505;

    static void register(StubServer server) {
        StubStore store = server.store;
        server.register("sessionirsurvey/start", call -> {
            JsonObject account = StubEndpoints.caller(server, call);
            if (account == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            String sessionUid = call.get("sessionUid");
            if (isBlank(sessionUid) || isBlank(call.get("outletCode"))) {
                return StubEndpoints.reply(false, "sessionUid and outletCode are required.");
            }
            if (store.find("irSessions", "sessionUid", sessionUid) != null) {
                return failure(CODE_DUPLICATE_UID, "Session uid already exists.");
            }
            JsonObject session = new JsonObject();
            session.addProperty("email", account.get("email").getAsString());
            for (String name : new String[]{"sessionUid", "sessionStartTime", "outletCode", "visitDate",
                    "localTimezone", "latitude", "longitude", "attributes"}) {
                session.addProperty(name, call.get(name));
            }
            store.list("irSessions").add(session);
            return StubEndpoints.reply(true, "Session started.");
        });

        server.register("sessionirsurvey/startScene", call -> {
            JsonObject account = StubEndpoints.caller(server, call);
            if (account == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            JsonObject session = session(store, account, call.get("sessionUid"));
            if (session == null) {
                return StubEndpoints.reply(false, "Session not found.");
            }
            String sceneUid = call.get("sceneUid");
            if (isBlank(sceneUid)) {
                return StubEndpoints.reply(false, "sceneUid is required.");
            }
            if (store.find("irScenes", "sceneUid", sceneUid) != null) {
                return failure(CODE_DUPLICATE_UID, "Scene uid already exists.");
            }
            JsonObject scene = new JsonObject();
            scene.addProperty("sessionUid", session.get("sessionUid").getAsString());
            scene.addProperty("sceneUid", sceneUid);
            scene.addProperty("sceneCaptureTime", call.get("sceneCaptureTime"));
            scene.addProperty("sceneType", call.get("sceneType"));
            scene.addProperty("sceneSubType", call.get("sceneSubType"));
            scene.addProperty("imageCount", parseInt(call.get("imageCount")));
            scene.addProperty("outletCode", call.get("outletCode"));
            scene.addProperty("sensorDataBytes", call.files.containsKey("sensorData") ? call.files.get("sensorData").length : 0);
            store.list("irScenes").add(scene);
            return StubEndpoints.reply(true, "Scene started.");
        });

        server.register("sessionirsurvey/uploadImage", call -> {
            JsonObject account = StubEndpoints.caller(server, call);
            if (account == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            JsonObject scene = scene(store, account, call);
            if (scene == null) {
                return StubEndpoints.reply(false, "Scene not found.");
            }
            byte[] image = call.files.get("imageFile");
            if (image == null || image.length == 0) {
                return StubEndpoints.reply(false, "No image file received.");
            }
            String imageUid = call.get("imageUid");
            if (isBlank(imageUid)) {
                return StubEndpoints.reply(false, "imageUid is required.");
            }
            if (store.find("irImages", "imageUid", imageUid) != null) {
                return failure(CODE_DUPLICATE_UID, "Image uid already exists.");
            }
            JsonObject record = new JsonObject();
            record.addProperty("imageUid", imageUid);
            record.addProperty("sceneUid", scene.get("sceneUid").getAsString());
            record.addProperty("sessionUid", scene.get("sessionUid").getAsString());
            record.addProperty("imageSerial", parseInt(call.get("imageSerial")));
            record.addProperty("imageCaptureTime", call.get("imageCaptureTime"));
            record.addProperty("imageUploadTime", call.get("imageUploadTime"));
            record.addProperty("imageAttributes", call.get("imageAttributes"));
            record.addProperty("outletCode", call.get("outletCode"));
            record.addProperty("fileUrl", StubEndpoints.keepFile(server, call.fileNames.get("imageFile"), image));
            record.addProperty("fileBytes", image.length);
            store.list("irImages").add(record);
            return StubEndpoints.reply(true, "Image uploaded.");
        });

        server.register("sessionirsurvey/endRequest", call -> {
            JsonObject account = StubEndpoints.caller(server, call);
            if (account == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            JsonObject session = session(store, account, call.get("sessionUid"));
            if (session == null) {
                return StubEndpoints.reply(false, "Session not found.");
            }
            session.addProperty("sessionEndTime", call.get("sessionEndTime"));
            session.addProperty("aborted", Boolean.parseBoolean(call.get("aborted")));
            session.addProperty("totalImagesClicked", parseInt(call.get("totalImagesClicked")));
            return StubEndpoints.reply(true, "Session ended.");
        });

        server.register("sessionirsurvey/sceneResult", call -> {
            JsonObject account = StubEndpoints.caller(server, call);
            if (account == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            JsonObject scene = scene(store, account, call);
            if (scene == null) {
                return StubEndpoints.reply(false, "Scene not found.");
            }
            JsonArray images = sceneImages(store, scene);
            int expected = scene.get("imageCount").getAsInt();
            if (images.size() < expected) {
                return StubEndpoints.reply(false, String.format("Scene is processing: %d of %d images received.",
                        images.size(), expected));
            }
            JsonObject data = new JsonObject();
            data.addProperty("message", "Scene processed.");
            data.addProperty("sceneUid", scene.get("sceneUid").getAsString());
            data.addProperty("sceneType", scene.get("sceneType").getAsString());
            data.add("facing", facings(store, scene, images));
            JsonArray sceneImages = new JsonArray();
            for (JsonElement element : images) {
                JsonObject image = element.getAsJsonObject();
                JsonObject sceneImage = new JsonObject();
                sceneImage.addProperty("captureTime", parseLong(image.get("imageCaptureTime").getAsString()));
                String url = image.get("fileUrl").getAsString();
                sceneImage.addProperty("originalImageUrl", url);
                sceneImage.addProperty("processedImageUrl", url);
                sceneImages.add(sceneImage);
            }
            data.add("sceneImages", sceneImages);
            JsonObject reply = StubEndpoints.reply(true, null);
            reply.add("data", data);
            return reply;
        });

        server.register("sessionirsurvey/sessionResult", call -> {
            JsonObject account = StubEndpoints.caller(server, call);
            if (account == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            JsonObject session = session(store, account, call.get("sessionUid"));
            if (session == null) {
                return StubEndpoints.reply(false, "Session not found.");
            }
            String sessionUid = session.get("sessionUid").getAsString();
            int uploaded = 0;
            int processed = 0;
            Map<String, JsonObject> merged = new LinkedHashMap<>();
            for (JsonElement element : store.list("irScenes")) {
                JsonObject scene = element.getAsJsonObject();
                if (!scene.get("sessionUid").getAsString().equals(sessionUid)) {
                    continue;
                }
                uploaded++;
                JsonArray images = sceneImages(store, scene);
                if (images.size() < scene.get("imageCount").getAsInt()) {
                    continue;
                }
                processed++;
                for (JsonElement facingElement : facings(store, scene, images)) {
                    JsonObject facing = facingElement.getAsJsonObject();
                    JsonObject sum = merged.get(facing.get("sku").getAsString());
                    if (sum == null) {
                        merged.put(facing.get("sku").getAsString(), facing);
                    } else {
                        sum.addProperty("count", sum.get("count").getAsInt() + facing.get("count").getAsInt());
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("sessionUid", sessionUid);
            data.addProperty("sceneUploaded", uploaded);
            data.addProperty("sceneProcessed", processed);
            if (processed == 0) {
                data.addProperty("message", "No scene of this session is processed yet.");
                JsonObject reply = StubEndpoints.reply(false, uploaded == 0 ? "No scene was uploaded for this session." : null);
                reply.add("data", data);
                return reply;
            }
            JsonArray facings = new JsonArray();
            for (JsonObject facing : merged.values()) {
                facings.add(facing);
            }
            data.add("facing", facings);
            data.addProperty("message", "Session processed.");
            JsonObject reply = StubEndpoints.reply(true, null);
            reply.add("data", data);
            return reply;
        });

        server.register("upload/locationImage", call -> {
            if (StubEndpoints.caller(server, call) == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            String locationId = call.get("locationId");
            byte[] image = call.files.get("file");
            if (isBlank(locationId) || image == null || image.length == 0) {
                return StubEndpoints.reply(false, "A location and an image file are required.");
            }
            String filename = call.fileNames.get("file");
            String url = StubEndpoints.keepFile(server, filename, image);
            JsonObject record = new JsonObject();
            record.addProperty("locationId", locationId);
            record.addProperty("locationImageUrl", url);
            record.addProperty("fileExt", filename.contains(".") ? filename.substring(filename.lastIndexOf('.')) : "");
            record.addProperty("filename", filename);
            record.addProperty("storedFilename", url.substring(url.lastIndexOf('=') + 1) + "_" + filename);
            JsonObject outlet = store.find("outlets", "locationId", locationId);
            if (outlet != null && outlet.has("locationImages") && outlet.get("locationImages").isJsonArray()) {
                outlet.getAsJsonArray("locationImages").add(record);
            } else {
                store.list("locationImages").add(record);
            }
            if (outlet != null && Boolean.parseBoolean(call.get("isMainImage"))) {
                outlet.addProperty("locationLogoUrl", url);
            }
            JsonObject reply = StubEndpoints.reply(true, "Image uploaded.");
            reply.add("locationImages", locationImages(store, locationId));
            return reply;
        });

        server.register("location/images", call -> {
            if (StubEndpoints.caller(server, call) == null) {
                return StubEndpoints.reply(false, StubEndpoints.TOKEN_NOT_VALID);
            }
            String locationId = call.get("LocationId");
            if (isBlank(locationId)) {
                return StubEndpoints.reply(false, "LocationId is required.");
            }
            JsonObject reply = StubEndpoints.reply(true, "");
            reply.add("locationImages", locationImages(store, locationId));
            return reply;
        });
    }

    /** The session of this uid when it belongs to the caller, or null. */
    private static JsonObject session(StubStore store, JsonObject account, String sessionUid) {
        JsonObject session = store.find("irSessions", "sessionUid", sessionUid);
        if (session == null || !session.get("email").getAsString().equalsIgnoreCase(account.get("email").getAsString())) {
            return null;
        }
        return session;
    }

    /** The scene the call names (sceneUid), when it belongs to the caller's session named by sessionUid. */
    private static JsonObject scene(StubStore store, JsonObject account, StubServer.Call call) {
        JsonObject session = session(store, account, call.get("sessionUid"));
        JsonObject scene = store.find("irScenes", "sceneUid", call.get("sceneUid"));
        if (session == null || scene == null
                || !scene.get("sessionUid").getAsString().equals(session.get("sessionUid").getAsString())) {
            return null;
        }
        return scene;
    }

    private static JsonArray sceneImages(StubStore store, JsonObject scene) {
        JsonArray images = new JsonArray();
        for (JsonElement element : store.list("irImages")) {
            if (element.getAsJsonObject().get("sceneUid").getAsString().equals(scene.get("sceneUid").getAsString())) {
                images.add(element);
            }
        }
        return images;
    }

    /**
     * The facings of a scene: every product of the scene's type (seed "sceneProducts") counted once
     * in each picture the scene received.
     */
    private static JsonArray facings(StubStore store, JsonObject scene, JsonArray images) {
        JsonArray facings = new JsonArray();
        for (JsonElement element : store.list("sceneProducts")) {
            JsonObject product = element.getAsJsonObject();
            if (!product.get("sceneType").getAsString().equals(scene.get("sceneType").getAsString())) {
                continue;
            }
            JsonObject facing = new JsonObject();
            for (String name : new String[]{"ProductId", "sku", "name", "category", "type", "productImageUrl"}) {
                facing.add(name, product.get(name));
            }
            facing.addProperty("count", images.size());
            facings.add(facing);
        }
        return facings;
    }

    /** The outlet's images (kept in its "outlets" record), or those uploaded for a location not in the seed. */
    private static JsonArray locationImages(StubStore store, String locationId) {
        JsonArray images = new JsonArray();
        JsonObject outlet = store.find("outlets", "locationId", locationId);
        if (outlet != null && outlet.has("locationImages") && outlet.get("locationImages").isJsonArray()) {
            images.addAll(outlet.getAsJsonArray("locationImages"));
        }
        for (JsonElement element : store.list("locationImages")) {
            if (element.getAsJsonObject().get("locationId").getAsString().equals(locationId)) {
                images.add(element);
            }
        }
        return images;
    }

    private static JsonObject failure(int code, String message) {
        JsonObject reply = StubEndpoints.reply(false, message);
        reply.addProperty("code", code);
        return reply;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
