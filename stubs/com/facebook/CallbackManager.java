// Stand-in for the Facebook SDK's CallbackManager: hands an activity result to the handler that was
// registered for its request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    private final Map<Integer, Handler> handlers = new HashMap<>();

    /** Handles the result of one request code. */
    public interface Handler {
        void onActivityResult(int resultCode, Intent data);
    }

    public void register(int requestCode, Handler handler) {
        handlers.put(requestCode, handler);
    }

    /** True when a handler took the result. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Handler handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
