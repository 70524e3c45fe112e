/*
 * Exposes one parameterless getter that returns an Analytics object.
 */
package io.tormera.sdk;

public interface AdUnitProvider {
    Analytics getAdUnit();
}
