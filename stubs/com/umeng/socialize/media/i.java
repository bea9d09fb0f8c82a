// Stand-in for Umeng share's image holder (UMImage, shrunk to com.umeng.socialize.media.i): an
// image given as a drawable resource or a URL.
package com.umeng.socialize.media;

import android.content.Context;

public class i {
    public final int resId;
    public final String url;

    public i(Context context, int resId) {
        this.resId = resId;
        this.url = null;
    }

    public i(Context context, String url) {
        this.resId = 0;
        this.url = url;
    }
}
