/*
 * Stand-in for Google Play services' Identity: the authorization client whose revokeAccess removes
 * an account's authorization of this app, and fails for an account that has none. The record of
 * authorized accounts is kept on the device for this app, where the credential stand-in reads it.
 */
package com.google.android.gms.auth.api.identity

import android.accounts.Account
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task

object Identity {
  const val AUTHORIZED = "authorized"

  @JvmStatic
  fun getAuthorizationClient(activity: Activity) = AuthorizationClient(activity.applicationContext)

  fun record(context: Context): SharedPreferences = context.getSharedPreferences("play_services_identity", Context.MODE_PRIVATE)
}

class AuthorizationClient internal constructor(private val context: Context) {
  fun revokeAccess(request: RevokeAccessRequest): Task<Void?> {
    val record = Identity.record(context)
    val authorized = record.getStringSet(Identity.AUTHORIZED, emptySet())!!
    if (request.account.name !in authorized) {
      return Task.forException(IllegalStateException("${request.account.name} has not authorized this app"))
    }
    record.edit().putStringSet(Identity.AUTHORIZED, authorized - request.account.name).apply()
    return Task.forResult(null)
  }
}

class RevokeAccessRequest private constructor(val account: Account, val scopes: List<Scope>) {
  companion object {
    @JvmStatic
    fun builder() = Builder()
  }

  class Builder {
    private var account: Account? = null
    private var scopes = emptyList<Scope>()
    fun setAccount(account: Account) = apply { this.account = account }
    fun setScopes(scopes: List<Scope>) = apply { this.scopes = scopes }
    fun build() = RevokeAccessRequest(account!!, scopes)
  }
}
