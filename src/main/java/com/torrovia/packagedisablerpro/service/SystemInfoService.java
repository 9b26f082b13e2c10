/*
 * Once started, this service runs a worker thread that builds one URL and queues it. The URL's
 * path carries device and app details read from SystemInfoUtils, PackageUtils and a stored
 * setting, followed by the login token. Any error, or any non-null response, logs out and stops
 * the service. A missing token stops it without a request or a log.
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
import com.torrovia.packagedisablerpro.utils.PackageUtils;
import com.torrovia.packagedisablerpro.utils.SystemInfoUtils;

public class SystemInfoService extends Service {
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
        // Same one-time start guard as the other cloud services.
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
                sendDeviceDetails();
            } else {
                // Unlike the other cloud services, this one sends no log when the token is
                // missing.
                finishService();
            }
        }
    };

    private void sendDeviceDetails() {
        String token = licenseManager.getLoginToken();
        if (token != null && token.length() > 0) {
            //Send device details to cloud
            String url = (AppConfig.getDeviceCloudUrl(context) + "/api/v1/setdevicedetails/" + SystemInfoUtils.getDeviceId(context) + "/" +
                    PackageUtils.getInstallDate(context, getApplicationContext().getPackageName()) + "/" +
                    SystemInfoUtils.getAppVersion(context, getApplicationContext().getPackageName()) + "/" +
                    SystemInfoUtils.getManufacturer() + "/" +
                    SystemInfoUtils.getModel() + "/" +
                    SystemInfoUtils.getOsVersion() + "/" +
                    SystemInfoUtils.getConnectionInfo(context) + "/" +
                    SystemInfoUtils.getStorageInfo(context) + "/" +
                    SystemInfoUtils.getConnectionInfo(context) + "/" +
                    SystemInfoUtils.readSetting(context, "profile_counter") + "/" +
                    token).replaceAll(" ", "%20");
            // The path holds eleven unencoded values separated by slashes, with connection info in
            // both the seventh and ninth places and the token last; spaces become %20.
            CloudRequest request = new CloudRequest(url, null, successListener(), errorListener());
            AppController.getInstance().addToRequestQueue(request);
        } else
            finishService();
    }

    private Response.Listener<String> successListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null response does not finish, so the service keeps running.
                if (response != null) {
                    finishService();
                }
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
}
