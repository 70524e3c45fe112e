/*
 * Load status of a resource: loaded, not loaded or invalid.
 */
package io.tormera.sdk;

public enum ResourceState {
    LOADED, NOT_LOADED, INVALID
}
