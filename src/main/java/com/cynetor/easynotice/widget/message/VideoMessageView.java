/*
 * Shows a video message as a 120x90dp thumbnail with its duration below, and on tap opens the
 * local video file with FileOpenUtils. The thumbnail comes only from the local thumbnail file.
 * Otherwise the play icon set in onInflateView stays. The body is cast to VideoMessageBody.
 */
package com.cynetor.easynotice.widget.message;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynetor.easynotice.utils.FileOpenUtils;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VideoMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 视频消息：显示缩略图和时长，点击打开本地视频文件
 */
public class VideoMessageView extends BaseMessageView {

    private ImageView thumbView;
    private TextView lengthView;

    public VideoMessageView(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        thumbView = new ImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbView.setImageResource(android.R.drawable.ic_media_play);
        lengthView = new TextView(context);
        bubbleLayout.addView(thumbView, new LinearLayout.LayoutParams(dp(120), dp(90)));
        bubbleLayout.addView(lengthView);
    }

    @Override
    protected void onSetUpView() {
        VideoMessageBody body = (VideoMessageBody) message.getBody();
        // The local thumbnail path must be non-empty and point to an existing file before it is
        // loaded as a file URI.
        if (!TextUtils.isEmpty(body.getLocalThumb()) && new File(body.getLocalThumb()).exists()) {
            ImageLoader.getInstance().displayImage("file://" + body.getLocalThumb(), thumbView);
        } else {
            // A recycled view may still have a load running for another message. Cancelling it
            // first stops that image from later replacing the placeholder.
            ImageLoader.getInstance().cancelDisplayTask(thumbView);
            thumbView.setImageResource(android.R.drawable.ic_media_play);
        }
        // Duration followed by a double quote, for example 15 shows as 15".
        lengthView.setText(body.getLength() + "\"");
    }

    @Override
    protected void onBubbleClick() {
        VideoMessageBody body = (VideoMessageBody) message.getBody();
        // With no local path, or a path to a file that is missing, the tap does nothing.
        if (body.getLocalUrl() != null && new File(body.getLocalUrl()).exists()) {
            FileOpenUtils.openFile(context, new File(body.getLocalUrl()));
        }
    }
}
