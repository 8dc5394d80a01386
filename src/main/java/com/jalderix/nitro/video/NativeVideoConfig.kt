/*
 * Gathers what is needed to load one video, where only uri is required and subtitles, DRM,
 * headers, buffering, metadata and the creation flag may be null when unset.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip as a_2

/**
 * externalSubtitles is an Array, so the generated equals and hashCode compare it by reference, not
 * element by element.
 */
@Keep
@a_2
data class NativeVideoConfig(
  @Keep
  @a_2
  val uri: String,
  @Keep
  @a_2
  val externalSubtitles: Array<NativeExternalSubtitle>?,
  @Keep
  @a_2
  val drm: NativeDrmParams?,
  @Keep
  @a_2
  val headers: Map<String, String>?,
  @Keep
  @a_2
  val bufferConfig: BufferConfig?,
  @Keep
  @a_2
  val metadata: CustomVideoMetadata?,
  @Keep
  @a_2
  val initializeOnCreation: Boolean?
) {
  companion object {
    // Invoked from C++ through JNI.
    @Keep
    @a_2
    @JvmStatic
    private fun fromCpp(uri: String, externalSubtitles: Array<NativeExternalSubtitle>?, drm: NativeDrmParams?, headers: Map<String, String>?, bufferConfig: BufferConfig?, metadata: CustomVideoMetadata?, initializeOnCreation: Boolean?): NativeVideoConfig = NativeVideoConfig(uri, externalSubtitles, drm, headers, bufferConfig, metadata, initializeOnCreation)
  }
}
