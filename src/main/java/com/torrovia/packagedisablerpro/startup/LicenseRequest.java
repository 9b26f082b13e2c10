/*
 * Builds the license POST whose form body carries the email, serial number, code and password
 * given to the constructor. Volley reads them through getParams when it encodes the body and
 * passes the reply to the given listeners.
 */
package com.torrovia.packagedisablerpro.startup;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Class LicenseRequest
 */
class LicenseRequest extends StringRequest {

    final SuperLockState state;

    final String email, serialNo, code, password;

    /**
     * sendLicenseRequest passes the password last, after the code, although the password is that
     * method's second parameter.
     */
    LicenseRequest(SuperLockState state, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, String email, String serialNo, String code, String password) {
        super(method, url, listener, errorListener);
        this.state = state;
        this.email = email;
        this.serialNo = serialNo;
        this.code = code;
        this.password = password;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("srno", serialNo);
        params.put("code", code);
        // No value is checked for null here.
        params.put("password", password);
        return params;
    }
}
