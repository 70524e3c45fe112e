/*
 * Two failure kinds for a fetch: not found and internal error.
 */
package io.tormera.sdk;

public enum FetchError {
    NOT_FOUND, INTERNAL_ERROR
}
