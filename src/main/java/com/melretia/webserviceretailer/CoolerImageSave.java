package com.melretia.webserviceretailer;

import com.melretia.webservice.WebConfig;

/**
 * Request class for V2 `coolerImage/save`: multipart upload of a cooler photo.
 * Callers build the URL with the inherited getURIV1 / getURIV2.
 */
public final class CoolerImageSave extends WebConfig {

}
