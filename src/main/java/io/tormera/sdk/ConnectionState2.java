package io.tormera.sdk;

/**
 * Connection state passed along with tracked analytics events.
 */
public enum ConnectionState2 {
    ONLINE,
    OFFLINE;
}
