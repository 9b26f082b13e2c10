/*
 * Sends the ProvisionStatus extra to the cloud as a URL path segment, and logs out and stops when
 * any response or error comes back. ServiceStarter.sendProvisionStatus starts it.
 */
package com.torrovia.packagedisablerpro.service;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrovia.packagedisablerpro.app.AppController;
import com.torrovia.packagedisablerpro.common.AppConfig;
import com.torrovia.packagedisablerpro.license.CloudRequest;
import com.torrovia.packagedisablerpro.license.LicenseManager;

public class ProvisionService extends IntentService {
    private LicenseManager licenseManager;
    /**
     * Overwritten by each handled intent before the request is built.
     */
    private String provisionStatus = "";

    //this constructor is required so that the service can work
    public ProvisionService() {
        super(ProvisionService.class.getSimpleName());
    }

    private void sendProvisionStatus() {
        String token = licenseManager.getLoginToken();
        // With no token, nothing is sent and logout is not called.
        if (token != null && token.length() > 0) {
            // The status is inserted without encoding. Spaces become %20, but a slash in the
            // status would add extra path segments.
            String url = (AppConfig.getDeviceCloudUrl(this) + "/api/v1/setdeviceprovisionstatus/" + provisionStatus + "/" + token).replaceAll(" ", "%20");
            final CloudRequest request = new CloudRequest(url, null, successListener(), errorListener());
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    private Response.Listener<String> successListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                finishService();
            }
        };
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                finishService();
            }
        };
    }

    private void finishService() {
        licenseManager.logout();
        stopSelf();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // onHandleIntent returns as soon as the request is queued; the listener runs later and
        // calls stopSelf then.
        if (intent != null) {
            licenseManager = LicenseManager.getInstance();
            provisionStatus = intent.getStringExtra("ProvisionStatus");
            sendProvisionStatus();
        }
    }
}
