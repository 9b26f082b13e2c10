/*
 * Application subclass that holds the Samsung Knox policy handles and wraps app and device
 * management calls around them, along with Volley requests for login, license, bloatware and debug
 * reports. onCreate fetches the enterprise manager and its policy objects once. Many wrappers
 * catch exceptions and return false, zero or null, but several call the handles directly. Each
 * request sender takes the shared queue from AppController, pairs the request with listeners that
 * keep a reference back to this object, and adds it. A static timeout flag and a static instance
 * are shared across the process.
 */
package com.torrovia.packagedisablerpro.startup;

import android.app.Application;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.DeviceInventory;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.kioskmode.KioskMode;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.torrovia.packagedisablerpro.app.AppController;
import com.torrovia.packagedisablerpro.common.AppConfig;
import com.torrovia.packagedisablerpro.receivers.AdminReceiver;

import java.lang.reflect.Method;

public class SuperLockState extends Application {

    /**
     * Static reference set in onCreate to the running application object.
     */
    private static SuperLockState instance;

    /**
     * Set to this application in onCreate; the listeners read it for toasts and strings, so it is
     * null before onCreate runs.
     */
    Context context;

    public static ComponentName adminComponent;
    private ApplicationPolicy applicationPolicy;
    private EnterpriseDeviceManager enterpriseManager;
    RestrictionPolicy restrictionPolicy;
    DeviceInventory deviceInventory;
    KioskMode kioskMode;
    public boolean enabledFlag = false;
    /**
     * Process-wide flag that LicenseTimeoutTask reads; the static methods below set and clear it.
     */
    private static boolean timedOut = false;
    private ProgressDialog progressDialog = null;
    /**
     * Bound to the looper of the thread that constructs the application, normally the main thread,
     * so posted tasks run there.
     */
    private final Handler handler = new Handler();
    public static boolean debugMode = false;

    public int disabledCount = 0;   
    public int delayMillis = 1000; 
    
    /**
     * Holds the custom SDK version found by detectKnoxCustomSdk; it stays empty when that lookup
     * fails.
     */
    private String knoxCustomSdkVer = "";
    /**
     * Resolved once, when the application object is constructed.
     */
    String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
     
    private int lastStatus = -1;
    
    private String cachedText = null;
    
    private DialogHelper messageDialog = new DialogHelper();


	public static boolean isTimeout() {
		return timedOut;
	}
	
	public static void setTimeout() {
		timedOut = true;
	}
	
	public static void clearTimeout() {
		timedOut = false;
	}
	
	@Override
    public void onCreate() {
        super.onCreate();
        // context and instance are set before the enterprise lookups, so they exist even if those
        // lookups fail.
        context = this;
        instance = this;
        // The lookups run in order, so an exception at any step leaves that field and every later
        // one null. getTotalRam, getAvailableRam and isApplicationEnabled have no catch and need
        // these fields set.
        try
        {
	        // If this returns null, the next line throws and every policy field stays null.
	        enterpriseManager = (EnterpriseDeviceManager) getSystemService("enterprise_policy");
	        applicationPolicy = enterpriseManager.getApplicationPolicy();
	        kioskMode = KioskMode.getInstance(context);
	        restrictionPolicy = enterpriseManager.getRestrictionPolicy();
	        deviceInventory = enterpriseManager.getDeviceInventory();
        }
        catch (Exception e) {
        }
    }
	
    /**
     * kioskMode and deviceInventory are not checked, so a true result does not guarantee that the
     * RAM getters can run.
     */
    public boolean isInitialized() {
        if (enterpriseManager == null || applicationPolicy == null || restrictionPolicy == null)
            return false;
        else {
            return true;
        }
    }

    /**
     * Tests restriction access by allowing status bar expansion. Any exception, including one from
     * a null policy, returns false, and success leaves expansion allowed.
     */
    public boolean canExpandStatusBar() {
        try {
            restrictionPolicy.allowStatusBarExpansion(true);
        } catch (Exception ex) {
        	return false;
        }
    	return true;
    }
    
    /**
     * A null policy or a policy error gives false, the same as an app that is not running.
     */
    public boolean isApplicationRunning(String packageName) {
    	try {
    		return applicationPolicy.isApplicationRunning(packageName);
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		return false;
    	}
    }
    
    /**
     * Zero stands both for failure and for a real size of zero; the memory and data size getters
     * below work the same way.
     */
    public long getAppCodeSize(String packageName) {
    	try {
    		return applicationPolicy.getApplicationCodeSize(packageName);
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		return 0;
    	}
    }

    public long getAppMemoryUsage(String packageName) {
    	try {
    		return applicationPolicy.getApplicationMemoryUsage(packageName);
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		return 0;
    	}
    }

    public long getAppDataSize(String packageName) {
    	try {
    		return applicationPolicy.getApplicationDataSize(packageName);
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		return 0;
    	}
    }
    
    
    /**
     * Unlike the size getters, this has no catch, so a null deviceInventory throws a
     * NullPointerException to the caller; getAvailableRam is the same.
     */
    public long getTotalRam() {
        return deviceInventory.getTotalRamMemory();
    }

