/*
 * Gets an auth token from the cloud on a background thread and hands it to LicensesProfileService.
 * onStartCommand checks connectivity, then starts the single worker thread, which queues a Volley
 * request on AppController's queue. When the response holds a token, it is stored in the shared
 * DeviceProfileManager instance, the license service is started, and this service stops. On a
 * request error, the Firebase config activity opens and the service stops.
 */
package com.torrovia.packagedisablerpro.cloud;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrovia.packagedisablerpro.app.AppController;
import com.torrovia.packagedisablerpro.common.AppConfig;
import com.torrovia.packagedisablerpro.managers.FonfigFromFirebase;
import com.torrovia.packagedisablerpro.startup.NetworkChecker;
import com.torrovia.packagedisablerpro.utils.MiscUtils;

public class LoginService extends Service {

    private Context context;
    private Thread workerThread;
    private boolean running;
    private DeviceProfileManager profileManager;
    /*
     * Authenticate request runnable without delay
     */
    private final Runnable authRunnable = new Runnable() {
        @Override
        public void run() {
              authenticate();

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
        running = false;
        profileManager = DeviceProfileManager.getInstance();
        workerThread = new Thread(authRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
       // stopSelf does not end this method, so the thread start below still runs after the message
       // is shown.
       if (!new NetworkChecker(context).isConnected()) {
           MiscUtils.showMessage(context, "Connection error",
                   "Check internet and try again or contact support@example.com");
           stopService();
       }
       // workerThread is created once in onCreate, and a Thread can be started only once. The flag
       // keeps repeated start commands from calling start a second time.
       if (!running) {
            running = true;
            workerThread.start();
        }
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return Service.START_STICKY;
    }


    /*
        This method (use Volley) get auth token from PDP Cloud and add token to device profile.
    */
    private void authenticate() {
        String secredKey = "qwerty";
        // The cloud base URL comes from AppConfig. The key is passed through MiscUtils.encodeKey
        // and appended as the last path segment.
        String url = AppConfig.getCloudUrl(context) + "/api/v1/authenticate/PDP_SPLIT_UI_PLAY_SRNO/"
                + MiscUtils.encodeKey(secredKey);
        // AuthRequest parses the reply into an AuthResponse and passes it to the success listener;
        // failures go to the error listener.
        AuthRequest request = new AuthRequest(url, AuthResponse.class, null, createSuccessListener(),
                createErrorListener());
        AppController.getInstance().addToRequestQueue(request);
    }

    /*
       This method return authentication response from PDP Cloud.
       If auth token is not empty it is stored and the service: LicensesProfileService.class will be called.
    */
    private Response.Listener<AuthResponse> createSuccessListener() {
        return new Response.Listener<AuthResponse>() {
            @Override
            public void onResponse(AuthResponse responce) {
                // Only a non-null response with a non-empty token proceeds. Otherwise nothing is
                // stored and the service is not stopped here.
                if (responce != null && !responce.token.isEmpty()) {
                    profileManager.setToken(responce.token);
                    startLicenseService();
                }
            }
        };
    }

    /*
       This method handles an error response from PDP Cloud.
       It opens Firebase config and stops service.
       @see: openFirebaseConfig(), stopService()
     */
    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error path: configuration falls back to the Firebase config activity.
                openFirebaseConfig();
                stopService();
            }
        };
    }

    /**
     * The token has already been set on the DeviceProfileManager singleton, which
     * LicensesProfileService reads through getToken when it requests licences.
     */
    void startLicenseService() {
        startService(new Intent(context, LicensesProfileService.class));
        stopService();
    }

    private void stopService() {
        stopSelf();
    }

    void openFirebaseConfig() {
        context.startActivity(new Intent(getApplicationContext(),
                FonfigFromFirebase.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
