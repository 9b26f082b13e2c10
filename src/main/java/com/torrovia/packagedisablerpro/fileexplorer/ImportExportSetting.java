/*
 * Simple XML data class holding the package-name list that export writes and import reads; the
 * list is stored as an element list under the root element.
 */
package com.torrovia.packagedisablerpro.fileexplorer;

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
    private  List<String> disabledPackages;
}
