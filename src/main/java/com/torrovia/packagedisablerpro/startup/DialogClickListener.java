/*
 * Button handler for DialogHelper's alert. Its onClick does nothing, so pressing OK only closes
 * the dialog through AlertDialog's default dismissal.
 */
package com.torrovia.packagedisablerpro.startup;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {

    final DialogHelper dialogHelper;

    DialogClickListener(DialogHelper dialogHelper) {
        this.dialogHelper = dialogHelper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
