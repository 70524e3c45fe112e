/*
 * Final class with no fields, methods or explicit constructor.
 */
package io.tormera.sdk;

public final class EmptyConfig {
}
