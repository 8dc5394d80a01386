// Stand-in for React Native's BaseJavaModule: constants, teardown and the event emitter callback
// that the host installs.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class BaseJavaModule implements NativeModule {
    protected Callback mEventEmitterCallback;

    public Map<String, Object> getConstants() {
        return null;
    }

    public void invalidate() {
    }

    public void setEventEmitterCallback(Callback callback) {
        mEventEmitterCallback = callback;
    }
}
