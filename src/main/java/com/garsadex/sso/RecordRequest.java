/*
 * Talks to the recording server for one session, identified by the server URL and the rand code.
 * Each message is JSON tagged by client_msg (init, ui_info or idle) and goes out through the
 * native sender. Every public call first resets errorCode to 0; on failure it sets errorCode and
 * errorMessage, which callers read through the getters. Server result codes map to error groups
 * through toErrorCode and to localized text through messageFor. pollIdle also updates maxLength
 * from the server.
 */
package com.garsadex.sso;

import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.common.LocaleStrings;
import com.garsadex.ssl.vpn.utils.network.SSLHttpRequest;

import org.json.JSONObject;

public class RecordRequest {
	private final static String TAG = RecordRequest.class.getSimpleName();
	
	private String serverUrl = "";
	private String randCode = "";
	private int errorCode = 0;
	private String errorMessage = "";
	/**
	 * Never goes below 300: pollIdle sets it only from a ui_info reply and raises anything smaller
	 * to 300.
	 */
	private int maxLength = 300;

	public RecordRequest(String url, String code) {
		serverUrl = url;
		randCode = code;
	}

	/**
	 * Codes with no case, such as 7 from a parse failure, fall back to the unknown-result text.
	 */
	private String messageFor(int errorCode) {
		String errorMessage = LocaleStrings.strings.unknownResultMessage;
		switch (errorCode) {
		case 0:
			errorMessage = LocaleStrings.strings.successMessage;
			break;
		case 1:
			errorMessage = LocaleStrings.strings.resultCode1Message;
			break;
		case 2:
			errorMessage = LocaleStrings.strings.resultCode2Message;
			break;
		case 3:
			errorMessage = LocaleStrings.strings.resultCode3Message;
			break;
		case 8:
			errorMessage = LocaleStrings.strings.noResponseMessage;
			break;
		}

		return errorMessage;
	}

	/**
	 * Returns 8 for an empty or null reply and 7 when the reply is not JSON or has no integer
	 * result. Otherwise it returns the server's result field.
	 */
	private int parseResult(String response) {
		if (TextUtils.isEmpty(response)) {
			return 8;
		}

		int retcode = 7;
		try {
			JSONObject jsonObj = new JSONObject(response);
			retcode = jsonObj.getInt("result");
		} catch (Exception e) {
			Log.error(TAG, "parse server message fail");
		}

		return retcode;
	}

	private String joinMessage(String action, String reason) {
		return String.format("%s,%s", action, reason);
	}

	/**
	 * Sends init and succeeds only on result 0. For example, a reply of {"result":2} gives
	 * errorCode 2 and a message joining initRecordFailed with resultCode2Message.
	 */
	public boolean initSession() {
		errorCode = 0;
		String request = "";
		String response;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("client_msg", "init");
			jsonObj.put("appid", ConfigStore.getParam("app_id"));
			jsonObj.put("randcode", randCode);
			request = jsonObj.toString();
			response = SSLHttpRequest.send(serverUrl, request, null);
		} catch (Exception e) {
			Log.error(TAG, "create json object fail");
			errorCode = 1;
			setErrorMessage(LocaleStrings.strings.connectServerFailed);
			return false;
		}

		Log.info(TAG, "response:" + response);
		int retcode = parseResult(response);
		if (retcode != 0) {
			Log.error(TAG, "server error:" + retcode);
			errorCode = toErrorCode(retcode);
			setErrorMessage(joinMessage(LocaleStrings.strings.initRecordFailed, messageFor(retcode)));
			return false;
		}

