/*
 * Native-backed onVolumeChangeData callback: invoke forwards data unchanged to the FastNative
 * method invoke_cxx, which is bound to the C++ object held through mHybridData. Because the
 * constructor is private, only native code makes instances.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import dalvik.annotation.optimization.FastNative
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_onVolumeChangeData", backed by a C++ (lambda) class
 */
@Keep
@DoNotStrip
internal class Func_void_onVolumeChangeData_cxx @Keep @DoNotStrip private constructor(
  @Keep
  @DoNotStrip
  private val mHybridData: HybridData
): Func_void_onVolumeChangeData {
  @Keep
  @DoNotStrip
  override fun invoke(data: onVolumeChangeData) {
    invoke_cxx(data)
  }
  @FastNative
  private external fun invoke_cxx(data: onVolumeChangeData)
}
