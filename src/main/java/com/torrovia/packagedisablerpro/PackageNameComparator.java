/*
 * Orders ApplicationInfo objects by package name using the default locale's Collator, so order
 * follows locale rules rather than raw character codes. Objects of any other type throw
 * ClassCastException.
 */
package com.torrovia.packagedisablerpro;

import android.content.pm.ApplicationInfo;

import java.text.Collator;
import java.util.Comparator;

final class PackageNameComparator implements Comparator {
	final Collator collator = Collator.getInstance();

	public int compareByPackageName(ApplicationInfo o1, ApplicationInfo o2)
	{
		return this.collator.compare(o1.packageName, o2.packageName);
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		return compareByPackageName((ApplicationInfo)o1, (ApplicationInfo)o2);
	}
}
