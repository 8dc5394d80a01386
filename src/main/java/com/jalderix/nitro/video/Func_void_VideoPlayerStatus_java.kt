/*
 * Adapts a Kotlin lambda to the VideoPlayerStatus callback type; invoke forwards the status to the
 * stored function and returns what that function returns, which is Unit.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_VideoPlayerStatus", backed by a Java (lambda) class
 */
@Keep
@DoNotStrip
internal class Func_void_VideoPlayerStatus_java(private val function: (VideoPlayerStatus) -> Unit): Func_void_VideoPlayerStatus {
  @Keep
  @DoNotStrip
  override fun invoke(status: VideoPlayerStatus) {
    return this.function(status)
  }
}
