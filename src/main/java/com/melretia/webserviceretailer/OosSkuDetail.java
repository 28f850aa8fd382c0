package com.melretia.webserviceretailer;

import com.melretia.webservice.WebConfig;

/**
 * Request class for V2 `oosSku/detail`: out-of-stock SKUs of the outlet.
 * Callers build the URL with the inherited getURIV1 / getURIV2.
 */
public final class OosSkuDetail extends WebConfig {

}
