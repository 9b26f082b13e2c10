package com.torrovia.packagedisablerpro;

import android.app.enterprise.license.EnterpriseLicenseManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import org.json.JSONArray;

public class SamsungKnoxLicense
{
  // Debugging
  private static final String TAG = SamsungKnoxLicense.class.getSimpleName();
  private static final String SUB_TAG = "[KnoxLicense] ";

  private Context mContext = null;
  private SamsungKnoxLicenseListener mListener = null;

  private KnoxLicenseReceiver mKnoxLicenseReceiver = null;
  private ElmLicenseReceiver mElmLicenseReceiver = null;

  private static SamsungKnoxLicense mInstance = null;
  private static final Object mSync = new Object();

  /**
   * @interface SamsungKnoxLicenseListener
   *
   * Listener interface to be implemented to allow notification to the object
   * using the interface.
   *
   */
  public interface SamsungKnoxLicenseListener
  {
    /**
     * Notify on failed ELM activation
     * @param errCode
     *  The error code is an integer value depicting the error
     *  values of different error types.
     */
    public void onSamsungLicenseElmFailure(int errCode);

    /**
     * Notify on successful ELM activation
     */
    public void onSamsungLicenseElmSuccess();

    /**
     * Notify on a failed KNOX activation
     * @param errCode
     *  The error code contains an int value depicting the error
     *  values of different error types.
     */
    public void onSamsungLicenseKnoxFailure(int errCode);

    /**
     * Notify on a successfull KNOX activation
     * @param errCode
     *  The error code contains an int value depicting the error
     *  values of different error types.
     */
    public void onSamsungLicenseKnoxSuccess(int errCode);
  }

  /**
   * @method SamsungKnoxLicense
   * Hidden constructor to ensure SamsungKnoxLicence is a singleton
   * @param Context mContext The current application/activity context
   */
  private SamsungKnoxLicense(Context paramContext)
  {
    Log.i(TAG, SUB_TAG + "New SamsungKnoxLicense from " + paramContext);
    mContext = paramContext;
    return;
  }

  /**
   * @method getInstance
   * Retrieves the only instance of SamsungKnoxLicense, to ensure a singleton
   * @param Context mContext The current application/activity context
   * @return the shared SamsungKnoxLicense instance
   */
  public static SamsungKnoxLicense getInstance(Context paramContext)
  {
    synchronized (mSync)
    {
      if (mInstance == null)
      {
        mInstance = new SamsungKnoxLicense(paramContext);
      }
      return mInstance;
    }
  }

  /**
   * @method getKnoxLicense
   * Gets the KNOX key for KNOX license registration purpose.
   * Currently always returns an empty key.
   */
  private String getKnoxLicense()
  {
    return "";
  }

  /**
   * @method getLicenseError
   * Get friendly string to display error message due to
   * license activation error
   * @param int errorCode based on error code
   * @return string
   */
  private String getLicenseError(int errorCode)
  {
    String testString = "??";
    switch(errorCode)
    {
      case 0:
        testString = "Success";
        break;
      case 101:
        testString = "Null parameter";
        break;
      case 102:
        testString = "Unknown error";
        break;
      case 201:
        testString = "Invalid license";
        break;
      case 202:
        testString = "No more registration with this license";
        break;
      case 203:
        testString = "License terminated";
        break;
      case 204:
        testString = "Invalid package name";
        break;
      case 205:
        testString = "Not current date";
        break;
      case 301:
        testString = "Internal error";
        break;
      case 401:
        testString = "Internal server error";
        break;
      case 501:
        testString = "Network disconnected";
        break;
      case 502:
        testString = "General network error";
        break;
      case 601:
        testString = "User disagrees License agreement";
        break;
      case 700:
        testString = "License deactivated";
        break;
      case 701:
        testString = "License expired";
        break;
      case 702:
        testString = "Quantity exhausted";
        break;
      case 703:
        testString = "Activation not found";
        break;
    }
    return testString;
  }

