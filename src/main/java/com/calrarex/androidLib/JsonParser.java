/*
 * Pulls plain text out of two JSON shapes: dictation results, whose words are concatenated, and
 * translation results, from which one field is read.
 */
package com.calrarex.androidLib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the recogniser's result JSON.
 */
public class JsonParser {
    /**
     * Joins the best candidate (cw[0].w) of every word in ws; "" when the JSON cannot be read.
     */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                // Only the first candidate of each word counts, so [{"w":"按"},{"w":"暗"}] adds 按.
                // An empty cw list throws here and ends the loop.
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Words appended before a failure are kept, so malformed input can give partial text
        // rather than an empty string.
        return text.toString();
    }

    /**
     * The given field (dst or src) of trans_result; "" when there is none.
     */
    public static String parseTransResult(String json, String key) {
        try {
            return new JSONObject(json).getJSONObject("trans_result").optString(key);
        } catch (JSONException e) {
            return "";
        }
    }
}
