/*
 * Reads an environment marker typed at the start of a username, such as "stg:" or "qa:", and maps
 * it to a server base URL. getValidPrefixIndex turns the marker into a PrefixIndex value, and
 * getServerURL turns that value into a URL. getUserNameWithoutPrefix strips the marker so the bare
 * name can be used. Matching ignores case and surrounding whitespace, and a name with no known
 * marker gives index 0.
 */
package com.melretia.iredarca.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlPrefixUtils {

    private static final String TAG = UrlPrefixUtils.class.getName();

    /**
     * Prefixes are matched against the lowercased, trimmed username, so they are all lowercase and
     * end in a colon. They are also compiled as regular expressions, which works because none
     * contains a regex metacharacter.
     */
    public static final class PrefixName {
        public static final String PRODUCTION_DEVELOPMENT = "dev:";
        public static final String PRODUCTION_QA = "qa:";
        public static final String STAGING = "stg:";
        public static final String MAXERIENCE_QA = "mqa:";
        public static final String TEST = "test:";
    }

    /**
     * 0 means no prefix, and the switch in getServerURL needs every value here to differ from 0
     * and from the others.
     */
    public static final class PrefixIndex {
        public static final int PRODUCTION_DEVELOPMENT = 3;
        public static final int PRODUCTION_QA = 2;
        public static final int STAGING = 1;
        public static final int MAXERIENCE_QA = 5;
        public static final int TEST = 4;
    }

    /**
     * Returns the part after the prefix in its original case. For example, "QA:Alice" lowercases
     * to "qa:alice", the match ends at 3, and substring(3) gives "Alice". A name that is only a
     * prefix, such as "stg:", becomes empty. Null, empty or unprefixed names come back unchanged.
     */
    public static String getUserNameWithoutPrefix(String username) {

        if (!TextUtils.isEmpty(username)) {
            if (username.trim().toLowerCase().startsWith(PrefixName.STAGING)) {
                if (username.trim().length() > PrefixName.STAGING.length()) {
                    Pattern pattern = Pattern.compile(PrefixName.STAGING);
                    // The matcher runs on the untrimmed lowercase string, so leading spaces move
                    // the match end too: "  stg:bob" ends the match at 6 and gives "bob". Spaces
                    // after the prefix are kept.
                    Matcher matcher = pattern.matcher(username.toLowerCase());
                    if (matcher.find()) {
                        username = username.substring(matcher.end());
                    }
                } else {
                    username = "";
                }

                return username;
            } else if (username.trim().toLowerCase().startsWith(PrefixName.PRODUCTION_QA)) {
                if (username.trim().length() > PrefixName.PRODUCTION_QA.length()) {
                    Pattern pattern = Pattern.compile(PrefixName.PRODUCTION_QA);
                    Matcher matcher = pattern.matcher(username.toLowerCase());
                    if (matcher.find()) {
                        username = username.substring(matcher.end());
                    }
                } else {
                    username = "";
                }

                return username;
            } else if (username.trim().toLowerCase().startsWith(PrefixName.PRODUCTION_DEVELOPMENT)) {
                if (username.trim().length() > PrefixName.PRODUCTION_DEVELOPMENT.length()) {
                    Pattern pattern = Pattern.compile(PrefixName.PRODUCTION_DEVELOPMENT);
                    Matcher matcher = pattern.matcher(username.toLowerCase());
                    if (matcher.find()) {
                        username = username.substring(matcher.end());
                    }
                } else {
                    username = "";
                }

                return username;
            } else if (username.trim().toLowerCase().startsWith(PrefixName.TEST))
            {
                if (username.trim().length() > PrefixName.TEST.length()) {
                    Pattern pattern = Pattern.compile(PrefixName.TEST);
                    Matcher matcher = pattern.matcher(username.toLowerCase());
                    if (matcher.find()) {
                        username = username.substring(matcher.end());
                    }
                } else {
                    username = "";
                }

                return username;
            }else if(username.trim().toLowerCase().startsWith(PrefixName.MAXERIENCE_QA))
            {
                if (username.trim().length() > PrefixName.MAXERIENCE_QA.length()) {
                    Pattern pattern = Pattern.compile(PrefixName.MAXERIENCE_QA);
                    Matcher matcher = pattern.matcher(username.toLowerCase());
                    if (matcher.find()) {
                        username = username.substring(matcher.end());
                    }
                } else {
                    username = "";
                }

                return username;
            }
        }

        return username;
    }

    /**
     * Tests the prefixes in the same order as getUserNameWithoutPrefix and returns the PrefixIndex
     * value of the first match, or 0 for empty input or no match. "mqa:" cannot be taken for
     * "qa:", because startsWith anchors at the start.
     */
    public static int getValidPrefixIndex(String username) {
        int index = 0;
        if (!TextUtils.isEmpty(username)) {
            if (username.trim().toLowerCase().startsWith(PrefixName.STAGING)) {
                index = PrefixIndex.STAGING;
                return index;
            } else if (username.trim().toLowerCase().startsWith(PrefixName.PRODUCTION_QA)) {
                index = PrefixIndex.PRODUCTION_QA;
                return index;
            } else if (username.trim().toLowerCase().startsWith(PrefixName.PRODUCTION_DEVELOPMENT)) {
                index = PrefixIndex.PRODUCTION_DEVELOPMENT;
                return index;
            } else if (username.trim().toLowerCase().startsWith(PrefixName.TEST))
            {
                index = PrefixIndex.TEST;
                return index;
            }else if(username.trim().toLowerCase().startsWith(PrefixName.MAXERIENCE_QA))
            {
                index = PrefixIndex.MAXERIENCE_QA;
                return index;
            }
        }

        return index;
    }

    /**
     * The int parameter hides the nested PrefixIndex class inside this method, which is why the
     * case labels spell out UrlPrefixUtils.PrefixIndex.
     */
    public static String getServerURL(int PrefixIndex) {
        // Used for any index that is neither 0 nor a known prefix index
        String serverURL = "https://portal.company.example";

        switch (PrefixIndex) {
            case 0:
                // No prefix
                serverURL = "https://portal.production.example";
                break;
            case UrlPrefixUtils.PrefixIndex.STAGING:
                serverURL = "https://portal-stg.company.example";
                break;
            case UrlPrefixUtils.PrefixIndex.PRODUCTION_QA:
                serverURL = "https://portal-qa.company.example";
                break;
            case UrlPrefixUtils.PrefixIndex.PRODUCTION_DEVELOPMENT:
                serverURL = "https://portal-dev.company.example";
                break;
            case UrlPrefixUtils.PrefixIndex.TEST:
                serverURL = "https://test.testing.example";
                break;
            case UrlPrefixUtils.PrefixIndex.MAXERIENCE_QA:
                serverURL = "https://portal-mqa.cloud.example";
                break;
            default:
                break;
        }

        return serverURL;
    }
}
