/*
 * Callback that a SwitchButton fires when its selection changes.
 */
package com.garsadex.activity.view;

/**
 * Told when a {@link SwitchButton} item is tapped, with the old and the new index.
 */
public interface OnSwitchListener {

    void onSwitch(int lastIndex, int newIndex);
}
