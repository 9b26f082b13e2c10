/*
 * Keeps a fixed lookup from package names to short advisory texts about what each package does or
 * what disabling it affects. The static initializer builds the table once and freezes it as
 * read-only. get returns the text for a name, or null when the name has no entry.
 */
package com.torrovia.packagedisablerpro.bloat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WarningPackages {

    private static final Map<String, String> myMap;
    static {
        // The map is filled through a local mutable reference first and only published wrapped, so
        // nothing outside can add or change entries.
        Map<String, String> aMap = new HashMap<>();
        aMap.put("com.sec.android.emergency", "If you disable this package and don't enable ultra power saving mode " );
        aMap.put("com.sec.android.app.sbrowser", "If you disable this package internet will not work" );
        aMap.put("com.dsi.ant.sample.acquirechannels", "Helps fitness apps to access hardware. Disable it if you are\u00a0not interested in fitness APPS" );
        aMap.put("com.dsi.ant.server", "Helps fitness apps to access hardware. Disable it if you are not interested in\u00a0fitness APPS" );
        aMap.put("com.dsi.ant.service.socket", "Helps fitness apps to access hardware. Disable it if you are\u00a0not interested in fitness APPS" );
        aMap.put("com.dsi.ant.plugins.antplus", "Helps fitness apps to access hardware. Disable it if you are\u00a0not interested in fitness APPS" );
        aMap.put("com.sec.android.AutoPreconfig", "Used for some certificate management by Samsung. Not found any use\u00a0of this APP yet" );
        aMap.put("com.android.dreams.basic", "This allows screensaver to run on the device.If you dont use screen\u00a0savers just disable this package" );
        aMap.put("com.mobeam.barcodeService", "helps barcode scanner apps to read barcode" );
        aMap.put("flipboard.boxer.app", "Flipboard APP for news" );
        aMap.put("com.sec.factory.camera", "Camera application" );
        // This name is also in ExcludePackage's list, so a package can be both excluded and carry
        // a warning.
        aMap.put("com.sec.android.emergencylauncher", "If you disable this package DO NOT USE ULTRA POWER SAVING MODE" );
        myMap = Collections.unmodifiableMap(aMap);
    }
    /**
     * Returns null both for names without an entry and for a null name, because no null key is
     * stored.
     */
    public static String get(String pkgName){
        return myMap.get(pkgName);
    }

}
