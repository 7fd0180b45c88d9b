/*
 * Keeps a per-app map from control name to value and persists it as an encrypted JSON array of
 * {control, value} objects in a file under the app's files directory. load must run before save,
 * because load sets the file path and the key that save also uses. When the file exists, load
 * replaces the map with the file's contents. setValue changes only memory; nothing reaches disk
 * until save runs.
 */
package com.garsadex.sso;

import android.content.Context;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.common.CryptoUtil;
import com.garsadex.ssl.vpn.common.SignatureUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CustomValue {
	private final static String TAG = CustomValue.class.getSimpleName();
	private String baseDir = "";
	private String savedFilePath = "";
	private String key = "";
	/**
	 * Maps control name to a String value. getValue casts each entry back to String.
	 */
	private HashMap values = new HashMap();

	CustomValue() {
	}

	public static CustomValue getInstance() {
		return CustomValueHolder.INSTANCE;
	}

	public void load(Context context) {
		String fileName = String.format("%s.sso", nGetCustomFileName());
		Log.info(TAG, "custom file:" + fileName);
		baseDir = new File(context.getFilesDir(), ".easyapp_sso")
				.getAbsolutePath();
		savedFilePath = new File(baseDir, fileName).getAbsolutePath();
		// The key is the MD5 of the app signature. It is computed here and reused by save for
		// encryption.
		key = SignatureUtils.getSignatureMd5(context);

		File file = new File(savedFilePath);
		// With no file, the map keeps whatever it already held, and getValue returns null for any
		// control not set in memory.
		if (file.exists() == false) {
			Log.info(TAG, "no saved sso info");
			return;
		}

		try {
			FileInputStream istream = new FileInputStream(savedFilePath);
			byte[] fileByte = new byte[istream.available()];
			istream.read(fileByte);
			istream.close();

			byte[] jsonByte = CryptoUtil.decrypt(fileByte, key);
			String jsonStr = new String(jsonByte, "utf-8");

			// The map is cleared only after the file has been read and decrypted, so a failure in
			// those steps leaves earlier values in place. A JSON error partway through the array
			// keeps the entries parsed before it.
			values.clear();
			JSONArray jsonArray = (JSONArray) new JSONTokener(jsonStr)
					.nextValue();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				String control = jsonObj.getString("control");
				String value = jsonObj.getString("value");
				values.put(control, value);
			}

			Log.info(TAG, "saved sso info parse finish");
		} catch (Exception e) {
			Log.errorThrowable(TAG, "parse sso custom values fail", e);
		}
	}

	public String getValue(String control) {
		Log.info(TAG, String.format("get (%s)", control));
		// Returns null for a control that was never set or loaded.
		return (String) values.get(control);
	}

	public void setValue(String control, String value) {
		Log.info(TAG, String.format("update (%s)", control));
		values.put(control, value);
	}

	private void ensureDirectory() {
		File saveDir = new File(baseDir);
		if (saveDir.exists()) {
			if (saveDir.isDirectory() == false) {
				return;
			}
			saveDir.delete();
		}
		saveDir.mkdir();
	}

	public void save() {
		Log.info(TAG, "save sso info");
		try {
			JSONArray array = new JSONArray();
			// Entries are written in HashMap iteration order, so the array order can change
			// between saves. load puts each entry by its control name, so order does not affect
			// the result.
			Iterator it = values.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("control", entry.getKey());
				jsonObj.put("value", entry.getValue());
				array.put(jsonObj);
			}

			ensureDirectory();
			String jsonStr = array.toString();
			byte[] rawByte = jsonStr.getBytes("utf-8");
			byte[] cipherByte = CryptoUtil.encrypt(rawByte, key);
			FileOutputStream ostream = new FileOutputStream(savedFilePath);
			try {
				ostream.write(cipherByte);
			} finally {
				ostream.close();
			}
		} catch (Exception e) {
			Log.errorThrowable(TAG, "save sso custom values fail", e);
		}
	}

	private native static String nGetCustomFileName();
}
