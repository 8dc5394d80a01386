/*
 * Callback type taking one Boolean, named hasAudioFocus in invoke, and returning nothing.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_bool", backed by a Java (lambda) class
 */
@Keep
@DoNotStrip
fun interface Func_void_bool: (Boolean) -> Unit {
  @Keep
  @DoNotStrip
  override fun invoke(hasAudioFocus: Boolean)
}
