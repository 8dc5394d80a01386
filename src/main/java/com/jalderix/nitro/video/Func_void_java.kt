/*
 * Adapts a Kotlin no-argument function to Func_void; each invoke runs that function once and does
 * nothing more.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void", backed by a Java (lambda) class
 */
@Keep
@DoNotStrip
internal class Func_void_java(private val function: () -> Unit): Func_void {
  @Keep
  @DoNotStrip
  override fun invoke() {
    return this.function()
  }
}
