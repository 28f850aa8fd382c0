/*
 * Tests how UrlPrefixUtils handles an environment prefix written before a user name (stg:, qa:,
 * dev:, test: or mqa:) and how a server URL is picked from a prefix index. A system property can
 * point every index at one server. The field captures the property's value when the test instance
 * is built, and the @After method puts it back, so the tests that set or clear it leave other
 * tests unaffected.
 */
package com.melretia.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlPrefixUtilsTest {

    /**
     * JUnit builds a new instance for each test, so this reads the property as it stood just
     * before every test.
     */
    private final String savedProperty = System.getProperty(UrlPrefixUtils.LOCAL_SERVER_URL_PROPERTY);

    @After
    public void restoreProperty() {
        // clearProperty is needed for the absent case because System.setProperty rejects a null
        // value.
        if (savedProperty == null) System.clearProperty(UrlPrefixUtils.LOCAL_SERVER_URL_PROPERTY);
        else System.setProperty(UrlPrefixUtils.LOCAL_SERVER_URL_PROPERTY, savedProperty);
    }

    @Test
    public void stripsEachPrefixIgnoringCaseAndLeadingSpaces() {
        assertEquals("Jane", UrlPrefixUtils.getUserNameWithoutPrefix("STG:Jane"));
        assertEquals("jane@x.com", UrlPrefixUtils.getUserNameWithoutPrefix("  qa:jane@x.com"));
        // The expected results show that prefix matching ignores case and leading spaces, and that
        // a trailing space after the name survives here.
        assertEquals("jane ", UrlPrefixUtils.getUserNameWithoutPrefix("Dev:jane "));
        assertEquals("jane", UrlPrefixUtils.getUserNameWithoutPrefix("test:jane"));
        assertEquals("jane", UrlPrefixUtils.getUserNameWithoutPrefix("mqa:jane"));
        // a name that is only a prefix
        assertEquals("", UrlPrefixUtils.getUserNameWithoutPrefix("stg:"));
        // A remainder made only of spaces, by contrast, comes back empty.
        assertEquals("", UrlPrefixUtils.getUserNameWithoutPrefix(" QA:  "));
        assertEquals("", UrlPrefixUtils.getUserNameWithoutPrefix("test:"));
        assertEquals("", UrlPrefixUtils.getUserNameWithoutPrefix("mqa:"));
        // no prefix, null, empty: unchanged
        assertEquals("jane@qa:x.com", UrlPrefixUtils.getUserNameWithoutPrefix("jane@qa:x.com"));
        assertEquals("", UrlPrefixUtils.getUserNameWithoutPrefix(""));
        assertNull(UrlPrefixUtils.getUserNameWithoutPrefix(null));
    }

    @Test
    public void prefixIndexFollowsPrefixAndMqaIsNotQa() {
        // The PrefixIndex constants are compared like numbers with 0 below, where 0 stands for no
        // valid prefix.
        assertEquals(UrlPrefixUtils.PrefixIndex.STAGING, UrlPrefixUtils.getValidPrefixIndex(" Stg:a"));
        assertEquals(UrlPrefixUtils.PrefixIndex.PRODUCTION_QA, UrlPrefixUtils.getValidPrefixIndex("QA:a"));
        assertEquals(UrlPrefixUtils.PrefixIndex.PRODUCTION_DEVELOPMENT, UrlPrefixUtils.getValidPrefixIndex("dev:"));
        assertEquals(UrlPrefixUtils.PrefixIndex.TEST, UrlPrefixUtils.getValidPrefixIndex("TEST:a"));
        // mqa: gets its own index and not PRODUCTION_QA, even though it ends in qa:.
        assertEquals(UrlPrefixUtils.PrefixIndex.MAXERIENCE_QA, UrlPrefixUtils.getValidPrefixIndex("mqa:a"));
        assertEquals(0, UrlPrefixUtils.getValidPrefixIndex("a@qa:b"));
        assertEquals(0, UrlPrefixUtils.getValidPrefixIndex(""));
        assertEquals(0, UrlPrefixUtils.getValidPrefixIndex(null));
    }

    @Test
    public void serverUrlUsesLocalPropertyElseOwnUrls() {
        // With the property cleared, indexes 0 to 6 map in order to the built-in URLs listed
        // below.
        System.clearProperty(UrlPrefixUtils.LOCAL_SERVER_URL_PROPERTY);
        String[] expected = {"https://alpha.example", "https://staging.main.example", "https://qa.main.example",
                "https://dev.main.example", "https://test.beta.example", "https://gamma.example", "https://main.example"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], UrlPrefixUtils.getServerURL(i));
        }

        // Once the property is set it wins for every index, shown here for 0 and PRODUCTION_QA.
        System.setProperty(UrlPrefixUtils.LOCAL_SERVER_URL_PROPERTY, "http://127.0.0.1:8123");
        assertEquals("http://127.0.0.1:8123", UrlPrefixUtils.getServerURL(0));
        assertEquals("http://127.0.0.1:8123", UrlPrefixUtils.getServerURL(UrlPrefixUtils.PrefixIndex.PRODUCTION_QA));
    }
}
