/*
 * Holds a fixed set of package names, built once when the class loads, and answers whether a given
 * name is in it by exact string match.
 */
package com.torrovia.packagedisablerpro.bloat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ExcludePackage {

    /**
     * Source for MY_SET and copied into it at class initialization; the entries include this app's
     * own package name.
     */
    static String[] excludeList = {
            "com.sec.esdk.elm",
            "com.samsung.klmsagent",
            "com.torrovia.packagedisablerpro",
            "com.sec.enterprise.knox.attestation",
            "com.sec.knox.bridge",
            "com.sec.knox.switchknoxI",
            "com.sec.knox.switchknoxII",
            "com.sec.knox.knoxsetupwizardclient",
            "com.sec.knox.foldercontainer",
            "com.sec.enterprise.knox.cloudmdm.smdms",
            "com.samsung.knox.rcp.components",
            "com.sds.emm.dmmonitor",
            "com.sec.enterprise.mdm.services.simpin",
            "com.sec.enterprise.mdm.vpn",
            "com.sec.android.emergencymode.service",
            "com.sec.android.provider.emergencymode",
            "com.sec.android.emergencylauncher",
            "com.samsung.android.themecenter"
    };

    /**
     * A duplicate in the array would collapse to a single set entry.
     */
    public static final Set<String> MY_SET = new HashSet<>(Arrays.asList(excludeList));
    /**
     * Matching is exact and case-sensitive, so a longer name such as one ending ".bridge.x"
     * returns false; a null name also returns false.
     */
    public static boolean isExclude(String pkgName){
        return MY_SET.contains(pkgName);
    }
}
