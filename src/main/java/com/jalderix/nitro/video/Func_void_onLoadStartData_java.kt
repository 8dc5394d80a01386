/*
 * Adapts a Kotlin (onLoadStartData) -> Unit function to Func_void_onLoadStartData; invoke passes
 * data to the stored function unchanged, and any exception it throws propagates to the caller.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_onLoadStartData", backed by a Java (lambda) class
 */
@Keep
@DoNotStrip
internal class Func_void_onLoadStartData_java(private val function: (onLoadStartData) -> Unit): Func_void_onLoadStartData {
  @Keep
  @DoNotStrip
  override fun invoke(data: onLoadStartData) {
    return this.function(data)
  }
}
