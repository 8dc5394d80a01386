/*
 * Holds one user age data response as an immutable value, built from native code through fromCpp.
 * It pairs a response status and a user status with an optional age range, user ID and approval
 * date. Equality and hashing cover all six fields, so equal results match as set members and map
 * keys.
 */
package com.jalderix.nitro.playagerangedeclaration

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * Response containing user age data.
 */
@Keep
@DoNotStrip
data class AmazonGetUserAgeDataResult(
  @field:Keep @field:DoNotStrip val responseStatus: AmazonGetUserAgeDataResponseStatus,
  @field:Keep @field:DoNotStrip val userStatus: AmazonGetUserAgeDataUserStatus,
  @field:Keep @field:DoNotStrip val ageLower: Double?,
  @field:Keep @field:DoNotStrip val ageUpper: Double?,
  @field:Keep @field:DoNotStrip val userId: String?,
  @field:Keep @field:DoNotStrip val mostRecentApprovalDate: String?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is AmazonGetUserAgeDataResult) return false
    // Objects.deepEquals treats two nulls as equal, and the boxed Double bounds compare with
    // Double.equals, so NaN equals NaN and 0.0 differs from -0.0.
    return Objects.deepEquals(responseStatus, other.responseStatus) &&
      Objects.deepEquals(userStatus, other.userStatus) &&
      Objects.deepEquals(ageLower, other.ageLower) &&
      Objects.deepEquals(ageUpper, other.ageUpper) &&
      Objects.deepEquals(userId, other.userId) &&
      Objects.deepEquals(mostRecentApprovalDate, other.mostRecentApprovalDate)
  }

  override fun hashCode(): Int {
    // A null field hashes as zero in the array, which keeps hashCode consistent with equals.
    return arrayOf<Any?>(
      responseStatus,
      userStatus,
      ageLower,
      ageUpper,
      userId,
      mostRecentApprovalDate
    ).contentDeepHashCode()
  }

  /**
   * fromCpp passes its arguments through unchecked, so an ageLower above ageUpper is kept as
   * given.
   */
  companion object {
    // Called from native code to construct the result.
    @Keep
    @DoNotStrip
    @JvmStatic
    private fun fromCpp(
      responseStatus: AmazonGetUserAgeDataResponseStatus,
      userStatus: AmazonGetUserAgeDataUserStatus,
      ageLower: Double?,
      ageUpper: Double?,
      userId: String?,
      mostRecentApprovalDate: String?
    ): AmazonGetUserAgeDataResult {
      return AmazonGetUserAgeDataResult(
        responseStatus,
        userStatus,
        ageLower,
        ageUpper,
        userId,
        mostRecentApprovalDate
      )
    }
  }
}
