// Stand-in for the host's Promise: records how a call settled, for the JavaScript side to read.
// As in React Native, only the first settlement counts.
package com.facebook.react.bridge;

import org.json.JSONObject;

public class PromiseImpl implements Promise {
    public boolean settled;
    public Object value;
    public String code;
    public String message;

    public void resolve(Object value) {
        settle(value, null, null);
    }

    public void reject(String code, String message) {
        settle(null, code, message);
    }

    public void reject(String code, Throwable throwable) {
        settle(null, code, throwable.getMessage());
    }

    public void reject(String code, String message, Throwable throwable) {
        settle(null, code, message);
    }

    public void reject(Throwable throwable) {
        settle(null, "EUNSPECIFIED", throwable.getMessage());
    }

    private void settle(Object value, String code, String message) {
        if (settled) {
            return;
        }
        settled = true;
        this.value = value;
        this.code = code == null && message != null ? "EUNSPECIFIED" : code;
        this.message = message;
    }

    @Override
    public String toString() {
        return !settled ? "pending" : code == null ? "resolve " + json(value) : "reject " + code + " " + message;
    }

    /** A value as JavaScript would see it, written as JSON. */
    public static String json(Object value) {
        if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        if (value instanceof ReadableMap || value instanceof ReadableArray) {
            return value.toString();
        }
        return String.valueOf(JSONObject.wrap(value));
    }
}
