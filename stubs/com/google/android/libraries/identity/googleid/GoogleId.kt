/*
 * Stand-in for the googleid library: the Google ID option of a credential request, the ID token
 * credential read from a CustomCredential's data, and its parsing exception.
 */
package com.google.android.libraries.identity.googleid

import android.os.Bundle
import androidx.credentials.CredentialOption

class GetGoogleIdOption private constructor(
  val serverClientId: String,
  val filterByAuthorizedAccounts: Boolean,
  val autoSelectEnabled: Boolean,
) : CredentialOption() {
  class Builder {
    private var serverClientId = ""
    private var filterByAuthorizedAccounts = true
    private var autoSelectEnabled = false
    fun setServerClientId(id: String) = apply { serverClientId = id }
    fun setFilterByAuthorizedAccounts(filter: Boolean) = apply { filterByAuthorizedAccounts = filter }
    fun setAutoSelectEnabled(autoSelect: Boolean) = apply { autoSelectEnabled = autoSelect }
    fun build() = GetGoogleIdOption(serverClientId, filterByAuthorizedAccounts, autoSelectEnabled)
  }
}

/**
 * Only the ID token is kept here, while the library's credential also carries the account id,
 * names and picture.
 */
class GoogleIdTokenCredential private constructor(val idToken: String) {
  companion object {
    const val TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
    const val BUNDLE_KEY_ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN"

    @JvmStatic
    fun createFrom(data: Bundle): GoogleIdTokenCredential =
      GoogleIdTokenCredential(data.getString(BUNDLE_KEY_ID_TOKEN) ?: throw GoogleIdTokenParsingException("No ID token in the credential"))
  }
}

class GoogleIdTokenParsingException(message: String) : Exception(message)
