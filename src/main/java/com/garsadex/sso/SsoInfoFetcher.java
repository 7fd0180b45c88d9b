/*
 * Fetches SSO configuration from the VPN server and turns it into per-activity control lists.
 * Requests go to a base URL with a TWFID header. With the no-argument constructor, or an empty
 * base URL or twfid, both come from SSLHttpRequest instead. fetchSsoInfo decodes a Base64 JSON
 * array of activities, builds a ControlMatcher for each control and fills its value, substituting
 * the given user's name or password into placeholders. fetchRecordUrl separately reads the
 * recording server address.
 */
package com.garsadex.sso;

import android.text.TextUtils;
import android.util.Base64;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.common.JsonParser;
import com.garsadex.ssl.vpn.utils.network.HttpRequester;
import com.garsadex.ssl.vpn.utils.network.SSLHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SsoInfoFetcher {
	private final static String TAG = SsoInfoFetcher.class.getSimpleName();
	private final String baseUrl;
	private final String twfId;
	/**
	 * Set by fetchSsoInfo before parsing. While it is null, the placeholder replacers return text
	 * unchanged.
	 */
	private AuthInfo authInfo;

	/**
	 * 内部请求（使用Native请求接口）时，构建时不需要传入参数
	 */
	public SsoInfoFetcher() {
		baseUrl = null;
		twfId = null;
	}

	public SsoInfoFetcher(String baseUrl, String twfId) {
		this.baseUrl = baseUrl;
		this.twfId = twfId;
	}

	/**
	 * Returns null for an empty reply or when the SSORecord lookup throws. Otherwise it returns
	 * the RecordUrl value with /cgi-bin/php-cgi/html/appSsoApi.php appended.
	 */
	public String fetchRecordUrl() {
		final String url = resolveUrl("/por/mobile_sso_record.csp");
		String response = sendRequest(url);
		if (TextUtils.isEmpty(response)) {
			Log.error(TAG, "get record url fail");
			return null;
		}

		String serverUrl = null;
		try {
			Map map = (Map) JsonParser.parse(response);
			map = (Map) map.get("SSORecord");
			final String baseUrl = (String) map.get("RecordUrl");
			serverUrl = baseUrl + "/cgi-bin/php-cgi/html/appSsoApi.php";
		} catch (Exception e) {
			Log.errorThrowable(TAG, "parse record url fail", e);
		}

		return serverUrl;
	}

	/**
	 * Returns one PageSequence per activity. Returns null when there is no response, enable_sso
	 * is not "1", or any entry fails to parse, so a partial list is never returned.
	 */
	public ArrayList fetchSsoInfo(AuthInfo userInfo) {
		// With app_id A and platform phone, the URL ends in
		// /por/mobile_sso.csp?app_id=A&type=phone.
		final String url = resolveUrl("/por/mobile_sso.csp")
				+ String.format("?app_id=%s&type=%s", ConfigStore.getParam("app_id"),
						ConfigStore.getParam("platform"));
		String response = sendRequest(url);
		if (TextUtils.isEmpty(response)) {
			Log.info(TAG, "current app has not sso info");
			return null;
		}

		// Stored only after a reply arrives, so an empty reply leaves any earlier authInfo in
		// place.
		authInfo = userInfo;

		ArrayList sso = null;
		try {
			Map map = (Map) JsonParser.parse(response);
			map = (Map) map.get("sso");
			final String enable = (String) map.get("enable_sso");
			if (enable.equals("1") == false) {
				Log.info(TAG, "sso is disabled");
				return null;
			}

			String encodedInfo = (String) map.get("sso_info");
			// sso_info is Base64 text whose decoded bytes, read in the platform default charset,
			// must form a JSON array of activity objects.
			byte[] infoBytes = Base64.decode(encodedInfo, Base64.DEFAULT);
			String jsonStr = new String(infoBytes);
			JSONArray jsonArray = (JSONArray) new JSONTokener(jsonStr)
					.nextValue();
			sso = new ArrayList();
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				sso.add(parseActivity(jsonObj));
			}
			Log.info(TAG,
					String.format("%d activities have sso info", sso.size()));
		} catch (Exception e) {
			Log.errorThrowable(TAG, "parse sso info fail", e);
			sso = null;
		}

		return sso;
	}

	/**
	 * An empty base URL falls back to the native VPN URL. The path, which already starts with a
	 * slash, is appended as is.
	 */
	private String resolveUrl(String path) {
		String url = baseUrl;
		if (TextUtils.isEmpty(baseUrl)) {
			url = SSLHttpRequest.getVpnUrl();
		}

		url += path;
		return url;
	}

	/**
	 * Returns null on any exception. The requester is closed even when execute throws.
	 */
	private String sendRequest(String url) {
		Log.info(TAG, "send request to " + url);

		String response = null;
		try {
			HashMap header = new HashMap();
			String id = twfId;
			if (TextUtils.isEmpty(twfId)) {
				id = SSLHttpRequest.getTwfId();
			}
			header.put("TWFID", id);
			HttpRequester requester = new HttpRequester();
			try {
				response = requester.execute(url, header, null, "utf-8", null);
			} finally {
				requester.close();
			}
		} catch (Exception e) {
			Log.errorThrowable(TAG, "send request fail", e);
		}

		return response;
	}

	/**
	 * With no @ and no backslash, indexOf returns -1, so substring(0) keeps the whole name. For
	 * example, DOM\bob gives bob and bob@dom gives bob.
	 */
	private String stripDomain(String username) {
		if (TextUtils.isEmpty(username)) {
			return username;
		}

		// 去掉域名部分，支持USER@DOMAIN和DOMAIN\\USER格式
		if (username.indexOf('@') != -1) {
			int start = username.indexOf('@');
			username = username.substring(0, start);
		} else {
			int start = username.indexOf('\\');
			username = username.substring(start + 1, username.length());
		}

		return username;
	}

	/**
	 * Fills only {username}, using the full login name including any domain.
	 */
	private String replaceUsername(String text) {
		if (authInfo == null || TextUtils.isEmpty(text)) {
			return text;
		}

		try {
			text = text.replace("{username}", authInfo.getUser());
		} catch (Exception e) {
			Log.errorThrowable(TAG, "replace user info exception", e);
		}

		return text;
	}

	/**
	 * {user} gets the name without its domain and {username} gets the full name. For user bob@dom,
	 * "{user}/{username}" becomes "bob/bob@dom".
	 */
	private String replaceUser(String text) {
		if (authInfo == null || TextUtils.isEmpty(text)) {
			return text;
		}

		try {
			text = text.replace("{user}", stripDomain(authInfo.getUser()));
			text = text.replace("{username}", authInfo.getUser());
		} catch (Exception e) {
			Log.errorThrowable(TAG, "replace user info exception", e);
		}

		return text;
	}

	private String replacePassword(String text) {
		if (authInfo == null || TextUtils.isEmpty(text)) {
			return text;
		}

		try {
			text = text.replace("{password}", authInfo.getPassword());
		} catch (Exception e) {
			Log.errorThrowable(TAG, "replace user info exception", e);
		}

		return text;
	}

	/**
	 * Types 0 and 1 set text with user placeholders filled in, 2 sets text with the password, and
	 * 3 marks the control required (the user types its value once, the replay keeps it). -1 (no
	 * value_type) sets check state from "1" or a list index. Any other type does nothing.
	 */
	private void applyValue(ControlMatcher control, long type, String value) {
		assert (control != null && value != null);

		switch ((int) type) {
		case 0:
			value = replaceUser(value);
			control.setValue(value);
			break;
		case 1:
			value = replaceUsername(value);
			control.setValue(value);
			break;
		case 2:
			value = replacePassword(value);
			control.setValue(value);
			break;
		case 3:
			control.markRequired();
			break;
		case -1:
			if (control.getType().equals("radiobutton")
					|| control.getType().equals("checkbox")) {
				// Only the exact string "1" checks the control; any other value, including "true",
				// unchecks it.
				control.setChecked(value.equals("1"));
			} else if (control.getType().equals("listview")) {
				try {
					// A non-numeric index is logged and the position is left unset.
					control.setPosition(Integer.parseInt(value));
				} catch (Exception e) {
					Log.errorThrowable(TAG, "parse index value exception", e);
				}
			}
			break;
		}
	}

	/**
	 * type and delay are required fields. A matcher whose enable is not "1" is skipped, and
	 * matcher types other than id and coded_id are treated as text matches.
	 */
	private ControlMatcher parseControl(JSONObject jsonObj, String activityCode)
			throws JSONException {
		String type = jsonObj.getString("type");
		long delay = jsonObj.getLong("delay");
		ControlMatcher control = new ControlMatcher(activityCode, type, delay);

		JSONArray matchArray = jsonObj.getJSONArray("match");
		for (int i = 0; i < matchArray.length(); ++i) {
			JSONObject matcherObj = matchArray.getJSONObject(i);
			String enable = matcherObj.getString("enable");
			if (enable.equals("1") == false) {
				continue;
			}

			String matcherType = matcherObj.getString("type");
			String matcherValue = matcherObj.getString("value");
			if (matcherType.equals("id")) {
				control.addIdMatch(matcherValue);
			} else if (matcherType.equals("coded_id")) {
				control.addCodedIdMatch(matcherValue);
			} else {
				control.addTextMatch(matcherValue);
			}
		}

		// value_type must be present but may be empty, which selects -1. A non-numeric string
		// throws NumberFormatException, which fetchSsoInfo catches as an Exception.
		String valueTypeStr = jsonObj.getString("value_type");
		long valueType = -1;
		if (TextUtils.isEmpty(valueTypeStr) == false) {
			valueType = Long.parseLong(valueTypeStr);
		}
		String value = "";
		if (jsonObj.has("value")) {
			value = jsonObj.getString("value");
		}
		applyValue(control, valueType, value);

		return control;
	}

	/**
	 * Each control of an activity gets the activity id as its code. One bad control throws, which
	 * fails the whole fetch.
	 */
	private PageSequence parseActivity(JSONObject jsonObj)
			throws JSONException {
		String code = jsonObj.getString("id");
		ArrayList controls = new ArrayList();
		JSONArray array = jsonObj.getJSONArray("controls");
		for (int i = 0; i < array.length(); ++i) {
			JSONObject control = array.getJSONObject(i);
			controls.add(parseControl(control, code));
		}

		return new PageSequence(code, controls);
	}
}
