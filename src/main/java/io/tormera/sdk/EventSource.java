/*
 * Two event source values, one for the network and one for the app.
 */
package io.tormera.sdk;

public enum EventSource {
    NETWORK,
    APP;
}