    public long getAvailableRam() {
    	return deviceInventory.getAvailableRamMemory();
    }
    
    /**
     * This falls back to logging in only when allowing expansion fails; the login reply can then
     * activate a Knox license with licenseKey.
     */
    public void enableStatusBarExpansion(String email, String password, String licenseKey) {
        try {
            restrictionPolicy.allowStatusBarExpansion(true);
        } catch (Exception ex) {
            sendLoginRequest(email, password, licenseKey);
        }
    }

    /**
     * Each call uses the application's one request queue. VolleyLog.DEBUG is a global static, so
     * clearing it affects all Volley logging in the process.
     */
    private void sendLoginRequest(final String email, final String password, final String licenseKey) {
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        VolleyLog.DEBUG = false;

        // the login response carries the user name needed for the license activation
        Response.Listener listener = new LoginResponseListener(this, licenseKey);
        Response.ErrorListener errorListener = new LoginErrorListener(this);
        String url = AppConfig.getLoginUrl(context);
        // Argument order follows the constructor: the password first, then the email in the input
        // slot.
        LoginRequest request = new LoginRequest(this, Request.Method.POST, url, listener, errorListener, password, email);

        requestQueue.add(request);
    }

    public void sendLicenseRequest(final String email, final String password, final String serialNo, final String code) {
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();

        Response.Listener listener = new LicenseResponseListener(this);
        Response.ErrorListener errorListener = new LicenseErrorListener(this);

        String url = AppConfig.getApiUrl(context) + "/php/license.php";

        // The constructor order is email, serial, code, password, which differs from this method's
        // parameter order.
        LicenseRequest request = new LicenseRequest(this, Request.Method.POST, url, listener, errorListener, email, serialNo, code, password);

        requestQueue.add(request);
    }

    public void sendBloatwareRequest(final String blockPackage, final String serialNo, final String email) {
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();

        Response.Listener listener = new BloatwareResponseListener(this);
        Response.ErrorListener errorListener = new BloatwareErrorListener(this);

        String url = AppConfig.getApiUrl(context) + "/php/esdkexample/bloatware.php";

        // The parameters map by position: serialNo goes to srno, email to code and blockPackage to
        // packagename.
        BloatwareRequest request = new BloatwareRequest(this, Request.Method.POST, url, listener, errorListener, serialNo, email, blockPackage);

        requestQueue.add(request);
    }

    public void sendDebugRequest() {
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();

        Response.Listener listener = new DebugResponseListener(this);
        Response.ErrorListener errorListener = new DebugErrorListener(this);

        String url = AppConfig.getApiUrl(context) + "/php/packagedisabler/debug.php";

        // The report text is built by getDebugInfo only when Volley encodes the body.
        DebugRequest request = new DebugRequest(this, Request.Method.POST, url, listener, errorListener);

        requestQueue.add(request);
    }

    /**
     * Joins the key=value pairs with no separator, so version 1.0 and an unknown serial start the
     * text as AppVersion=1.0SerialNo=Unknown and continue directly with ModelNumber=.
     */
    final String getDebugInfo() {
        String esdkVersion = "No esdk";
        String csdkVersion = "No CSDK";
        String versionName = null;
        String serialNumber = null;

        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            // If the package lookup fails, info stays null and the version is reported as unknown.
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null) {
            versionName = info.versionName;
        } else {
            versionName = "unknown";
        }

        // "Unknown" when enterpriseManager is null.
        serialNumber = getSerialNumber2();
        // This call fills knoxCustomSdkVer as a side effect before the field is read.
        if (detectKnoxCustomSdk()) {
            csdkVersion = knoxCustomSdkVer;
        } 

        try {
            // A null enterpriseManager throws here, and the No esdk default is kept.
            esdkVersion = enterpriseManager.getEnterpriseSdkVer().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "AppVersion=" + versionName
                + "SerialNo=" + serialNumber
                + "ModelNumber=" + Build.MODEL
                + "Brand=" + Build.BRAND
                + "Type=" + Build.TYPE
                + "AndroidVersion=" + Build.VERSION.RELEASE
                + "CodeName=" + Build.VERSION.CODENAME
                + "ESDKVER=" + esdkVersion
                + "CSDKVER=" + csdkVersion;
    }

    /**
     * Only SecurityException is caught, so a null policy throws a NullPointerException to the
     * caller; disable, uninstall, wipe and both state-list methods work the same way.
     */
    public boolean enableApplication(String packageName) {
        boolean result = false;
        try {
            result = applicationPolicy.setEnableApplication(packageName);
        }
        catch (SecurityException exc) {
            Log.w("AppPolicy", "SecurityException: " + exc);
        }
        return result;
    }

    public boolean disableApplication(String packageName) {
        boolean result = false;
        try {
            result = applicationPolicy.setDisableApplication(packageName);
        }
        catch (SecurityException exc) {
            Log.w("AppPolicy", "SecurityException: " + exc);
        }
        return result;
    }
    
