/*
 * Maps an image URL to the file Fresco already holds for it on disk. It tries the full image's URL
 * before the thumbnail's, and for each URL the main disk cache before the small-image cache. Every
 * failure ends as null, from an empty URL to an exception during lookup, so callers only check for
 * null.
 */
package com.calrelor.ginger.util;

import android.text.TextUtils;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;

/**
 * Finds the files Fresco's image pipeline keeps on disk.
 */
public class FrescoUtils {
    private static final String TAG = "Ginger.FrescoUtils";

    /**
     * The cached file of the full image, else of its thumbnail, else null. Reads the disk cache, so
     * it should not run inside a tight loop on the main thread.
     */
    public static File getCachedFile(String url, String thumbUrl) {
        File file = findInDiskCache(url);
        if (file == null) {
            file = findInDiskCache(thumbUrl);
        }
        return file;
    }

    /**
     * Looks the url's encoded-image key up in the main cache and then in the small-image cache.
     */
    private static File findInDiskCache(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            // The key is built the way the pipeline keys encoded images, from a request made of
            // the URL alone, so the lookup finds what the pipeline stored under a request for that
            // URL.
            CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(url));
            ImagePipelineFactory factory = ImagePipelineFactory.getInstance();
            File file = getFile(factory.getMainDiskStorageCache(), key);
            if (file == null) {
                file = getFile(factory.getSmallImageDiskStorageCache(), key);
            }
            return file;
        } catch (RuntimeException e) {
            // Fresco not initialized yet, or an unparsable url
            LogUtils.warnWithThrowable(TAG, "look up cache of %s fail", e, url);
            return null;
        }
    }

    private static File getFile(FileCache cache, CacheKey key) {
        BinaryResource resource = cache.getResource(key);
        // Only a file-backed resource yields a File. A null resource from a cache miss fails the
        // instanceof check and gives null, and so does a file that is no longer a regular file on
        // disk.
        if (resource instanceof FileBinaryResource) {
            File file = ((FileBinaryResource) resource).getFile();
            if (file != null && file.isFile()) {
                return file;
            }
        }
        return null;
    }
}
