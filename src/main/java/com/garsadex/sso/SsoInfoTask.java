/*
 * Loads SSO activity data off the UI thread with an SsoInfoFetcher built from the given base URL
 * and twfid, using the login from WorkConfig. It then hands the list, or null when nothing came
 * back or anything threw, to the callback on the UI thread.
 */
package com.garsadex.sso;

import android.os.AsyncTask;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.callback.ResultCallback;
import com.garsadex.work.WorkConfig;

import java.util.ArrayList;

public class SsoInfoTask extends AsyncTask<Void, Void, Void> {
	private final static String TAG = SsoInfoTask.class.getSimpleName();
	/**
	 * Stays null when the fetch returns nothing or throws, and the callback receives that null.
	 */
	private ArrayList results;
	private ResultCallback callback;
	private final SsoInfoFetcher fetcher;

	public SsoInfoTask(String baseUrl, String twfId, ResultCallback callback) {
		fetcher = new SsoInfoFetcher(baseUrl, twfId);
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Void doInBackground(Void... params) {
		return fetchInBackground(params);
	}

	protected Void fetchInBackground(Void... params) {
		try {
			AuthInfo authInfo = WorkConfig.getInstance().getAuthInfo();
			results = fetcher.fetchSsoInfo(authInfo);
			if (results != null) {
				Log.info(TAG, "get sso info success");
			} else {
				Log.info(TAG, "get sso info fail");
			}
		} catch (Exception e) {
			Log.errorThrowable(TAG, "get sso info fail", e);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		deliverResult(v);
	}

	protected void deliverResult(Void v) {
		if (callback != null) {
			callback.onResult(results);
		}
	}
}
