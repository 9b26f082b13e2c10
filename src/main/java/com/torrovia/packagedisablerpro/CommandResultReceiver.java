/*
 * Records the outcome of command broadcasts in preferences through AppController. Each broadcast
 * carries a "Command" and a "Result" extra, and the command selects which stored value changes.
 * Factory reset and SVOICE commands store a "TRUE" or "FALSE" status string only when the result
 * is "OK". The package commands set the License_activated flag either way.
 */
package com.torrovia.packagedisablerpro;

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

        // Commands with no matching case fall to default and leave every preference unchanged.
        switch (command) {

            default:
                break;
            // A result other than "OK" writes nothing, so the stored status keeps the value from
            // the last successful command.
            case "FACTORY_RESET_ENABLE":
                if (result.contentEquals("OK"))
                    AppController.putString(context, "FACTORY_RESET_STATUS", "TRUE");
                break;

            case "FACTORY_RESET_DISABLE":
                if (result.contentEquals("OK"))
                    AppController.putString(context, "FACTORY_RESET_STATUS", "FALSE");
                break;
            case "SVOICE_ENABLE":
                if (result.contentEquals("OK")) {
                    AppController.putString(context, "SVOICE_STATUS", "TRUE");
                }
                break;

            case "SVOICE_DISABLE":
                if (result.contentEquals("OK")) {
                    AppController.putString(context, "SVOICE_STATUS", "FALSE");

                }

                break;

            case "PACKAGE_DISABLE":
                // The flag becomes true when the result is "OK" or when disable_tost is stored
                // true. For example, a result of "ERROR" with disable_tost true still counts as
                // activated, and no toast is shown.
                if (result.contentEquals("OK") || AppController.getBoolean(context, "disable_tost")) {
                    if (!AppController.getBoolean(context, "disable_tost")) {
                    }
                    AppController.putBoolean(context, "License_activated", true);

                } else {
                    // The failure path clears the flag and tells the user to restart the engine.
                    AppController.putBoolean(context, "License_activated", false);
                    Toast.makeText(context, "Package not disabled restart PDP Engine", Toast.LENGTH_SHORT).show();
                }
                break;

            case "PACKAGE_ENABLE":
                // Unlike PACKAGE_DISABLE, only an "OK" result sets the flag, and disable_tost is
                // not consulted. Any other result clears the flag without a message.
                if (result.contentEquals("OK")) {
                    if (!AppController.getBoolean(context, "disable_tost")) {
                    }
                    AppController.putBoolean(context, "License_activated", true);
                } else
                    AppController.putBoolean(context, "License_activated", false);
                break;
        }

    }
}