  /**
   * @method manageElmLicenseReceiver
   *
   * Conditionally registers / unregisters the ElmLicenseReceiver,
   * based on 'activateReceive'. Sets the global mElmLicenseReceiver
   * to either a new ElmLicenseReceiver or null - whether an
   * ElmLicenseReceiver was already registered. Make sure
   * the call to this method is coupled with a call to
   * EnterpriseLicenseManager.activateLicense()/deactivateLicense()
   *
   * @param activateReceive - a boolean flag to indicate
   *   registration or not
   * @return void
   */
  private void manageElmLicenseReceiver(boolean activateReceive)
  {
    Log.d(TAG, SUB_TAG
      + "manageElmLicenseReceiver to " + activateReceive);
    if(activateReceive) // Register
    {
      mElmLicenseReceiver = new ElmLicenseReceiver();
      IntentFilter licenseFilter = new IntentFilter();
      licenseFilter.addAction("edm.intent.action.license.status");
      mContext.registerReceiver(mElmLicenseReceiver, licenseFilter);
    }
    else if(mElmLicenseReceiver != null) // Unregister
    {
      mContext.unregisterReceiver(mElmLicenseReceiver);
      mElmLicenseReceiver = null;
    }
  }

  /**
   * @class ElmLicenseReceiver
   *
   * Extends BroadcastReceiver and overrides onReceive() method to
   * receive ELM license status intents.
   * Check the action of the intent received and the license status string
   */
  public class ElmLicenseReceiver extends BroadcastReceiver
  {
    /**
     * @method onReceive
     *
     * Called when this receiver receives an intent for which it was registered.
     * Checks if the intent is compatible and performs different actions
     * accordingly.
     * @param paramContext
     *  Application context of the receiver.
     * @param paramIntent
     *  Intent which the receiver has received.
     * @return void
     */
    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
      // Determine action of Elm license intent, and log it.
      String action = paramIntent.getAction();
      Log.d(TAG, SUB_TAG + "*ELM* Action received is " + action);

