/*
 * Adapts a Kotlin (onPlaybackStateChangeData) -> Unit function to
 * Func_void_onPlaybackStateChangeData; invoke calls the stored function with data, adds nothing,
 * and lets any exception it throws reach the caller.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JSI C++ class "Func_void_onPlaybackStateChangeData", backed by a Java (lambda) class
 */
@Keep
@DoNotStrip
internal class Func_void_onPlaybackStateChangeData_java(private val function: (onPlaybackStateChangeData) -> Unit): Func_void_onPlaybackStateChangeData {
  @Keep
  @DoNotStrip
  override fun invoke(data: onPlaybackStateChangeData) {
    return this.function(data)
  }
}
