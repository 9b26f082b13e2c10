/*
 * Builds the bloatware POST whose form body carries a serial number, a code and a package name.
 * Volley calls getParams when it encodes the body and sends the string reply to the listeners
 * given here.
 */
package com.torrovia.packagedisablerpro.startup;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class BloatwareRequest extends StringRequest {

    final SuperLockState state;

    final String serialNumber, code, packageName;

    BloatwareRequest(SuperLockState state, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, String serialNumber, String code, String packageName) {
        super(method, url, listener, errorListener);
        this.state = state;
        this.serialNumber = serialNumber;
        this.code = code;
        this.packageName = packageName;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Each key takes the constructor value in the same position; sendBloatwareRequest passes
        // its email argument as the code.
        params.put("srno", serialNumber);
        params.put("code", code);
        params.put("packagename", packageName);
        return params;
    }
}
