/*
 * Carries DRM settings between Kotlin and native code, and every field is nullable so an unset
 * option stays null rather than taking a default. Kotlin callers may pass getLicense as a plain
 * lambda returning a nested Promise, which the secondary constructor wraps, while native code
 * builds instances through the companion.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.jalderix.nitro.core.Promise
import com.facebook.proguard.annotations.DoNotStrip

@Keep
@DoNotStrip
data class NativeDrmParams(
  @Keep
  @DoNotStrip
  val type: String?,
  @Keep
  @DoNotStrip
  val licenseUrl: String?,
  @Keep
  @DoNotStrip
  val certificateUrl: String?,
  @Keep
  @DoNotStrip
  val contentId: String?,
  @Keep
  @DoNotStrip
  val licenseHeaders: Map<String, String>?,
  @Keep
  @DoNotStrip
  val multiSession: Boolean?,
  @Keep
  @DoNotStrip
  val getLicense: Func_std__shared_ptr_Promise_std__shared_ptr_Promise_std__string_____OnGetLicensePayload?
) {
  /* Wraps a Kotlin lambda into the native-callable function type */
  constructor(type: String?, licenseUrl: String?, certificateUrl: String?, contentId: String?, licenseHeaders: Map<String, String>?, multiSession: Boolean?, getLicense: ((payload: OnGetLicensePayload) -> Promise<Promise<String>>)?) : this(type, licenseUrl, certificateUrl, contentId, licenseHeaders, multiSession, getLicense?.let { Func_std__shared_ptr_Promise_std__shared_ptr_Promise_std__string_____OnGetLicensePayload_java(it) } )

  /**
   * fromCpp forwards its arguments by position to the primary constructor, so its parameter order
   * and types must stay in step with the property list above.
   */
  companion object {
    // Invoked from C++ through JNI.
    @Keep
    @DoNotStrip
    @JvmStatic
    private fun fromCpp(type: String?, licenseUrl: String?, certificateUrl: String?, contentId: String?, licenseHeaders: Map<String, String>?, multiSession: Boolean?, getLicense: Func_std__shared_ptr_Promise_std__shared_ptr_Promise_std__string_____OnGetLicensePayload?): NativeDrmParams = NativeDrmParams(type, licenseUrl, certificateUrl, contentId, licenseHeaders, multiSession, getLicense)
  }
}
