/*
 * Simple XML root object whose only data is a list of disabled package names, written and read as
 * an XML element list.
 */
package com.torrovia.packagedisablerpro;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class ImportExportSetting {
	public List<String> getDisabledPackages() {
		return disabledPackages;
	}

	public void setDisabledPackages(List<String> disabledPackages) {
		this.disabledPackages = disabledPackages;
	}

	@ElementList
	private List<String> disabledPackages;

}
