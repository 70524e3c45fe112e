/*
 * Decodes images into Compose ImageBitmap objects, either directly from a file path or,
 * suspending, from an input stream. It also has a suspend call that caches the image at a URL
 * without returning it.
 */
package io.tormera.sdk;

import androidx.compose.ui.graphics.ImageBitmap;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface ImageDecoder {
    ImageBitmap decodeFile(String path) throws IOException, FileNotFoundException;

    Object decodeStream(InputStream inputStream, String name, Continuation<? super ImageBitmap> continuation) throws IOException;

    Object cacheImage(String url, Continuation<? super Unit> continuation);
}
