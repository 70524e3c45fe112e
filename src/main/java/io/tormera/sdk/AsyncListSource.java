/*
 * Generic suspending source that delivers its whole list of items through a Continuation.
 */
package io.tormera.sdk;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface AsyncListSource<T> {

    Object fetchAll(Continuation<? super List<T>> continuation);
}
