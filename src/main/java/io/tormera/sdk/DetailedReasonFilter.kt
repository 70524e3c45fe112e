/*
 * Matches any entry whose key is "detailed_reason", ignoring the value in both single-value and
 * list forms.
 */
package io.tormera.sdk

class DetailedReasonFilter : FeatureNotice {

  override fun matches(key: String, value: String?): Boolean =
    key == "detailed_reason"

  override fun matchesValues(key: String, value: List<String>): Boolean =
    key == "detailed_reason"
}
