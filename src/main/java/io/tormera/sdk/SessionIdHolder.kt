/*
 * Holds a random UUID session id, fixed for the instance's lifetime.
 */
package io.tormera.sdk

import java.util.UUID

internal class SessionIdHolder {

    val sessionId: String = UUID.randomUUID().toString()
}
