/*
 * Gathers facts about one installed package from PackageManager and turns them into display text:
 * plain newline-separated lists, HTML snippets coloured with font tags, and a JSON object. The
 * constructor does the package lookups up front and merges several getPackageInfo results into one
 * PackageInfo, which most text builders then read. Install source, signature hashes, permission
 * colours, library sizes and the native library listing query PackageManager or the file system
 * again each time they are called. getInstance keeps the last instance for one package name, while
 * load always builds a new one. The short getters near the end delegate to the longer-named ones,
 * and toJson assembles the plain-text forms.
 */
package com.torrovia.packagedisablerpro.detailview;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PathPermission;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.util.Base64;

import com.torrovia.packagedisablerpro.util.PermissionUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds one package's data after a successful construction; every public getter assumes the
 * constructor completed, since a failed construction throws and leaves no instance.
 */
class PackageDetail {

    /**
     * Cache shared by getInstance; holds only instances whose constructor finished, so its
     * mPackageName is always set.
     */
    private static PackageDetail sInstance = null;
    private PackageManager mPackageManager;
    /**
     * Single PackageInfo into which the constructor copies the arrays from the separate
     * flag-specific lookups.
     */
    private PackageInfo mPackageInfo;
    private Context mContext;
    /**
     * Fetched with no flags and used for uid, process name and the debuggable and backup flag
     * bits.
     */
    private ApplicationInfo mAppInfo;
    /**
     * Assigned only after all lookups succeed, and used as the cache key in getInstance and for
     * the later PackageManager queries.
     */
    private String mPackageName;

    /**
     * Each PackageManager flag is requested in its own call, and the array it fills is copied onto
     * the first PackageInfo, so mPackageInfo ends up holding gids, components, shared libraries
     * and permissions together. Any failure, such as a package that is not installed, is replaced
     * by a generic Exception, so callers learn only that construction failed.
     */
    public PackageDetail(Context context, String packageName) throws Exception {
        try {
            mContext = context;
            mPackageManager = context.getPackageManager();
            mPackageInfo = mPackageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            mPackageInfo.gids = mPackageManager.getPackageInfo(packageName, PackageManager.GET_GIDS).gids;
            mPackageInfo.activities = mPackageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).activities;
            mPackageInfo.providers = mPackageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers;
            mPackageInfo.receivers = mPackageManager.getPackageInfo(packageName, PackageManager.GET_RECEIVERS).receivers;
            mPackageInfo.services = mPackageManager.getPackageInfo(packageName, PackageManager.GET_SERVICES).services;
            // sharedLibraryFiles lives on applicationInfo, so it is copied into the nested
            // ApplicationInfo of the merged object rather than onto PackageInfo itself.
            mPackageInfo.applicationInfo
                    .sharedLibraryFiles = mPackageManager.getPackageInfo(packageName,
                    PackageManager.GET_SHARED_LIBRARY_FILES).applicationInfo.sharedLibraryFiles;
            mPackageInfo.permissions = mPackageManager.getPackageInfo(packageName,
                    PackageManager.GET_PERMISSIONS).permissions;
            // requestedPermissions is filled by the same GET_PERMISSIONS flag as declared
            // permissions, so a second lookup with that flag supplies it.
            mPackageInfo.requestedPermissions = mPackageManager.getPackageInfo(packageName,
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            mAppInfo = mPackageManager.getApplicationInfo(packageName, 0);
            mPackageName = packageName;
        } catch (Exception e) {
            throw new Exception("invalid age");
        }
    }

