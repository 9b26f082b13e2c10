package com.torrovia.packagedisablerpro.service;

import android.app.IntentService;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torrovia.packagedisablerpro.app.AppController;
import com.torrovia.packagedisablerpro.common.AppConfig;
import com.torrovia.packagedisablerpro.utils.PackageUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DebugInfoIntentService extends IntentService {
    String esdkSuffix = "";

    public DebugInfoIntentService() {
        super(DebugInfoIntentService.class.getSimpleName());
    }

    private void sendDebugInfo() {
        final StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.getApiUrl(this) + "/php/debug.php", new Response.Listener<String>() {
            public void onResponse(final String response) {
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(final VolleyError error) {
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();
                params.put("email", "user@mail.example");
                params.put("serialno", PackageUtils.getSerialNumber() + esdkSuffix);
                params.put("debug", buildDebugInfo());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    private String buildDebugInfo() {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String appver = "unknown";
        if (pInfo != null) {
            appver = pInfo.versionName;
        }
        String serialno = PackageUtils.getSerialNumber();
        String esdkVersion = "No esdk";
        String csdkver = "No CSDK";
        try {
            esdkVersion = ((EnterpriseDeviceManager) getSystemService("enterprise_policy")).getEnterpriseSdkVer().toString();
            csdkver = getKnoxCustomSdkVersion();
        } catch (Throwable th) {
        }
        return "AppVersion=" + appver + "SerialNo=" + serialno + "ModelNumber=" + Build.MODEL + "Brand=" + Build.BRAND + "Type=" + Build.TYPE + "AndroidVersion=" + Build.VERSION.RELEASE + "CodeName=" + Build.VERSION.CODENAME + "ESDKVER=" + esdkVersion + "CSDKVER=" + csdkver;
    }

    // Looked up by reflection because the Knox Customization SDK may be absent on the device
    private String getKnoxCustomSdkVersion() {
        String verString = "";
        try {
            Class<?> knoxCustomManagerClass = getClassLoader().loadClass("android.app.enterprise.knoxcustom.KnoxCustomManager");
            Object knoxCustomManager = knoxCustomManagerClass.getMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
            Method getKnoxCustomSdkVerMethod = knoxCustomManagerClass.getMethod("getKnoxCustomSdkVer", new Class[0]);
            if (getKnoxCustomSdkVerMethod != null) {
                verString = getKnoxCustomSdkVerMethod.invoke(knoxCustomManager, new Object[0]).toString();
            } else {
                verString = "";
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return verString;
    }

    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            esdkSuffix = AppController.getPreference(this, "esdk_key");
            if (!esdkSuffix.isEmpty()) {
                esdkSuffix = " esdk_key " + esdkSuffix;
            }
            sendDebugInfo();
        }
    }
}
