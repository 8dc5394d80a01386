// Stand-in for the Facebook SDK's CallbackManager: hands an activity result to the handler that was
// registered for its request code.
package u3;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class j_2 {
    private final Map<Integer, Handler> handlers = new HashMap<>();

    /** Handles the result of one request code. */
    public interface Handler {
        void onActivityResult(int resultCode, Intent data);
    }

    public void register(int requestCode, Handler handler) {
        handlers.put(requestCode, handler);
    }

    /** onActivityResult: true when a handler took the result. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        Handler handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }

    /** The factory: a() makes a new CallbackManager. */
    public static class a_2 {
        public static j_2 a() {
            return new j_2();
        }
    }
}
