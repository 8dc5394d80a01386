/*
 * Callback type taking one Double, named rate in invoke, and returning nothing; Kotlin lambdas
 * convert to it.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_double", backed by a Java (lambda) class
 */
@Keep
@DoNotStrip
fun interface Func_void_double: (Double) -> Unit {
  @Keep
  @DoNotStrip
  override fun invoke(rate: Double)
}
