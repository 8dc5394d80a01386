/*
 * Lists video orientations, each tied to a fixed integer code.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Keep and DoNotStrip stop code shrinkers from removing this enum.
 */
@Keep
@DoNotStrip
enum class VideoOrientation(@Keep @DoNotStrip val value: Int) {
  PORTRAIT(0),
  LANDSCAPE(1),
  PORTRAIT_UPSIDE_DOWN(2),
  LANDSCAPE_LEFT(3),
  LANDSCAPE_RIGHT(4),
  SQUARE(5),
  UNKNOWN(6);

  companion object
}
