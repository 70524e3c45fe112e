/*
 * Abstract base joining ObserverRegistry with the AsyncListSource fetch contract for the same item
 * type, adding no members.
 */
package io.tormera.sdk;

public abstract class ListSourceBase<T> extends ObserverRegistry<T> implements AsyncListSource<T> {
}
