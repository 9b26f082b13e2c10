/*
 * Converts the License_Status extra of two broadcast actions into the oem_license_activated
 * setting, storing either OK or Failed. The two actions differ in how they handle a missing value.
 */
package com.torrovia.packagedisablerpro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torrovia.packagedisablerpro.app.AppController;

public class LicenseStatusReceiver extends BroadcastReceiver {

    public LicenseStatusReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

           // Any other action is ignored.
           if(intent.getAction().contentEquals("com.pdp.split.result"))
           {
               // For this action, every non-OK value is stored as Failed; a missing extra makes
               // contentEquals throw.
               if (intent.getStringExtra("License_Status").contentEquals("OK")) {
                   AppController.writeData(context, "oem_license_activated", "OK");
               }
               else
               {
                   AppController.writeData(context, "oem_license_activated", "Failed");
               }
           }
           else if(intent.getAction().contentEquals("com.pdp.lgmdm.result"))
           {
               String result=intent.getStringExtra("License_Status");
               // For this action, a null or empty status leaves the stored value unchanged.
               if (result!= null&&!result.isEmpty()) {
                   if (result.contentEquals("OK")) {
                       AppController.writeData(context, "oem_license_activated", "OK");
                   } else {
                       AppController.writeData(context, "oem_license_activated", "Failed");
                   }
               }
           }
    }
}
