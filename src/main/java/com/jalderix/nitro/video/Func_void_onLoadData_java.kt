/*
 * Adapts a Kotlin (onLoadData) -> Unit function to Func_void_onLoadData; invoke calls the stored
 * function with data and adds no behavior of its own.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_onLoadData", backed by a Java (lambda) class
 */
@Keep
@DoNotStrip
internal class Func_void_onLoadData_java(private val function: (onLoadData) -> Unit): Func_void_onLoadData {
  @Keep
  @DoNotStrip
  override fun invoke(data: onLoadData) {
    return this.function(data)
  }
}
