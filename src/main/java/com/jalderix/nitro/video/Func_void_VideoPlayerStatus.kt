/*
 * Callback type taking a VideoPlayerStatus and returning nothing, implemented by both the
 * native-backed and the lambda-backed wrapper classes.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_VideoPlayerStatus", backed by a Java (lambda) class
 */
@Keep
@DoNotStrip
fun interface Func_void_VideoPlayerStatus: (VideoPlayerStatus) -> Unit {
  @Keep
  @DoNotStrip
  override fun invoke(status: VideoPlayerStatus)
}
