package io.tormera.sdk

import android.content.Context
import androidx.annotation.StringRes

/**
 * The exception that is called when ad showing fails.
 * @property type Type of failure - see below for options.
 */
class ShowError(
    val type: Type,
    message: String? = null
) : Exception(message) {

    /**
     * Possible types of [ShowError]
     */
    enum class Type(
        @param:StringRes private val descriptionId: Int
    ) {
        /**
         * The SDK is not initialized.
         */
        NOT_INITIALIZED(R.string.show_error_not_initialized),

        /**
         * Neither online nor offline ads are available.
         */
        NO_AD_AVAILABLE(R.string.show_error_no_ad_available),
        /**
         * Each constant carries the string resource that description reads; a new constant needs a
         * matching string.
         */
        ONLINE_ADS_DISABLED(R.string.show_error_online_ads_disabled),
        OFFLINE_ADS_DISABLED(R.string.show_error_offline_ads_disabled),
        MEDIA_FILE_NOT_FOUND(R.string.show_error_media_file_not_found),
        MEDIA_PLAYER_ERROR(R.string.show_error_media_player_error),
        ERROR_WHILE_SHOWING(R.string.show_error_error_while_showing),
        FORCE_CLOSED_BY_SYSTEM(R.string.show_error_force_closed_by_system),
        FORCE_CLOSED_BY_APPLICATION(R.string.show_error_force_closed_by_application),
        ALREADY_SHOWING(R.string.show_error_already_showing),
        SKIPPED(R.string.show_error_skipped),
        CLAIM_REWARDS_SCREEN_SHOWING(R.string.show_error_claim_reward_screen_showing),
        INTERNAL_ERROR(R.string.show_error_internal_error);

        /**
         * Derived from the constant's name, so renaming a constant changes this value too.
         */
        internal val nameBeautified = EnumNameFormatter.format(name)

        /**
         * The text is looked up from the resource ID on each call, so it follows the given
         * context's current locale and configuration.
         */
        fun description(context: Context): String {
            return context.resources.getString(descriptionId)
        }
    }

}
