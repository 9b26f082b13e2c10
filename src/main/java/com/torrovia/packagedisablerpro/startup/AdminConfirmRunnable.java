package com.torrovia.packagedisablerpro.startup;

/**
 * Lets a delayed post call back into AdminConfirmActivity.updateAdminButton.
 */
class AdminConfirmRunnable implements Runnable {

    final AdminConfirmActivity activity;

    AdminConfirmRunnable(AdminConfirmActivity s) {
        this.activity = s;
    }

    @Override
    public void run() {
        activity.updateAdminButton();
    }
}
