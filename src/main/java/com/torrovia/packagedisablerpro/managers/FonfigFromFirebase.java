/*
 * Fetches Firebase Remote Config values when the activity is created, stores three string settings
 * through AppController.writeData, and opens RemoteManagerActivity only when all three are
 * non-empty and ConfigStatus reports the device as configured. onCreate turns developer mode off
 * and then calls fetchRemoteConfig. Its completion listener either activates the fetched values
 * and calls applyConfigAndOpen, or shows a network alert. Any failure after the fetch shows the
 * alert in connectionErrorTask, posted through the handler. One select_content analytics event is
 * logged right after the fetch starts, whatever its outcome.
 */
package com.torrovia.packagedisablerpro.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.torrovia.packagedisablerpro.R;
import com.torrovia.packagedisablerpro.app.AppController;
import com.torrovia.packagedisablerpro.utils.DeviceOwnerUtils;
import com.torrovia.packagedisablerpro.utils.ConfigStatus;

public class FonfigFromFirebase extends Activity {
    Context context;
    private FirebaseAnalytics analytics;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * posted alert runs on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * One alert serves both failures in applyConfigAndOpen: a missing value, and a configuration
     * that ConfigStatus does not accept.
     */
    private final Runnable connectionErrorTask = new Runnable() {
        @Override
        public void run() {
            DeviceOwnerUtils.showAlert(context, "Internet error",
                    " Check internet, change network and try");
        }
    };

    //fetch remote config, then store the engine settings
    private void fetchRemoteConfig() {
        // sync with server in debug mode
        long cacheExpiration = 3600; // 1 hour in seconds.
        // onCreate sets developer mode to false before this call, so here the one-hour cache
        // stays; a value of 0 would force a server fetch every time.
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        // Passing the activity ties the listener to its lifecycle, so the listener is removed when
        // the activity stops.
        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            remoteConfig.activateFetched();
                            //send user to remote manager
                            applyConfigAndOpen();
                        } else
                        {
                            DeviceOwnerUtils.showAlert(context, "Check Network",
                                    " network error");
                        }
                    }
                });
    }

    /**
     * Logs one select_content event with a fixed item id and content type; only the item name
     * varies.
     */
    private void logSelectContent(String itemName)
    {
        Bundle params = new Bundle();
        params.putString("item_id", "PDP Split Firebase config");
        params.putString("item_name", itemName);
        params.putString("content_type", "pdp text");
        analytics.logEvent("select_content", params);
    }

    //store the fetched settings and open the remote manager, or show an error
    private void applyConfigAndOpen()
    {
        ConfigStatus.reset(this);
        // Set when any of the three keys comes back empty. An empty key is not written, so
        // whatever was stored for it before is left untouched.
        boolean anyStringEmpty = false;
        String svrPath = remoteConfig.getString("PDP_SERVICE_PATH");
        if (!svrPath.isEmpty())
            AppController.writeData(this, "PDP_SERVICE_PATH", svrPath);
        else
        {
            anyStringEmpty = true;
            //Error out
        }
        if (!remoteConfig.getString("PDP_ENGINE_PACKAGES").isEmpty())
            AppController.writeData(this, "PDP_ENGINE_PACKAGES", remoteConfig.getString("PDP_ENGINE_PACKAGES"));
        else
        {
            anyStringEmpty = true;
            //Error out
        }
        if (!remoteConfig.getString("PDP_PREFERRED_PACKAGE").isEmpty())
            AppController.writeData(this, "PDP_PREFERRED_PACKAGE", remoteConfig.getString("PDP_PREFERRED_PACKAGE"));
        else
        {
            anyStringEmpty = true;
            //Error out
        }
        // For example, if only PDP_ENGINE_PACKAGES is empty, the other two values are still
        // stored, but the activity is not opened and the alert is shown.
        if (!anyStringEmpty)
        {
            //check service availability
            if (ConfigStatus.isConfigured(this)) {
                // RemoteManagerActivity reads all three stored keys, which is why it is opened
                // only after every one of them has been written.
                context.startActivity(new Intent(getApplicationContext(), RemoteManagerActivity.class));
            } else {
                //show error, user can try again
                handler.postDelayed(connectionErrorTask, 100);
            }
        } else
        {
            //Error out
            handler.postDelayed(connectionErrorTask, 100);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fonfig_from_firebase);

        // Must be set before fetchRemoteConfig, because the alerts and startActivity use this
        // field.
        this.context = this;
        remoteConfig = FirebaseRemoteConfig.getInstance();
        analytics = FirebaseAnalytics.getInstance(this);
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        // Applied before the fetch so that isDeveloperModeEnabled reads false when the cache time
        // is chosen.
        remoteConfig.setConfigSettings(configSettings);
        //fetch from server

        fetchRemoteConfig();
        logSelectContent("Server may be down");

    }
}
