/*
 * Holds the settings for a mocked age-signals result: a required user status plus optional age
 * bounds, install id and approval date. Native code builds instances through the companion's
 * static factory, and equality and hashing compare all five fields by value.
 */
package com.jalderix.nitro.playagerangedeclaration

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

@DoNotStrip
@Keep
data class PlayAgeSignalsMockConfig(
  @DoNotStrip @Keep val userStatus: PlayAgeSignalsUserStatus,
  @DoNotStrip @Keep val ageLower: Double?,
  @DoNotStrip @Keep val ageUpper: Double?,
  @DoNotStrip @Keep val installId: String?,
  @DoNotStrip @Keep val mostRecentApprovalDate: String?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PlayAgeSignalsMockConfig) return false
    // Two nulls count as equal here, and Double values go through Double.equals, so NaN equals NaN
    // but 0.0 differs from -0.0.
    return Objects.deepEquals(userStatus, other.userStatus) &&
      Objects.deepEquals(ageLower, other.ageLower) &&
      Objects.deepEquals(ageUpper, other.ageUpper) &&
      Objects.deepEquals(installId, other.installId) &&
      Objects.deepEquals(mostRecentApprovalDate, other.mostRecentApprovalDate)
  }

  override fun hashCode(): Int {
    // Hashes the same five fields that equals compares, so equal configs get equal hashes; a null
    // field adds 0.
    return arrayOf<Any?>(userStatus, ageLower, ageUpper, installId, mostRecentApprovalDate).contentDeepHashCode()
  }

  companion object {
    // Invoked from native code to construct an instance.
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(userStatus: PlayAgeSignalsUserStatus, ageLower: Double?, ageUpper: Double?, installId: String?, mostRecentApprovalDate: String?): PlayAgeSignalsMockConfig {
      return PlayAgeSignalsMockConfig(userStatus, ageLower, ageUpper, installId, mostRecentApprovalDate)
    }
  }
}
