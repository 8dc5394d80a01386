/*
 * Callback type taking an onProgressData value and returning nothing; Kotlin lambdas convert to
 * it.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_onProgressData", backed by a Java (lambda) class
 */
@Keep
@DoNotStrip
fun interface Func_void_onProgressData: (onProgressData) -> Unit {
  @Keep
  @DoNotStrip
  override fun invoke(data: onProgressData)
}
