package com.cynetor.easynotice;

/**
 * The styleables of the app's own custom views.
 */
public final class AppResources {

    public static final class Styleables {
        public static final int[] CircleImageView = R.styleable.CircleImageView;
        public static final int[] ContactItemView = R.styleable.ContactItemView;
    }
}
