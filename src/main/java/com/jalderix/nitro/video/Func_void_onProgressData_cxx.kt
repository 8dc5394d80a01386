/*
 * Native-backed onProgressData callback: invoke passes data as is to invoke_cxx, which acts on the
 * C++ object referenced by mHybridData. Instances are created only from native code, because the
 * constructor is private.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import dalvik.annotation.optimization.FastNative
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_onProgressData", backed by a C++ (lambda) class
 */
@Keep
@DoNotStrip
internal class Func_void_onProgressData_cxx @Keep @DoNotStrip private constructor(
  @Keep
  @DoNotStrip
  private val mHybridData: HybridData
): Func_void_onProgressData {
  @Keep
  @DoNotStrip
  override fun invoke(data: onProgressData) {
    invoke_cxx(data)
  }
  @FastNative
  private external fun invoke_cxx(data: onProgressData)
}
