/*
 * Carries DRM settings between Kotlin and native code, and every field is nullable so an unset
 * option stays null rather than taking a default. Kotlin callers may pass getLicense as a plain
 * lambda returning a nested Promise, which the secondary constructor wraps, while native code
 * builds instances through the companion.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.jalderix.nitro.core.Promise
import com.facebook.proguard.annotations.DoNotStrip as a_2

@Keep
@a_2
data class NativeDrmParams(
  @Keep
  @a_2
  val type: String?,
  @Keep
  @a_2
  val licenseUrl: String?,
  @Keep
  @a_2
  val certificateUrl: String?,
  @Keep
  @a_2
  val contentId: String?,
  @Keep
  @a_2
  val licenseHeaders: Map<String, String>?,
  @Keep
  @a_2
  val multiSession: Boolean?,
  @Keep
  @a_2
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
    @a_2
    @JvmStatic
    private fun fromCpp(type: String?, licenseUrl: String?, certificateUrl: String?, contentId: String?, licenseHeaders: Map<String, String>?, multiSession: Boolean?, getLicense: Func_std__shared_ptr_Promise_std__shared_ptr_Promise_std__string_____OnGetLicensePayload?): NativeDrmParams = NativeDrmParams(type, licenseUrl, certificateUrl, contentId, licenseHeaders, multiSession, getLicense)
  }
}
