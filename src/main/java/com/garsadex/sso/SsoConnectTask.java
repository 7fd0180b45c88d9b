package com.garsadex.sso;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.common.LocaleStrings;

import java.lang.ref.WeakReference;

/**
 * Fetches the record server URL and opens a record session off the UI thread, then reports back to
 * the CaptchaDialog. The dialog is held weakly so this task does not keep it alive, and the
 * callbacks are skipped once it is gone.
 */
class SsoConnectTask extends AsyncTask<Void, Void, Void> {

	private WeakReference activityRef;
	private String url;
	private ProgressDialog dialog;
	private String errorMessage;

	public SsoConnectTask(CaptchaDialog captchaDialog, String baseViewUrl) {
		activityRef = new WeakReference(captchaDialog);
		url = baseViewUrl;
	}

	@Override
	protected void onPreExecute() {
		final CaptchaDialog activity = (CaptchaDialog) activityRef.get();
		if (activity != null) {
			dialog = ProgressDialog.show(activity.context,
					LocaleStrings.strings.connectingTitle, LocaleStrings.strings.connectingMessage);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		return fetchRecord(params);
	}

	protected Void fetchRecord(Void... params) {
		try {
			SsoInfoFetcher fetcher = new SsoInfoFetcher();
			String url = fetcher.fetchRecordUrl();
			if (TextUtils.isEmpty(url)) {
				Log.error(CaptchaDialog.TAG, "get sso record url fail");
				errorMessage = LocaleStrings.strings.connectServerFailed;
			} else {
				Log.info(CaptchaDialog.TAG, "record url:" + url);
				RecordRequest request = new RecordRequest(url, this.url);
				boolean ret = request.initSession();
				if (ret == false) {
					errorMessage = request.getErrorMessage();
				} else {
					// Stored only after the server accepted init. The dialog's base URL is what
					// gets kept as the rand code.
					ConfigStore.setRecordUrl(url);
					ConfigStore.setRandCode(this.url);
				}
			}

		} catch (Exception e) {
			Log.errorThrowable(CaptchaDialog.TAG, "connect server fail", e);
			errorMessage = LocaleStrings.strings.connectServerFailed;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		showResult(v);
	}

	protected void showResult(Void v) {
		if (dialog != null) {
			dialog.dismiss();
		}

		final CaptchaDialog activity = (CaptchaDialog) activityRef.get();
		if (activity != null) {
			// doInBackground always returns null, so an empty errorMessage is the only sign of
			// success.
			if (TextUtils.isEmpty(errorMessage)) {
				activity.onConnected(true);
			} else {
				Toast.makeText(activity.context, errorMessage, Toast.LENGTH_SHORT)
						.show();
				activity.onConnectFailed();
			}
		}
	}
}
