// Stand-in for the support library's DrawableCompat, shrunk to android.support.v4.d.a.a
// (i = getLayoutDirection).
package android.support.v4.d.a;

import android.graphics.drawable.Drawable;

public final class a {
    private a() {
    }

    /** getLayoutDirection */
    public static int i(Drawable drawable) {
        return drawable.getLayoutDirection();
    }
}
