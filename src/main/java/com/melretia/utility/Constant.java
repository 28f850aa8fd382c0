/*
 * Holds app-wide constants: scene limits and type ids, broadcast action names, server error texts
 * and codes, and notification channel settings. Nested interfaces group scene action names and
 * bundle keys; their fields are implicitly public static final.
 */
package com.melretia.utility;

public class Constant {

    public static final int MAX_SCENE = 10;

    public static final String AMBIENT = "Ambient";

    /**
     * Scene type ids are strings paired with the names AMBIENT and COOLER, so compare them with
     * equals. COOLER_SUB_TYPE_ID below is a separate int.
     */
    public static final String AMBIENT_ID = "2";
    public static final String COOLER_ID = "1";
    public static final String COOLER = "Cooler";
    public static final String SESSION_EXPIRED_ACTION = "com.melretia.action.SESSION_EXPIRED";
    public static final String NO_PERMISSION = "You do not have permission to view this directory or page.";
    public static final String TOKEN_NOT_VALID = "Token not valid";
    public static final String CONNECTIVITY_CHANGE_ACTION = "ebest_connectivity_change_action";
    public static final boolean LOCATION_TEST_ENABLE = false;
    public static final float HOME_LOCATION_3500DISTANCE_UPDATE = 3500;
    public static final long HOME_LAST_UPDATE_MINUTES = 15; //minutes
    public static final int COOLER_SUB_TYPE_ID = 1;
    public static final String LOCAL_IMAGE_PREFIX = "file://";
    public static final int SCENE_IMAGE_MAX_COUNT = 250;

    /**
     * Android keys notification channels by id, so changing CHANNEL_ID creates a new channel and
     * leaves the old one's user settings behind.
     */
    public interface NotificationChannelConstants {
        String CHANNEL_ID = "DATA_UPLOADING_NOTIFICATION";
        CharSequence NOTIFICATION_CHANNEL_NAME = "Data uploading Notifications";
        String NOTIFICATION_CHANNEL_DESCRIPTION = "Shows notifications whenever work starts";
        CharSequence NOTIFICATION_TITLE = "Data uploading";
    }

    public interface SceneActions {
        String START_SESSION = "start_session";
        String UPLOAD_IMAGE = "upload_image";
        String END_SESSION = "end_session";
        String IMAGE_UPLOADED = "image_uploaded";
        String DATA_UPLOADED = "data_uploaded";
        String UPLOADED = "Uploaded";
        String DATA_UPLOADING_START = "data_uploading_start";
        String DUPLICATE_SESSION_UID = "duplicate_session_uid";
        String AUTO_LOGIN = "auto_login";
        String AUTO_LOGIN_FAIL = "auto_login_fail";
    }

    public interface BundleKeys
    {
        String STATUS = "status";
        String SESSION_ID = "session_id";
        String KEY_EXIT = "key_exit";
        String NEW_SESSION_ID = "new_session_id";
        String OLD_SESSION_ID = "old_session_id";
        String SCENE_ID = "scene_id";
        String SCENE_NAME = "scene_name";
    }

    /**
     * 401 is the HTTP Unauthorized status, while 1505 lies outside the standard HTTP status range
     * of 100 to 599.
     */
    public interface KnownErrorCodes
    {
        //Error codes that the app needs to handle
        int SESSION_EXPIRED = 401; //When session expired
        int UUID_EXIST = 1505; //When a duplicate unique id is used
    }
}
