package com.facebook.drawee.backends.pipeline;

/** Stand-in for the image library's entry point: it hands out controller builders. */
public final class Fresco {
    /**
     * Needs no earlier Fresco.initialize call, unlike the library, which throws when this is
     * called before initialization.
     */
    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
