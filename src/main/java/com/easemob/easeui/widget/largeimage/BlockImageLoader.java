package com.easemob.easeui.widget.largeimage;

/**
 * Loader of a large image for an ILargeImageView. Nothing in the app loads large images, so only
 * the listener type named by ILargeImageView is here.
 */
public class BlockImageLoader {

	/**
	 * Has no methods, so any class can implement it without adding anything.
	 */
	public interface OnImageLoadListener {
	}
}
