// Stand-in for the monitor's org.json JSONObject: the library it was written against has members
// (isJSONObject, isJSONArray, getJSONValue) that the served org.json lacks, so this holds only the
// members the monitor calls and hands the parsing to Gson.
package org.json;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * Keys keep the order of the text. Nested objects and arrays are wrapped once, so getJSONObject
 * and getJSONArray return the same instance for a key every time.
 */
public class JSONObject {
    private final JsonObject mJson;
    private final Map<String, Object> mValues = new LinkedHashMap<String, Object>();

    public JSONObject(String text) {
        this(parse(text));
    }

    private JSONObject(JsonObject json) {
        mJson = json;
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonObject()) {
                mValues.put(entry.getKey(), new JSONObject(value.getAsJsonObject()));
            } else if (value.isJsonArray()) {
                mValues.put(entry.getKey(), new JSONArray(value.getAsJsonArray()));
            } else {
                mValues.put(entry.getKey(), value);
            }
        }
    }

    private static JsonObject parse(String text) {
        try {
            JsonElement json = JsonParser.parseString(text);
            if (!json.isJsonObject()) {
                throw new JSONException("A JSONObject text must begin with '{'");
            }
            return json.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    public int length() {
        return mValues.size();
    }

    public boolean isJSONObject(String key) {
        return mValues.get(key) instanceof JSONObject;
    }

    public boolean isJSONArray(String key) {
        return mValues.get(key) instanceof JSONArray;
    }

    public JSONObject getJSONObject(String key) {
        if (!isJSONObject(key)) {
            throw new JSONException("JSONObject[" + key + "] is not a JSONObject.");
        }
        return (JSONObject) mValues.get(key);
    }

    public JSONArray getJSONArray(String key) {
        if (!isJSONArray(key)) {
            throw new JSONException("JSONObject[" + key + "] is not a JSONArray.");
        }
        return (JSONArray) mValues.get(key);
    }

    /**
     * A scalar's text as written: 7 stays "7", a string comes without its quotes.
     */
    public String getJSONValue(String key) {
        Object value = mValues.get(key);
        if (value == null) {
            throw new JSONException("JSONObject[" + key + "] not found.");
        }
        if (value instanceof JsonElement && ((JsonElement) value).isJsonPrimitive()) {
            return ((JsonElement) value).getAsString();
        }
        return value.toString();
    }

    public Iterator<String> keys() {
        return mValues.keySet().iterator();
    }

    public JSONArray names() {
        JSONArray names = new JSONArray();
        for (String key : mValues.keySet()) {
            names.add(key);
        }
        return names;
    }

    /**
     * Compact JSON, with no spaces.
     */
    @Override
    public String toString() {
        return mJson.toString();
    }
}
