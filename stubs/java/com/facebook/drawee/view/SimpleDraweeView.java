package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;

/** Stand-in for the image library's image view: shows its controller's drawable or URI. */
public class SimpleDraweeView extends ImageView {
    private PipelineDraweeControllerBuilder controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PipelineDraweeControllerBuilder getController() {
        return controller;
    }

    /**
     * A null controller throws here, while the library's view accepts null.
     */
    public void setController(PipelineDraweeControllerBuilder controller) {
        this.controller = controller;
        if (controller.request.resId != 0) {
            setImageResource(controller.request.resId);
        } else {
            setImageURI(controller.request.uri);
        }
    }
}
