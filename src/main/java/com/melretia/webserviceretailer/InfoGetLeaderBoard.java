package com.melretia.webserviceretailer;

import com.melretia.webservice.WebConfig;

/**
 * Request class for V2 `info/getLeaderBoard`: the retailer leaderboard.
 * Callers build the URL with the inherited getURIV1 / getURIV2.
 */
public final class InfoGetLeaderBoard extends WebConfig {

}
