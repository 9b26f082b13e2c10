/*
 * Gates app startup. onCreate first checks by reflection that the enterprise device manager exists
 * and reports an SDK version, then checks that DeviceStatus is available and its firmware
 * supported, showing an error dialog at whichever check fails. After those checks it starts a
 * debug info service and routes by state: GetAdminActivity without active device admin,
 * PasswordActivity when a password is required, LoginActivity when an esdk_key is stored, and
 * otherwise LoginService.
 */
package com.torrovia.packagedisablerpro.startup;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.torrovia.packagedisablerpro.PasswordActivity;
import com.torrovia.packagedisablerpro.R;
import com.torrovia.packagedisablerpro.receivers.AdminReceiver;
import com.torrovia.packagedisablerpro.app.AppController;
import com.torrovia.packagedisablerpro.cloud.LoginService;
import com.torrovia.packagedisablerpro.service.DebugInfoIntentService;

import java.lang.reflect.Method;

public class StartupActivity extends Activity {

	private final ErrorDialog dialogHelper = new ErrorDialog();
	/**
	 * Set to this activity at the start of onCreate and used only to build the debug info service
	 * intent.
	 */
	Context context;

	// Looks up the enterprise device manager by reflection and checks that it reports an SDK version
	private boolean isEnterpriseSdkAvailable() {

		try {
			ClassLoader loader = this.getClassLoader();

			Object enterpriseDeviceManager;
			Class<?> emdmClass = loader.loadClass("android.app.enterprise.EnterpriseDeviceManager");
			// create is static, so invoke takes null as its receiver; the activity is passed as
			// the Context and null as the Handler.
			enterpriseDeviceManager = emdmClass.getMethod("create" , Context.class, Handler.class).invoke(null,  this,  null);

			Method sdkVersionMethod = emdmClass.getMethod("getEnterpriseSdkVer");
			if(sdkVersionMethod != null) {
				Object result = sdkVersionMethod.invoke(enterpriseDeviceManager);
				if(result != null) {
					return true;
				}
			}

		} catch (Throwable e) {
			// Any failure, such as the class or a method being absent, counts as no SDK rather
			// than crashing startup.
			return false;
		}

		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		if (!isEnterpriseSdkAvailable()) {
			dialogHelper.show(this, getString(R.string.error_device_not_supported), getString(R.string.error_device_not_supported_message), false);
		} else {
			// Get DeviceStatus
			DeviceStatus deviceStatus = DeviceStatus.get();
			if ((deviceStatus != null) && (deviceStatus.isAvailable())) {

				// First check for firmware support
				if (!deviceStatus.isFirmwareSupported()) {
					dialogHelper.show(this, getString(R.string.error_firmware_too_old), getString(R.string.error_firmware_too_old_message), false);
				} else {

					// Exceptions from starting the service are swallowed so that failing to
					// collect device info cannot stop the admin check below.
					try {
						// Collect device info
						startService(new Intent(context, DebugInfoIntentService.class));
					} catch (Exception e) {
					}

					Log.d("PDP", "Getting admin permissions");

					// Get DevicePolicyManager
					DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

					// Get ComponentName
					ComponentName componentName = new ComponentName(this, AdminReceiver.class);

					if (devicePolicyManager.isAdminActive(componentName)) {
						Log.d("PDP", "We have admin");
						if (!deviceStatus.isPasswordRequired()) {
							// An empty stored key starts LoginService, which has no finish call of
							// its own in this branch.
							if (!AppController.get(this, "esdk_key").isEmpty()) {
								Intent i = new Intent(getApplicationContext(), LoginActivity.class);
								startActivity(i);
								finish();
							} else {
								startService(new Intent(this, LoginService.class));
							}
						} else {
							Intent i = new Intent(getApplicationContext(), PasswordActivity.class);
							startActivity(i);
							finish();
						}
					} else {
						Log.d("PDP", "We need admin");
						Intent i = new Intent(getApplicationContext(), GetAdminActivity.class);
						startActivity(i);
						finish();
					}

					// Runs after every branch above, so the activity also closes when only
					// LoginService was started.
					finish();
				}
			} else {
				dialogHelper.show(this, getString(R.string.error_unknown), getString(R.string.error_unknown_message), false);
			}
		}

	}

}
