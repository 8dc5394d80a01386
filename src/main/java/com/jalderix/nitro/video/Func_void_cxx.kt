/*
 * Native-backed no-argument callback implementing Func_void: each invoke call goes directly to
 * invoke_cxx on the C++ object referenced by mHybridData, and only native code can construct it.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import dalvik.annotation.optimization.FastNative
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void", backed by a C++ (lambda) class
 */
@Keep
@DoNotStrip
internal class Func_void_cxx @Keep @DoNotStrip private constructor(
  @Keep
  @DoNotStrip
  private val mHybridData: HybridData
): Func_void {
  @Keep
  @DoNotStrip
  override fun invoke() {
    invoke_cxx()
  }
  @FastNative
  private external fun invoke_cxx()
}
