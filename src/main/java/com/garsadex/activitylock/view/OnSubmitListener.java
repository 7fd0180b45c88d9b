/*
 * Single-method callback that receives the password text the user submitted.
 */
package com.garsadex.activitylock.view;

public interface OnSubmitListener {
    void onSubmit(String password);
}
