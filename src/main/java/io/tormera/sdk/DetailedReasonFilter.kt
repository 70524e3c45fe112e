package io.tormera.sdk

/**
 * Matches on the key alone; value is ignored in both overloads.
 */
class DetailedReasonFilter : FeatureNotice {

  override fun matchesDetailedReason(key: String, value: String?): Boolean =
    key == "detailed_reason"

  override fun matchesDetailedReason(key: String, value: List<String>): Boolean =
    key == "detailed_reason"
}
