package com.torrovia.packagedisablerpro.startup;

/**
 * Lets a delayed post call back into AdminConfirmActivity.updateAdminButton.
 */
class AdminConfirmRunnable implements Runnable {

    final AdminConfirmActivity activity;

    AdminConfirmRunnable(AdminConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updateAdminButton();
    }
}
