// Stand-in for Fresco's ImagePipeline: decodes a request's image when subscribed; it keeps no caches, so clearing and evicting have nothing to do.
package com.facebook.imagepipeline.core;

import android.content.Context;
import android.net.Uri;

import com.android.volley.toolbox.ImageFetch;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

public class ImagePipeline {
    private final Context context;

    public ImagePipeline(Context context) {
        this.context = context;
    }

    public DataSource<CloseableReference<CloseableImage>> fetchDecodedImage(final ImageRequest request,
                                                                            Object callerContext) {
        // Decodes again on each subscribe, with no caching, unlike Fresco, whose fetch starts at
        // once.
        return new DataSource<>(() -> new CloseableReference<>(
                new CloseableImage(ImageFetch.load(context, request.getSourceUri(), null))));
    }

    public void evictFromMemoryCache(Uri uri) {
    }

    public void evictFromDiskCache(Uri uri) {
    }

    public void clearMemoryCaches() {
    }

    public void clearDiskCaches() {
    }

    public void clearCaches() {
    }
}
