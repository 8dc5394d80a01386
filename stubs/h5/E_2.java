// Stand-in for the Facebook SDK's LoginManager: k() starts the login screen for result, and the
// user's answer comes back through the CallbackManager to the registered callback.
package h5;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;
import com.facebook.a_2;

import java.util.ArrayList;
import java.util.Collection;

import u3.j_2;
import u3.l_2;
import u3.o_2;

public class E_2 {
    public static final Instance j = new Instance();
    static final int REQUEST_CODE = 64206;

    private l_2<G_2> callback;
    private Collection<String> pending;

    public static final class Instance {
        private final E_2 loginManager = new E_2();

        /** getInstance. */
        public E_2 c() {
            return loginManager;
        }
    }

    /** Registers the callback of the next login with the CallbackManager. */
    public void p(j_2 callbackManager, l_2<G_2> callback) {
        this.callback = callback;
        callbackManager.register(REQUEST_CODE, this::onLoginResult);
    }

    /** Logs in: shows the login screen for the permissions. */
    public void k(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class)
            .putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
        pending = permissions;
    }

    /** Logs out: there is no current token any more. */
    public void l() {
        a_2.v.h(null);
    }

    private void onLoginResult(int resultCode, Intent data) {
        l_2<G_2> target = callback;
        if (target == null) {
            return;
        }
        String error = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ERROR);
        if (error != null) {
            target.a(new o_2(error));
        } else if (resultCode == Activity.RESULT_OK) {
            target.onSuccess(new G_2(a_2.grant(pending)));
        } else {
            target.onCancel();
        }
    }
}
