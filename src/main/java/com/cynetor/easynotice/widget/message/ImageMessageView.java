/*
 * Shows an image message as a 120dp center-cropped square loaded through ImageLoader, and on tap
 * opens ImagePagerActivity with that one image. getImageUrl is used for both: the list asks for
 * the thumbnail URL, and the viewer asks for the full remote URL. Either way a local file, when
 * present, is preferred.
 */
package com.cynetor.easynotice.widget.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynetor.easynotice.ui.ImagePagerActivity;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 图片消息：有本地文件时显示本地图片，否则显示服务器上的缩略图；点击全屏查看
 */
public class ImageMessageView extends BaseMessageView {

    private ImageView imageView;

    public ImageMessageView(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bubbleLayout.addView(imageView, new LinearLayout.LayoutParams(dp(120), dp(120)));
    }

    @Override
    protected void onSetUpView() {
        ImageLoader.getInstance().displayImage(getImageUrl(true), imageView);
    }

    /**
     * 本地文件存在时用本地文件，否则用服务器地址
     */
    private String getImageUrl(boolean thumbnail) {
        ImageMessageBody body = (ImageMessageBody) message.getBody();
        String localUrl = body.getLocalUrl();
        if (!TextUtils.isEmpty(localUrl) && new File(localUrl).exists()) {
            return "file://" + localUrl;
        }
        return thumbnail ? body.getThumbnailUrl() : body.getRemoteUrl();
    }

    @Override
    protected void onBubbleClick() {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, new String[]{getImageUrl(false)});
        // Only one URL is passed, so the start index is 0.
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, 0);
        context.startActivity(intent);
    }
}
