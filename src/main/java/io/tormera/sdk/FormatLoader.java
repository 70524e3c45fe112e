/*
 * Declares a single load call that takes an ad format and returns an untyped result.
 */
package io.tormera.sdk;

public interface FormatLoader {
    Object load(AdFormat format);
}
