package com.torrovia.packagedisablerpro.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.d.b;
import com.google.firebase.b.a;
import com.google.firebase.b.f;
import com.torrovia.packagedisablerpro.R;
import com.torrovia.packagedisablerpro.app.AppController;
import com.torrovia.packagedisablerpro.utils.DeviceOwnerUtils;
import com.torrovia.packagedisablerpro.utils.ServiceStateUtils;

public class FonfigFromFirebase extends Activity {
    Context context;
    private com.google.firebase.a.a analytics;
    private a remoteConfig;
    private final Handler handler = new Handler();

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
        if (remoteConfig.c().a().a()) {
            cacheExpiration = 0;
        }

        remoteConfig.a(cacheExpiration)
                .a(this, new com.google.android.gms.d.a<Void>() {
                    @Override
                    public void a(b<Void> task) {
                        if (task.a()) {
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            remoteConfig.b();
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

    private void logSelectContent(String contentType)
    {
        Bundle params = new Bundle();
        params.putString("item_id", "PDP Split Firebase config");
        params.putString("item_name", contentType);
        params.putString("content_type", "pdp text");
        analytics.a("select_content", params);
    }

    //store the fetched settings and open the remote manager, or show an error
    private void applyConfigAndOpen()
    {
        ServiceStateUtils.clearEngineState(this);
        boolean anyStringEmpty = false;
        String svrPath = remoteConfig.a("PDP_SERVICE_PATH");
        if (!svrPath.isEmpty())
            AppController.writeData(this, "PDP_SERVICE_PATH", svrPath);
        else
        {
            anyStringEmpty = true;
            //Error out
        }
        if (!remoteConfig.a("PDP_ENGINE_PACKAGES").isEmpty())
            AppController.writeData(this, "PDP_ENGINE_PACKAGES", remoteConfig.a("PDP_ENGINE_PACKAGES"));
        else
        {
            anyStringEmpty = true;
            //Error out
        }
        if (!remoteConfig.a("PDP_PREFERRED_PACKAGE").isEmpty())
            AppController.writeData(this, "PDP_PREFERRED_PACKAGE", remoteConfig.a("PDP_PREFERRED_PACKAGE"));
        else
        {
            anyStringEmpty = true;
            //Error out
        }
        if (!anyStringEmpty)
        {
            //check service availability
            if (ServiceStateUtils.isServiceConfigured(this)) {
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

        this.context = this;
        remoteConfig = a.a();
        analytics = com.google.firebase.a.a.a(this);
        f configSettings = new f.a()
                .a(false)
                .a();
        remoteConfig.a(configSettings);
        //fetch from server

        fetchRemoteConfig();
        logSelectContent("Server may be down");

    }
}