    /**
     * Builds one line per non-exported provider: the class name followed by '|'-terminated
     * attributes. For example, a provider with grantUriPermissions false and only an authority set
     * gives "Name GRANT: false| AUTHORITY: auth|". GRANT always appears, while authority, read and
     * write permissions appear only when not null. Each path permission adds three entries: path,
     * read and write. A null providers array gives "".
     */
    private String unexportedProvidersText() {
        StringBuilder result = new StringBuilder();
        if (mPackageInfo.providers != null) {
            for (ProviderInfo provider : mPackageInfo.providers) {
                String name = provider.name;
                if (!provider.exported) {
                    name = name + " GRANT: " + provider.grantUriPermissions + '|';
                    if (provider.authority != null) {
                        name = name + " AUTHORITY: " + provider.authority + '|';
                    }
                    if (provider.readPermission != null) {
                        name = name + " READ: " + provider.readPermission + '|';
                    }
                    if (provider.writePermission != null) {
                        name = name + " WRITE: " + provider.writePermission + '|';
                    }
                    if (provider.pathPermissions != null) {
                        for (PathPermission path : provider.pathPermissions) {
                            name = name + " PATH: " + path.getPath() + '|';
                            name = name + "  - READ: " + path.getReadPermission() + '|';
                            name = name + "  - WRITE: " + path.getWritePermission() + '|';
                        }
                    }
                    result.append(name).append("\n");
                }
            }
        } else {
            result.append("");
        }
        return result.toString();
    }

    /**
     * Returns the uid as decimal text, or the marker "-- null" when no ApplicationInfo was loaded.
     */
    private String uidText() {
        return (mAppInfo != null) ? String.valueOf(mAppInfo.uid) : "-- null";
    }

    private String processNameText() {
        return (mAppInfo != null) ? mAppInfo.processName : "-- null";
    }

    /**
     * Joins the gids with '-'. For gids 1015 and 3003 the loop builds "1015-3003-" and the
     * substring drops the trailing dash, giving "1015-3003". A null or empty array gives "".
     */
    private String gidsText() {
        String gids = "";
        if (mPackageInfo.gids != null && mPackageInfo.gids.length > 0) {
            for (int gid : mPackageInfo.gids) {
                gids = gids + gid + '-';
            }
            if (gids.length() > 1) {
                gids = gids.substring(0, gids.length() - 1);
            }
        }
        return gids;
    }

