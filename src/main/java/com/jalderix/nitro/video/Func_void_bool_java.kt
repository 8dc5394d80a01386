/*
 * Wraps a Kotlin (Boolean) -> Unit function as a Func_void_bool; invoke calls that function with
 * the same flag and does nothing else.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_bool", backed by a Java (lambda) class
 */
@Keep
@DoNotStrip
internal class Func_void_bool_java(private val function: (Boolean) -> Unit): Func_void_bool {
  @Keep
  @DoNotStrip
  override fun invoke(hasAudioFocus: Boolean) {
    return this.function(hasAudioFocus)
  }
}
