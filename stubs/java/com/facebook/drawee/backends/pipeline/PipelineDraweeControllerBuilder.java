package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.imagepipeline.request.ImageRequestBuilder;

/** Stand-in for the image library's controller builder; the built controller is its final state. */
public class PipelineDraweeControllerBuilder {
    public ImageRequestBuilder request;

    /**
     * Takes a request builder, unlike the library's method, which takes a built ImageRequest.
     */
    public PipelineDraweeControllerBuilder setImageRequest(ImageRequestBuilder request) {
        this.request = request;
        return this;
    }

    public PipelineDraweeControllerBuilder setUri(Uri uri) {
        return setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri));
    }

    /** The stand-in never retries. */
    public PipelineDraweeControllerBuilder setTapToRetryEnabled(boolean tapToRetry) {
        return this;
    }

    /** The stand-in keeps nothing of the controller it replaces. */
    public PipelineDraweeControllerBuilder setOldController(PipelineDraweeControllerBuilder oldController) {
        return this;
    }

    public PipelineDraweeControllerBuilder build() {
        return this;
    }
}
