/*
 * Declares a Kotlin suspending load that turns an image URL into a LocalImage, delivered through
 * the continuation.
 */
package io.tormera.sdk;

import kotlin.coroutines.Continuation;

public interface AdLoader {
    /**
     * Suspending load by [imageUrl].
     */
    Object loadAd(String imageUrl, Continuation<? super LocalImage> $completion);
}
