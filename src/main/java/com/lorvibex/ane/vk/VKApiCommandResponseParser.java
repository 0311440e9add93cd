package com.lorvibex.ane.vk;

import com.vk.api.sdk.VKApiResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the API's answer, {"response": ...}, into the JSONObject that VKApiCommand returns.
 */
public class VKApiCommandResponseParser implements VKApiResponseParser<JSONObject> {
    @Override
    public JSONObject parse(String response) throws JSONException {
        return new JSONObject(response);
    }
}
