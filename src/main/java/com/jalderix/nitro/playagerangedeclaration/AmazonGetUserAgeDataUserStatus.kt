/*
 * Lists the user statuses an Amazon user age data result can report, each mapped to a fixed
 * integer.
 */
package com.jalderix.nitro.playagerangedeclaration

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@Keep
@DoNotStrip
enum class AmazonGetUserAgeDataUserStatus(@field:Keep @field:DoNotStrip val value: Int) {
  VERIFIED(0),
  SUPERVISED(1),
  UNKNOWN(2),
  CONSENT_NOT_GRANTED(3);

  companion object
}
