/*
 * Callback type taking an onLoadStartData value and returning nothing; a Kotlin lambda of matching
 * shape converts to it.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_onLoadStartData", backed by a Java (lambda) class
 */
@Keep
@DoNotStrip
fun interface Func_void_onLoadStartData: (onLoadStartData) -> Unit {
  @Keep
  @DoNotStrip
  override fun invoke(data: onLoadStartData)
}
