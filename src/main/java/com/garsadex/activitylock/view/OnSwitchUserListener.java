/*
 * Single-method callback for a switch-user action, with no arguments or result.
 */
package com.garsadex.activitylock.view;

public interface OnSwitchUserListener {
    void onSwitchUser();
}