    /**
     * Returns "true" or "false" from the FLAG_DEBUGGABLE bit of the application flags.
     */
    private String debuggableText() {
        Boolean isReallyDebuggableApp = false;
        if ((mAppInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            isReallyDebuggableApp = true;
        } else {
            isReallyDebuggableApp = false;
        }
        return String.valueOf(isReallyDebuggableApp);
    }

    /**
     * Returns "true" or "false" from the FLAG_ALLOW_BACKUP bit of the application flags.
     */
    private String allowBackupText() {
        Boolean isAllowBackUp = false;
        if ((mAppInfo.flags & ApplicationInfo.FLAG_ALLOW_BACKUP) != 0) {
            isAllowBackUp = true;
        } else {
            isAllowBackUp = false;
        }
        return String.valueOf(isAllowBackUp);
    }

    private String sharedUserIdText() {
        return (mPackageInfo.sharedUserId != null) ? mPackageInfo.sharedUserId : "-- null";
    }

    /**
     * The installer name can be null, for example for preinstalled or sideloaded packages, and
     * that case counts as not from the store. The check is a prefix match on the store package
     * name.
     */
    private boolean isInstalledFromPlayStore() {
        String installer = mPackageManager.getInstallerPackageName(mPackageName);
        return (installer != null && installer.startsWith("com.android.vending"));
    }

    /**
     * The last instance built successfully is kept and returned while the same packageName is
     * passed; another packageName builds a new one. If construction fails, null is returned and the
     * next call tries again.
     */
    public static PackageDetail getInstance(Context context, String packageName) {
        // A different package name replaces the cached instance rather than adding to it, so only
        // one package is cached at a time.
        if (sInstance == null || !sInstance.mPackageName.equals(packageName)) {
            try {
                sInstance = new PackageDetail(context, packageName);
            } catch (Exception e) {
                sInstance = null;
            }
        }
        return sInstance;
    }

    /**
     * Returns a hex RGB colour with no leading '#', and callers add the '#'. Only the base
     * protection level is compared, so extra flag bits do not change the colour. Signature
     * permissions are red when risky is set and blue otherwise. Unknown levels stay white.
     */
    private static String protectionColor(int protectionLevel, boolean risky) {
        String color = "FFFFFF";
        // The mask keeps only the base level. For example, a signature level carrying an extra
        // privileged flag still reaches the PROTECTION_SIGNATURE case.
        switch (protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) {
            case PermissionInfo.PROTECTION_SIGNATURE:
                if (risky) {
                    color = "d50000";
                } else {
                    color = "0091ea";
                }
                break;
            case PermissionInfo.PROTECTION_NORMAL:
                color = "009688";
                break;
            case PermissionInfo.PROTECTION_SIGNATURE_OR_SYSTEM:
                color = "7b1fa2";
                break;
            case PermissionInfo.PROTECTION_DANGEROUS:
                color = "e57373";
                break;
        }
        return color;
    }

    /**
     * Picks the unit from the base-1024 logarithm. For 1536 bytes, log10(1536)/log10(1024) is
     * about 1.06, which truncates to 1, so the value is 1536/1024 = 1.5 and the result is "1.5
     * kB". Zero or negative sizes, including File.length() of a missing file, give "0".
     */
    private static String formatSize(long size) {
        String result;
        if (size <= 0) {
            result = "0";
        } else {
            final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            result = new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        }
        return result;
    }

    /**
     * Fetches the named package's signatures twice and compares the first entry of each. A lookup
     * failure, a null signatures array or an empty one (index 0 throws) leaves the result false.
     */
    private boolean hasMatchingSignatures(String packageName) {
    	boolean signaturesMatch = false;
        try {
            PackageInfo myInfo = mPackageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            PackageInfo otherInfo = mPackageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if ((myInfo != null) && (myInfo.signatures != null)) {
                Signature mySignature = otherInfo.signatures[0];
                Signature otherSignature = myInfo.signatures[0];
                if (mySignature.equals(otherSignature)) { signaturesMatch = true; }
            }
        } catch (Exception e) {
            //not going to do anything here : result stays at its default value;
        }
        return signaturesMatch;
    }

    /**
     * A permission is marked risky only for packages that isSystemApp rejects and that
     * PermissionUtils flags. This triggers new PackageManager lookups for every permission
     * checked.
     */
    private boolean isRiskyPermission(String packageName, String perm) {
        return !isSystemApp(packageName) && PermissionUtils.isRisky(perm);
    }

    /**
     * The pattern pads the date with a space on each side inside parentheses, which toJson trims
     * away. SimpleDateFormat built this way uses the device's default locale and time zone.
     */
    private String formatDate(long date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(" (yyyy/MM/dd) ");
        String resultDate = dateFormat.format(new Date(date));
        return resultDate;
    }

    /**
     * Returns true only when the system or updated-system flag is set and hasMatchingSignatures
     * also returns true. A null name throws before any lookup, while lookup failures are printed
     * and yield false.
     */
    private boolean isSystemApp(String packageName) {
        boolean ret = false; //default
        if (packageName == null) {
            throw new IllegalArgumentException("Package name can not be null");
        }
        try {
            ApplicationInfo applicationInfo = mPackageManager.getApplicationInfo(packageName, 0);
            if ((applicationInfo != null) && ((applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0)) {
                ret = hasMatchingSignatures(packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Lists requested permission names, one per line, in the order PackageManager reported them.
     * Null gives "".
     */
    private String requestedPermissionsText() {
        StringBuilder result = new StringBuilder();
        if (mPackageInfo.requestedPermissions != null) {
            for (String perm : mPackageInfo.requestedPermissions) {
                result.append(perm).append("\n");
            }
        } else {
            result.append("");
        }
        return result.toString();
    }

    /**
     * Lists the names of permissions the package itself declares, as opposed to those it requests.
     */
    private String permissionsText() {
        StringBuilder result = new StringBuilder();
        if (mPackageInfo.permissions != null) {
            for (PermissionInfo perm : mPackageInfo.permissions) {
                result.append(perm.name).append("\n");
            }
        } else {
            result.append("");
        }
        return result.toString();
    }

    /**
     * Both branches append the same line, so every exported activity name appears once per line
     * whatever its permission.
     */
    private String exportedActivitiesText() {
        StringBuilder result = new StringBuilder();
        if (mPackageInfo.activities != null) {
            for (ActivityInfo act : mPackageInfo.activities) {
                if (act.exported) {
                    if (act.permission != null) {
                        result.append(act.name).append("\n");
                    } else {
                        result.append(act.name).append("\n");
                    }
                }
            }
        } else {
            result.append("");
        }
        return result.toString();
    }

    /**
     * Lists each activity whose exported flag is false, one name per line.
     */
    private String unexportedActivitiesText() {
        StringBuilder result = new StringBuilder();
        if (mPackageInfo.activities != null) {
            for (ActivityInfo act : mPackageInfo.activities) {
                if (!act.exported) {
                    result.append(act.name).append("\n");
                }
            }
        } else {
            result.append("");
        }
        return result.toString();
    }

    /**
     * Lists exported services one name per line; the permission check does not change the output.
     */
    private String exportedServicesText() {
        StringBuilder result = new StringBuilder();
        if (mPackageInfo.services != null) {
            for (ServiceInfo svc : mPackageInfo.services) {
                if (svc.exported) {
                    if (svc.permission != null) {
                        result.append(svc.name).append("\n");
                    } else {
                        result.append(svc.name).append("\n");
                    }
                }
            }
        } else {
            result.append("");
        }
        return result.toString();
    }

    /**
     * Lists non-exported services one name per line; the permission check does not change the
     * output.
     */
    private String unexportedServicesText() {
        StringBuilder result = new StringBuilder();
        if (mPackageInfo.services != null) {
            for (ServiceInfo svc : mPackageInfo.services) {
                if (!svc.exported) {
                    if (svc.permission != null) {
                        result.append(svc.name).append("\n");
                    } else {
                        result.append(svc.name).append("\n");
                    }
                }
            }
        } else {
            result.append("");
        }
        return result.toString();
    }

    /**
     * Receivers are reported as ActivityInfo, so this walks them like activities and keeps the
     * exported ones.
     */
    private String exportedReceiversText() {
        StringBuilder result = new StringBuilder();
        if (mPackageInfo.receivers != null) {
            for (ActivityInfo rcv : mPackageInfo.receivers) {
                if (rcv.exported) {
                    if (rcv.permission != null) {
                        result.append(rcv.name).append("\n");
                    } else {
                        result.append(rcv.name).append("\n");
                    }
                }
            }
        } else {
            result.append("");
        }
        return result.toString();
    }

    /**
     * Lists non-exported receivers one name per line.
     */
    private String unexportedReceiversText() {
        StringBuilder result = new StringBuilder();
        if (mPackageInfo.receivers != null) {
            for (ActivityInfo rcv : mPackageInfo.receivers) {
                if (!rcv.exported) {
                    if (rcv.permission != null) {
                        result.append(rcv.name).append("\n");
                    } else {
                        result.append(rcv.name).append("\n");
                    }
                }
            }
        } else {
            result.append("");
        }
        return result.toString();
    }

    /**
     * Same line format as unexportedProvidersText, applied to providers whose exported flag is
     * true.
     */
    private String exportedProvidersText() {
        StringBuilder exportedProvidersAll = new StringBuilder();
        if (mPackageInfo.providers != null) {
            for (ProviderInfo pro : mPackageInfo.providers) {
                String name = pro.name;
                if (pro.exported) {
                    name = name + " GRANT: " + pro.grantUriPermissions + '|';
                    if (pro.authority != null) {
                        name = name + " AUTHORITY: " + pro.authority + '|';
                    }
                    if (pro.readPermission != null) {
                        name = name + " READ: " + pro.readPermission + '|';
                    }
                    if (pro.writePermission != null) {
                        name = name + " WRITE: " + pro.writePermission + '|';
                    }
                    if (pro.pathPermissions != null) {
                        for (PathPermission path : pro.pathPermissions) {
                            name = name + " PATH: " + path.getPath() + '|';
                            name = name + "  - READ: " + path.getReadPermission() + '|';
                            name = name + "  - WRITE: " + path.getWritePermission() + '|';
                        }
                    }
                    exportedProvidersAll.append(name).append("\n");
                }
            }
        } else {
            exportedProvidersAll.append("");
        }
        return exportedProvidersAll.toString();
    }

    public String getPackageName() {
        return (mPackageInfo != null) ? mPackageInfo.packageName : "";
    }

    public String getVersionName() {
        return mPackageInfo.versionName;
    }

    public int getVersionCode() {
        return mPackageInfo.versionCode;
    }

    /**
     * Each requested permission becomes a font tag coloured by protectionColor and followed by a
     * line break. A permission whose PermissionInfo lookup throws, such as one no installed
     * package defines, is skipped after its stack trace is printed, so the output can list fewer
     * entries than were requested.
     */
    public String getPermissionsHtml() {
        String permissionHtml = "";
        if (mPackageManager != null && mPackageInfo != null) {
            if (mPackageInfo != null
                    && mPackageInfo.requestedPermissions != null) {
                for (String perm : mPackageInfo.requestedPermissions) {
                    try {
                        boolean risk = isRiskyPermission(
                                mPackageName, perm);

                        final PermissionInfo permInfo = mPackageManager.getPermissionInfo(perm,
                                PackageManager.GET_META_DATA);

                        permissionHtml += "<font color=#"
                                + protectionColor(
                                permInfo.protectionLevel, risk)
                                + ">" + perm
                                + "<br> </font>";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                permissionHtml += "";
            }
        }
        return permissionHtml;
    }

    /**
     * Non-exported activities come first in purple (9575CD), then exported ones in blue (64B5F6).
     * A block is left out entirely when its list is empty, so a package without activities yields
     * "".
     */
    public String getActivitiesHtml() {
        String activitiesHtml = "";
        if (mPackageManager != null && mPackageInfo != null) {
            String unexportedActivities = unexportedActivitiesText();
            if (!unexportedActivities.isEmpty()) {
                activitiesHtml += "<font color=#9575CD>"
                        + unexportedActivities
                        + "<br> </font>";
            }
            String exportedActivities = exportedActivitiesText();
            if (!exportedActivities.isEmpty()) {
                activitiesHtml += "<font color=#64B5F6>"
                        + exportedActivities
                        + "<br> </font>";
            }
        }
        return activitiesHtml;
    }

    /**
     * Same two-block layout as getActivitiesHtml: non-exported services in purple, then exported
     * ones in blue.
     */
    public String getServicesHtml() {
        String servicesHtml = "";
        if (mPackageManager != null && mPackageInfo != null) {
            String unexportedServices = unexportedServicesText();
            if (!unexportedServices.isEmpty()) {
                servicesHtml += "<font color=#9575CD>"
                        + unexportedServices
                        + "<br> </font>";
            }
            String exportedServices = exportedServicesText();
            if (!exportedServices.isEmpty()) {
                servicesHtml += "<font color=#64B5F6>"
                        + exportedServices
                        + "<br> </font>";
            }
        }
        return servicesHtml;
    }

    /**
     * Same two-block layout: non-exported receivers, then exported ones.
     */
    public String getReceiversHtml() {
        String receiversHtml = "";
        if (mPackageManager != null && mPackageInfo != null) {
            String unexportedReceivers = unexportedReceiversText();
            if (!unexportedReceivers.isEmpty()) {
                receiversHtml += "<font color=#9575CD>"
                        + unexportedReceivers
                        + "<br> </font>";
            }
            String exportedReceivers = exportedReceiversText();
            if (!exportedReceivers.isEmpty()) {
                receiversHtml += "<font color=#64B5F6>"
                        + exportedReceivers
                        + "<br> </font>";
            }
        }
        return receiversHtml;
    }

    /**
     * Same two-block layout, with each provider line carrying the attributes from the provider
     * text builders.
     */
    public String getProvidersHtml() {
        String providerHtml = "";
        if (mPackageManager != null && mPackageInfo != null) {
            String unexportedProviders = unexportedProvidersText();
            if (!unexportedProviders.isEmpty()) {
                providerHtml += "<font color=#9575CD>"
                        + unexportedProviders
                        + "<br> </font>";
            }
            String exportedProviders = exportedProvidersText();
            if (!exportedProviders.isEmpty()) {
                providerHtml += "<font color=#64B5F6>"
                        + exportedProviders
                        + "<br> </font>";
            }
        }
        return providerHtml;
    }

    /**
     * Returns publicSourceDir, or "" when it is null.
     */
    public String getApkPath() {
        return (mPackageInfo.applicationInfo.publicSourceDir != null) ? mPackageInfo.applicationInfo.publicSourceDir : "";
    }

    /**
     * Each shared library path is followed by " : " and its on-disk size from formatSize, one per
     * line; a file that cannot be read reports "0".
     */
    public String getSharedLibrariesText() {
        StringBuilder result = new StringBuilder();
        if (mPackageInfo.applicationInfo.sharedLibraryFiles != null) {
            for (String aSharedLibraryFile : mPackageInfo.applicationInfo.sharedLibraryFiles) {
                result.append(aSharedLibraryFile)
                        .append(" : " + formatSize(new File(aSharedLibraryFile).length()) + '\n');
            }
        } else {
            result.append("");
        }
        return result.toString();
    }

    /**
     * A null result from list(), as for a missing directory, or an empty directory gives "".
     * Otherwise each entry from listFiles is written with its absolute path and formatted size.
     */
    public String getNativeLibrariesText() {
        File nativeLib = new File(mPackageInfo.applicationInfo.nativeLibraryDir);
        File libs[] = nativeLib.listFiles();
        String[] nativeLibList = nativeLib.list();
        String result;
        if (nativeLibList == null || nativeLibList.length <= 0) {
            result = "";
        } else {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < nativeLibList.length; ++i) {
                String path = libs[i].getAbsolutePath();
                builder.append(path)
                        .append(" : " + formatSize(libs[i].length()) + '\n');
            }
            result = builder.toString();
        }
        return result;
    }

    public String getFirstInstallTime() {
        return formatDate(mPackageInfo.firstInstallTime);
    }

    public String getLastUpdateTime() {
        return formatDate(mPackageInfo.lastUpdateTime);
    }

    public int getTargetSdkVersion() {
        return mPackageInfo.applicationInfo.targetSdkVersion;
    }

    /**
     * Header lines with labels come first, then every component list is appended without a
     * heading. The builder is returned so callers can keep appending.
     */
    public StringBuilder toDetailString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Package: ").append(getPackageName()).append("\n");
        builder.append("Process Name: ").append(processNameText()).append("\n");
        builder.append("APK Dir: ").append(getApkPath()).append("\n");
        builder.append("UID: ").append(uidText()).append("\n");
        builder.append("GIDs: ").append(gidsText()).append("\n");
        builder.append("Is Debuggable: ").append(debuggableText()).append("\n");
        builder.append("Allow Backup: ").append(allowBackupText()).append("\n");
        builder.append("Shared User ID: ").append(sharedUserIdText()).append("\n");
        builder.append(requestedPermissionsText());
        builder.append(permissionsText());
        builder.append(exportedActivitiesText());
        builder.append(unexportedActivitiesText());
        builder.append(exportedServicesText());
        builder.append(unexportedServicesText());
        builder.append(exportedReceiversText());
        builder.append(unexportedReceiversText());
        builder.append(exportedProvidersText());
        builder.append(unexportedProvidersText());
        builder.append(getSharedLibrariesText());
        return builder;
    }

    /**
     * Computes a SHA-1 digest of each signature and Base64-encodes it. Base64.DEFAULT already ends
     * its output with a line break, so the extra newline leaves an empty line after each hash. A
     * null signatures array throws inside the try, which gives "".
     */
    public String getSignatureHashes() {
        StringBuilder result = new StringBuilder();
        try {
            PackageInfo appInfo = mPackageManager.getPackageInfo(mPackageName, PackageManager.GET_SIGNATURES);
            Signature[] signs = appInfo.signatures;

            for (Signature sign : signs) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(sign.toByteArray());
                result.append(Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT)).append("\n");
            }
        } catch (Exception e) {
            // Keep the hashes collected so far
        }
        return result.toString();
    }

    /**
     * The system check runs first, so a preloaded app that was later updated from the store still
     * reports as preloaded. Only after that does the installer name decide between the store and
     * elsewhere.
     */
    public String getInstallSource(){
    	if(isSystemApp(mPackageName)){
    		return "Preloaded App";
    	}else if(isInstalledFromPlayStore()){
    		return "Play store App";
    	}else{
    		return "Outside play store";
    	}
    }

    /** A new instance for the package each time (getInstance keeps the last one). */
    static PackageDetail load(Context context, String packageName) throws Exception {
        return new PackageDetail(context, packageName);
    }

    /**
     * The aliases from here on delegate without change. The permissions, activities, services,
     * receivers and providers aliases return the coloured HTML, not plain text.
     */
    public String getInstallDate() { return getFirstInstallTime(); }

    public String getUpdateDate() { return getLastUpdateTime(); }

    public int getTargetSdk() { return getTargetSdkVersion(); }

    public String getPlayStoreStatus() { return getInstallSource(); }

    public String getSourcePath() { return getApkPath(); }

    public String getPermissions() { return getPermissionsHtml(); }

    public String getActivities() { return getActivitiesHtml(); }

    public String getServices() { return getServicesHtml(); }

    public String getReceivers() { return getReceiversHtml(); }

    public String getSharedLibraries() { return getSharedLibrariesText(); }

    public String getNativeLibraries() { return getNativeLibrariesText(); }

    public String getProviders() { return getProvidersHtml(); }

    public String getCertificate() { return getSignatureHashes(); }

    /** The fields the detail dialog shows, as plain text (no colour markup). */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // org.json's put with a null value removes the key, so a package without a versionName
        // simply has no "versionName" entry.
        json.put("packageName", getPackageName());
        json.put("versionName", getVersionName());
        json.put("versionCode", getVersionCode());
        json.put("targetSdk", getTargetSdk());
        // trim strips the padding spaces formatDate adds around the parenthesised date.
        json.put("installedOn", getInstallDate().trim());
        json.put("updatedOn", getUpdateDate().trim());
        json.put("installSource", getPlayStoreStatus());
        json.put("apkPath", getSourcePath());
        // Only requested permissions are exported here; the permissions the package declares are
        // not included.
        json.put("permissions", requestedPermissionsText());
        json.put("activities", unexportedActivitiesText() + exportedActivitiesText());
        json.put("services", unexportedServicesText() + exportedServicesText());
        json.put("receivers", unexportedReceiversText() + exportedReceiversText());
        // Shared library lines come first, then native library lines, both with sizes.
        json.put("libraries", getSharedLibraries() + getNativeLibraries());
        json.put("providers", unexportedProvidersText() + exportedProvidersText());
        // Base64 line breaks from getSignatureHashes are kept in this value.
        json.put("certificate", getCertificate());
        return json;
    }

}
