// Stand-in for org.json's JSONException: the monitor's JSON library is not served by any
// registry (see JSONObject).
package org.json;

public class JSONException extends RuntimeException {
    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }

    public JSONException(String message) {
        super(message);
    }
}
