package com.melretia.webservice;

/**
 * Request class for `user/badgeList` (V2 for retailers, V1 otherwise): badges and points to achieve.
 * Callers build the URL with the inherited getURIV1 / getURIV2.
 */
public final class UserBadgeList extends WebConfig {

}
