/*
 * Called by CertPicker; both arguments are null when the user goes Back.
 */
package com.garsadex.activity;

/**
 * Receives the certificate chosen for the login form.
 */
public interface CertSelectListener {

    void onCertSelected(String certPath, String certPassword);
}
