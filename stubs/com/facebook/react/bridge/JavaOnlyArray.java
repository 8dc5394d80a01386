// Stand-in for React Native's JavaOnlyArray: an array held in Java, printed as JSON.
package com.facebook.react.bridge;

import org.json.JSONArray;

import java.util.ArrayList;

public class JavaOnlyArray implements WritableArray {
    private final ArrayList<Object> values = new ArrayList<>();

    public ArrayList<Object> toArrayList() {
        return new ArrayList<>(values);
    }

    void push(Object value) {
        values.add(value);
    }

    public void pushString(String value) {
        values.add(value);
    }

    @Override
    public String toString() {
        return new JSONArray(values).toString();
    }
}
