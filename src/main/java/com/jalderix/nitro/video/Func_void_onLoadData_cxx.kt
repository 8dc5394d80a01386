/*
 * Native-backed onLoadData callback: invoke forwards data as is to invoke_cxx, which acts on the
 * C++ object referenced by mHybridData. Because the constructor is private, instances come only
 * from native code.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import dalvik.annotation.optimization.FastNative
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_onLoadData", backed by a C++ (lambda) class
 */
@Keep
@DoNotStrip
internal class Func_void_onLoadData_cxx @Keep @DoNotStrip private constructor(
  @Keep
  @DoNotStrip
  private val mHybridData: HybridData
): Func_void_onLoadData {
  @Keep
  @DoNotStrip
  override fun invoke(data: onLoadData) {
    invoke_cxx(data)
  }
  @FastNative
  private external fun invoke_cxx(data: onLoadData)
}
