/*
 * Extension of ImageSource adding no members.
 */
package io.tormera.sdk;

public interface ScopedResource extends ImageSource {
}
