/*
 * Native-backed callback for a nullable Variant_NullType_TextTrack: invoke forwards track to
 * invoke_cxx, which acts on the C++ object referenced by mHybridData. Only native code constructs
 * it, as the constructor is private.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import dalvik.annotation.optimization.FastNative
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_std::optional<std::variant<nitro::NullType, TextTrack>>", backed by a C++ (lambda) class
 */
@Keep
@DoNotStrip
internal class Func_void_std__optional_std__variant_nitro__NullType__TextTrack___cxx @Keep @DoNotStrip private constructor(
  @Keep
  @DoNotStrip
  private val mHybridData: HybridData
): Func_void_std__optional_std__variant_nitro__NullType__TextTrack__ {
  @Keep
  @DoNotStrip
  override fun invoke(track: Variant_NullType_TextTrack?) {
    // A null track passes through as null; no default is substituted on this side.
    invoke_cxx(track)
  }
  @FastNative
  private external fun invoke_cxx(track: Variant_NullType_TextTrack?)
}
