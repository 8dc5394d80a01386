/*
 * Connects Google sign-in to React Native on Android: JavaScript calls configure first, then
 * signIn, signOut or revoke, and each call settles the promise it was given. signIn stores its
 * promise in pendingPromise and runs a Credential Manager request. A NoCredentialException or
 * other non-cancel error on the first request starts a single retry with account filtering and
 * auto-select off, while later errors reject. resetState clears the shared fields (pendingPromise,
 * isAttempted, cancellationSignal) after each outcome, and SharedPreferences keep whether a
 * sign-in succeeded and the last email, which revoke needs.
 */
package me.melledex

import android.accounts.Account
import android.content.Context
import android.content.SharedPreferences
import android.os.CancellationSignal
import android.util.Base64
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.RevokeAccessRequest
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.Scope
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import me.melledex.specs.NativeRNGoogleCredentialSignInSpec

class RNGoogleCredentialSignInModule(private val reactContext: ReactApplicationContext) :
    NativeRNGoogleCredentialSignInSpec(reactContext) {

    /**
     * Stays null until configure succeeds; startSignInAttempt rejects with NOT_CONFIGURED while it
     * is null.
     */
    private var credentialManager: CredentialManager? = null
    /**
     * Non-null only while a sign-in is running; signIn refuses a second call while it is set, and
     * failAndReset rejects it before clearing it.
     */
    private var pendingPromise: Promise? = null
    /**
     * False for the first request of a sign-in and true once the one fallback retry starts, so a
     * second failure rejects instead of retrying again.
     */
    private var isAttempted = false
    private var webClientId: String? = null
    /**
     * A new signal is made for each credential request and cancelled by resetState, signOut and
     * revoke.
     */
    private var cancellationSignal: CancellationSignal? = null

    /**
     * Lazy, so the preferences file opens on first use; it holds hasSignedInBefore and
     * lastSignedEmail.
     */
    private val prefs: SharedPreferences by lazy {
        reactContext.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE)
    }

    /**
     * JavaScript reaches the module by this name, and playServicesAvailable also uses it as its
     * log tag.
     */
    override fun getName(): String = "RNGoogleCredentialSignIn"

    // -----------------------------
    // Configuration
    // -----------------------------
    override fun configure(webClientId: String, promise: Promise) {
        try {
            // If create throws, the catch rejects with CONFIGURE_ERROR before webClientId is
            // assigned.
            credentialManager = CredentialManager.create(reactContext)
            this.webClientId = webClientId
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("CONFIGURE_ERROR", e.message)
        }
    }

    // -----------------------------
    // playServicesAvailable
    // -----------------------------
    override fun playServicesAvailable(promise: Promise) {
        val currentActivity = currentActivity
        if (currentActivity == null) {
            Log.w(name, "could not determine playServicesAvailable, activity is null")
            promise.reject("NULL_ACTIVITY", "could not determine playServicesAvailable, activity is null")
            return
        }

        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val status = googleApiAvailability.isGooglePlayServicesAvailable(currentActivity)
        // A user-resolvable status shows the Play services dialog, but the promise is rejected
        // either way without waiting for the dialog.
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                val dialog = googleApiAvailability.getErrorDialog(currentActivity, status, 2404)
                dialog?.show()
            }
            promise.reject("PLAY_SERVICES_NOT_AVAILABLE", "Play services not available")
        } else {
            promise.resolve(true)
        }
    }

    // -----------------------------
    // Sign In attempt logic
    // -----------------------------
    private fun startSignInAttempt(autoSelect: Boolean, filterAuthorizedOnly: Boolean) {
        // Builds one Google ID credential request and routes its outcome: success resolves the
        // stored promise, and errors either reject or hand off to attemptFallback.
        val activity = currentActivity
        if (activity == null) {
            failAndReset("NULL_ACTIVITY", "Activity became null during sign in")
            return
        }

        val manager = credentialManager
        if (manager == null) {
            failAndReset("NOT_CONFIGURED", "CredentialManager not configured")
            return
        }

        Log.d(TAG, "startSignInAttempt autoSelect=$autoSelect filterAuthorizedOnly=$filterAuthorizedOnly isAttempted=$isAttempted")

        // A null webClientId makes the !! throw, and the catch turns that into
        // REQUEST_BUILD_ERROR.
        val request: GetCredentialRequest = try {
            GetCredentialRequest.Builder()
                .addCredentialOption(
                    GetGoogleIdOption.Builder()
                        .setServerClientId(webClientId!!)
                        .setFilterByAuthorizedAccounts(filterAuthorizedOnly)
                        .setAutoSelectEnabled(autoSelect)
                        .build()
                )
                .build()
        } catch (e: Exception) {
            failAndReset("REQUEST_BUILD_ERROR", e.message ?: "Unknown error building request")
            return
        }

        cancellationSignal = CancellationSignal()
        // Callbacks run on the activity's main-thread executor.
        val executor = ContextCompat.getMainExecutor(activity)
        // Captures the promise before the async call so onResult settles the promise that started
        // this sign-in.
        val pending = pendingPromise ?: return

        manager.getCredential(activity, request, cancellationSignal, executor, object : CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
            override fun onResult(result: GetCredentialResponse) {
                Log.d(TAG, "onResult credential=${result.credential::class.java.simpleName}")
                handleCredentialResponse(result, pending)
                // Clearing state after handling lets the next signIn start;
                // handleCredentialResponse settles the promise itself.
                resetState()
            }

            override fun onError(e: GetCredentialException) {
                Log.w(TAG, "onError ${e::class.java.simpleName}: ${e.message} (attempted=$isAttempted)")
                // Cancellation rejects at once; other errors get one retry while isAttempted is
                // false. Example: a returning user with filtering on and no authorized account
                // gets NoCredentialException with isAttempted false, so the request is retried
                // with both flags false, and a second NoCredentialException rejects with
                // NO_CREDENTIAL.
                when (e) {
                    is GetCredentialCancellationException -> {
                        failAndReset("USER_CANCELED", "User canceled sign-in.")
                    }
                    is NoCredentialException -> {
                        if (!isAttempted) {
                            attemptFallback("no_credential")
                        } else {
                            failAndReset("NO_CREDENTIAL", "No credential found (autoSelect=$autoSelect filterAuth=$filterAuthorizedOnly)")
                        }
                    }
                    else -> {
                        if (!isAttempted) {
                            attemptFallback("error:${e::class.java.simpleName}")
                        } else {
                            failAndReset("SIGN_IN_ERROR", e.message ?: "Unknown sign-in error")
                        }
                    }
                }
            }
        })
    }

    private fun attemptFallback(reason: String = "error") {
        if (isAttempted) {
            failAndReset("FALLBACK_EXHAUSTED", "All sign-in attempts failed")
            return
        }

        // Set before the retry so errors from the nested attempt reject rather than retry again.
        isAttempted = true
        startSignInAttempt(autoSelect = false, filterAuthorizedOnly = false)
    }

    // -----------------------------
    // Token handling
    // -----------------------------
    private fun handleCredentialResponse(result: GetCredentialResponse, promise: Promise) {
        // Only a CustomCredential of the Google ID token type yields a token; other types, other
        // classes, empty tokens and parse errors each reject with their own code.
        try {
            val credential = result.credential
            if (credential is CustomCredential) {
                if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    try {
                        val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)
                        val idToken = googleIdTokenCredential.idToken
                        if (!idToken.isNullOrEmpty()) {
                            // Marks the device as signed in, so the next signIn starts with
                            // authorized-account filtering and auto-select on.
                            prefs.edit().putBoolean("hasSignedInBefore", true).apply()
                            // When no email can be read, any earlier stored email stays in place.
                            extractEmailFromIdToken(idToken)?.let { email ->
                                prefs.edit().putString("lastSignedEmail", email).apply()
                            }
                            promise.resolve(idToken)
                        } else {
                            promise.reject("NO_TOKEN", "ID Token is empty")
                        }
                    } catch (e: GoogleIdTokenParsingException) {
                        promise.reject("TOKEN_PARSE_ERROR", e.message)
                    }
                } else {
                    promise.reject("INVALID_CREDENTIAL", "Unexpected credential type ${credential.type}")
                }
            } else {
                promise.reject("INVALID_CREDENTIAL", "Unexpected credential class ${credential::class.java.simpleName}")
            }
        } catch (e: Exception) {
            promise.reject("HANDLE_RESPONSE_ERROR", e.message)
        }
    }


    /**
     * Reads the email claim from the token's second, base64url-encoded JSON segment without
     * checking the signature. Returns null if there are fewer than two dot-separated parts,
     * decoding or JSON parsing fails, or the claim is blank; for a token "a.b.c" only "b" is
     * decoded.
     */
    private fun extractEmailFromIdToken(idToken: String): String? {
        return try {
            val parts = idToken.split(".")
            if (parts.size < 2) return null
            val payloadJson = String(
                Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING),
                Charsets.UTF_8
            )
            val json = JSONObject(payloadJson)
            // optString gives an empty string for a missing key, which takeIf turns into null.
            json.optString("email").takeIf { it.isNotBlank() }
        } catch (_: Exception) {
            null
        }
    }

    // -----------------------------
    // Reset / error handling
    // -----------------------------
    private fun failAndReset(code: String, message: String?) {
        // With no pending promise nothing is rejected, but state is still cleared.
        pendingPromise?.reject(code, message)
        resetState()
    }

    private fun resetState() {
        // Asks Credential Manager to abandon any request still in flight.
        cancellationSignal?.cancel()
        cancellationSignal = null
        pendingPromise = null
        // Returning isAttempted to false gives the next sign-in its own fallback.
        isAttempted = false
    }

    private fun isConfigured(promise: Promise): Boolean {
        // Rejects the given promise itself, so callers only need to return on false.
        if (credentialManager == null || webClientId.isNullOrEmpty()) {
            promise.reject("NOT_CONFIGURED", "Google Signin is not configured. Call configure() first.")
            return false
        }
        return true
    }

    // -----------------------------
    // Public methods
    // -----------------------------
    override fun signIn(promise: Promise) {
        if (!isConfigured(promise)) return
        if (pendingPromise != null) {
            promise.reject("SIGN_IN_IN_PROGRESS", "Another sign-in is in progress")
            return
        }
        val activity = currentActivity
        if (activity == null) {
            promise.reject("NULL_ACTIVITY", "Current activity is null")
            return
        }

        // First-time users (false) see all accounts with no auto-select; after a successful
        // sign-in both flags are true.
        val hasSignedInBefore = prefs.getBoolean("hasSignedInBefore", false)
        // Stored before starting, so failures in startSignInAttempt reject this promise through
        // failAndReset.
        pendingPromise = promise
        isAttempted = false
        startSignInAttempt(autoSelect = hasSignedInBefore, filterAuthorizedOnly = hasSignedInBefore)
    }

    override fun signOut(promise: Promise) {
        // Cancels any running sign-in; resetState drops its pending promise without rejecting it.
        cancellationSignal?.cancel()
        resetState()

        if (!isConfigured(promise)) return
        // clearCredentialState is a suspend function, so it runs in a new main-thread coroutine
        // and the promise settles when it completes. Stored preferences are left unchanged, so the
        // next signIn still starts with filtering on.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                credentialManager?.clearCredentialState(ClearCredentialStateRequest())
                promise.resolve(true)
            } catch (e: Exception) {
                promise.reject("SIGN_OUT_ERROR", e.message)
            }
        }
    }

    override fun revoke(promise: Promise) {
        cancellationSignal?.cancel()
        resetState()

        val activity = currentActivity
        if (activity == null) {
            promise.reject("NULL_ACTIVITY", "Current activity is null")
            return
        }

        // Revoking needs an account, which comes only from the email saved after a successful
        // sign-in.
        val email = prefs.getString("lastSignedEmail", null)
        if (email.isNullOrBlank()) {
            promise.reject("NOT_LOGGED_IN", "No Google account email is stored. Sign in first.")
            return
        }

        // "com.google" is the Android account type for Google accounts.
        val account = Account(email, "com.google")
        val scopes = listOf(
            Scope("openid"),
            Scope("email"),
            Scope("profile")
        )

        try {
            val authorizationClient = Identity.getAuthorizationClient(activity)
            val request = RevokeAccessRequest.builder()
                .setAccount(account)
                .setScopes(scopes)
                .build()

            // Success clears both stored values so the next signIn starts unfiltered; failure
            // keeps them.
            authorizationClient.revokeAccess(request)
                .addOnSuccessListener {
                    prefs.edit()
                        .putBoolean("hasSignedInBefore", false)
                        .remove("lastSignedEmail")
                        .apply()
                    promise.resolve(true)
                }
                .addOnFailureListener { e ->
                    promise.reject("REVOKE_ERROR", e)
                }
        } catch (e: Exception) {
            // Catches synchronous failures from getting the client or building the request.
            promise.reject("REVOKE_ERROR", e)
        }
    }

    companion object {
        private const val TAG = "RNGoogleCredSignIn"
    }
}
