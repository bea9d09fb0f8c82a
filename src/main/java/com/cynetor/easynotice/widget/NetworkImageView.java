/*
 * An ImageView that loads remote images through the Universal Image Loader singleton. displayImage
 * and setImageUrl both pass the URL, this view and the options to
 * ImageLoader.getInstance().displayImage, which fills the view when loading finishes.
 */
package com.cynetor.easynotice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 显示网络图片的 ImageView，图片通过 ImageLoader 加载
 */
public class NetworkImageView extends ImageView {

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 显示 url 指向的图片
     */
    public void displayImage(String url, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, this, options);
    }

    /**
     * 同 displayImage
     */
    public void setImageUrl(String url, DisplayImageOptions options) {
        displayImage(url, options);
    }
}
