// Stand-in for the monitor's org.json JSONArray (see JSONObject): only the members the monitor
// calls, over Gson.
package org.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public class JSONArray {
    private final JsonArray mJson;

    public JSONArray() {
        this(new JsonArray());
    }

    JSONArray(JsonArray json) {
        mJson = json;
    }

    void add(String value) {
        mJson.add(value);
    }

    public int length() {
        return mJson.size();
    }

    public float getFloat(int index) {
        JsonElement value = mJson.get(index);
        try {
            return value.getAsFloat();
        } catch (RuntimeException e) {
            throw new JSONException("JSONArray[" + index + "] is not a number.", e);
        }
    }

    public String getString(int index) {
        JsonElement value = mJson.get(index);
        // Any primitive, including a number or boolean, gives its text in this stub, unlike
        // org.json, which throws for anything not a string.
        if (!value.isJsonPrimitive()) {
            throw new JSONException("JSONArray[" + index + "] not a string.");
        }
        return value.getAsString();
    }

    /**
     * Compact JSON, with no spaces.
     */
    @Override
    public String toString() {
        return mJson.toString();
    }
}
