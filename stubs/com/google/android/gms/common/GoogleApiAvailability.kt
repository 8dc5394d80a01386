/*
 * Stand-in for Google Play services' GoogleApiAvailability and ConnectionResult: services are
 * available when the Play services package is installed on the device, else SERVICE_MISSING, which
 * the user can resolve through a dialog that opens the store's page of the package.
 */
package com.google.android.gms.common

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

object ConnectionResult {
  const val SUCCESS = 0
  const val SERVICE_MISSING = 1
}

class GoogleApiAvailability private constructor() {
  companion object {
    private const val PACKAGE = "com.google.android.gms"
    private val instance = GoogleApiAvailability()

    @JvmStatic
    fun getInstance() = instance
  }

  fun isGooglePlayServicesAvailable(context: Context): Int = try {
    context.packageManager.getPackageInfo(PACKAGE, 0)
    ConnectionResult.SUCCESS
  } catch (e: PackageManager.NameNotFoundException) {
    ConnectionResult.SERVICE_MISSING
  }

  fun isUserResolvableError(status: Int) = status == ConnectionResult.SERVICE_MISSING

  fun getErrorDialog(activity: Activity, status: Int, requestCode: Int): Dialog? {
    if (!isUserResolvableError(status)) {
      return null
    }
    return AlertDialog.Builder(activity)
      .setTitle("Get Google Play services")
      .setPositiveButton("Install") { _, _ ->
        try {
          activity.startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$PACKAGE")), requestCode)
        } catch (e: ActivityNotFoundException) {
          // No store on the device: the dialog closes and nothing opens.
        }
      }
      .setNegativeButton("Cancel", null)
      .create()
  }
}
