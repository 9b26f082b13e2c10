package com.torrovia.packagedisablerpro.license;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * GET request to the device cloud; all data travels in the URL path. Headers are optional.
 */
public class CloudRequest extends StringRequest {

    private final Map<String, String> headers;

    public CloudRequest(String url, Map<String, String> headers, Response.Listener<String> listener,
                        Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }
}
