/*
 * Enumerates the response statuses of an Amazon user age data request, each with a fixed integer
 * value that code shrinking keeps.
 */
package com.jalderix.nitro.playagerangedeclaration

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@Keep
@DoNotStrip
enum class AmazonGetUserAgeDataResponseStatus(@field:Keep @field:DoNotStrip val value: Int) {
  SUCCESS(0),
  APP_NOT_OWNED(1),
  INTERNAL_TRANSIENT_ERROR(2),
  INTERNAL_ERROR(3),
  FEATURE_NOT_SUPPORTED(4);

  companion object
}
