/*
 * A full-screen view of one package. onCreate takes the package name and label from the intent
 * extras, and only when extras exist does showPackageDetails fill in the icon, name, code size in
 * MB and requested permissions. Every lookup runs inside one try block, so a failure stops filling
 * at that point and leaves the remaining views as laid out.
 */
package com.torrovia.packagedisablerpro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrovia.packagedisablerpro.R;
import com.torrovia.packagedisablerpro.startup.DeviceStatus;

public class PackageDetailDialogActivity extends Activity {
    private String packageName = "";
    private String appName = "";
    private String sourceDir = "";
    private Context context;

    private DeviceStatus manager;

    /**
     * Builds one string of the package's requested permissions with each non-empty entry preceded
     * by a newline, so ["a", "b"] gives "\na\nb". A null array gives "None" and an empty array
     * gives "".
     */
    private String getPermissionList(String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in.
            pi = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String permissionList = "";
        if (pi.requestedPermissions != null) {
            for (String perm : pi.requestedPermissions) {
                if (!perm.isEmpty()) {
                    permissionList += "\n" + perm;
                }
            }
        }
        else {
            permissionList = "None";
        }
        return  permissionList;
    }

    private void showPackageDetails() {
        try {
            PackageManager pm = context.getPackageManager();
            Drawable icon = pm.getApplicationIcon(packageName);
            ImageView iconImageView = (ImageView)findViewById(R.id.detail_icon);
            iconImageView.setImageDrawable(icon);

            TextView nameTextView = (TextView)findViewById(R.id.detail_app_name);
            nameTextView.setText(appName);

            TextView apkSize = (TextView)findViewById(R.id.apk_size);
            // Divides by 1048576 bytes per MB, so 524288 bytes shows "0.50 MB".
            double size = manager.getCodeSize(packageName) / 1048576.0;
            String sizeMB = String.format("%.2f", size);
            apkSize.setText(sizeMB + " MB");

            TextView permissionsView = (TextView)findViewById(R.id.permission_list);
            //Detecting app permissions
            String permLabel = getPermissionList(packageName);
            permissionsView.setText(permLabel);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_package_detail_dialog);

        context = this;
        // Assigned before the extras check so showPackageDetails can use it.
        manager = DeviceStatus.getInstance();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            packageName = extras.getString("packagename");
            appName = extras.getString("name");
            sourceDir = extras.getString("sourcedir");
            // Without extras nothing is filled in and the layout's own contents remain.
            showPackageDetails();
        }
    }
}
