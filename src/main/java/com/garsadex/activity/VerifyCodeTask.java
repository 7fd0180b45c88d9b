/*
 * In the background it fetches the record URL, opens a RecordRequest session with the code and, on
 * success, stores the URL and code in ConfigStore. The background result is null on success or an
 * error text otherwise. On the UI thread, success toasts and sets RecordMonitor to mode 2; an
 * error text is toasted instead.
 */
package com.garsadex.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.garsadex.ssl.vpn.common.LocaleStrings;
import com.garsadex.sso.ConfigStore;
import com.garsadex.sso.RecordMonitor;
import com.garsadex.sso.RecordRequest;
import com.garsadex.sso.SsoInfoFetcher;

/**
 * Opens the SSO record session with the code typed in SSOVerifyCodeActivity, off the UI thread;
 * on success the record monitor goes to mode 2, otherwise the error is shown.
 */
class VerifyCodeTask extends AsyncTask<Void, Void, String> {

    private final Context context;
    private final String code;

    VerifyCodeTask(Context context, String code) {
        this.context = context;
        this.code = code;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String url = new SsoInfoFetcher().fetchRecordUrl();
            // A null or empty URL stops before any session is tried.
            if (TextUtils.isEmpty(url)) {
                return LocaleStrings.strings.connectServerFailed;
            }
            RecordRequest request = new RecordRequest(url, code);
            if (!request.initSession()) {
                return request.getErrorMessage();
            }
            // Stored only after initSession succeeds, so a rejected code never replaces the saved
            // URL or code.
            ConfigStore.setRecordUrl(url);
            ConfigStore.setRandCode(code);
            return null;
        } catch (Exception e) {
            return LocaleStrings.strings.connectServerFailed;
        }
    }

    @Override
    protected void onPostExecute(String error) {
        if (error == null) {
            Toast.makeText(context, LocaleStrings.strings.verificationSuccess, Toast.LENGTH_SHORT).show();
            RecordMonitor.getInstance().setMode(2);
        } else {
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
        }
    }
}
