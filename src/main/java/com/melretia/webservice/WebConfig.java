/*
 * Shared base for the web-service classes, holding server response texts, endpoint paths and the
 * methods that join them into full URLs. getURIV1 and getURIV2 combine a distributor's server URL,
 * a versioned controller directory and one of the relative WS_ paths. The map geocode URL is
 * instead a complete template of its own.
 */
package com.melretia.webservice;

import com.melretia.config.UrlPrefixUtils;

import org.apache.http.util.TextUtils;

public abstract class WebConfig {
    /**
     * Both directories begin and end with a slash, so the WS_ paths are relative and start without
     * one.
     */
    private static final String PORT_DIR_V1 = "/controllers/consumer/";
    private static final String PORT_DIR_V2 = "/controllers/consumerV2/";
    /**
     * Response texts for comparing against server replies; only NO_PERMISSION is checked here.
     */
    public static final String TOKEN_NOT_VALID = "Token not valid";
    public static final String NO_PERMISSION = "You do not have permission to view this directory or page.";
    public static final String OUTDATED = "Survey or Survey Question Outdated";

    /**
     * True only when result equals NO_PERMISSION ignoring case. Null, empty or any other text,
     * including the same message with extra spaces, gives false.
     */
    public static final boolean NoPermission(final String result) {
        boolean isNoPermission = false;

        if (!TextUtils.isEmpty(result)) {
            if (result.equalsIgnoreCase(NO_PERMISSION)) {
                isNoPermission = true;
            }
        }

        return isNoPermission;
    }


    public static final String getURIV1(int distributor, String url) {
        // For example, getURIV1(d, WS_USER_LOGIN) yields the server URL for d followed by
        // /controllers/consumer/user/login.
        return UrlPrefixUtils.getServerURL(distributor) + PORT_DIR_V1 + url;
    }

    public static final String getURIV2(int distributor, String url) {
        // Same as getURIV1 but under the consumerV2 directory; the endpoint path itself is
        // unchanged.
        return UrlPrefixUtils.getServerURL(distributor) + PORT_DIR_V2 + url;
    }

    // connection timeouts - millisec
    public static final int INITIAL_TIMEOUT_MS = 5 * 60 * 1000; // 5 min

    // webservice urls
    public static final String WS_USER_UPDATE = "user/update";
    public static final String WS_USER_REGISTRATION = "user/registration";
    public static final String WS_USER_LOGIN = "user/login";
    public static final String WS_USER_FORGOTPASSWORD = "user/forgotpassword";
    public static final String WS_USER_RESETPASSWORD = "user/resetPassword";
    public static final String WS_USER_LOGOUT = "user/logout";
    public static final String WS_USER_HOME = "user/home";
    public static final String WS_USER_REMOVEPROFILEPICTURE = "user/removeProfilePicture";
    public static final String WS_USER_PROFILE = "user/profile";
    public static final String WS_USER_BADGE_LIST = "user/badgeList";
    public static final String WS_LOCATION_SEARCH = "location/search";
    public static final String WS_LOCATION_IMAGES = "location/images";
    public static final String WS_POINTS_LIST = "points/list";
    public static final String WS_INFO_APP = "info/app";
    public static final String WS_INFO_LOCATION = "info/location";
    public static final String WS_INFO_COOLERSTATUS = "info/coolerStatus";
    public static final String WS_INFO_GETLEADERBOARD = "info/getLeaderBoard";
    /**
     * A full URL, not joined with the server URL. Its two %s take latitude then longitude, so
     * String.format with 12.5 and 77.6 ends in latlng=12.5,77.6.
     */
    public static final String WS_MAP_GEOCODE = "https://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s";

    /** WS_MAP_GEOCODE, or the same path on the server that the local-server setting names. */
    public static final String getMapGeocodeURL() {
        // Read from the system properties on every call, so a change to the property takes effect
        // on the next call.
        String localServerURL = System.getProperty(UrlPrefixUtils.LOCAL_SERVER_URL_PROPERTY);
        // An unset or empty property falls back to WS_MAP_GEOCODE; either way the result still has
        // both %s placeholders to fill.
        if (!TextUtils.isEmpty(localServerURL)) {
            return localServerURL + "/maps/api/geocode/json?latlng=%s,%s";
        }
        return WS_MAP_GEOCODE;
    }

    /**
     * Relative endpoint paths, meant to be passed to getURIV1 or getURIV2 rather than used alone.
     */
    public static final String WS_SURVEY_LIST = "survey/list";
    public static final String WS_SURVEY_DETAIL = "survey/detail";
    public static final String WS_SURVEY_QUESTION = "survey/question";
    public static final String WS_SURVEY_SAVE = "survey/save";

    public static final String WS_PROSPECT_HISTORY_LIST = "prospect/list";
    public static final String WS_PROSPECT_DETAIL = "prospect/detail";
    public static final String WS_PROSPECT_SAVE = "prospect/save";

    public static final String WS_ORDER_ADD = "order/add";
    public static final String WS_ORDER_LIST = "order/list";
    public static final String WS_ORDER_DETAILS = "order/details";
    public static final String WS_PRODUCTS_LIST = "products/list";
    public static final String WS_OOSSKU_DETAIL = "oosSku/detail";

    /**
     * These paths are sent exactly as written, including their mixed case.
     */
    public static final String WS_USER_PROMOTIONLIST = "eddystoneURLPromotion/GetAll";
    public static final String WS_USER_ATIVATE_EDDYSTONE = "eddystoneURLPromotion/Activate";
    public static final String WS_USER_DEACTIVATE_EDDYSTONE = "eddystoneURLPromotion/Deactivate";
    public static final String WS_USER_EDIT_TEXT_EDDYSTONE = "eddystoneURLPromotion/ChangeText";
    public static final String WS_USER_REEDEM_PROMOTION = "eddystoneURLPromotion/Redeem";
    public static final String WS_USER_ACTIVE_PROMOTION = "eddystoneURLPromotion/GetActive";

    public static final String WS_UPLOAD_LOCATIONIMAGE = "upload/locationImage";
    public static final String WS_COOLERIMAGE_SAVE = "coolerImage/save";


    /**
     * Public no-argument constructor; every member of this class is static.
     */
    public WebConfig() {

    }
}
