/*
 * Puts a CertPicker into this activity's window and turns the picker's single callback into an
 * activity result.
 */
package com.garsadex.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * The certificate screen on phones. Started for result (request 1) it returns the chosen
 * certificate as the extras "pathname" and "password"; started with "NextAuth.Cert" it logs in
 * with it.
 */
public class CertManageActivity extends BaseAuthActivity implements CertSelectListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new CertPicker(getWindow(), this, getIntent().getBooleanExtra("NextAuth.Cert", false));
    }

    /**
     * A null path is Back.
     */
    @Override
    public void onCertSelected(String path, String password) {
        // With no result set, finishing leaves the caller with RESULT_CANCELED and no extras.
        if (path != null) {
            setResult(RESULT_OK, new Intent().putExtra("pathname", path).putExtra("password", password));
        }
        finish();
    }
}
