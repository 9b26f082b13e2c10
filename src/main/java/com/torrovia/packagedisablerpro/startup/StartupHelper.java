package com.torrovia.packagedisablerpro.startup;

import android.content.Context;
import android.content.Intent;

/**
 * Opens StartupActivity, the first screen of the older flow.
 */
public class StartupHelper {

    public static void launchStartup(Context context) {
        context.startActivity(new Intent(context, StartupActivity.class));
    }
}
