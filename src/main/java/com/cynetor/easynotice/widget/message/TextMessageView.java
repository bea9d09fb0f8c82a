/*
 * Shows a text message in a single TextView inside the bubble, with no default tap action.
 */
package com.cynetor.easynotice.widget.message;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.utils.EaseSmileUtils;

/**
 * 文字消息
 */
public class TextMessageView extends BaseMessageView {

    private TextView contentView;

    public TextMessageView(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        contentView = new TextView(context);
        bubbleLayout.addView(contentView);
    }

    @Override
    protected void onSetUpView() {
        // The SPANNABLE buffer type keeps the image spans that getSmiledText returns.
        TextMessageBody body = (TextMessageBody) message.getBody();
        // 文字中的表情显示为图片
        contentView.setText(EaseSmileUtils.getSmiledText(context, body.getMessage()), TextView.BufferType.SPANNABLE);
    }

    /**
     * Left empty: only a listener that handles onBubbleClick reacts to taps.
     */
    @Override
    protected void onBubbleClick() {
    }
}
