/*
 * Callback type taking an onVolumeChangeData value and returning nothing, implemented by the
 * native-backed and lambda-backed wrappers that follow.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_onVolumeChangeData", backed by a Java (lambda) class
 */
@Keep
@DoNotStrip
fun interface Func_void_onVolumeChangeData: (onVolumeChangeData) -> Unit {
  @Keep
  @DoNotStrip
  override fun invoke(data: onVolumeChangeData)
}
