/*
 * Runs the connect step of a recording session off the UI thread. It looks up the record URL,
 * sends init with the user's rand code and reports the outcome to a CaptchaDialog held weakly. A
 * progress dialog shows while the work runs. Afterwards, an empty errorMessage means success; any
 * other message is toasted and reported as a failure.
 */
package com.garsadex.sso;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.common.LocaleStrings;

import java.lang.ref.WeakReference;

class SsoConnectTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Weak, so a pending task does not keep the dialog reachable. A cleared reference makes the UI
	 * steps do nothing.
	 */
	private WeakReference captchaDialogRef;
	private String randCode;
	private ProgressDialog dialog;
	private String errorMessage;

	public SsoConnectTask(CaptchaDialog captchaDialog, String randCode) {
		captchaDialogRef = new WeakReference(captchaDialog);
		this.randCode = randCode;
	}

	@Override
	protected void onPreExecute() {
		final CaptchaDialog captchaDialog = (CaptchaDialog) captchaDialogRef.get();
		if (captchaDialog != null) {
			dialog = ProgressDialog.show(captchaDialog.context,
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
			// An empty URL, including the null that fetchRecordUrl returns on a failed request or
			// parse, stops here without contacting the recording server.
			if (TextUtils.isEmpty(url)) {
				Log.error(CaptchaDialog.TAG, "get sso record url fail");
				errorMessage = LocaleStrings.strings.connectServerFailed;
			} else {
				Log.info(CaptchaDialog.TAG, "record url:" + url);
				RecordRequest request = new RecordRequest(url, randCode);
				if (!request.initSession()) {
					errorMessage = request.getErrorMessage();
				} else {
					// Stored only after the server accepted init.
					ConfigStore.setRecordUrl(url);
					ConfigStore.setRandCode(randCode);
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

		final CaptchaDialog captchaDialog = (CaptchaDialog) captchaDialogRef.get();
		// If the dialog is gone, the result is dropped; the progress dialog is still dismissed
		// first.
		if (captchaDialog != null) {
			if (TextUtils.isEmpty(errorMessage)) {
				captchaDialog.onConnected(true);
			} else {
				Toast.makeText(captchaDialog.context, errorMessage, Toast.LENGTH_SHORT)
						.show();
				captchaDialog.onConnectFailed();
			}
		}
	}
}
