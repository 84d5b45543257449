package com.facebook.drawee.a.a;

import android.net.Uri;

import com.facebook.imagepipeline.l.b_2;

/** Stand-in for the image library's controller builder; the built controller is its final state. */
public class c_2 {
    public b_2 request;

    public c_2 a(b_2 request) {
        this.request = request;
        return this;
    }

    public c_2 a(Uri uri) {
        return a(b_2.a(uri));
    }

    /** The library's tap-to-retry option; the stand-in never retries. */
    public c_2 a(boolean tapToRetry) {
        return this;
    }

    /** The controller this one replaces; the stand-in keeps nothing of it. */
    public c_2 a(c_2 oldController) {
        return this;
    }

    public c_2 c() {
        return this;
    }
}
