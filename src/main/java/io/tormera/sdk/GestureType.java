/*
 * Three gesture kinds, each carrying a serial name formatted from its constant name.
 */
package io.tormera.sdk;

public enum GestureType {
    TAP,
    LONG_PRESS,
    SWIPE;

    public final String serialName = EnumNameFormatter.format(name());
}
