/*
 * Identifies app stores, each with an explicit integer value that, unlike ordinal, stays the same
 * if the constants are reordered.
 */
package com.jalderix.nitro.playagerangedeclaration

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@Keep
@DoNotStrip
enum class AppStore(@field:Keep @field:DoNotStrip val value: Int) {
  UNKNOWN(0),
  GOOGLE_PLAY(1),
  SAMSUNG_GALAXY_STORE(2),
  AMAZON_APPSTORE(3),
  APPLE_APPSTORE(4);

  companion object
}
