/*
 * Converts string arrays to and from JSON with the shared Gson held on TormeraSdk, and returns
 * null for a null input in both directions.
 */
package io.tormera.sdk;

public final class StringArrayJsonConverter {

    public final String toJson(String[] data) {
        if (data == null) {
            return null;
        }
        return TormeraSdk.gson.toJson(data);
    }

    public final String[] fromJson(String json) {
        if (json == null) {
            return null;
        }
        return TormeraSdk.gson.fromJson(json, String[].class);
    }
}
