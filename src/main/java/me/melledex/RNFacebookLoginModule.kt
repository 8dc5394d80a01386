/*
 * Bridges Facebook login to React Native. logIn registers a LoginCallback on the UI thread and
 * starts the flow from the current activity. The result comes back through onActivityResult, which
 * reaches this module because it registers itself as an activity listener at construction and
 * unregisters in invalidate. revoke sends a DELETE request on me/permissions and calls logOut()
 * whatever the outcome. Every entry point calls FacebookSdk.fullyInitialize() before touching the
 * SDK.
 */
package me.melledex

import android.app.Activity
import android.content.Intent

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphRequestBatch
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.UiThreadUtil

import me.melledex.specs.NativeRNFacebookLoginSpec

class RNFacebookLoginModule(reactContext: ReactApplicationContext) :
    NativeRNFacebookLoginSpec(reactContext), ActivityEventListener {
    /**
     * One instance per module; onActivityResult forwards every activity result to it, and it is
     * handed to loginManager.registerCallback in each logIn call.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    init {
        reactContext.addActivityEventListener(this)
    }

    override fun logIn(permissions: ReadableArray, isLimited: Boolean, promise: Promise) {
        val activity = reactApplicationContext.currentActivity
        // Rejects at once when there is no current activity, because the login flow is launched
        // from one.
        if (activity == null) {
            promise.reject("E_FACEBOOK_LOGIN", "Activity is not available")
            return
        }

        // The SDK work runs on the UI thread, so the promise settles asynchronously; any exception
        // thrown there rejects it with E_FACEBOOK_LOGIN.
        UiThreadUtil.runOnUiThread {
            try {
                FacebookSdk.fullyInitialize()

                val loginManager = LoginManager.getInstance()

                // Clear an existing session before starting a new login.
                if (AccessToken.getCurrentAccessToken() != null) {
                    loginManager.logOut()
                }

                // The callback is registered before logIn(...) is called with the activity and the
                // permission list.
                loginManager.registerCallback(callbackManager, LoginCallback(promise))
                loginManager.logIn(
                    activity,
                    permissions.toArrayList().map { it.toString() }
                )
            } catch (error: Exception) {
                promise.reject("E_FACEBOOK_LOGIN", error.message, error)
            }
        }
    }

    /**
     * Holds the promise of a single logIn call and settles it from whichever of the three
     * callbacks fires.
     */
    private class LoginCallback(private val promise: Promise) : FacebookCallback<LoginResult> {
        override fun onSuccess(result: LoginResult) {
            // Makes result.accessToken current, and the accessToken string returned to JavaScript
            // is result.accessToken.token.
            AccessToken.setCurrentAccessToken(result.accessToken)

            val response = Arguments.createMap().apply {
                putBoolean("isCancelled", false)
                putString("accessToken", result.accessToken.token)
            }
            promise.resolve(response)
        }

        override fun onCancel() {
            val response = Arguments.createMap().apply {
                putBoolean("isCancelled", true)
            }
            promise.resolve(response)
        }

        /**
         * Rejects with E_FACEBOOK_LOGIN and keeps the original error as the cause.
         */
        override fun onError(error: FacebookException) {
            promise.reject("E_FACEBOOK_LOGIN", error.message, error)
        }
    }

    override fun logOut() {
        FacebookSdk.fullyInitialize()
        LoginManager.getInstance().logOut()
    }

    override fun revoke(promise: Promise) {
        FacebookSdk.fullyInitialize()

        val accessToken = AccessToken.getCurrentAccessToken()
        // When there is no current token, no network request is made: logOut() is called and the
        // promise resolves with null.
        if (accessToken == null) {
            LoginManager.getInstance().logOut()
            promise.resolve(null)
            return
        }

        // logOut() runs before the response is examined, so it runs even when the server returns
        // an error; the reject message falls back to error.toString() when errorMessage is null.
        val callback = GraphRequest.Callback { response ->
            LoginManager.getInstance().logOut()

            val error = response.error
            if (error != null) {
                val message = error.errorMessage ?: error.toString()
                promise.reject("E_FACEBOOK_REVOKE", message)
            } else {
                promise.resolve(null)
            }
        }

        // DELETE on me/permissions/ using the current token, with the callback above as the
        // completion handler.
        val request = GraphRequest(accessToken, "me/permissions/", null, HttpMethod.DELETE, callback)
        GraphRequestBatch(request).apply {
            setTimeout(10_000)
            executeAsync()
        }
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwards every result, whatever its requestCode, and leaves it to callbackManager to
        // handle.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onNewIntent(intent: Intent) {
    }

    override fun onUserLeaveHint(activity: Activity) {
        super.onUserLeaveHint(activity)
    }

    override fun invalidate() {
        // Removes the listener added in init, so a module that has been torn down no longer
        // receives activity results.
        reactApplicationContext.removeActivityEventListener(this)
        super.invalidate()
    }
}
