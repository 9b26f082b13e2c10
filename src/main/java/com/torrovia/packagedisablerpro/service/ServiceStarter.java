/*
 * Static helpers that start the cloud services. startCloudSync uses one Timer to start
 * SystemInfoService after one second and DeleteCloudAppsService after two seconds. The other two
 * helpers pack a log or a provision status into intent extras.
 */
package com.torrovia.packagedisablerpro.service;

import android.content.Context;
import android.content.Intent;

import java.util.Timer;
import java.util.TimerTask;

public class ServiceStarter {
    public static void startCloudSync(final Context context) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                context.startService(new Intent(context, SystemInfoService.class));
            }
        }, 1 * 1000);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                context.startService(new Intent(context, DeleteCloudAppsService.class));
                // Cancelled in the later task, so the timer thread ends only after both services
                // have been started.
                timer.cancel();
            }
        }, 2 * 1000);
    }

    /**
     * WebLoggingService later replaces slashes in both values with dashes.
     */
    public static void sendLog(Context context, String cloudLog, String cloudResult) {
        Intent intent = new Intent(context, WebLoggingService.class);
        intent.putExtra("CloudLog", cloudLog);
        intent.putExtra("CloudResult", cloudResult);
        context.startService(intent);
    }

    public static void sendProvisionStatus(Context context, String provisionStatus) {
        Intent intent = new Intent(context, ProvisionService.class);
        intent.putExtra("ProvisionStatus", provisionStatus);
        context.startService(intent);
    }
}
