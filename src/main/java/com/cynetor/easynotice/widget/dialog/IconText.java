/*
 * Holds a label and an optional drawable, built either from ready objects or from resource ids
 * resolved through the given Context; the constructors that take no icon leave it null, so readers
 * must handle a missing icon.
 */
package com.cynetor.easynotice.widget.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class IconText {

    public Drawable icon;
    public CharSequence text;

    public IconText(Drawable icon, CharSequence text) {
        this.icon = icon;
        this.text = text;
    }

    /**
     * The text resource id comes before the drawable id here.
     */
    public IconText(Context cxt, int text, int icon) {
        this.text = cxt.getResources().getText(text);
        this.icon = cxt.getResources().getDrawable(icon);
    }

    public IconText(Context cxt, CharSequence text, int icon) {
        this.text = text;
        this.icon = cxt.getResources().getDrawable(icon);
    }

    public IconText(Context cxt, CharSequence text) {
        this.text = text;
        this.icon = null;
    }

    public IconText(Context cxt, int text) {
        this.text = cxt.getResources().getText(text);
        this.icon = null;
    }
}
