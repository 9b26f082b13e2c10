/*
 * Adds no behaviour to CloudRequest: a GET whose body reaches the listener as a String, sent with
 * the given headers, or Volley's defaults when they are null.
 */
package com.torrovia.packagedisablerpro.cloud;

import com.android.volley.Response;
import com.torrovia.packagedisablerpro.license.CloudRequest;

import java.util.Map;

/**
 * GET of the device profile settings from PDP Cloud.
 */
public class LicenseRequest extends CloudRequest {

    public LicenseRequest(String url, Map<String, String> headers, Response.Listener<String> listener,
                          Response.ErrorListener errorListener) {
        super(url, headers, listener, errorListener);
    }
}
