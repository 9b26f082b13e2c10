/*
 * Builds a new AlertDialog for each directory shown. The entries and names lists are filled in the
 * same order, so the position a tap reports maps to the matching File. Tapping a folder sets
 * directory to it and calls show() again; the tapped dialog closes and a new one opens. Tapping a
 * file, or OK in folder mode, goes to select. setStartDirectory must be called before show(),
 * since show reads directory straight away.
 */
package com.torrovia.packagedisablerpro.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A file picker in a framework AlertDialog. It lists the current directory ("..", folders, then
 * files), opens a folder when one is tapped, and hands the picked file to the listener. With
 * SelectionType.FOLDER only folders are listed, and OK picks the folder being shown.
 */
public class FileChooserDialog {
    public enum SelectionType { ALL_FILES, FOLDER }

    private final Context context;
    private FileSelectedListener listener;
    /**
     * The directory now listed. It changes as folders are opened, so OK in folder mode picks the
     * folder opened last.
     */
    private File directory;
    private SelectionType selectionType = SelectionType.ALL_FILES;

    private FileChooserDialog(Context context) {
        this.context = context;
    }

    public static FileChooserDialog newInstance(Context context) {
        return new FileChooserDialog(context);
    }

    public void setFileSelectedListener(FileSelectedListener listener) {
        this.listener = listener;
    }

    public void setStartDirectory(String path) {
        directory = new File(path);
    }

    public void setSelectionType(SelectionType selectionType) {
        this.selectionType = selectionType;
    }

    public void show() {
        final List<File> entries = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // A root path has no parent, so ".." appears only below it. Its entry is the parent File,
        // which the tap handler opens like any folder.
        if (directory.getParentFile() != null) {
            entries.add(directory.getParentFile());
            names.add("..");
        }
        // listFiles returns null for an unreadable path or a non-directory, which leaves at most
        // the ".." entry.
        File[] children = directory.listFiles();
        if (children != null) {
            // Files compare by path, so each group comes out in name order. Folders are added in
            // the first pass and files in the second, which puts all folders first.
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory()) {
                    entries.add(child);
                    names.add(child.getName() + "/");
                }
            }
            for (File child : children) {
                // In FOLDER mode no file is added, so only folders can be tapped.
                if (child.isFile() && selectionType == SelectionType.ALL_FILES) {
                    entries.add(child);
                    names.add(child.getName());
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(directory.getPath())
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is an index into names. Because entries was filled in step with
                        // names, it yields the tapped File.
                        File picked = entries.get(which);
                        if (picked.isDirectory()) {
                            directory = picked;
                            show();
                        } else {
                            select(picked);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        // Only folder mode gets an OK button; in ALL_FILES mode, a pick needs a tap on a file.
        if (selectionType == SelectionType.FOLDER) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    select(directory);
                }
            });
        }
        builder.show();
    }

    private void select(File file) {
        if (listener != null) {
            // With no listener set, the pick is dropped silently.
            listener.onFileSelected(file, file.getAbsolutePath());
        }
    }
}
