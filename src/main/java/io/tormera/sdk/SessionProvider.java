/*
 * Supplies an AdService through a single getter.
 */
package io.tormera.sdk;

public interface SessionProvider {
    AdService getSession();
}
