/*
 * Lists the user statuses for Samsung age signals, each with a fixed Int code from 0 to 4.
 */
package com.jalderix.nitro.playagerangedeclaration

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the enum 'SamsungGetAgeSignalsUserStatus'.
 */
@Keep
@DoNotStrip
@Suppress("KotlinJniMissingFunction")
enum class SamsungGetAgeSignalsUserStatus(@field:Keep @field:DoNotStrip val value: Int) {
  VERIFIED(0),
  SUPERVISED(1),
  SUPERVISED_APPROVAL_PENDING(2),
  SUPERVISED_APPROVAL_DENIED(3),
  /**
   * UNKNOWN is the highest code here, and unlike PlayAgeSignalsUserStatus there is no DECLARED
   * entry.
   */
  UNKNOWN(4);

  companion object {}
}
