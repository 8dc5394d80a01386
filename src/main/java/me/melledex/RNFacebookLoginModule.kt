/*
 * Bridges Facebook login to React Native. logIn registers a LoginCallback on the UI thread and
 * starts the flow from the current activity. The result comes back through onActivityResult, which
 * reaches this module because it registers itself as an activity listener at construction and
 * unregisters in invalidate. revoke sends a DELETE request on me/permissions and calls l()
 * whatever the outcome. Every entry point calls FacebookSdk.fullyInitialize() before touching the
 * SDK.
 */
package me.melledex

import android.app.Activity
import android.content.Intent

import com.facebook.FacebookSdk
import com.facebook.i_2
import com.facebook.k_2
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.UiThreadUtil

import h5.E_2
import h5.G_2

import me.melledex.specs.NativeRNFacebookLoginSpec

import u3.F_2
import u3.j_2
import u3.l_2
import u3.o_2

class RNFacebookLoginModule(reactContext: ReactApplicationContext) :
    NativeRNFacebookLoginSpec(reactContext), ActivityEventListener {
    /**
     * One instance per module; onActivityResult forwards every activity result to it, and it is
     * handed to loginManager.p in each logIn call.
     */
    private val callbackManager: j_2 = j_2.a_2.a()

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

                val loginManager = E_2.j.c()

                // Clear an existing session before starting a new login.
                if (com.facebook.a_2.v.e() != null) {
                    loginManager.l()
                }

                // The callback is registered before k(...) is called with the activity and the
                // permission list.
                loginManager.p(callbackManager, LoginCallback(promise))
                loginManager.k(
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
    private class LoginCallback(private val promise: Promise) : l_2<G_2> {
        override fun onSuccess(result: G_2) {
            // Passes result.a() to com.facebook.a_2.v.h, and the accessToken string returned to
            // JavaScript is result.a().l().
            com.facebook.a_2.v.h(result.a())

            val response = Arguments.createMap().apply {
                putBoolean("isCancelled", false)
                putString("accessToken", result.a().l())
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
        override fun a(error: o_2) {
            promise.reject("E_FACEBOOK_LOGIN", error.message, error)
        }
    }

    override fun logOut() {
        FacebookSdk.fullyInitialize()
        E_2.j.c().l()
    }

    override fun revoke(promise: Promise) {
        FacebookSdk.fullyInitialize()

        val accessToken = com.facebook.a_2.v.e()
        // When e() returns null, no network request is made: l() is called and the promise
        // resolves with null.
        if (accessToken == null) {
            E_2.j.c().l()
            promise.resolve(null)
            return
        }

        // l() runs before the response is examined, so it runs even when the server returns an
        // error; the reject message falls back to error.toString() when c() is null.
        val callback = i_2.b_2 { response ->
            E_2.j.c().l()

            val error = response.b()
            if (error != null) {
                val message = error.c() ?: error.toString()
                promise.reject("E_FACEBOOK_REVOKE", message)
            } else {
                promise.resolve(null)
            }
        }

        // DELETE on me/permissions/ using the current token, with the callback above as the
        // completion handler.
        val request = i_2(accessToken, "me/permissions/", null, F_2.DELETE, callback)
        k_2(request).apply {
            D(10_000)
            j()
        }
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwards every result, whatever its requestCode, and leaves it to callbackManager to
        // handle.
        callbackManager.a(requestCode, resultCode, data)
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
