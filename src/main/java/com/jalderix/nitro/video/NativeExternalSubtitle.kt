/*
 * Describes one external subtitle track whose four fields are all required and non-null, and
 * native code creates it through the companion's fromCpp.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@Keep
@DoNotStrip
data class NativeExternalSubtitle(
  @Keep
  @DoNotStrip
  val uri: String,
  @Keep
  @DoNotStrip
  val label: String,
  @Keep
  @DoNotStrip
  val type: SubtitleType,
  @Keep
  @DoNotStrip
  val language: String
) {
  companion object {
    // Invoked from C++ through JNI.
    @Keep
    @DoNotStrip
    @JvmStatic
    private fun fromCpp(uri: String, label: String, type: SubtitleType, language: String): NativeExternalSubtitle = NativeExternalSubtitle(uri, label, type, language)
  }
}
