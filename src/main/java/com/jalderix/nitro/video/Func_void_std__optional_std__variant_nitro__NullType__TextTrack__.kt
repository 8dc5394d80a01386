/*
 * Callback type taking a nullable Variant_NullType_TextTrack and returning nothing, so callers may
 * pass null as well as a variant value.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_std::optional<std::variant<nitro::NullType, TextTrack>>", backed by a Java (lambda) class
 */
@Keep
@DoNotStrip
fun interface Func_void_std__optional_std__variant_nitro__NullType__TextTrack__: (Variant_NullType_TextTrack?) -> Unit {
  @Keep
  @DoNotStrip
  override fun invoke(track: Variant_NullType_TextTrack?)
}
