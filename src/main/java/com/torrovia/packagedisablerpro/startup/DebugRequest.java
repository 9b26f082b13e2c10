/*
 * Builds the POST that uploads device diagnostics. getParams runs when Volley encodes the body,
 * reading the shared email, the serial from getSerialNumber2 and the report text from
 * getDebugInfo.
 */
package com.torrovia.packagedisablerpro.startup;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.torrovia.packagedisablerpro.common.AppConfig;

import java.util.HashMap;
import java.util.Map;

class DebugRequest extends StringRequest {

    final SuperLockState state;

    DebugRequest(SuperLockState state, int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.state = state;
    }

    @Override
    protected Map<String, String> getParams() {
        // The email comes from the shared AppConfig.userEmail field, not the caller.
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", AppConfig.userEmail);
        // These calls run at send time, not at construction, so they report the state as it is
        // when the request goes out.
        params.put("serialno", state.getSerialNumber2());
        params.put("debug", state.getDebugInfo());
        return params;
    }
}
