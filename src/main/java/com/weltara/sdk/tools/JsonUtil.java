package com.weltara.sdk.tools;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * JSON helpers for the parameters that the game passes as JSON text.
 */
public class JsonUtil {

    /**
     * Copies the object's top-level entries; a nested object or array stays a JSONObject or
     * JSONArray.
     */
    public static HashMap<String, Object> jsonToHashMap(JSONObject json) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.get(key));
        }
        return map;
    }
}
