/*
 * Describes one external subtitle track whose four fields are all required and non-null, and
 * native code creates it through the companion's fromCpp.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip as a_2

@Keep
@a_2
data class NativeExternalSubtitle(
  @Keep
  @a_2
  val uri: String,
  @Keep
  @a_2
  val label: String,
  @Keep
  @a_2
  val type: SubtitleType,
  @Keep
  @a_2
  val language: String
) {
  companion object {
    // Invoked from C++ through JNI.
    @Keep
    @a_2
    @JvmStatic
    private fun fromCpp(uri: String, label: String, type: SubtitleType, language: String): NativeExternalSubtitle = NativeExternalSubtitle(uri, label, type, language)
  }
}
