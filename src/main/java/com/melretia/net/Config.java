/*
 * Holds relative paths for the session, scene, upload and outlet endpoints. getURIV1 joins the
 * server URL chosen by a prefix index, the V1 controller directory and one of these paths.
 */
package com.melretia.net;

import com.melretia.config.UrlPrefixUtils;

public class Config {

    // V1
    private static final String PORT_DIR_V1 = "/controllers/consumer/";
    public static String getOutletListUrl = "user/location";
    public static String startSessionUrl = "sessionirsurvey/start";
    public static String startSceneUrl = "sessionirsurvey/startScene";
    public static String endSessionUrl = "sessionirsurvey/endRequest";
    /**
     * Positional placeholders take the token and ids in order, e.g. format(sessionResult, "t",
     * "s") gives "sessionirsurvey/sessionResult?authToken=t&sessionUid=s".
     */
    public static String sessionResult = "sessionirsurvey/sessionResult?authToken=%1$s&sessionUid=%2$s";
    public static String sceneResult = "sessionirsurvey/sceneResult?authToken=%1$s&sceneUid=%2$s&sessionUid=%3$s";
    public static String uploadSceneUrl = "sessionirsurvey/uploadImage";
    /**
     * Ends in "authToken=", so callers append the token directly instead of formatting.
     */
    public static String sceneType = "sessionirsurvey/sceneTypes?authToken=";

    /**
     * E.g. getURIV1(i, "user/location") gives server URL for i +
     * "/controllers/consumer/user/location".
     */
    public static String getURIV1(int prefix_index, String url) {
        return UrlPrefixUtils.getServerURL(prefix_index) + PORT_DIR_V1 + url;
    }

}
