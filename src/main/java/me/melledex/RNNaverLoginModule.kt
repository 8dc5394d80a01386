/*
 * Bridges the Naver login SDK to React Native promises. initialize runs SDK setup on a shared
 * main-thread coroutine scope and turns the SDK's callback into a suspension, so the promise
 * settles only when setup succeeds or fails. logIn, logOut and revoke each wrap one SDK call and
 * resolve or reject from its callback. The scope and initializer live in the companion object, so
 * every module instance shares them. logIn checks the SDK state itself and refuses to start while
 * setup is pending, so initialize must complete first.
 */
package me.melledex

import android.app.Activity
import android.content.Context
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.UiThreadUtil
import com.navercorp.nid.NidOAuth
import com.navercorp.nid.core.data.datastore.NidOAuthInitializingCallback
import com.navercorp.nid.core.data.errorcode.NidOAuthErrorCode
import com.navercorp.nid.oauth.domain.enum_.NidOAuthLoginState
import com.navercorp.nid.oauth.util.NidOAuthCallback
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import me.melledex.specs.NativeRNNaverLoginSpec

class RNNaverLoginModule(
  reactContext: ReactApplicationContext
) : NativeRNNaverLoginSpec(reactContext) {

  companion object {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later initialize calls,
     * and Dispatchers.Main runs setup on the main thread.
     */
    private val sdkScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * The readiness check given to the initializer is the same state test that logIn applies
     * before requesting login.
     */
    private val initialization = SdkInitializer(
      scope = sdkScope,
      isReady = { isStateUsable() },
    )

    // The SDK can be used once it is neither uninitialized nor still initializing
    private fun isStateUsable(): Boolean {
      return when (NidOAuth.getState()) {
        NidOAuthLoginState.NEED_INIT,
        NidOAuthLoginState.OAUTH_DATA_INITIALIZING -> false
        else -> true
      }
    }
  }

  override fun initialize(
    clientId: String,
    clientSecret: String,
    appName: String,
    urlScheme: String,
    promise: Promise,
  ) {
    // The application context outlives any single activity, unlike the activity that logIn needs.
    val appContext = reactApplicationContext.applicationContext

    sdkScope.launch {
      try {
        initialization.execute {
          // Suspends until one SDK callback resumes it; a failure resumes with the exception,
          // which is thrown out of execute into the catch below.
          suspendCancellableCoroutine { cont ->
            NidOAuth.initialize(
              appContext,
              clientId,
              clientSecret,
              appName,
              object : NidOAuthInitializingCallback {
                override fun onSuccess() = cont.resume(Unit)
                override fun onFailure(e: Exception) = cont.resumeWithException(e)
              }
            )
          }
        }

        // Reached only when execute returns without throwing.
        promise.resolve(null)
      } catch (e: Exception) {
        // Any exception from execute or from the SDK failure callback rejects with E_NAVER_INIT
        // and that exception's message.
        promise.reject("E_NAVER_INIT", e.message, e)
      }
    }
  }

  override fun logIn(promise: Promise) {
    // Login needs a current activity; without one the promise is rejected at once and nothing is
    // posted to the UI thread.
    val activity = reactApplicationContext.currentActivity
      ?: return promise.reject("E_NAVER_LOGIN", "Activity is not available")

    UiThreadUtil.runOnUiThread {
      // The state is checked on the UI thread right before the request, so NEED_INIT or
      // OAUTH_DATA_INITIALIZING rejects with that state in the message instead of calling the SDK.
      if (!isStateUsable()) {
        promise.reject("E_NAVER_LOGIN", "NidOAuth is not ready: ${NidOAuth.getState()}")
        return@runOnUiThread
      }

      NidOAuth.requestLogin(
        activity,
        object : NidOAuthCallback {
          override fun onSuccess() {
            // The access token is read from the SDK after login succeeds and returned with
            // isCancelled false.
            promise.resolve(Arguments.createMap().apply {
              putBoolean("isCancelled", false)
              putString("accessToken", NidOAuth.getAccessToken())
            })
          }

          override fun onFailure(errorCode: String, errorDesc: String) {
            // Two shapes count as user cancellation: the SDK's client user-cancel code, or
            // access_denied paired with exactly "Canceled By User". Both resolve with isCancelled
            // true and no token, so JS does not see a cancel as an error; any other code rejects
            // with "code: description".
            if (
              errorCode == NidOAuthErrorCode.CLIENT_USER_CANCEL.code ||
              (errorCode == "access_denied" && errorDesc == "Canceled By User")
            ) {
              promise.resolve(Arguments.createMap().apply {
                putBoolean("isCancelled", true)
              })
            } else {
              promise.reject("E_NAVER_LOGIN", "$errorCode: $errorDesc")
            }
          }
        }
      )
    }
  }

  override fun logOut(promise: Promise) {
    // Unlike logIn, this calls the SDK directly, with no readiness check and no switch to the UI
    // thread.
    NidOAuth.logout(object : NidOAuthCallback {
      override fun onSuccess() {
        promise.resolve(null)
      }

      override fun onFailure(errorCode: String, errorDesc: String) {
        promise.reject("E_NAVER_LOGOUT", "$errorCode: $errorDesc")
      }
    })
  }

  override fun revoke(promise: Promise) {
    // Outcomes map to the promise the same way as logOut, differing only in the E_NAVER_REVOKE
    // rejection code.
    NidOAuth.disconnect(object : NidOAuthCallback {
      override fun onSuccess() {
        promise.resolve(null)
      }

      override fun onFailure(errorCode: String, errorDesc: String) {
        promise.reject("E_NAVER_REVOKE", "$errorCode: $errorDesc")
      }
    })
  }
}
