package com.melretia.webserviceretailer;

import com.melretia.webservice.WebConfig;

/**
 * Request class for V2 `info/coolerStatus`: the outlet's cooler status.
 * Callers build the URL with the inherited getURIV1 / getURIV2.
 */
public final class InfoCoolerStatus extends WebConfig {

}
