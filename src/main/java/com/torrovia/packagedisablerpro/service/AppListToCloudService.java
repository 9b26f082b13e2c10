/*
 * The first start of this service runs a worker thread that gets a login token. The thread
 * collects user-installed and updated system apps and uploads them in batches of 20, as JSON
 * placed in the URL path of requests queued through AppController. The uploading counter covers
 * the loop itself plus every request still pending, and whichever finishes last calls
 * finishService to log out and stop. A login failure sends a log through ServiceStarter.sendLog;
 * both that and any request error end the service at once.
 */
package com.torrovia.packagedisablerpro.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrovia.packagedisablerpro.app.AppController;
import com.torrovia.packagedisablerpro.common.AppConfig;
import com.torrovia.packagedisablerpro.license.CloudRequest;
import com.torrovia.packagedisablerpro.license.LicenseManager;
import com.torrovia.packagedisablerpro.utils.PackageUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppListToCloudService extends Service {

    /**
     * Built once in onCreate. A Thread can be started only once, so the running flag prevents a
     * second start.
     */
    private Thread worker;
    private boolean running;
    private LicenseManager licenseManager;
    // the upload loop and each request not yet answered; the last one to end finishes the service
    private final AtomicInteger uploading = new AtomicInteger();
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
        // Further start requests are no-ops while running is true. START_STICKY asks the system to
        // restart the service if it is killed.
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
                uploadAppList();
            } else {
                ServiceStarter.sendLog(context, "Login failed, may be network issue", "Not Ok");
                finishService();
            }
        }
    };

    private void uploadAppList() {
        String token = licenseManager.getLoginToken();
        if (token != null && token.length() > 0) {
            List<ApplicationInfo> apps = getUserApps();
            ApplicationInfo appInfo;
            JSONObject appObject;
            JSONArray jsonArrayApps = new JSONArray();
            String url;
            int counter = 0;
            CloudRequest request;
            try {
                if (apps != null) {
                    // Starts at 1 for the loop itself, so responses that arrive during the loop
                    // cannot bring the count to zero early.
                    uploading.set(1);
                    for (Iterator<ApplicationInfo> applicationInfoIterator = apps.iterator(); applicationInfoIterator.hasNext();) {
                        appInfo = applicationInfoIterator.next();
                        counter++;
                        appObject = new JSONObject();
                        appObject.put("package_name", appInfo.packageName);
                        appObject.put("application_version", PackageUtils.getVersionCode(context.getPackageManager(), appInfo.packageName));
                        appObject.put("date_installed", PackageUtils.getInstallDate(context, appInfo.packageName));
                        appObject.put("targetSDK", appInfo.targetSdkVersion);
                        appObject.put("additionalInfo", "NA");
                        jsonArrayApps.put(appObject);
                        // Example with 45 apps: batches are sent at 20, 40 and 45 (the last five),
                        // which is three requests. The count rises 1→4, the loop's own decrement
                        // brings it to 3, and each response lowers it until it reaches 0.
                        if (counter % 20 == 0 || !applicationInfoIterator.hasNext()) {
                            // Uri.encode encodes the JSON, including its spaces. The replaceAll
                            // only affects spaces in the base URL or the token.
                            url = (AppConfig.getDeviceCloudUrl(context) + "/api/v1/setdeviceapplication/" + Uri.encode(jsonArrayApps.toString()) + "/" + token).replaceAll(" ", "%20");
                            request = new CloudRequest(url, null, successListener(), errorListener());
                            uploading.incrementAndGet();
                            AppController.getInstance().addToRequestQueue(request);
                            // A fresh array is used for each batch, so each request carries only
                            // its own entries.
                            jsonArrayApps = new JSONArray();
                        }
                    }
                    // This is the loop's own share. Reaching zero here means every response has
                    // already arrived.
                    if (uploading.decrementAndGet() == 0)
                        finishService();
                } else {
                    finishService();
                }
            } catch (Exception e) {
                finishService();
            }

        } else {
            ServiceStarter.sendLog(context, "Login failed, check network", "Not Ok");
            finishService();
        }
    }

    private Response.Listener<String> successListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    ServiceStarter.sendLog(context, "Package list updated", "Success");
                }
                // A null response still counts down, so the service can finish.
                if (uploading.decrementAndGet() == 0)
                    finishService();
            }
        };
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error ends the service at once without touching the counter; other pending
                // requests still call back.
                ServiceStarter.sendLog(context, "Apps To Cloud", "Not Ok");
                finishService();
            }
        };
    }

    private void finishService() {
        licenseManager.logout();
        stopSelf();
    }

    // user installed apps and updated system apps
    private List<ApplicationInfo> getUserApps() {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        List<ApplicationInfo> userApps = new ArrayList<>();
        for (ApplicationInfo appInfo : packages) {
            // Updated system apps are kept, and other system apps are skipped. For example, an
            // updated preinstalled app is included, while an untouched one is not.
            if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                userApps.add(appInfo);
            } else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                userApps.add(appInfo);
            }
        }
        return userApps;
    }

}
