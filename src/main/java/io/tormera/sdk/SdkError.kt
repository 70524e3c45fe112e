/*
 * Exception tagged with an ErrorType; each type's description is computed once from its constant
 * name by format().
 */
package io.tormera.sdk

class SdkError(
    val type: ErrorType,
    message: String?
) : Exception(message) {

    enum class ErrorType {
        INTERNAL_NETWORK_ERROR,
        UNACCEPTABLE_STATUS_CODE,
        API_KEY_MISMATCH,
        RESPONSE_SERIALIZATION,
        MALFORMED_URL;

        val description: String = name.format()
    }
}
