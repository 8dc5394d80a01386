/*
 * Lists video player states, each tied to a fixed integer code.
 */
package com.jalderix.nitro.video

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@Keep
@DoNotStrip
enum class VideoPlayerStatus(@Keep @DoNotStrip val value: Int) {
  IDLE(0),
  LOADING(1),
  READYTOPLAY(2),
  ERROR(3);

  companion object
}
