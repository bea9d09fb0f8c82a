// Stand-in for appcompat-v7's R, shrunk to android.support.v7.a.b, with just the DrawerArrowToggle
// entries DrawerArrowDrawable reads: l = styleable (cP = DrawerArrowToggle, cQ..cX its attribute
// indices), b_2 = attr (aR = drawerArrowStyle), k = style (bp). No appcompat resources are in this
// build, so the attributes are left unset (0) and the drawable gets its defaults.
package android.support.v7.a;

public final class b {
    public static final class b_2 {
        public static final int aR = 0;
    }

    public static final class k {
        public static final int bp = 0;
    }

    public static final class l {
        public static final int[] cP = new int[8];
        public static final int cQ = 0; // arrowHeadLength
        public static final int cR = 1; // arrowShaftLength
        public static final int cS = 2; // barLength
        public static final int cT = 3; // color
        public static final int cU = 4; // drawableSize
        public static final int cV = 5; // gapBetweenBars
        public static final int cW = 6; // spinBars
        public static final int cX = 7; // thickness
    }
}
