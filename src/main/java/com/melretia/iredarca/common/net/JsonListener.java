/*
 * Declares a single method that turns an object into a JSONObject.
 */
package com.melretia.iredarca.common.net;

import org.json.JSONObject;

public interface JsonListener {
    JSONObject toJsonObject();
}
