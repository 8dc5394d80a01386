/*
 * Lists the user statuses for Play age signals, each with a fixed Int code that stays the same
 * even if entries are reordered.
 */
package com.jalderix.nitro.playagerangedeclaration

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the enum 'PlayAgeSignalsUserStatus'.
 */
@Keep
@DoNotStrip
@Suppress("KotlinJniMissingFunction")
enum class PlayAgeSignalsUserStatus(@field:Keep @field:DoNotStrip val value: Int) {
  VERIFIED(0),
  SUPERVISED(1),
  SUPERVISED_APPROVAL_PENDING(2),
  SUPERVISED_APPROVAL_DENIED(3),
  UNKNOWN(4),
  /**
   * DECLARED has code 5, which SamsungGetAgeSignalsUserStatus lacks: its codes stop at UNKNOWN(4).
   */
  DECLARED(5);

  companion object {}
}
