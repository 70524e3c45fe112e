package io.tormera.sdk

/** A rule that drops payload entries from an analytics event (FeatureListBuilder collects them). */
interface FeatureNotice {
    fun matches(key: String, value: String?): Boolean

    fun matchesValues(key: String, value: List<String>): Boolean
}
