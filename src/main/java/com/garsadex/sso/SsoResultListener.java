package com.garsadex.sso;

/**
 * Told on the UI thread whether the SSO record session was opened (true) or the user gave up.
 */
public interface SsoResultListener {
    void onSsoResult(boolean result);
}
