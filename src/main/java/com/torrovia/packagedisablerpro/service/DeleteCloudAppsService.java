/*
 * Once started, this service runs a worker thread that checks the login token and queues one
 * request to delete this device's app list in the cloud. A non-null success response starts
 * AppListToCloudService to upload a fresh list, and then this service finishes. A missing token or
 * a request error sends a log and finishes.
 */
package com.torrovia.packagedisablerpro.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrovia.packagedisablerpro.app.AppController;
import com.torrovia.packagedisablerpro.common.AppConfig;
import com.torrovia.packagedisablerpro.license.CloudRequest;
import com.torrovia.packagedisablerpro.license.LicenseManager;
import com.torrovia.packagedisablerpro.utils.DeviceOwnerUtils;

public class DeleteCloudAppsService extends Service {
    private Thread worker;
    private boolean running;
    private LicenseManager licenseManager;
    private Context context;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        running = false;
        licenseManager = LicenseManager.getInstance();
        worker = new Thread(loginTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Same one-time start guard as the other cloud services, since the worker Thread can be
        // started only once.
        if (!running) {
            running = true;
            worker.start();
        }
        return START_STICKY;
    }

    private final Runnable loginTask = new Runnable() {
        public void run() {
            String token = licenseManager.getLoginToken();
            if (token != null && token.length() > 0) {
                sendDeleteRequest();
            } else {
                ServiceStarter.sendLog(context, "Login failed, may be network issue", "Not Ok");
                finishService();
            }
        }
    };

    private void sendDeleteRequest() {
        String token = licenseManager.getLoginToken();
        if (token != null && token.length() > 0) {
            // The path holds the device id and the token; any spaces become %20.
            String url = (AppConfig.getDeviceCloudUrl(context) + "/api/v1/deletedeviceapplication/" + DeviceOwnerUtils.getDeviceId() + "/" + token).replaceAll(" ", "%20");
            final CloudRequest request = new CloudRequest(url, null, successListener(), errorListener());
            AppController.getInstance().addToRequestQueue(request);
        } else {
            ServiceStarter.sendLog(context, "Login failed, check network", "Not Ok");
            finishService();
        }

    }

    private Response.Listener<String> successListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null response neither starts the upload nor finishes, so the service stays
                // running.
                if (response != null) {
                    // Starting the upload only after the delete response keeps the two requests in
                    // order.
                    context.startService(new Intent(context, AppListToCloudService.class));
                    finishService();
                }
            }
        };
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ServiceStarter.sendLog(context, "Delete Cloud Apps", "Not Ok");
                finishService();
            }
        };
    }

    /**
     * Every ending path logs out before stopping the service.
     */
    private void finishService() {
        licenseManager.logout();
        stopSelf();
    }
}
