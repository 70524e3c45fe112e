/*
 * Typed exception for initialization failures; each type pairs a string resource id, resolved on
 * demand through a context, with a readable version of its constant name.
 */
package io.tormera.sdk

import android.content.Context

class InitError(val type: Type, message: String? = null) : Exception(message)
{

    enum class Type(
        private val descriptionId: Int,
    ) {
        INVALID_API_KEY(R.string.init_error_invalid_api_key_format),
        INVALID_API_KEY_FOR_BUNDLE_ID(R.string.init_error_invalid_api_key_for_bundle_id),
        INTERNAL_ERROR(R.string.init_error_internal_error);

        internal val nameBeautified = EnumNameFormatter.format(name)

        fun description(context: Context) = context.resources.getString(descriptionId)
    }
}
