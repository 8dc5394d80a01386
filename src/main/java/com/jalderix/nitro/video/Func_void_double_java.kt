/*
 * Adapts a Kotlin (Double) -> Unit function to Func_void_double; invoke calls it with rate exactly
 * as given, with no checks on the value.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_double", backed by a Java (lambda) class
 */
@Keep
@DoNotStrip
internal class Func_void_double_java(private val function: (Double) -> Unit): Func_void_double {
  @Keep
  @DoNotStrip
  override fun invoke(rate: Double) {
    return this.function(rate)
  }
}
