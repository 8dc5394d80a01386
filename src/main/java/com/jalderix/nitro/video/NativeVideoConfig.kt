/*
 * Gathers what is needed to load one video, where only uri is required and subtitles, DRM,
 * headers, buffering, metadata and the creation flag may be null when unset.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * externalSubtitles is an Array, so the generated equals and hashCode compare it by reference, not
 * element by element.
 */
@Keep
@DoNotStrip
data class NativeVideoConfig(
  @Keep
  @DoNotStrip
  val uri: String,
  @Keep
  @DoNotStrip
  val externalSubtitles: Array<NativeExternalSubtitle>?,
  @Keep
  @DoNotStrip
  val drm: NativeDrmParams?,
  @Keep
  @DoNotStrip
  val headers: Map<String, String>?,
  @Keep
  @DoNotStrip
  val bufferConfig: BufferConfig?,
  @Keep
  @DoNotStrip
  val metadata: CustomVideoMetadata?,
  @Keep
  @DoNotStrip
  val initializeOnCreation: Boolean?
) {
  companion object {
    // Invoked from C++ through JNI.
    @Keep
    @DoNotStrip
    @JvmStatic
    private fun fromCpp(uri: String, externalSubtitles: Array<NativeExternalSubtitle>?, drm: NativeDrmParams?, headers: Map<String, String>?, bufferConfig: BufferConfig?, metadata: CustomVideoMetadata?, initializeOnCreation: Boolean?): NativeVideoConfig = NativeVideoConfig(uri, externalSubtitles, drm, headers, bufferConfig, metadata, initializeOnCreation)
  }
}
