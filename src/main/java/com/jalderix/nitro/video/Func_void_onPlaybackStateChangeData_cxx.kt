/*
 * Native-backed onPlaybackStateChangeData callback: invoke forwards data unchanged to invoke_cxx,
 * which runs against the C++ object referenced by mHybridData. The private constructor leaves
 * construction to native code, so Kotlin only receives ready-made instances.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import dalvik.annotation.optimization.FastNative
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_onPlaybackStateChangeData", backed by a C++ (lambda) class
 */
@Keep
@DoNotStrip
internal class Func_void_onPlaybackStateChangeData_cxx @Keep @DoNotStrip private constructor(
  @Keep
  @DoNotStrip
  private val mHybridData: HybridData
): Func_void_onPlaybackStateChangeData {
  @Keep
  @DoNotStrip
  override fun invoke(data: onPlaybackStateChangeData) {
    invoke_cxx(data)
  }
  @FastNative
  private external fun invoke_cxx(data: onPlaybackStateChangeData)
}
