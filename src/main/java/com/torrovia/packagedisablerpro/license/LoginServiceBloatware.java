/*
 * Runs on the IntentService worker thread. It reads the stored JSON string, copies each top-level
 * key and its value into a parameter map, and queues a POST of that map through AppController's
 * Volley queue. Both response listeners are empty, so the outcome is not recorded anywhere.
 */
package com.torrovia.packagedisablerpro.license;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torrovia.packagedisablerpro.app.AppController;
import com.torrovia.packagedisablerpro.common.AppConfig;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Posts the bloatware report the detail dialog stored under "KEY_JSON_BLOATWARE"
 * ({bloatpackagename, bloattype, bloatreason}) to the bloatware endpoint.
 */
public class LoginServiceBloatware extends IntentService {
    public LoginServiceBloatware() {
        super(LoginServiceBloatware.class.getSimpleName());
    }

    protected void onHandleIntent(final Intent intent) {
        String json = AppController.getString(this, "KEY_JSON_BLOATWARE");
        // An unset key reads as "", and then no request is sent.
        if (json.isEmpty()) {
            return;
        }
        final Map<String, String> params = new HashMap<>();
        try {
            JSONObject report = new JSONObject(json);
            for (Iterator<String> keys = report.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // getString turns non-string values into text, so numbers and nested objects are
                // sent as their string form.
                params.put(key, report.getString(key));
            }
        } catch (Exception e) {
            // Malformed JSON drops the report without sending anything.
            return;
        }
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.getApiUrl(this) + "/php/bloatware.php", new Response.Listener<String>() {
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body.
                return params;
            }
        };
        // Tagged "req_bloatware", so requests queued here can be cancelled together by that tag.
        AppController.getInstance().addToRequestQueue(strReq, "req_bloatware");
    }
}
