/*
 * Holds one Samsung age-signals result as seven nullable fields, so any field may be absent, and
 * is built through the static fromCpp factory. Equality and hashing compare all seven fields by
 * value, using Objects.deepEquals and contentDeepHashCode.
 */
package com.jalderix.nitro.playagerangedeclaration

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

@Keep
@DoNotStrip
@Suppress("KotlinJniMissingFunction")
data class SamsungGetAgeSignalsResult(
  @Keep
  @DoNotStrip
  val result_code: Double?,
  @Keep
  @DoNotStrip
  val result_message: String?,
  @Keep
  @DoNotStrip
  val installID: String?,
  @Keep
  @DoNotStrip
  val userStatus: SamsungGetAgeSignalsUserStatus?,
  @Keep
  @DoNotStrip
  val ageLower: Double?,
  @Keep
  @DoNotStrip
  val ageUpper: Double?,
  @Keep
  @DoNotStrip
  val mostRecentApprovalDate: String?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is SamsungGetAgeSignalsResult) return false
    // Two results are equal only when each field pair matches, and two nulls count as a match:
    // result_code 0.0 against 0.0 matches, but null against 0.0 does not. Boxed Doubles compare
    // with Double.equals, so NaN matches NaN and 0.0 does not match -0.0.
    return Objects.deepEquals(result_code, other.result_code) &&
      Objects.deepEquals(result_message, other.result_message) &&
      Objects.deepEquals(installID, other.installID) &&
      Objects.deepEquals(userStatus, other.userStatus) &&
      Objects.deepEquals(ageLower, other.ageLower) &&
      Objects.deepEquals(ageUpper, other.ageUpper) &&
      Objects.deepEquals(mostRecentApprovalDate, other.mostRecentApprovalDate)
  }

  override fun hashCode(): Int {
    // Hashes the same seven fields that equals compares, so equal results give equal hashes.
    return arrayOf<Any?>(result_code, result_message, installID, userStatus, ageLower, ageUpper, mostRecentApprovalDate).contentDeepHashCode()
  }

  companion object {
    /**
     * Creates an instance from native code.
     */
    @Keep
    @DoNotStrip
    @JvmStatic
    private fun fromCpp(
      result_code: Double?,
      result_message: String?,
      installID: String?,
      userStatus: SamsungGetAgeSignalsUserStatus?,
      ageLower: Double?,
      ageUpper: Double?,
      mostRecentApprovalDate: String?
    ): SamsungGetAgeSignalsResult {
      // Passes the arguments on in constructor order, so the two parameter lists must stay in
      // step.
      return SamsungGetAgeSignalsResult(result_code, result_message, installID, userStatus, ageLower, ageUpper, mostRecentApprovalDate)
    }
  }
}
