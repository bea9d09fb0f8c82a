package com.cynetor.easynotice.widget.message;

import android.widget.BaseAdapter;

import com.easemob.chat.EMMessage;

/**
 * 自定义消息类型的 View 提供者
 */
public interface MessageViewFactory {
    /**
     * 自定义消息类型的数量
     */
    int getCustomViewTypeCount();

    /**
     * 消息的自定义类型，从 1 开始；不是自定义消息时返回 0
     */
    int getCustomViewType(EMMessage message);

    /**
     * 为自定义消息创建 View；不是自定义消息时返回 null
     */
    BaseMessageView createMessageView(EMMessage message, int position, BaseAdapter adapter);
}
