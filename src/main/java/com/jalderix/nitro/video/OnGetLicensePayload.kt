/*
 * Holds the non-null values handed to the getLicense callback of NativeDrmParams, which answers
 * with a Promise of a Promise of String, and native code fills it through fromCpp.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@Keep
@DoNotStrip
data class OnGetLicensePayload(
  @Keep
  @DoNotStrip
  val contentId: String,
  @Keep
  @DoNotStrip
  val licenseUrl: String,
  @Keep
  @DoNotStrip
  val keyUrl: String,
  @Keep
  @DoNotStrip
  val spc: String
) {
  companion object {
    // Invoked from C++ through JNI.
    @Keep
    @DoNotStrip
    @JvmStatic
    private fun fromCpp(contentId: String, licenseUrl: String, keyUrl: String, spc: String): OnGetLicensePayload = OnGetLicensePayload(contentId, licenseUrl, keyUrl, spc)
  }
}
