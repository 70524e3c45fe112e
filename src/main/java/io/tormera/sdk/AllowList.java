/*
 * Single predicate telling whether a given string value is allowed.
 */
package io.tormera.sdk;

public interface AllowList {

    boolean isAllowed(String value);
}
