/*
 * Three placement priority levels: primary, secondary and install.
 */
package io.tormera.sdk;

public enum PlacementPriority {
    PRIMARY, SECONDARY, INSTALL
}
