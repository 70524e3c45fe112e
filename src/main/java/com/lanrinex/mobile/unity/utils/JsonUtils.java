package com.lanrinex.mobile.unity.utils;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    private static final String TAG = "JsonUtils";

    /**
     * Puts the value unless it is null; a value JSON cannot hold is logged and left out.
     */
    public static void putOpt(JSONObject json, String key, Object value) {
        try {
            json.putOpt(key, value);
        } catch (JSONException e) {
            Log.e(TAG, "putOpt failed for key " + key, e);
        }
    }
}
