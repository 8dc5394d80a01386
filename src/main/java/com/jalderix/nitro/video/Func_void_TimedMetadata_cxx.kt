/*
 * Wraps a native C++ callback for TimedMetadata: invoke hands the value straight to invoke_cxx,
 * which runs against the native object referenced by mHybridData. The constructor is private, so
 * instances reach Kotlin only from native code.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import dalvik.annotation.optimization.FastNative
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_TimedMetadata", backed by a C++ (lambda) class
 */
@Keep
@DoNotStrip
internal class Func_void_TimedMetadata_cxx @Keep @DoNotStrip private constructor(
  @Keep
  @DoNotStrip
  private val mHybridData: HybridData
): Func_void_TimedMetadata {
  @Keep
  @DoNotStrip
  override fun invoke(data: TimedMetadata) {
    invoke_cxx(data)
  }
  @FastNative
  private external fun invoke_cxx(data: TimedMetadata)
}