      if (action.equals("edm.intent.action.license.status"))
      {
        //Get data from intent.
        String msg = paramIntent.getStringExtra("edm.intent.extra.license.status");
        int errorCode = paramIntent.getIntExtra("edm.intent.extra.license.errorcode", Integer.MIN_VALUE);
        String type = paramIntent.getStringExtra("edm.intent.extra.license.perm_group");

        //Log it for debugging.
        Log.i(TAG, SUB_TAG +
          "ELM license status is: " + msg + ", type is " + type);
        Log.d(TAG, SUB_TAG + "ELM State: "
         + getLicenseError(errorCode));

        if(mListener != null)
        {
          if(errorCode == 0)
          {
            mListener.onSamsungLicenseElmSuccess();
          }
          else
          {
            mListener.onSamsungLicenseElmFailure(errorCode);
          }
        }
      }
      else // Unknown action
      {
        Log.e(TAG, SUB_TAG
          + "ELM error: Unknown action received (" + action + ")");
      }
    }
  }

  /**
   * @method manageKnoxLicenseReceiver
   *
   * Conditionally registers / unregisters the KnoxLicenseReceiver,
   * based on 'activateReceive'.
   *
   * @param activateReceive
   *  A boolean flag to indicate registration or not.
   * @return void
   */
  private void manageKnoxLicenseReceiver(boolean activateReceive)
  {
    /***** KNOX LICENSE RECEIVER *****/
    Log.d(TAG, SUB_TAG
      + "manageKnoxLicenseReceiver to " + activateReceive);
    if(activateReceive)
    {
      mKnoxLicenseReceiver = new KnoxLicenseReceiver();

      IntentFilter knoxLicenseFilter = new IntentFilter();
      knoxLicenseFilter.addAction(
        "edm.intent.action.knox_license.registration.internal");
      knoxLicenseFilter.addAction(
        "edm.intent.action.knox_license.registration.internal_umc");
      knoxLicenseFilter.addAction(
        "edm.intent.action.knox_license.deactivation.internal");
      knoxLicenseFilter.addAction(
        "edm.intent.action.knox_license.status");

      mContext.registerReceiver(mKnoxLicenseReceiver, knoxLicenseFilter);
    }
    else
    {
      if(mKnoxLicenseReceiver != null)
      {
        mContext.unregisterReceiver(mKnoxLicenseReceiver);
      }
      mKnoxLicenseReceiver = null;
    }
  }

  /**
   * @class KnoxLicenseReceiver
   *
   * Extends BroadcastReceiver and overrides onReceive() method to
   * receive KNOX license status intents.
   * Check the action of the intent received and the license facts contained of
   * the KNOX license.
   */
  public class KnoxLicenseReceiver extends BroadcastReceiver
  {
    /**
     * @method onReceive
     * Called when this receiver receives an intent for which it was registered.
     * Checks if the intent is compatible and performs different actions
     * accordingly.
     * @param paramContext
     *  Application context of the receiver.
     * @param paramIntent
     *  Intent which the receiver has received.
     * @return void
     */
    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
      // Determine action of KNOX license intent, and log it.
      String action = paramIntent.getAction();
      Log.d(TAG, SUB_TAG + "*KNOX* Action received is " + action);

      if (action.equals("edm.intent.action.knox_license.status"))
      {
        //Get data from intent.
        String licenseStatus = paramIntent.getStringExtra(
          "edm.intent.extra.knox_license.status");
        int errorCode = paramIntent.getIntExtra(
          "edm.intent.extra.knox_license.errorcode", -42);

        Log.i(TAG, SUB_TAG
          + "KNOX license status is : " + licenseStatus);
        Log.d(TAG, SUB_TAG + "KNOX State: "
          + getLicenseError(errorCode));

        int activationInitiator = paramIntent.getIntExtra(
          "edm.intent.extra.knox_license.activaton_initiator",
          Integer.MIN_VALUE);
        String packageName = paramIntent.getStringExtra(
          "edm.intent.extra.knox_license.data.pkgname");
        int resultType = paramIntent.getIntExtra(
          "edm.intent.extra.knox_license.result_type", Integer.MIN_VALUE);

        Log.i(TAG, SUB_TAG + "KNOX license initiator is: "
          + activationInitiator);
        Log.i(TAG, SUB_TAG + "KNOX license packageName is: "
          + packageName);
        Log.i(TAG, SUB_TAG + "KNOX license resultType is: "
          + resultType);
      }
      else // Unknown action
      {
        Log.e(TAG, SUB_TAG
          + "KNOX error: Unknown action received (" + action + ")");
      }
    }
  }

  /**
   * @param licenseKey
   * @method activateElmLicense
   *
   * Activates the ELM license with the given key and logs the
   * API call data recorded for this package.
   *
   * @return void
   */
  public void activateElmLicense(String licenseKey)
  {
    //Retrieve instance of EnterpriseLicenseManager.
    //Pass a valid and approved context.
    Log.d(TAG, SUB_TAG + "Activating ELM license");
    EnterpriseLicenseManager elmInstance =
      EnterpriseLicenseManager.getInstance(
        mContext.getApplicationContext());
    elmInstance.activateLicense(licenseKey);
    JSONArray apiCallData = elmInstance.getApiCallDataByAdmin(mContext.getPackageName());
    if (apiCallData == null) {
      Log.w(TAG, "EnterpriseLicenseManager.getApiCallDataByAdmin() failed");
      return;
    }
    String apiCallDataAsString = apiCallData.toString();
    Log.i(TAG, "EnterpriseLicenseManager.getApiCallDataByAdmin() result = " + apiCallDataAsString);
  }

  /**
   * @param packageName
   * @method activateKnoxLicense
   *
   * Only logs the activation request; no KNOX license is activated.
   *
   * @return void
   */
  public void activateKnoxLicense(String packageName)
  {
    Log.d(TAG, SUB_TAG + "Activating KNOX license "
      + packageName);
  }

  /**
   * @method deactivateKnoxLicense
   * Currently does nothing.
   *
   * @param packageName
   *  The name of the package to deactivate KNOX licenses for.
   * @return void
   */
  public void deactivateKnoxLicense(String packageName)
  {
  }

  /**
   * @method deactivateElmLicense
   *
   *
   * @return void
   */
  private void deactivateElmLicense()
  {
    //Retrieve instance of EnterpriseLicenseManager.
    //Pass a valid and approved context.
    EnterpriseLicenseManager elmInstance =
      EnterpriseLicenseManager.getInstance(mContext.getApplicationContext());
  }

  public void prepare()
  {
    //ELM license receiver create for checking the license status
    manageElmLicenseReceiver(true);
  }

  /**
   * @method clean
   * Once a SamsungKnoxLicense object is no longer required, we
   * want to unregister any active receivers.
   *
   * @return void
   */
  public void clean()
  {
    manageElmLicenseReceiver(false);
  }

  /**
   * @method setListener
   * Sets previously instantiated SamsungKnoxLicenseListener
   * to be notified of license events
   * @param SamsungKnoxLicenseListener samsungKnoxLicenseListener
   * @return void
   */
  public void setListener(
    SamsungKnoxLicenseListener samsungKnoxLicenseListener)
  {
    mListener = samsungKnoxLicenseListener;
    return;
  }

}
