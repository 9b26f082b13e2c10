// Stand-in for Samsung's enterprise SDK class android.app.enterprise.license.EnterpriseLicenseManager
// (the device's licence service, which can't be had here). No key ever activates: every
// activation is answered with the licence status broadcast carrying "fail" and a non-zero
// error code (101 null key, 201 invalid licence).
package android.app.enterprise.license;

import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;

public class EnterpriseLicenseManager {

    private final Context context;

    private EnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    public static EnterpriseLicenseManager getInstance(Context context) {
        return new EnterpriseLicenseManager(context);
    }

    public void activateLicense(String licenseKey) {
        Intent intent = new Intent("edm.intent.action.license.status");
        intent.putExtra("edm.intent.extra.license.status", "fail");
        intent.putExtra("edm.intent.extra.license.errorcode",
                licenseKey == null || licenseKey.isEmpty() ? 101 : 201);
        context.sendBroadcast(intent);
    }

    // No licence is active, so no API calls are recorded for any admin.
    public JSONArray getApiCallDataByAdmin(String packageName) {
        return new JSONArray();
    }
}
