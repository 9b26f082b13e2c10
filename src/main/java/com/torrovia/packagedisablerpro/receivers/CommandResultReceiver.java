/*
 * Reads the Command and Result extras of a broadcast and records the outcome through
 * AppController. The two package commands write the License_activated flag. The factory reset,
 * voice and status bar commands write a TRUE or FALSE status string, and only when the result is
 * OK. Any command not listed is ignored.
 */
package com.torrovia.packagedisablerpro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.torrovia.packagedisablerpro.app.AppController;

public class CommandResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra("Command");
        String result = intent.getStringExtra("Result");

        // A switch on a String throws NullPointerException if the Command extra is missing.
        switch (command) {
            case "PACKAGE_DISABLE":
                // Both branches set License_activated to true on OK; the empty disable_tost check
                // does nothing.
                if (result.contentEquals("OK")) {
                    if (!AppController.readDatabool(context, "disable_tost")) {
                    }
                    AppController.writeDatabool(context, "License_activated", true);
                } else if (!AppController.readDatabool(context, "disable_tost")) {
                    AppController.writeDatabool(context, "License_activated", false);
                    Toast.makeText(context, "Package not disabled restart PDP Engine", Toast.LENGTH_SHORT).show();
                } else {
                    AppController.writeDatabool(context, "License_activated", true);
                }
                break;

            // For enable, the flag simply follows the result: OK gives true, anything else gives
            // false.
            case "PACKAGE_ENABLE":
                if (result.contentEquals("OK")) {
                    if (!AppController.readDatabool(context, "disable_tost")) {
                    }
                    AppController.writeDatabool(context, "License_activated", true);
                } else {
                    AppController.writeDatabool(context, "License_activated", false);
                }
                break;

            // A non-OK result writes nothing, so the previous status stays.
            case "FACTORY_RESET_ENABLE":
                if (result.contentEquals("OK")) {
                    AppController.writeData(context, "FACTORY_RESET_STATUS", "TRUE");
                }
                break;

            case "FACTORY_RESET_DISABLE":
                if (result.contentEquals("OK")) {
                    AppController.writeData(context, "FACTORY_RESET_STATUS", "FALSE");
                }
                break;

            case "SVOICE_ENABLE":
                if (result.contentEquals("OK")) {
                    AppController.writeData(context, "SVOICE_STATUS", "TRUE");
                }
                break;

            case "SVOICE_DISABLE":
                if (result.contentEquals("OK")) {
                    AppController.writeData(context, "SVOICE_STATUS", "FALSE");
                }
                break;

            // Hide and show share the STATUS_BAR_HIDE key, where TRUE means the bar is hidden.
            case "STATUS_BAR_HIDE":
                if (result.contentEquals("OK")) {
                    AppController.writeData(context, "STATUS_BAR_HIDE", "TRUE");
                }
                break;

            case "STATUS_BAR_SHOW":
                if (result.contentEquals("OK")) {
                    AppController.writeData(context, "STATUS_BAR_HIDE", "FALSE");
                }
                break;
        }
    }
}