    public boolean uninstallPackage(String packageName, boolean keepDataAndCacheDirs) {
    	boolean result = false;
    	try {
    		result =  applicationPolicy.uninstallApplication(packageName, keepDataAndCacheDirs);
    	}
    	catch (SecurityException exc) {
    		Log.w("AppPolicy", "SecurityException: " + exc);
    	}
    	return result;
    }

    /**
     * Looks up the custom SDK by reflection, so the class does not need to exist at compile time.
     * Any Throwable, including an Error from a missing class, gives false.
     */
    private boolean detectKnoxCustomSdk() {
        boolean knoxCustomActivated = false;
        try {
            Class knoxCustomKlass = getClassLoader().loadClass(
                    "android.app.enterprise.knoxcustom.KnoxCustomManager");

            Method knoxCustomGetMethod =
                    knoxCustomKlass.getMethod("getInstance", new Class[0]);

            // getInstance is static, so invoke ignores the receiver argument.
            Object knoxCustomSdkObject = knoxCustomGetMethod.invoke(knoxCustomKlass,
                    new Object[0]);
            Method customSdkVerMethod =
                    knoxCustomKlass.getMethod("getKnoxCustomSdkVer",
                            new Class[0]);
            if (customSdkVerMethod != null) {
                Object verObj =
                        customSdkVerMethod.invoke(knoxCustomSdkObject,
                                new Object[0]);
                // A null version counts as not activated and leaves the field as it was.
                if (verObj != null) {
                    knoxCustomSdkVer = verObj.toString();
                    knoxCustomActivated = true;
                }
            }
        } catch (Throwable th) {
        }
        return knoxCustomActivated;
    }

    /**
     * The four versions listed count as older; any other enum value counts as newer. With no
     * manager, the result is false.
     */
    public boolean isNewerEnterpriseSdk() {
        if (enterpriseManager != null) {
            switch (enterpriseManager.getEnterpriseSdkVer()) {
                case ENTERPRISE_SDK_VERSION_2:
                case ENTERPRISE_SDK_VERSION_2_1:
                case ENTERPRISE_SDK_VERSION_2_2:
                case ENTERPRISE_SDK_VERSION_3:
                    return false;
                default:
                    return true;
            }
        }
        return false;
    }

    /**
     * Every exception is caught, so a null manager returns false.
     */
    public boolean setAdminRemovable(boolean removable)
    {
    	boolean result = false;
    	try {
    		result =  enterpriseManager.setAdminRemovable(removable);
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	return result;
    }
    
    /**
     * Returns null on a security failure; otherwise it returns the policy call's result directly.
     */
    public String[] setApplicationStates(String[] appList, boolean enabled) {
    	try 
    	{
    		return applicationPolicy.setApplicationStateList(appList, enabled);
    	}
    	catch (SecurityException exc) {
    		Log.w("AppPolicy", "SecurityException: " + exc);
    		return null;
    	}
    }
    
    /**
     * Removes this app's admin through the platform DevicePolicyManager, not the Knox manager,
     * then posts a task that does nothing after one second.
     */
    public void removeDeviceAdmin() {
        ComponentName adminName = new ComponentName(this, AdminReceiver.class);
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        devicePolicyManager.removeActiveAdmin(adminName);
        handler.postDelayed(new EmptyRunnable(this), 1000);
    }
    
	  public boolean wipeAppData(String packageName)
	  {
	    boolean result = false;
	    try
	    {
	      result = this.applicationPolicy.wipeApplicationData(packageName);
	    }
	    catch (SecurityException exc)
	    {
	      Log.w("AppPolicy", "SecurityException: " + exc);
	    }
	    return result;
	  }
	  
    /**
     * Returns null on a security failure; stateAction is passed straight to the policy.
     */
    public String[] getApplicationStates(boolean stateAction) {
    	try
    	{
    		return applicationPolicy.getApplicationStateList(stateAction);
    	}
    	catch (SecurityException exc) {
    		Log.w("AppPolicy", "SecurityException: " + exc);
    		return null;
    	}
    }

    /**
     * This has no catch, so a null policy or a policy error goes to the caller.
     */
    public boolean isApplicationEnabled(String packageName) {
        return applicationPolicy.getApplicationStateEnabled(packageName);
    }

    /**
     * A null serial, or no enterprise manager, becomes "Unknown". An exception from the inventory
     * lookup is not caught.
     */
    public String getSerialNumber2() {
        String result = enterpriseManager != null ? enterpriseManager.getDeviceInventory().getSerialNumber() : null;
        if (result == null) {
            result = "Unknown";
        }
        return result;
    }

    /**
     * Falls back to 0000 when no PIN has been saved; saveKioskPin writes the same key in the same
     * preferences file.
     */
    public String getKioskPin() {
        SharedPreferences prefs = getSharedPreferences("OspPrefs", Context.MODE_PRIVATE);
        return prefs.getString("KioskPin", "0000");
    }

    public void saveKioskPin(String kPin) {
        SharedPreferences prefs = getSharedPreferences("OspPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("KioskPin", kPin);
        // commit writes synchronously and blocks until the value is stored; its success result is
        // ignored.
        editor.commit();
    }
}
