/*
 * Holds the non-null values handed to the getLicense callback of NativeDrmParams, which answers
 * with a Promise of a Promise of String, and native code fills it through fromCpp.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip as a_2

@Keep
@a_2
data class OnGetLicensePayload(
  @Keep
  @a_2
  val contentId: String,
  @Keep
  @a_2
  val licenseUrl: String,
  @Keep
  @a_2
  val keyUrl: String,
  @Keep
  @a_2
  val spc: String
) {
  companion object {
    // Invoked from C++ through JNI.
    @Keep
    @a_2
    @JvmStatic
    private fun fromCpp(contentId: String, licenseUrl: String, keyUrl: String, spc: String): OnGetLicensePayload = OnGetLicensePayload(contentId, licenseUrl, keyUrl, spc)
  }
}
