/*
 * Shows a file message as its name with a save icon above its formatted size, and opens the local
 * copy when the bubble is tapped. The body is cast to NormalFileMessageBody, so this view must
 * only be bound to file messages.
 */
package com.cynetor.easynotice.widget.message;

import android.content.Context;
import android.text.format.Formatter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynetor.easynotice.utils.FileOpenUtils;
import com.easemob.chat.EMMessage;
import com.easemob.chat.NormalFileMessageBody;

import java.io.File;

/**
 * 文件消息：显示文件名和大小，点击打开本地文件
 */
public class FileMessageView extends BaseMessageView {

    private TextView nameView;
    private TextView sizeView;

    public FileMessageView(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        nameView = new TextView(context);
        nameView.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_save, 0, 0, 0);
        sizeView = new TextView(context);
        bubbleLayout.addView(nameView);
        bubbleLayout.addView(sizeView);
    }

    @Override
    protected void onSetUpView() {
        NormalFileMessageBody body = (NormalFileMessageBody) message.getBody();
        nameView.setText(body.getFileName());
        // formatFileSize turns a raw byte count into a human-readable size, for example about 2 kB
        // for 2048 bytes.
        sizeView.setText(Formatter.formatFileSize(context, body.getFileSize()));
    }

    @Override
    protected void onBubbleClick() {
        NormalFileMessageBody body = (NormalFileMessageBody) message.getBody();
        // With no local path, or a path to a file that is missing, the tap does nothing. Nothing
        // is downloaded.
        if (body.getLocalUrl() != null && new File(body.getLocalUrl()).exists()) {
            FileOpenUtils.openFile(context, new File(body.getLocalUrl()));
        }
    }
}
