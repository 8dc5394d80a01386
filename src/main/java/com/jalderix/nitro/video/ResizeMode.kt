/*
 * Maps each resize mode to a fixed integer code from 0 to 3.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@Keep
@DoNotStrip
enum class ResizeMode(
  @Keep
  @DoNotStrip
  val value: Int
) {
  CONTAIN(0),
  COVER(1),
  STRETCH(2),
  NONE(3);

  companion object
}
