/*
 * Disables and enables packages on rooted devices by running "pm disable" or "pm enable" through
 * su in an AsyncTask. disablePackage refuses this app's own package with a toast and returns 0;
 * otherwise it and enablePackage return 1 as soon as the task is started, before the command runs.
 * A failed su run stores false under "is_device_rooted" and sets suMissing, which makes each later
 * task on this instance show a notice before it starts. isPackageEnabled reads PackageManager, and
 * the other actions return -1.
 */
package com.torrovia.packagedisablerpro.policy;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.torrovia.packagedisablerpro.app.AppController;
import com.torrovia.packagedisablerpro.utils.DialogUtils;

import java.io.DataOutputStream;

public class RootPolicy extends DevicePolicy {

    /**
     * Set by a failing task on its background thread and never cleared; read by onPreExecute of
     * later tasks.
     */
    private boolean suMissing = false;

    @Override
    public int getStatusBarHiddenStatus(Context context) {
        return -1;
    }

    @Override
    public int getHardwareKeyStatus(int keyCode, Context context) {
        return -1;
    }

    @Override
    public int disablePackage(String packageName, Context context) {
        if (packageName.contentEquals(context.getPackageName())) {
            Toast.makeText(context, "You cannot disable me :)",
                    Toast.LENGTH_LONG).show();
        } else {
            RootCommandTask task = new RootCommandTask(context);
            // Arguments are the package name, then the mode; any mode other than "enable" runs pm
            // disable.
            task.execute(packageName, "disable");
            return 1;
        }
        // Reached only for this app's own package, after the toast.
        return 0;
    }

    @Override
    public int uninstallPackage(String packageName, boolean isChecked, Context context) {
        return -1;
    }

    @Override
    public int setHardwareKeyAllowed(boolean enable, int keyCode, Context context) {
        return -1;
    }



    @Override
    public int getFactoryResetStatus(Context context) {
        return -1;
    }

    @Override
    public int enablePackage(String packageName, Context context) {
        RootCommandTask task = new RootCommandTask(context);
        task.execute(packageName, "enable");
        return 1;
    }



    @Override
    public int setFactoryResetAllowed(boolean allowed, Context context) {
        return -1;
    }

    @Override
    public int getSVoiceStatus(Context context) {
        return -1;
    }

    @Override
    public int wipePackageData(String packageName, Context context) {
        return -1;
    }

    @Override
    public int setSVoiceAllowed(final boolean enable, Context context) {
        return -1;
    }

    /**
     * This method just calls pm disable or pm enable package-name using su,
     */
    private class RootCommandTask extends AsyncTask<String, Void, String> {

        Context context;
        public RootCommandTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // The notice reflects only earlier failures; the current task still goes on to run its
            // command.
            if (suMissing) {
                DialogUtils.showOwnerAppDialog(context,"su missing",
                        "Install SuperSU, Or make device owner app, check below link",
                        "http://www.vendor-site.example/owner-app/", "NO_SU_FOUND_ERROR");
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            return runRootCommand(strings);
        }

        protected void onProgressUpdate(Void... progress) {
        }

        protected void onPostExecute(String result) {
            // The result is always "Executed", and onResult does nothing with it.
            onResult(result);
        }

        protected void onResult(String result) {
        }

        private String runRootCommand(String[] args) {
            try {
                String packageName = args[0];
                // Only plain package names reach the root shell
                if (packageName == null || !packageName.matches("[A-Za-z0-9_.]+")) {
                    // Example: "com.example.app" passes, while "a b" or "x;y" returns here without
                    // starting su.
                    return "Executed";
                }
                boolean enable = args[1].contentEquals("enable");
                // If su cannot be started, exec throws and the catch below marks the device as not
                // rooted.
                Process su = Runtime.getRuntime().exec("su");
                DataOutputStream outputStream = new DataOutputStream(su.getOutputStream());
                // The command and then "exit" are written to su's input, and su is waited on. The
                // result of pm is not read.
                outputStream.writeBytes("pm " + (enable ? "enable" : "disable")
                +" "+packageName+"\n");
                outputStream.writeBytes("exit\n");
                outputStream.flush();
                outputStream.close();
                su.waitFor();
            } catch (Exception e) {
                // Any failure, such as su not being found, stores false under "is_device_rooted"
                // and sets the notice flag for later tasks.
                AppController.putBoolean(context, "is_device_rooted", false);
                suMissing = true;
            }
            return "Executed";
        }
    }

    @Override
    public boolean isPackageEnabled(String packageName, Context context) {
        try {
            // Same PackageManager lookup as GeneralPolicy; an exception reports the package as
            // enabled.
            return context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        }catch (Exception e) {
            return true;
        }
    }

    @Override
    public int setStatusBarDisabled(boolean enabled, Context context) {
        return -1;
    }
}
