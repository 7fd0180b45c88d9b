/*
 * convert walks the org.json tree recursively, so values nested at any depth are converted as
 * well.
 */
package com.garsadex.ssl.vpn.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parses JSON text into plain collections: objects become HashMaps, arrays ArrayLists and scalars
 * their text, so callers can cast every scalar to String.
 */
public final class JsonParser {
    public static Object parse(String json) throws JSONException {
        // nextValue reads only the first JSON value in the text.
        return convert(new JSONTokener(json).nextValue());
    }

    private static Object convert(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            HashMap map = new HashMap();
            Iterator keys = object.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                map.put(key, convert(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList list = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i)));
            }
            return list;
        }
        // A JSON null becomes a Java null, so maps and lists may hold nulls. Numbers and booleans
        // become text, for example 1.5 becomes "1.5" and true becomes "true".
        return value == JSONObject.NULL ? null : String.valueOf(value);
    }
}
