/*
 * Callbacks for the outcome of a license check: one for success and one carrying the error code.
 */
package com.torrovia.packagedisablerpro;

public abstract interface LicenseListener
{
  public abstract void onLicenseGranted();

  public abstract void onLicenseError(int errorCode);
}
