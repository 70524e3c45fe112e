/*
 * Declares suspend calls that load a resource for an HttpRequest, either as an input stream or as
 * text; both may throw SdkException.
 */
package io.tormera.sdk;

import java.io.InputStream;

import kotlin.coroutines.Continuation;

public interface ResourceLoader {
    Object openStream(HttpRequest httpRequest, Continuation<? super InputStream> continuation) throws SdkException;

    Object readText(HttpRequest httpRequest, Continuation<? super String> continuation) throws SdkException;
}
