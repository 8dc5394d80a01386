/*
 * Adapts a Kotlin (Variant_NullType_TextTrack?) -> Unit function to the matching callback type;
 * invoke passes track, null included, to that function unchanged and adds no behavior.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_std::optional<std::variant<nitro::NullType, TextTrack>>", backed by a Java (lambda) class
 */
@Keep
@DoNotStrip
internal class Func_void_std__optional_std__variant_nitro__NullType__TextTrack___java(private val function: (Variant_NullType_TextTrack?) -> Unit): Func_void_std__optional_std__variant_nitro__NullType__TextTrack__ {
  @Keep
  @DoNotStrip
  override fun invoke(track: Variant_NullType_TextTrack?) {
    return this.function(track)
  }
}
