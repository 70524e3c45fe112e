/*
 * Exceptions whose message is free text, an integer code as text, or a reason message with details
 * appended after a colon.
 */
package io.tormera.sdk

internal sealed class SdkException(
    override val message: String
): Exception(message) {
	class SimpleException(
		message: String
	): SdkException(message)
	
	class CodeException(
		code: Int
	): SdkException(code.toString())
	
	class ReasonException(
		reason: FailureReason,
		details: String?
	): SdkException(reason.message + (if (details != null) ": $details" else ""))
}
