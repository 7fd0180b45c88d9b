/*
 * Single-method callback interface for the forgotten-password action, taking and returning
 * nothing.
 */
package com.garsadex.activitylock.view;

public interface OnForgotPasswordListener {
    void onForgotPassword();
}
