/*
 * Sends the scene-capture HTTP calls through a shared Volley queue. They fetch scene types, start
 * a session, start a scene with a sensor-data file, upload each scene image, end the session, and
 * fetch per-scene or per-session results. Every method reads the same private preferences for an
 * integer prefix index, which Config.getURIV1 combines with an endpoint path to build the URL, and
 * for the stored auth token, sent as a request parameter, a multipart part or part of the URL.
 * Each request carries the caller's tag, has caching turned off, and passes its Gson-parsed
 * response or error to the caller's listeners.
 */
package com.melretia.feedbackscene.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.melretia.database.model.EndSessionDataModel;
import com.melretia.database.model.SceneImageDataModel;
import com.melretia.database.model.StartSceneDataModel;
import com.melretia.database.model.StartSessionDataModel;
import com.melretia.feedbackscene.model.SceneResult;
import com.melretia.feedbackscene.model.SceneTypeResponse;
import com.melretia.feedbackscene.model.SessionResponse;
import com.melretia.feedbackscene.model.SessionResult;
import com.melretia.net.Config;
import com.melretia.net.GsonRequest;
import com.melretia.net.VolleyHelper;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and holds no state of its own, so callers never create an instance.
 */
public class SceneManager {

    /**
     * Queues a GET for the available scene types. The auth token is appended straight after the
     * Config.sceneType path, so that path must end where the token belongs.
     */
    public static void getSceneType(final Context con, String tag,
                                    final Response.Listener<SceneTypeResponse> listener,
                                    final Response.ErrorListener errorListener) {

        // Every method opens this same private preferences file, which holds the prefix index and
        // the auth token.
        final SharedPreferences mSharedPreferences_Private = con.getSharedPreferences(
                "CocoColaSharedpreferences", Context.MODE_PRIVATE);
        // The index defaults to 0 when none was stored, and Config.getURIV1 combines it with the
        // endpoint path to form the full URL.
        int spPrefixIndex = mSharedPreferences_Private.getInt("sp_prefix_index", 0);
        String url = Config.getURIV1(spPrefixIndex, Config.sceneType +
                mSharedPreferences_Private.getString("sp_authtoken", ""));

        GsonRequest<SceneTypeResponse> req = new GsonRequest<SceneTypeResponse>(Request.Method.GET, url, SceneTypeResponse.class,
                new Response.Listener<SceneTypeResponse>() {
                    @Override
                    public void onResponse(SceneTypeResponse response) {

                        // A null response skips the cache write but is still passed on below, so
                        // the caller's listener must cope with null.
                        if (response != null) {
                            SharedPreferences.Editor editor = mSharedPreferences_Private.edit();
                            // Only the sceneTypes field is stored, converted back to JSON with
                            // Gson under the key "scene_type".
                            editor.putString("scene_type", new Gson().toJson(response.sceneTypes));
                            // commit writes synchronously, so the cached types are already stored
                            // when the caller's listener runs on the next line.
                            editor.commit();
                        }

                        listener.onResponse(response);
                    }
                }, errorListener);

        // The tag lets callers cancel this request through the queue by tag.
        req.setTag(tag);
        // Caching is off, so every call goes to the server instead of returning a stored response.
        req.setShouldCache(false);
        VolleyHelper.getInstance(con).addToRequestQueue(req, null);
    }

    /**
     * POSTs the start of a session with its values supplied through getParams. The token and model
     * fields are read when Volley builds the body, not when this method queues the request.
     */
    public static void startSession(final Context con, String tag,
                                    final StartSessionDataModel startSessionDataModel,
                                    final Response.Listener<SessionResponse> listener,
                                    final Response.ErrorListener errorListener) {

        final SharedPreferences mSharedPreferences_Private = con.getSharedPreferences(
                "CocoColaSharedpreferences", Context.MODE_PRIVATE);
        int spPrefixIndex = mSharedPreferences_Private.getInt("sp_prefix_index", 0);
        String url = Config.getURIV1(spPrefixIndex, Config.startSessionUrl);

        GsonRequest<SessionResponse> req = new GsonRequest<SessionResponse>(Request.Method.POST, url, SessionResponse.class,
                listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<>();
                map.put("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
                map.put("sessionUid", startSessionDataModel.sessionUid);
                map.put("sessionStartTime", startSessionDataModel.sessionStartTime);
                // The model's outletNumber is sent under the key outletCode.
                map.put("outletCode", startSessionDataModel.outletNumber);
                map.put("visitDate", startSessionDataModel.visitDate);
                map.put("localTimezone", startSessionDataModel.localTimezone);
                map.put("latitude", startSessionDataModel.latitude);
                map.put("longitude", startSessionDataModel.longitude);
                // attributes is sent as a JSON string rebuilt from the model's own attributes
                // JSON, keeping only six device and camera keys.
                map.put("attributes", getAttributeJsonObject(startSessionDataModel));

                // the auth token is kept out of the log
                Map<String, String> loggedMap = new HashMap<>(map);
                loggedMap.remove("authToken");
                Log.i(SceneManager.class.getSimpleName(), "param: " + loggedMap.toString());

                return map;
            }
        };

        req.setTag(tag);
        req.setShouldCache(false);
        VolleyHelper.getInstance(con).addToRequestQueue(req, null);
    }

