package io.tormera.sdk;

import java.io.IOException;
import java.io.InputStream;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Kotlin suspend convention: each Object result is the Continuation's type or a suspension marker.
 * Only uploadFile declares IOException.
 */
public interface HttpUploader {
    /**
     * Suspending upload of a stream to [url].
     */
    Object uploadFile(String url, InputStream image, String imageId, Continuation<? super AssetInfo> $completion) throws IOException;

    /**
     * Suspending post of [body] to [url].
     */
    Object postData(String url, String body, Continuation<? super AssetInfo> $completion);

    /**
     * Suspending request to [url] without a result.
     */
    Object sendPing(String url, Continuation<? super Unit> $completion);
}
