/*
 * Declares what a large-image view offers: setting its image source, reading and changing its
 * scale, reading the image's size, and registering a load listener.
 */
package com.easemob.easeui.widget.largeimage;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;

import com.easemob.easeui.widget.largeimage.factory.BitmapDecoderFactory;

public interface ILargeImageView {

	void setOnImageLoadListener(BlockImageLoader.OnImageLoadListener l);
	BlockImageLoader.OnImageLoadListener getOnImageLoadListener();

	void setImage(@DrawableRes int id);
	void setImage(Bitmap bitmap);
	void setImage(BitmapDecoderFactory bitmapDecoder);
	/**
	 * previewBg can be shown as a preview background while the factory's decoder is used for the
	 * image.
	 */
	void setImage(BitmapDecoderFactory bitmapDecoder, Drawable previewBg);
	void setImage(Drawable drawable);
	void setImageDrawable(Drawable mIconDrawable);

	float getScale();
	void setScale(float scale);
	int getImageWidth();
	int getImageHeight();
	boolean hasLoad();
}
