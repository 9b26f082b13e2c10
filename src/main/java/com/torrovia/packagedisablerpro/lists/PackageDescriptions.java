/*
 * Holds short human-readable descriptions for selected package names, built once when the class
 * loads and then sealed read-only, so every call to getDescription reads the same fixed map
 * without further setup.
 */
package com.torrovia.packagedisablerpro.lists;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PackageDescriptions {
    /**
     * Filled only by the static block below, so it is never null once the class is usable.
     */
    private static final Map<String, String> descriptions;

    static {
        Map<String, String> map = new HashMap<>();
        
        map.put("com.sec.android.emergency", "If you disable this package and don't enable ultra power saving mode ");
        map.put("com.sec.android.app.sbrowser", "If you disable this package internet will not work");
        map.put("com.dsi.ant.sample.acquirechannels", "Helps fitness apps to access hardware. Disable it if you are\u00a0not interested in fitness APPS");
        map.put("com.dsi.ant.server", "Helps fitness apps to access hardware. Disable it if you are not interested in\u00a0fitness APPS");
        map.put("com.dsi.ant.service.socket", "Helps fitness apps to access hardware. Disable it if you are\u00a0not interested in fitness APPS");
        map.put("com.dsi.ant.plugins.antplus", "Helps fitness apps to access hardware. Disable it if you are\u00a0not interested in fitness APPS");
        map.put("com.sec.android.AutoPreconfig", "Used for some certificate management by Samsung. Not found any use\u00a0of this APP yet");
        map.put("com.android.dreams.basic", "This allows screensaver to run on the device.If you dont use screen\u00a0savers just disable this package");
        map.put("com.mobeam.barcodeService", "helps barcode scanner apps to read barcode");
        map.put("flipboard.boxer.app", "Flipboard APP for news");
        map.put("com.sec.factory.camera", "Camera application");
        map.put("com.sec.android.emergencylauncher", "If you disable this package DO NOT USE ULTRA POWER SAVING MODE");
        
        // Wrapping seals the map, so any later put through descriptions throws
        // UnsupportedOperationException.
        descriptions = Collections.unmodifiableMap(map);
    }

    public static String getDescription(String packageName) {
        // Matching is exact and case-sensitive, so "com.mobeam.barcodeService" finds its text,
        // while an unlisted or differently cased name gets null.
        return descriptions.get(packageName);
    }
}
