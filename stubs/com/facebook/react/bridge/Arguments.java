// Stand-in for React Native's Arguments: makes maps and arrays, and reads JSON into them.
package com.facebook.react.bridge;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

public final class Arguments {
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray fromList(List<?> list) {
        JavaOnlyArray array = new JavaOnlyArray();
        for (Object value : list) {
            array.pushString((String) value);
        }
        return array;
    }

    /** JSON as the JavaScript side sends it: objects become maps, arrays become arrays. */
    public static Object fromJson(Object json) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            JavaOnlyMap map = new JavaOnlyMap();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray source = (JSONArray) json;
            JavaOnlyArray array = new JavaOnlyArray();
            for (int i = 0; i < source.length(); i++) {
                array.push(fromJson(source.opt(i)));
            }
            return array;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
