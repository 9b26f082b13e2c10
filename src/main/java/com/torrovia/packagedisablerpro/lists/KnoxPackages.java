package com.torrovia.packagedisablerpro.lists;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class KnoxPackages {
	
	/**
	 * This list works the same way as AppPackages but holds its own, shorter set of names. It
	 * includes "com.torrovia.packagedisablerpro", which is the same name as this code's Java
	 * package. The trailing comma after the last element is valid Java and adds no empty entry.
	 */
	static String[] packageNames = new String[] {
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
			  "com.samsung.android.themecenter",
		  };
	public static final Set<String> packageSet = new HashSet<>(Arrays.asList(packageNames));
			
	public static boolean isListed(String packageName) {
		// Exact, case-sensitive match. Null yields false.
		return packageSet.contains(packageName);
	}
	
}
