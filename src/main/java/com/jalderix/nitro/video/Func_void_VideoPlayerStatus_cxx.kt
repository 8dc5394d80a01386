/*
 * Routes VideoPlayerStatus callbacks into native code: invoke passes the status unchanged to the
 * FastNative method invoke_cxx, which is bound to the C++ object tracked by mHybridData. Only
 * native code can construct it, because the constructor is private.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import dalvik.annotation.optimization.FastNative
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_VideoPlayerStatus", backed by a C++ (lambda) class
 */
@Keep
@DoNotStrip
internal class Func_void_VideoPlayerStatus_cxx @Keep @DoNotStrip private constructor(
  @Keep
  @DoNotStrip
  private val mHybridData: HybridData
): Func_void_VideoPlayerStatus {
  @Keep
  @DoNotStrip
  override fun invoke(status: VideoPlayerStatus) {
    invoke_cxx(status)
  }
  @FastNative
  private external fun invoke_cxx(status: VideoPlayerStatus)
}
