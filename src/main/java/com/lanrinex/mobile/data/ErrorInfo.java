package com.lanrinex.mobile.data;

import com.lanrinex.mobile.unity.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Why an ad request failed. The message may be null.
 */
public class ErrorInfo {
    public String errorMessage;

    public ErrorInfo(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * A new object on every call; a null message leaves out the "errMsg" key.
     */
    public JSONObject getJsonObject() {
        JSONObject json = new JSONObject();
        JsonUtils.putOpt(json, "errMsg", errorMessage);
        return json;
    }
}
