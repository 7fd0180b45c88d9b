/*
 * Carries one address into EasyappUtil.onAddressSelected. The constructor only stores it, and the
 * work happens on whichever thread runs this task.
 */
package com.garsadex.activity;

/**
 * Hands the line that aWork selected to onAddressSelected off the UI thread, since that resolves
 * its host name.
 */
class AworkAddressTask implements Runnable {
    private final EasyappUtil activity;
    private final String address;

    AworkAddressTask(EasyappUtil activity, String address) {
        this.activity = activity;
        this.address = address;
    }

    @Override
    public void run() {
        activity.onAddressSelected(address);
    }
}
