/*
 * Native-backed Boolean callback: invoke forwards hasAudioFocus untouched to invoke_cxx, which
 * acts on the C++ object linked through mHybridData. The private constructor leaves creation to
 * native code.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import dalvik.annotation.optimization.FastNative
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_bool", backed by a C++ (lambda) class
 */
@Keep
@DoNotStrip
internal class Func_void_bool_cxx @Keep @DoNotStrip private constructor(
  @Keep
  @DoNotStrip
  private val mHybridData: HybridData
): Func_void_bool {
  @Keep
  @DoNotStrip
  override fun invoke(hasAudioFocus: Boolean) {
    invoke_cxx(hasAudioFocus)
  }
  @FastNative
  private external fun invoke_cxx(hasAudioFocus: Boolean)
}
