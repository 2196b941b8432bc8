/*
 * Contract for a suspend-style download of a URL into a file through a StreamHandler, plus
 * synchronous checks of whether a file is cached or valid.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream.StreamHandler;

import java.io.File;

public interface MediaDownloader {
    Object download(String url, File file, String fileName, StreamHandler streamHandler, coroutines.Continuation continuation);

    boolean isCached(File file);

    boolean isValidFile(File file);
}