    /**
     * Parses the model's attributes string and copies six named keys into a new object, then
     * returns its string form. obj.get throws JSONException when a key is absent, and the catch
     * below ends the copying there. Keys copied before the failure are kept and later ones are
     * dropped. Input that does not parse at all yields "{}".
     */
    private static String getAttributeJsonObject(StartSessionDataModel startSessionDataModel) {

        JSONObject jsonObject = new JSONObject();
        try {

            JSONObject obj = new JSONObject(startSessionDataModel.attributes);
            jsonObject.put("deviceName", obj.get("deviceName"));
            jsonObject.put("deviceModel", obj.get("deviceModel"));
            jsonObject.put("osVersion", obj.get("osVersion"));
            jsonObject.put("cameraManufacturer", obj.get("cameraManufacturer"));
            jsonObject.put("cameraModel", obj.get("cameraModel"));
            jsonObject.put("cameraResolution", obj.get("cameraResolution"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Sends the start of a scene as a multipart POST with text fields and the sensor-data file
     * found at sensorDataFilePath. The entity is built once before queueing, so every field value
     * is fixed at this point.
     */
    public static void startScene(final Context con, String tag,
                                  final StartSceneDataModel startSceneDataModel,
                                  final Response.Listener<SessionResponse> listener,
                                  final Response.ErrorListener errorListener) {

        final SharedPreferences mSharedPreferences_Private = con.getSharedPreferences(
                "CocoColaSharedpreferences", Context.MODE_PRIVATE);
        int spPrefixIndex = mSharedPreferences_Private.getInt("sp_prefix_index", 0);
        // Same URL scheme as the other calls: the prefix index plus the start-scene path.
        String url = Config.getURIV1(spPrefixIndex, Config.startSceneUrl);

        // The file is only opened when the entity is written, first for the log line in the
        // builder and then each time a body is requested.
        final File sensorDataFile = new File(startSceneDataModel.sensorDataFilePath);

        final MultipartEntity entity = buildMultipartEntityForStartScene(sensorDataFile, startSceneDataModel,
                mSharedPreferences_Private.getString("sp_authtoken", ""));

        GsonRequest<SessionResponse> req = new GsonRequest<SessionResponse>(Request.Method.POST, url, SessionResponse.class,
                listener, errorListener) {
            @Override
            public String getBodyContentType() {
                // The content type carries the entity's multipart boundary, so the header matches
                // the body produced by getBody.
                return entity.getContentType().getValue();
            }

            @Override
            public byte[] getBody() {
                // The whole entity, file bytes included, is written into memory each time Volley
                // asks for the body.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try {
                    // On IOException the request fails and no partial body is sent.
                    entity.writeTo(bos);
                } catch (IOException e) {
                    VolleyLog.e("IOException writing to ByteArrayOutputStream");
                    throw new RuntimeException(e);
                }
                return bos.toByteArray();
            }

        };

        req.setTag(tag);
        req.setShouldCache(false);
        VolleyHelper.getInstance(con).addToRequestQueue(req, null);
    }

    /**
     * Adds eight text parts and then the sensor-data file part, in a fixed order. It then writes
     * the whole entity once to a buffer, only so it can be logged. Numeric fields become strings
     * by joining them with "", so a sceneType of 3 is sent as "3". If a StringBody throws
     * UnsupportedEncodingException, that is logged and the entity comes back holding only the
     * parts added before it.
     */
    private static MultipartEntity buildMultipartEntityForStartScene(File sensorData, StartSceneDataModel startSceneDataModel,
                                                                     String authToken) {

        final MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart("authToken", new StringBody(authToken));
            entity.addPart("sessionUid", new StringBody(startSceneDataModel.sessionUId));
            entity.addPart("sceneUid", new StringBody(startSceneDataModel.sceneUId));
            entity.addPart("sceneCaptureTime", new StringBody(startSceneDataModel.sceneCaptureTime));
            entity.addPart("sceneType", new StringBody("" + startSceneDataModel.sceneType));
            entity.addPart("sceneSubType", new StringBody("" + startSceneDataModel.sceneSubType));
            entity.addPart("imageCount", new StringBody("" + startSceneDataModel.imageCount));
            entity.addPart("outletCode", new StringBody(startSceneDataModel.outletCode));
            entity.addPart("sensorData", new FileBody(sensorData));

            // An IOException during this log-only write is printed, and the entity is still
            // returned.
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try {
                entity.writeTo(os);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // toString decodes the buffered bytes, file part included, with the platform default
            // charset.
            String string = os.toString();
            // the auth token is masked in the log
            if (authToken != null && !authToken.isEmpty()) {
                string = string.replace(authToken, "***");
            }
            Log.i(SceneManager.class.getSimpleName(), "entity: " + string);

        } catch (UnsupportedEncodingException e) {
            VolleyLog.e("UnsupportedEncodingException");
        }
        return entity;
    }

    /**
     * POSTs the end of a session. The image total comes from the separate imageCount argument, not
     * from the model, and is sent as totalImagesClicked.
     */
    public static void endSession(final Context con, String tag, final int imageCount,
                                  final EndSessionDataModel endSessionDataModel,
                                  final Response.Listener<SessionResponse> listener,
                                  final Response.ErrorListener errorListener) {

        final SharedPreferences mSharedPreferences_Private = con.getSharedPreferences(
                "CocoColaSharedpreferences", Context.MODE_PRIVATE);
        int spPrefixIndex = mSharedPreferences_Private.getInt("sp_prefix_index", 0);
        String url = Config.getURIV1(spPrefixIndex, Config.endSessionUrl);

        GsonRequest<SessionResponse> req = new GsonRequest<SessionResponse>(Request.Method.POST, url, SessionResponse.class,
                listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<>();
                map.put("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
                map.put("sessionUid", endSessionDataModel.sessionUId);
                map.put("sessionEndTime", endSessionDataModel.sessionEndTime);
                // The boolean becomes "true" or "false" by joining it with an empty string.
                map.put("aborted", "" + endSessionDataModel.aborted);
                map.put("totalImagesClicked", "" + imageCount);

                // the auth token is kept out of the log
                Map<String, String> loggedMap = new HashMap<>(map);
                loggedMap.remove("authToken");
                Log.i(SceneManager.class.getSimpleName(), "end Session param: " + loggedMap);

                return map;
            }
        };

        req.setTag(tag);
        req.setShouldCache(false);
        VolleyHelper.getInstance(con).addToRequestQueue(req, null);
    }

    /**
     * Uploads one scene image as a multipart POST. The entity is built once here and written out
     * again for each body request, the same way as in startScene.
     */
    public static void uploadSceneImage(final Context con, String tag, String sessionUid,
                                        final SceneImageDataModel sceneImageDataModel,
                                        final Response.Listener<SessionResponse> listener,
                                        final Response.ErrorListener errorListener) {

        final SharedPreferences mSharedPreferences_Private = con.getSharedPreferences(
                "CocoColaSharedpreferences", Context.MODE_PRIVATE);
        int spPrefixIndex = mSharedPreferences_Private.getInt("sp_prefix_index", 0);
        String url = Config.getURIV1(spPrefixIndex, Config.uploadSceneUrl);

        // The image file is read only when the entity is written, not here.
        final File mImageFile = new File(sceneImageDataModel.imagePath);

        final MultipartEntity entity = buildMultipartEntity(mImageFile, sceneImageDataModel,
                mSharedPreferences_Private.getString("sp_authtoken", ""));

        GsonRequest<SessionResponse> req = new GsonRequest<SessionResponse>(Request.Method.POST, url, SessionResponse.class,
                listener, errorListener) {
            @Override
            public String getBodyContentType() {
                // The content type comes from the entity so the boundary in the header matches the
                // body.
                return entity.getContentType().getValue();
            }

            @Override
            public byte[] getBody() {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try {
                    entity.writeTo(bos);
                } catch (IOException e) {
                    VolleyLog.e("IOException writing to ByteArrayOutputStream");
                    throw new RuntimeException(e);
                }
                return bos.toByteArray();
            }

        };

        req.setTag(tag);
        req.setShouldCache(false);
        VolleyHelper.getInstance(con).addToRequestQueue(req, null);
    }

    /**
     * Adds nine text parts and then the image file part, logs the written entity, and returns it.
     * An UnsupportedEncodingException leaves only the parts added before it.
     */
    private static MultipartEntity buildMultipartEntity(File mImageFile, SceneImageDataModel sceneImageDataModel,
                                                        String authToken) {

        final MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart("authToken", new StringBody(authToken));
            entity.addPart("sessionUid", new StringBody(sceneImageDataModel.sessionUid));
            entity.addPart("sceneUid", new StringBody(sceneImageDataModel.sceneUid));
            entity.addPart("imageUid", new StringBody(sceneImageDataModel.imageUId));
            entity.addPart("imageCaptureTime", new StringBody(sceneImageDataModel.imageCaptureTime));
            // The upload time is the wall-clock milliseconds when the entity is built. A retried
            // request reuses the same entity, so it sends the same value.
            entity.addPart("imageUploadTime", new StringBody("" + System.currentTimeMillis()));
            entity.addPart("outletCode", new StringBody(sceneImageDataModel.outletCode));
            entity.addPart("imageSerial", new StringBody("" + sceneImageDataModel.imageSerial));
            // The model's imageData is sent under the name imageAttributes.
            entity.addPart("imageAttributes", new StringBody(sceneImageDataModel.imageData));
            entity.addPart("imageFile", new FileBody(mImageFile));

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try {
                entity.writeTo(os);
            } catch (IOException e) {
                e.printStackTrace();
            }
            String string = os.toString();
            // the auth token is masked in the log
            if (authToken != null && !authToken.isEmpty()) {
                string = string.replace(authToken, "***");
            }
            Log.i(SceneManager.class.getSimpleName(), "entity: " + string);

        } catch (UnsupportedEncodingException e) {
            VolleyLog.e("UnsupportedEncodingException");
        }
        return entity;
    }

    /**
     * GETs the result of one scene. synchronized locks on the SceneManager class, so concurrent
     * calls to this method run one at a time, while the other methods here take no lock.
     */
    public static synchronized void getSceneResult(Context con, String tag, String sessiionUid,
                                                   String sceneUid,
                                                   Response.Listener<SceneResult> listener,
                                                   Response.ErrorListener errorListener) {

        final SharedPreferences mSharedPreferences_Private = con.getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
        int spPrefixIndex = mSharedPreferences_Private.getInt("sp_prefix_index", 0);

        // Config.sceneResult is a format string filled in this order: token, session id, scene id.
        // Its placeholders must follow that order.
        String url = Config.getURIV1(spPrefixIndex, String.format(Config.sceneResult,
                mSharedPreferences_Private.getString("sp_authtoken", ""), sessiionUid, sceneUid));

        GsonRequest<SceneResult> req = new GsonRequest<SceneResult>(Request.Method.GET, url, SceneResult.class,
                listener, errorListener);
        req.setTag(tag);
        req.setShouldCache(false);
        VolleyHelper.getInstance(con).addToRequestQueue(req, null);
    }

    /**
     * Works like getSceneResult, but fills Config.sessionResult with only the token and the
     * session id, and takes no lock.
     */
    public static void getSessionResult(Context con, String tag, String sessiionUid,
                                        Response.Listener<SessionResult> listener,
                                        Response.ErrorListener errorListener) {

        final SharedPreferences mSharedPreferences_Private = con.getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
        int spPrefixIndex = mSharedPreferences_Private.getInt("sp_prefix_index", 0);

        String url = Config.getURIV1(spPrefixIndex, String.format(Config.sessionResult,
                mSharedPreferences_Private.getString("sp_authtoken", ""), sessiionUid));

        GsonRequest<SessionResult> req = new GsonRequest<SessionResult>(Request.Method.GET, url, SessionResult.class,
                listener, errorListener);
        req.setTag(tag);
        req.setShouldCache(false);
        VolleyHelper.getInstance(con).addToRequestQueue(req, null);
    }
}
