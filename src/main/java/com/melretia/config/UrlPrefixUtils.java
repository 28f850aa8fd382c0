/*
 * Maps an optional environment prefix at the start of a username to an index, maps that index to a
 * server base address, and strips the prefix to give the plain username. Prefixes are matched
 * case-insensitively after trimming. Both username methods test the prefixes in the same order, so
 * they agree on which prefix applies. A system property, when set, overrides every address
 * getServerURL would choose.
 */
package com.melretia.config;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlPrefixUtils {

    private static final String TAG = UrlPrefixUtils.class.getName();

    public static final String LOCAL_SERVER_URL_PROPERTY = "app.server.url";

    /**
     * Indexes 1 to 5 pair with the prefixes in PrefixName; 0 means no prefix and has its own
     * address in getServerURL.
     */
    public static final class PrefixIndex {
        public static final int STAGING = 1;
        public static final int PRODUCTION_QA = 2;
        public static final int PRODUCTION_DEVELOPMENT = 3;
        public static final int TEST = 4;
        public static final int MAXERIENCE_QA = 5;
    }

    /**
     * Each prefix ends in a colon and contains no regex metacharacters, so compiling it as a
     * Pattern matches it literally.
     */
    public static final class PrefixName {
        public static final String STAGING = "stg:";
        public static final String PRODUCTION_QA = "qa:";
        public static final String PRODUCTION_DEVELOPMENT = "dev:";
        public static final String TEST = "test:";
        public static final String MAXERIENCE_QA = "mqa:";
    }

    /**
     * Null or empty input and unprefixed names are returned unchanged. For a prefixed name, the
     * text after the first occurrence of the prefix is returned in its original case. Example: "
     * STG:Alice" trims and lowercases to "stg:alice", whose length 9 is above 4; the matcher on "
     * stg:alice" ends at 5, so "Alice" is returned.
     */
    public static final String getUserNameWithoutPrefix(String mUsername) {

        if (!TextUtils.isEmpty(mUsername)) {
            if (mUsername.trim().toLowerCase().startsWith(PrefixName.STAGING)) {
                // The bound equals the prefix length, so at least one character must follow the
                // prefix once the name is trimmed; "stg:  " trims to length 4 and returns empty.
                if (mUsername.trim().length() > 4) {
                    Pattern p = Pattern.compile(PrefixName.STAGING);
                    Matcher m = p.matcher(mUsername.toLowerCase());
                    if (m.find()) {
                        // The match is found in the untrimmed lowercase copy and the substring is
                        // taken from the untrimmed original, so positions line up even with
                        // leading spaces; trailing spaces are kept.
                        return mUsername.substring(m.end());
                    }
                }
                return "";
            } else if (mUsername.trim().toLowerCase().startsWith(PrefixName.PRODUCTION_QA)) {
                if (mUsername.trim().length() > 3) {
                    Pattern p = Pattern.compile(PrefixName.PRODUCTION_QA);
                    Matcher m = p.matcher(mUsername.toLowerCase());
                    if (m.find()) {
                        return mUsername.substring(m.end());
                    }
                }
                return "";
            } else if (mUsername.trim().toLowerCase().startsWith(PrefixName.PRODUCTION_DEVELOPMENT)) {
                if (mUsername.trim().length() > 4) {
                    Pattern p = Pattern.compile(PrefixName.PRODUCTION_DEVELOPMENT);
                    Matcher m = p.matcher(mUsername.toLowerCase());
                    if (m.find()) {
                        return mUsername.substring(m.end());
                    }
                }
                return "";
            } else if (mUsername.trim().toLowerCase().startsWith(PrefixName.TEST)) {
                if (mUsername.trim().length() > 5) {
                    Pattern p = Pattern.compile(PrefixName.TEST);
                    Matcher m = p.matcher(mUsername.toLowerCase());
                    if (m.find()) {
                        return mUsername.substring(m.end());
                    }
                }
                return "";
            } else if (mUsername.trim().toLowerCase().startsWith(PrefixName.MAXERIENCE_QA)) {
                if (mUsername.trim().length() > 4) {
                    Pattern p = Pattern.compile(PrefixName.MAXERIENCE_QA);
                    Matcher m = p.matcher(mUsername.toLowerCase());
                    if (m.find()) {
                        return mUsername.substring(m.end());
                    }
                }
                return "";
            }
        }
        return mUsername;
    }

    /**
     * Example: "dev:bob" gives 3; null, empty or unprefixed input gives 0.
     */
    public static final int getValidPrefixIndex(String mUsername) {
        if (!TextUtils.isEmpty(mUsername)) {
            if (mUsername.trim().toLowerCase().startsWith(PrefixName.STAGING)) {
                return PrefixIndex.STAGING;
            } else if (mUsername.trim().toLowerCase().startsWith(PrefixName.PRODUCTION_QA)) {
                return PrefixIndex.PRODUCTION_QA;
            } else if (mUsername.trim().toLowerCase().startsWith(PrefixName.PRODUCTION_DEVELOPMENT)) {
                return PrefixIndex.PRODUCTION_DEVELOPMENT;
            } else if (mUsername.trim().toLowerCase().startsWith(PrefixName.TEST)) {
                return PrefixIndex.TEST;
            } else if (mUsername.trim().toLowerCase().startsWith(PrefixName.MAXERIENCE_QA)) {
                return PrefixIndex.MAXERIENCE_QA;
            } else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * The property check comes first, so a non-empty value wins whatever the index. Index 0 and
     * any index outside 1 to 5 map to different addresses, so an unknown index does not fall back
     * to the no-prefix one.
     */
    public static final String getServerURL(int index_user) {
        // The setting that points the app at a server on this machine (the stand-in backend).
        String localServerURL = System.getProperty(LOCAL_SERVER_URL_PROPERTY);
        if (!TextUtils.isEmpty(localServerURL)) {
            return localServerURL;
        }
        switch (index_user) {
            case 0:
                return "https://alpha.example";
            case PrefixIndex.STAGING:
                return "https://staging.main.example";
            case PrefixIndex.PRODUCTION_QA:
                return "https://qa.main.example";
            case PrefixIndex.PRODUCTION_DEVELOPMENT:
                return "https://dev.main.example";
            case PrefixIndex.TEST:
                return "https://test.beta.example";
            case PrefixIndex.MAXERIENCE_QA:
                return "https://gamma.example";
            default:
                return "https://main.example";
        }
    }
}
