package com.facebook.imagepipeline.l;

import android.net.Uri;

/** Stand-in for the image library's request builder: an image named by a URI or a drawable. */
public class b_2 {
    public Uri uri;
    public int resId;

    public static b_2 a(Uri uri) {
        b_2 request = new b_2();
        request.uri = uri;
        return request;
    }

    public static b_2 a(int resId) {
        b_2 request = new b_2();
        request.resId = resId;
        return request;
    }

    /** Builds the request; the stand-in's request is the builder's own state. */
    public b_2 a() {
        return this;
    }
}
