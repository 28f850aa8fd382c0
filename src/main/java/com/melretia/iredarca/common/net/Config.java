/*
 * Holds the relative endpoint paths, request field names and URL builders for the web service
 * client, plus a check for the server's permission-denied reply. getURIV1 and getURIV2 join a base
 * URL, picked by index, with a versioned controller directory and one of the relative paths here.
 * The nested key classes group field names by request, and their spelling and casing differ
 * between classes, so each request must take its names from its own class. The sessionirsurvey
 * strings that hold %1$s-style placeholders are String.format templates whose arguments must
 * follow the numbered order.
 */
package com.melretia.iredarca.common.net;

import com.melretia.iredarca.utils.UrlPrefixUtils;

import org.apache.http.util.TextUtils;

public class Config {
    public static final String LOGIN = "user/login";
    public static final String LOGOUT = "user/logout";

    public static final String AUTHTOKEN = "authToken";

    /**
     * Field names for general requests; AuthToken here is capitalised, unlike the authToken query
     * parameter name in AUTHTOKEN above.
     */
    public final static class RQ_KEY {
        public final static String EMAIL = "Email";
        public final static String PASSWORD = "Password";
        public final static String LONGITUDE = "Longitude";
        public final static String LATITUDE = "Latitude";
        public final static String AUTHTOKEN = "AuthToken";
        public final static String LASTSENTON = "LastSentOn";
        public final static String PAGENO = "pageNo";

    }

    public final static class LOGIN_RQ_KEY {
        public final static String EMAIL = "Email";
        public final static String PASSWORD = "Password";
        public final static String APPINFO = "AppInfo";
        public final static String USERNAME = "userName";
        public final static String LANGUAGE = "language";

    }

    /**
     * Sign-up uses lower-case longitude and latitude while RQ_KEY uses capitalised ones, so the
     * two sets are not interchangeable.
     */
    public final static class SIGN_UP_RQ_KEY {

        public final static String USERNAME = "UserName";
        public final static String PASSWORD = "Password";
        public final static String FIRSTNAME = "FirstName";
        public final static String LASTNAME = "LastName";
        public final static String PRIMARYEMAIL = "PrimaryEmail";
        public final static String CONTACTNUMBER = "ContactNumber";
        public final static String LONGITUDE = "longitude";
        public final static String LATITUDE = "latitude";
        public final static String ISACTIVE = "IsActive";
        public final static String BIRTHDATE = "BirthDate";
        public final static String FACEBOOKKEY = "FacebookKey";
        public final static String YAMMERKEY = "YammerKey";
        public final static String GOOGLEKEY = "GoogleKey";
        public final static String TWITTERKEY = "TwitterKey";
        public final static String PUSHNOTIFICATIONKEY = "PushNotificationKey";
        public final static String FILE = "file";
        public final static String LANGUAGE = "language";

    }

    public static final String WS_USER_REGISTRATION = "user/registration";
    public static final String WS_USER_PROFILE = "user/profile";
    public static final String WS_USER_HOME = "user/home";
    public static final String WS_USER_RESETPASSWORD = "user/resetPassword";
    public static final String WS_USER_FORGOTPASSWORD = "user/forgotpassword";
    public static final String WS_UPLOAD_LOCATIONIMAGE = "upload/locationImage";
    public static final String WS_LOCATION_SEARCH= "location/search";


    /**
     * The leading and trailing slashes let getURIV1 join the base URL and uri without adding
     * separators.
     */
    private static final String PORT_DIR_V1 = "/controllers/consumer/";

    private static final String PORT_DIR_V2 = "/controllers/consumerV2/";

    /**
     * The result is the base URL from UrlPrefixUtils, then /controllers/consumer/, then uri, with
     * nothing inserted between them. For example, LOGIN gives base +
     * /controllers/consumer/user/login, so a uri starting with a slash would produce a double
     * slash.
     */
    public static String getURIV1(int apiDomainIndex, String uri) {
        String serverUrl = UrlPrefixUtils.getServerURL(apiDomainIndex);
        return serverUrl + PORT_DIR_V1 + uri;
    }

    /**
     * Works like getURIV1; only the directory differs, /controllers/consumerV2/.
     */
    public static String getURIV2(int apiDomainIndex, String uri) {
        String serverUrl = UrlPrefixUtils.getServerURL(apiDomainIndex);
        return serverUrl + PORT_DIR_V2 + uri;

    }

    /**
     * True only when the whole response equals the permission-denied text, ignoring case. Null or
     * empty gives false, and so does any longer text that merely contains the phrase.
     */
    public static boolean noPermission(String response) {
        if (!TextUtils.isEmpty(response)) {
            return response.equalsIgnoreCase("You do not have permission to view this directory or page.");
        } else {
            return false;
        }
    }

    public static String endSessionUrl = "sessionirsurvey/endRequest";
    public static String startSceneUrl = "sessionirsurvey/startScene";
    /**
     * Ends with authToken= so the token is appended directly by concatenation, unlike the format
     * templates below.
     */
    public static String sceneType = "sessionirsurvey/sceneTypes?authToken=";
    /**
     * Format arguments go in the order authToken, sceneUid, sessionUid.
     */
    public static String sceneResult = "sessionirsurvey/sceneResult?authToken=%1$s&sceneUid=%2$s&sessionUid=%3$s";
    /**
     * Format arguments go in the order authToken, sessionUid.
     */
    public static String sessionResult = "sessionirsurvey/sessionResult?authToken=%1$s&sessionUid=%2$s";
    public static String startSessionUrl = "sessionirsurvey/start";
    public static String uploadSceneUrl = "sessionirsurvey/uploadImage";
}
