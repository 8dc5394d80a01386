/*
 * Callback type taking a String, named error in invoke, and returning nothing; Kotlin lambdas
 * convert to it.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_std::string", backed by a Java (lambda) class
 */
@Keep
@DoNotStrip
fun interface Func_void_std__string: (String) -> Unit {
  @Keep
  @DoNotStrip
  override fun invoke(error: String)
}
