/*
 * Callback type taking an onLoadData value and returning nothing, implemented by the native-backed
 * and lambda-backed wrappers that follow.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_onLoadData", backed by a Java (lambda) class
 */
@Keep
@DoNotStrip
fun interface Func_void_onLoadData: (onLoadData) -> Unit {
  @Keep
  @DoNotStrip
  override fun invoke(data: onLoadData)
}
