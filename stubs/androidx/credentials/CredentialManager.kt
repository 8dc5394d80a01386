/*
 * Stand-in for androidx.credentials with Google Play services as its provider (these machines have
 * none): the classes that the app calls. A request for Google ID tokens offers the device's accounts
 * of type com.google, or, filtered to authorized accounts, those that signed in to this app and were
 * not revoked since. Auto-select with exactly one such account takes it without asking, unless
 * clearCredentialState has turned auto-select off until the next sign-in; otherwise a picker dialog
 * on the activity asks the user. The credential carries a JWT-shaped ID token with the account's
 * email and the server client id as audience; its signature part proves nothing.
 */
package androidx.credentials

import android.accounts.AccountManager
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.os.CancellationSignal
import android.util.Base64
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.security.SecureRandom
import java.util.concurrent.Executor
import org.json.JSONObject

interface CredentialManagerCallback<R, E> {
  fun onResult(result: R)
  fun onError(e: E)
}

open class Credential(val type: String, val data: Bundle)

class CustomCredential(type: String, data: Bundle) : Credential(type, data)

open class CredentialOption

class GetCredentialRequest private constructor(val credentialOptions: List<CredentialOption>) {
  class Builder {
    private val options = mutableListOf<CredentialOption>()
    fun addCredentialOption(option: CredentialOption) = apply { options.add(option) }
    fun build() = GetCredentialRequest(options.toList())
  }
}

class GetCredentialResponse(val credential: Credential)

class ClearCredentialStateRequest

class CredentialManager private constructor(private val context: Context) {
  companion object {
    private const val AUTO_SELECT_OFF = "autoSelectOff"

    @JvmStatic
    fun create(context: Context) = CredentialManager(context.applicationContext)
  }

  fun getCredential(
    context: Context,
    request: GetCredentialRequest,
    cancellationSignal: CancellationSignal?,
    executor: Executor,
    callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
  ) {
    val option = request.credentialOptions.filterIsInstance<GetGoogleIdOption>().first()
    val record = Identity.record(this.context)
    val authorized = record.getStringSet(Identity.AUTHORIZED, emptySet())!!
    val accounts = AccountManager.get(this.context).getAccountsByType("com.google").map { it.name }
      .filter { !option.filterByAuthorizedAccounts || it in authorized }
    fun deliver(email: String) {
      record.edit().putStringSet(Identity.AUTHORIZED, authorized + email).putBoolean(AUTO_SELECT_OFF, false).apply()
      val data = Bundle().apply { putString(GoogleIdTokenCredential.BUNDLE_KEY_ID_TOKEN, idToken(email, option.serverClientId)) }
      executor.execute { callback.onResult(GetCredentialResponse(CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data))) }
    }
    when {
      accounts.isEmpty() -> executor.execute { callback.onError(NoCredentialException("No credentials available")) }
      option.autoSelectEnabled && accounts.size == 1 && !record.getBoolean(AUTO_SELECT_OFF, false) -> deliver(accounts[0])
      else -> {
        val cancel = { executor.execute { callback.onError(GetCredentialCancellationException("User cancelled the selector")) } }
        val picker = AlertDialog.Builder(context)
          .setTitle("Choose an account")
          .setItems(accounts.toTypedArray()) { _, which -> deliver(accounts[which]) }
          .setNegativeButton("Cancel") { _, _ -> cancel() }
          .setOnCancelListener { cancel() }
          .show()
        cancellationSignal?.setOnCancelListener { picker.dismiss() }
      }
    }
  }

  /** Turns auto-select off until the next sign-in. */
  suspend fun clearCredentialState(request: ClearCredentialStateRequest) {
    Identity.record(context).edit().putBoolean(AUTO_SELECT_OFF, true).apply()
  }

  private fun idToken(email: String, audience: String): String {
    val now = System.currentTimeMillis() / 1000
    val header = JSONObject().put("alg", "RS256").put("typ", "JWT")
    val payload = JSONObject().put("iss", "https://accounts.google.com").put("aud", audience)
      .put("sub", email.hashCode().toUInt().toString()).put("email", email).put("iat", now).put("exp", now + 3600)
    val signature = ByteArray(64).also { SecureRandom().nextBytes(it) }
    return listOf(header.toString().toByteArray(), payload.toString().toByteArray(), signature)
      .joinToString(".") { Base64.encodeToString(it, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING) }
  }
}
