package com.torrovia.packagedisablerpro.service;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torrovia.packagedisablerpro.app.AppController;
import com.torrovia.packagedisablerpro.common.AppConfig;
import com.torrovia.packagedisablerpro.utils.PackageUtils;

import java.util.HashMap;
import java.util.Map;

public class BloatwareToCloudIntentService extends IntentService {
    public BloatwareToCloudIntentService() {
        super(BloatwareToCloudIntentService.class.getSimpleName());
    }

    private void reportBloatware(final String packagename, final String code) {
        final StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.getApiUrl(this) + "//php/bloatware.php", new Response.Listener<String>() {
            public void onResponse(final String response) {
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(final VolleyError error) {
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();
                params.put("packagename", packagename);
                params.put("srno", PackageUtils.getSerialNumber());
                params.put("code", code);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            this.reportBloatware(intent.getStringExtra("packagename"), intent.getStringExtra("code"));
        }
    }
}