		return true;
	}

	/**
	 * Sends the same init message as initSession but ignores the reply, so true means only that
	 * building and sending did not throw.
	 */
	public boolean sendInit() {
		errorCode = 0;
		String request = "";
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("client_msg", "init");
			jsonObj.put("appid", ConfigStore.getParam("app_id"));
			jsonObj.put("randcode", randCode);
			request = jsonObj.toString();
			SSLHttpRequest.send(serverUrl, request, null);
		} catch (Exception e) {
			Log.error(TAG, "create json object fail");
			errorCode = 1;
			setErrorMessage(LocaleStrings.strings.connectServerFailed);
			return false;
		}

		return true;
	}

	public boolean uploadUiInfo(JSONObject uiInfo, byte[] image) {
		errorCode = 0;
		String request = "";
		String response;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("client_msg", "ui_info");
			jsonObj.put("appid", ConfigStore.getParam("app_id"));
			jsonObj.put("randcode", randCode);
			jsonObj.put("ui_info", uiInfo);
			request = jsonObj.toString();
			response = SSLHttpRequest.send(serverUrl, request, image);
		} catch (Exception e) {
			Log.errorThrowable(TAG, "post uiinfo fail", e);
			errorCode = 1;
			// A thrown send is reported with the no-response text of code 8, not with the
			// exception's text.
			setErrorMessage(joinMessage(LocaleStrings.strings.recordRequestFailed, messageFor(8)));
			return false;
		}

		Log.info(TAG, "response:" + response);

		int retcode = parseResult(response);
		if (retcode != 0) {
			Log.error(TAG, "server error:" + retcode);
			errorCode = toErrorCode(retcode);
			setErrorMessage(String.format("%s,%s", LocaleStrings.strings.recordRequestFailed,
					messageFor(retcode)));
			return false;
		}

		return true;
	}

	/**
	 * Returns 4097 for an init reply with result 0, or for any server_msg other than init and
	 * ui_info. Returns 4098 for ui_info and 4352 for every failure; each failure also sets
	 * errorCode and errorMessage. An init reply with a nonzero result falls through to 4352.
	 */
	public int pollIdle() {

		errorCode = 0;
		String request = "";
		String response;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("client_msg", "idle");
			jsonObj.put("appid", ConfigStore.getParam("app_id"));
			jsonObj.put("randcode", randCode);
			request = jsonObj.toString();
			response = SSLHttpRequest.send(serverUrl, request, null);
		} catch (Exception e) {
			Log.errorThrowable(TAG, "send ilde request fail", e);
			errorCode = 1;
			setErrorMessage(joinMessage(LocaleStrings.strings.recordRequestFailed,
					messageFor(8)));
			return 4352;
		}

		if (TextUtils.isEmpty(response)) {
			errorCode = 1;
			setErrorMessage(joinMessage(LocaleStrings.strings.recordRequestFailed,
					messageFor(8)));
			return 4352;
		}

		Log.info(TAG, "response:" + response);
		// normal message
		try {
			JSONObject jsonObj = new JSONObject(response);
			String message = jsonObj.getString("server_msg");
			if (message.equals("init")) {
				int retcode = jsonObj.getInt("result");
				if (retcode == 0) {
					return 4097;
				}

				Log.error(TAG, "server error:" + retcode);
				errorCode = toErrorCode(retcode);
				setErrorMessage(String.format("%s,%s",
						LocaleStrings.strings.recordRequestFailed, messageFor(retcode)));
			} else if (message.equals("ui_info")) {
				// A ui_info reply must carry an integer maxlength, or the catch below reports a
				// parse failure. A value under 300, such as 120, becomes 300.
				maxLength = jsonObj.getInt("maxlength");
				if (maxLength < 300) {
					maxLength = 300;
				}
				return 4098;
			} else {
				return 4097;
			}
		} catch (Exception e) {
			Log.errorThrowable(TAG, "parse idle response fail", e);
			errorCode = 3;
			setErrorMessage(String.format("%s,%s", LocaleStrings.strings.recordRequestFailed,
					messageFor(7)));
		}

		return 4352;
	}

	/**
	 * Groups server codes: 0 stays 0, 8 (no reply) becomes 1, 1 to 3 become 2, and anything else,
	 * including 7, becomes 3.
	 */
	private int toErrorCode(int retcode) {
		int errorCode = 3;
		switch (retcode) {
		case 0:
			errorCode = 0;
			break;
		case 8:
			errorCode = 1;
			break;
		case 1:
		case 2:
		case 3:
			errorCode = 2;
			break;
		}

		return errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	private void setErrorMessage(String message) {
		errorMessage = message;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getMaxLength() {
		return maxLength;
	}
}
