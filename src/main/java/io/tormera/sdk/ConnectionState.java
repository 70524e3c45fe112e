/*
 * Two outcomes of a connection attempt: connected or failed.
 */
package io.tormera.sdk;

public enum ConnectionState {
    ON_CONNECTED, ON_CONNECTION_FAILED
}
