/*
 * Common contract for stores whose contents can be wiped with one call.
 */
package io.tormera.sdk;

public interface ClearableDao {

    void clear();
}
