/*
 * Runnable with no work; removeDeviceAdmin posts it with a one-second delay.
 */
package com.torrovia.packagedisablerpro.startup;

class EmptyRunnable implements Runnable {

    final SuperLockState state;

    EmptyRunnable(SuperLockState state) {
        this.state = state;
    }

    @Override
    public void run() {

    }
}
