// Stand-in for the Naver login SDK's NidOAuth. initialize moves the state from NEED_INIT through
// OAUTH_DATA_INITIALIZING to NEED_LOGIN, and fails for a blank client id or secret; requestLogin
// shows a login dialog on the activity and settles from the user's answer; logout forgets the
// token; disconnect revokes it, and fails when there is none. Callbacks come on the main thread.
package com.navercorp.nid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.navercorp.nid.core.data.datastore.NidOAuthInitializingCallback;
import com.navercorp.nid.core.data.errorcode.NidOAuthErrorCode;
import com.navercorp.nid.oauth.domain.enum_.NidOAuthLoginState;
import com.navercorp.nid.oauth.util.NidOAuthCallback;

import java.util.UUID;

public final class NidOAuth {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static NidOAuthLoginState state = NidOAuthLoginState.NEED_INIT;
    private static String clientName;
    private static String accessToken;

    public static synchronized NidOAuthLoginState getState() {
        return state;
    }

    public static synchronized String getAccessToken() {
        return accessToken;
    }

    public static synchronized void initialize(Context context, String clientId, String clientSecret, String name,
            NidOAuthInitializingCallback callback) {
        state = NidOAuthLoginState.OAUTH_DATA_INITIALIZING;
        MAIN.post(() -> {
            synchronized (NidOAuth.class) {
                if (clientId.trim().isEmpty() || clientSecret.trim().isEmpty()) {
                    state = NidOAuthLoginState.NEED_INIT;
                } else {
                    clientName = name;
                    state = accessToken == null ? NidOAuthLoginState.NEED_LOGIN : NidOAuthLoginState.OK;
                }
            }
            if (state == NidOAuthLoginState.NEED_INIT) {
                callback.onFailure(new IllegalArgumentException("The client id and secret must not be blank"));
            } else {
                callback.onSuccess();
            }
        });
    }

    public static void requestLogin(Activity activity, NidOAuthCallback callback) {
        NidOAuthErrorCode cancel = NidOAuthErrorCode.CLIENT_USER_CANCEL;
        // A plain dialog takes the place of the SDK's login, which goes through the Naver app or a
        // browser.
        new AlertDialog.Builder(activity)
            .setTitle("Log in to " + clientName + " with Naver")
            .setPositiveButton("Log in", (dialog, which) -> {
                synchronized (NidOAuth.class) {
                    // The token is made on the device from a random UUID, with no server, unlike
                    // the SDK, which gets one from Naver.
                    accessToken = "AAAA" + UUID.randomUUID().toString().replace("-", "");
                    state = NidOAuthLoginState.OK;
                }
                callback.onSuccess();
            })
            .setNegativeButton("Cancel", (dialog, which) -> callback.onFailure(cancel.getCode(), cancel.getDescription()))
            .setOnCancelListener(dialog -> callback.onFailure(cancel.getCode(), cancel.getDescription()))
            .show();
    }

    public static void logout(NidOAuthCallback callback) {
        synchronized (NidOAuth.class) {
            forget();
        }
        MAIN.post(callback::onSuccess);
    }

    /**
     * Nothing is sent to a server, while the SDK revokes the token on Naver's side.
     */
    public static void disconnect(NidOAuthCallback callback) {
        boolean revoked;
        synchronized (NidOAuth.class) {
            revoked = accessToken != null;
            forget();
        }
        NidOAuthErrorCode none = NidOAuthErrorCode.NO_ACCESS_TOKEN;
        MAIN.post(() -> {
            if (revoked) {
                callback.onSuccess();
            } else {
                callback.onFailure(none.getCode(), none.getDescription());
            }
        });
    }

    private static void forget() {
        accessToken = null;
        if (state == NidOAuthLoginState.OK) {
            state = NidOAuthLoginState.NEED_LOGIN;
        }
    }
}
