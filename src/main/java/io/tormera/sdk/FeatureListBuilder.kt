/*
 * Builds the feature notices from meta config: a DetailedReasonFilter is added only when detailed
 * event reasons are explicitly disabled.
 */
package io.tormera.sdk

internal class FeatureListBuilder(
    private val configProvider: io.tormera.sdk.ConfigProvider
) {
    fun collectNotices(): List<io.tormera.sdk.FeatureNotice> {
        val notices: MutableList<io.tormera.sdk.FeatureNotice> = mutableListOf()

        // A null metaConfig falls back to true, so in that case no filter is added.
        if (!(configProvider.metaConfig?.isEventDetailedReasonEnabled ?: true)) {
            notices.add(io.tormera.sdk.DetailedReasonFilter())
        }

        return notices
    }
}
