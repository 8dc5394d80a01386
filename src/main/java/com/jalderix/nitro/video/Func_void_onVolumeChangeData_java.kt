/*
 * Adapts a Kotlin (onVolumeChangeData) -> Unit function to Func_void_onVolumeChangeData; invoke
 * calls the stored function with data unchanged, and any exception it throws propagates to the
 * caller.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_onVolumeChangeData", backed by a Java (lambda) class
 */
@Keep
@DoNotStrip
internal class Func_void_onVolumeChangeData_java(private val function: (onVolumeChangeData) -> Unit): Func_void_onVolumeChangeData {
  @Keep
  @DoNotStrip
  override fun invoke(data: onVolumeChangeData) {
    return this.function(data)
  }
}
