// Stand-in for the Facebook SDK's LoginManager: logIn() starts the login screen for result, and the
// user's answer comes back through the CallbackManager to the registered callback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    static final int REQUEST_CODE = 64206;

    private FacebookCallback<LoginResult> callback;
    private Collection<String> pending;

    public static LoginManager getInstance() {
        return instance;
    }

    /** Registers the callback of the next login with the CallbackManager. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        callbackManager.register(REQUEST_CODE, this::onLoginResult);
    }

    /** Shows the login screen for the permissions. */
    public void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class)
            .putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
        pending = permissions;
    }

    /** There is no current token any more. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void onLoginResult(int resultCode, Intent data) {
        FacebookCallback<LoginResult> target = callback;
        if (target == null) {
            return;
        }
        String error = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ERROR);
        if (error != null) {
            target.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_OK) {
            target.onSuccess(new LoginResult(AccessToken.grant(pending)));
        } else {
            target.onCancel();
        }
    }
}
