package com.torrovia.packagedisablerpro.common;

import java.io.File;

/**
 * Called by FileChooserDialog with the picked file and its absolute path.
 */
public interface FileSelectedListener {
    void onFileSelected(File file, String path);
}
