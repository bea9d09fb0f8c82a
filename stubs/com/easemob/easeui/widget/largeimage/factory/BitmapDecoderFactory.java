// Stand-in for the EaseUI large-image interface com.easemob.easeui.widget.largeimage.factory.BitmapDecoderFactory
// (the source a large-image view decodes its picture from). Only named as a type by ILargeImageView; nothing
// implements it, so it declares no members.
package com.easemob.easeui.widget.largeimage.factory;

public interface BitmapDecoderFactory {
}
