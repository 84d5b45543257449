package com.facebook.imagepipeline.request;

import android.net.Uri;

/** Stand-in for the image library's request builder: an image named by a URI or a drawable. */
public class ImageRequestBuilder {
    public Uri uri;
    public int resId;

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        ImageRequestBuilder request = new ImageRequestBuilder();
        request.uri = uri;
        return request;
    }

    /**
     * The library turns the id into a resource URI; this stub stores the bare id and leaves uri
     * null.
     */
    public static ImageRequestBuilder newBuilderWithResourceId(int resId) {
        ImageRequestBuilder request = new ImageRequestBuilder();
        request.resId = resId;
        return request;
    }

    /** Builds the request; the stand-in's request is the builder's own state. */
    public ImageRequestBuilder build() {
        return this;
    }
}
