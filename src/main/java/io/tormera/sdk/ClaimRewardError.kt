/*
 * Carries a typed failure from the reward-claim flow as an exception, where each type pairs a
 * localized string resource with a readable name formatted from its enum constant.
 */
package io.tormera.sdk

import android.content.Context

class ClaimRewardError(val type: Type, message: String? = null) : Exception(message) {

    enum class Type(
        private val descriptionId: Int,
    ) {
        NOT_INITIALIZED(R.string.claim_rewards_error_not_initialized),
        NO_UNCLAIMED_REWARDS(R.string.claim_rewards_error_no_unclaimed_rewards),
        NO_CONNECTION(R.string.claim_rewards_error_no_connection),
        AD_SHOWING(R.string.claim_rewards_error_ad_showing),
        INTERNAL_ERROR(R.string.claim_rewards_error_internal_error),
        FORCE_CLOSED_BY_SYSTEM(R.string.claim_rewards_error_force_closed_by_system),
        FORCE_CLOSED_BY_APPLICATION(R.string.claim_rewards_error_force_closed_by_application);

        internal val nameBeautified = EnumNameFormatter.format(name)

        /**
         * Resolves the text through the given context's resources, so the message follows that
         * context's locale.
         */
        fun description(context: Context)= context.resources.getString(descriptionId)
    }

}
