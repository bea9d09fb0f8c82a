/*
 * A plain ListView subclass with no behavior of its own. It declares MessageActionListener, the
 * callbacks a chat screen supplies for resending, bubble clicks and long clicks on EMMessage
 * items, and for avatar taps by username.
 */
package com.cynetor.easynotice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.easemob.chat.EMMessage;

/**
 * 聊天消息列表
 */
public class EaseChatMessageList extends ListView {

    public EaseChatMessageList(Context context) {
        super(context);
    }

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 消息列表中各条消息的点击事件
     */
    public interface MessageActionListener {
        /**
         * 重发发送失败的消息
         */
        void onResendClick(EMMessage message);

        /**
         * 点击消息气泡，返回 true 表示已处理
         */
        boolean onBubbleClick(EMMessage message);

        /**
         * 长按消息气泡
         */
        void onBubbleLongClick(EMMessage message);

        /**
         * 点击头像
         */
        void onUserAvatarClick(String username);
    }
}
