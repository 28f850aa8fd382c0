/*
 * Checks two static helpers of WebConfig. NoPermission matches only the whole marker text, in any
 * case. The URI builders join a server prefix, a directory and an endpoint, and the local-server
 * system property replaces the prefix.
 */
package com.melretia.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melretia.config.UrlPrefixUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebConfigTest {

    /**
     * JUnit makes a new instance for each test method, so this holds the value each test started
     * with.
     */
    private final String savedProperty = System.getProperty(UrlPrefixUtils.LOCAL_SERVER_URL_PROPERTY);

    @After
    public void restoreProperty() {
        // System.setProperty throws on a null value, so an absent property is cleared instead.
        if (savedProperty == null) System.clearProperty(UrlPrefixUtils.LOCAL_SERVER_URL_PROPERTY);
        else System.setProperty(UrlPrefixUtils.LOCAL_SERVER_URL_PROPERTY, savedProperty);
    }

    @Test
    public void noPermissionOnlyForTheWholeTextIgnoringCase() {
        assertTrue(WebConfig.NoPermission(WebConfig.NO_PERMISSION));
        assertTrue(WebConfig.NoPermission(WebConfig.NO_PERMISSION.toUpperCase()));
        assertFalse(WebConfig.NoPermission(WebConfig.NO_PERMISSION + " Sorry"));
        // There is no trimming: surrounding whitespace alone makes the result false.
        assertFalse(WebConfig.NoPermission(" " + WebConfig.NO_PERMISSION + "\n"));
        assertFalse(WebConfig.NoPermission(null));
        assertFalse(WebConfig.NoPermission(""));
    }

    @Test
    public void urisJoinServerDirectoryAndEndpoint() {
        System.clearProperty(UrlPrefixUtils.LOCAL_SERVER_URL_PROPERTY);
        assertEquals("https://qa.main.example/controllers/consumer/user/login",
                WebConfig.getURIV1(UrlPrefixUtils.PrefixIndex.PRODUCTION_QA, WebConfig.WS_USER_LOGIN));

        // With the property set, even index 0 uses the local base URL, keeping its http scheme and
        // port.
        System.setProperty(UrlPrefixUtils.LOCAL_SERVER_URL_PROPERTY, "http://127.0.0.1:8123");
        assertEquals("http://127.0.0.1:8123/controllers/consumerV2/survey/list",
                WebConfig.getURIV2(0, WebConfig.WS_SURVEY_LIST));
    }
}
