/*
 * Adapts a Kotlin (onProgressData) -> Unit function to Func_void_onProgressData; invoke calls it
 * with data and adds no behavior of its own.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_onProgressData", backed by a Java (lambda) class
 */
@Keep
@DoNotStrip
internal class Func_void_onProgressData_java(private val function: (onProgressData) -> Unit): Func_void_onProgressData {
  @Keep
  @DoNotStrip
  override fun invoke(data: onProgressData) {
    return this.function(data)
  }
}
