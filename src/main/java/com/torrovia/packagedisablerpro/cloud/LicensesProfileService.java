package com.torrovia.packagedisablerpro.cloud;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrovia.packagedisablerpro.app.AppController;
import com.torrovia.packagedisablerpro.common.AppConfig;
import com.torrovia.packagedisablerpro.managers.FonfigFromFirebase;
import com.torrovia.packagedisablerpro.managers.RemoteManagerActivity;
import com.torrovia.packagedisablerpro.utils.ConfigStatus;

import java.util.List;

public class LicensesProfileService extends Service {

    private static final String TAG = LicensesProfileService.class.getSimpleName();
    Thread workerThread;
    private Context context;
    private boolean running;
    private DeviceProfileManager profileManager;
    private FirebaseAnalytics analytics;
    private Runnable fetchTask = new Runnable() {
        @Override
        public void run() {
            requestLicense();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        analytics = FirebaseAnalytics.getInstance(this);
        profileManager = DeviceProfileManager.getInstance();
        running = false;
        workerThread = new Thread(fetchTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!running) {
            running = true;
            workerThread.start();
        }
        return Service.START_STICKY;
    }

    /*
       This method log Firebase Analytics event.
     */
    private void logContentEvent(String content) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "PDP Split");
        bundle.putString("item_name", content);
        bundle.putString("content_type", "pdp text");
        analytics.logEvent("select_content", bundle);

    }

    /*
        This method apply configuration to shared preference.
        Return: always false.
     */
    private boolean applyConfig(ProfileSetting setting) {
        if (setting.value == null || setting.value.isEmpty())
            return false;
        if (setting.key.contentEquals("PDP_SERVICE_PATH")) {
            AppController.putString(context, "PDP_SERVICE_PATH", setting.value);
        }
        if (setting.key.contentEquals("PDP_ENGINE_PACKAGES")) {
            AppController.putString(context, "PDP_ENGINE_PACKAGES", setting.value);
        }
        if (setting.key.contentEquals("PDP_PREFERRED_PACKAGE")) {
            AppController.putString(context, "PDP_PREFERRED_PACKAGE", setting.value);
        }
        return false;
    }

    /*
       This method make request to PDP Cloud for the device profile configuration(s) with the stored token.
       Without a token the service is stopped.
    */
    private void requestLicense() {
        String id = profileManager.getToken();
        if (id != null && id.length() > 0) {
            String url = AppConfig.getCloudUrl(context) + "/api/v1/deviceprofilelicences/" + id;
            LicenseRequest request = new LicenseRequest(url, null,
                    createSuccessListener(), createErrorListener());
            AppController.getInstance().addToRequestQueue(request);
        }
        else {
            finishService();
        }
    }

    /*
       This method: Response.Listener<String> createSuccessListener() is handling responce from PDP Cloud.
       Add config(s) to shared preference. If anything fail open Firebase config or if everything ok open
       RemoteManagerActivity and finally stop service by call finishService();
       @see: startActivity, RemoteManagerActivity, finishService(), openFirebaseConfig()
       @see  applyConfig()
    */
    private Response.Listener<String> createSuccessListener() {
        return new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new Gson();
                    ConfigStatus.reset(context);
                    List<ProfileSetting> settingList = gson.fromJson(response,
                            new TypeToken<List<ProfileSetting>>() {
                            }.getType());
                    int count = settingList.size();
                    // For some reason no settings from cloud. Get it from Firebase
                    if (count <= 0)  {
                        openFirebaseConfig();
                        finishService();
                        return;
                    }
                    // Add all profile settings.
                    for (int i = 0; i < count; i++)
                        applyConfig(settingList.get(i));
                    // Open remote manager if the configuration is complete.
                    if (ConfigStatus.isConfigured(context)) {
                        logContentEvent("Config from cloud all ok");
                        context.startActivity(new Intent(getApplicationContext(),
                                RemoteManagerActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                    } else {
                        openFirebaseConfig();
                    }
                    finishService();
                } catch (Exception e) {
                    openFirebaseConfig();
                    finishService();
                }
            }
        };
    }

    /*
       This method handles an error response from PDP Cloud.
       It opens Firebase config and stops service.
       @see: openFirebaseConfig(), finishService()
     */
    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                openFirebaseConfig();
                finishService();
            }
        };
    }

    /*
     * This method resets the profile manager and calls stopSelf
    */
    private void finishService() {
        profileManager.reset();
        stopSelf();
    }

    void openFirebaseConfig() {
        logContentEvent("Get config from Firebase");
        context.startActivity(new Intent(getApplicationContext(),
                FonfigFromFirebase.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

}
