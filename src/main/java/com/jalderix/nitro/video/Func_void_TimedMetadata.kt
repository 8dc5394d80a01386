/*
 * Callback type taking a TimedMetadata and returning nothing; Kotlin lambdas convert to it, and
 * the native-backed and lambda-backed wrapper classes implement it.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_TimedMetadata", backed by a Java (lambda) class
 */
@Keep
@DoNotStrip
fun interface Func_void_TimedMetadata: (TimedMetadata) -> Unit {
  @Keep
  @DoNotStrip
  override fun invoke(data: TimedMetadata)
}
