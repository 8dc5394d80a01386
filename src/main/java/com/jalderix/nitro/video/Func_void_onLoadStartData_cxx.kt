/*
 * Native-backed onLoadStartData callback: invoke hands data straight to the FastNative method
 * invoke_cxx, which is bound to the C++ object behind mHybridData. Only native code can create
 * instances, since the constructor is private.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import dalvik.annotation.optimization.FastNative
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_onLoadStartData", backed by a C++ (lambda) class
 */
@Keep
@DoNotStrip
internal class Func_void_onLoadStartData_cxx @Keep @DoNotStrip private constructor(
  @Keep
  @DoNotStrip
  private val mHybridData: HybridData
): Func_void_onLoadStartData {
  @Keep
  @DoNotStrip
  override fun invoke(data: onLoadStartData) {
    invoke_cxx(data)
  }
  @FastNative
  private external fun invoke_cxx(data: onLoadStartData)
}
