/*
 * Lets a plain Kotlin function serve as the TimedMetadata callback; invoke calls the stored
 * function with the same value and adds no other behavior.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_TimedMetadata", backed by a Java (lambda) class
 */
@Keep
@DoNotStrip
internal class Func_void_TimedMetadata_java(private val function: (TimedMetadata) -> Unit): Func_void_TimedMetadata {
  @Keep
  @DoNotStrip
  override fun invoke(data: TimedMetadata) {
    return this.function(data)
  }
}
