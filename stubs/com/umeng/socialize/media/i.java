// Stand-in for Umeng share's image holder (UMImage, shrunk to com.umeng.socialize.media.i): an
// image given as a drawable resource or a URL; the share stand-in sends no image, so it keeps neither.
package com.umeng.socialize.media;

import android.content.Context;

public class i {
    public i(Context context, int resId) {
    }

    public i(Context context, String url) {
    }
}
