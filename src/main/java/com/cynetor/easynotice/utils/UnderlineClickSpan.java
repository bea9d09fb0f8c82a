/*
 * A ClickableSpan that forwards clicks to an optional listener and forces the underline on.
 */
package com.cynetor.easynotice.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 带下划线的可点击文字, 点击交给 listener
 */
public class UnderlineClickSpan extends ClickableSpan {

    private final View.OnClickListener listener;

    public UnderlineClickSpan(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super applies the link styling first. Setting the underline afterwards keeps it on
        // whatever super chose.
        super.updateDrawState(ds);
        ds.setUnderlineText(true);
    }
}
