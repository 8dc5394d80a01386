/*
 * Native-backed Double callback: invoke passes rate unchanged to invoke_cxx, which works on the
 * C++ object held through mHybridData. The private constructor means only native code creates
 * instances.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import dalvik.annotation.optimization.FastNative
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_double", backed by a C++ (lambda) class
 */
@Keep
@DoNotStrip
internal class Func_void_double_cxx @Keep @DoNotStrip private constructor(
  @Keep
  @DoNotStrip
  private val mHybridData: HybridData
): Func_void_double {
  @Keep
  @DoNotStrip
  override fun invoke(rate: Double) {
    invoke_cxx(rate)
  }
  @FastNative
  private external fun invoke_cxx(rate: Double)
}
