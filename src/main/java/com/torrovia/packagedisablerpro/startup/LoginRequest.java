/*
 * Builds the login POST. getParams sends a fixed login tag, the shared AppConfig.userEmail, the
 * password, the caller's input and this app's package name.
 */
package com.torrovia.packagedisablerpro.startup;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.torrovia.packagedisablerpro.common.AppConfig;

import java.util.HashMap;
import java.util.Map;

class LoginRequest extends StringRequest {

    final SuperLockState state;

    final String password, input;

    LoginRequest(SuperLockState state, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, String password, String input) {
        super(method, url, listener, errorListener);
        this.state = state;
        this.password = password;
        this.input = input;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tag", "login");
        // Read from the static field at send time, not from a constructor argument.
        params.put("email", AppConfig.userEmail);
        params.put("password", password);
        // sendLoginRequest fills input with the email it was given, while the email key comes from
        // AppConfig.userEmail.
        params.put("input1", input);
        // Needs the application context, so the state must already be attached to the app.
        params.put("input2", state.getApplicationContext().getPackageName());
        return params;
    }
}
