package com.easemob.easeui.widget.largeimage;

/**
 * Loader of a large image for an ILargeImageView. Nothing in the app loads large images, so only
 * the listener type named by ILargeImageView is here.
 */
public class BlockImageLoader {

	/**
	 * Told when the image's size is known (see ILargeImageView.getImageWidth/getImageHeight) or
	 * when loading fails.
	 */
	public interface OnImageLoadListener {
		void onLoadImageSize(int imageWidth, int imageHeight);

		void onLoadFail(Exception e);
	}
}
