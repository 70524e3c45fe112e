/*
 * Two connectivity states passed along with tracked analytics events.
 */
package io.tormera.sdk;

public enum ConnectionStatus {
    ONLINE,
    OFFLINE;
}
