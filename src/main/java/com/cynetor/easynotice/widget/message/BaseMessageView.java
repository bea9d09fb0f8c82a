/*
 * Builds one chat-message row in code and rebinds it to a message when the list shows it. The
 * constructor lays out a time label, then a row with the avatar, a nickname and a bubble, mirrored
 * by message direction, and finally calls onInflateView so a subclass can put its content into
 * bubbleLayout. setUpView stores the new message and position, sets the time, nickname, avatar and
 * bubble styling, wires the click listeners, and then calls onSetUpView. onInflateView runs inside
 * this constructor, so a subclass field given an explicit initializer would be reset after
 * onInflateView assigns it. For that reason the subclasses declare their view fields without
 * initializers. sessionKey and sessionItems are static, so every instance of every subclass shares
 * them.
 */
package com.cynetor.easynotice.widget.message;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynetor.easynotice.adapter.MessageListAdapter;
import com.cynetor.easynotice.utils.DensityUtils;
import com.cynetor.easynotice.widget.EaseChatMessageList;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * 一条聊天消息的 View：时间、头像、昵称和消息气泡；气泡里的内容由子类按消息类型填充
 */
public abstract class BaseMessageView extends LinearLayout {

    /** 两条消息相隔超过这个时间(毫秒)才再显示时间 */
    private static final long TIME_GAP = 30 * 1000;

    /**
     * 所有消息 View 共享的当前会话状态，打开新的会话时由 MessageListAdapter 清空
     */
    public static String sessionKey = "";
    public static Collection<String> sessionItems = new ArrayList<String>();

    /**
     * message and position are overwritten on each setUpView call, so a recycled row always
     * reflects the last item bound to it. adapter is used to fetch the previous item and the
     * styling flags.
     */
    protected Context context;
    protected EMMessage message;
    protected int position;
    protected BaseAdapter adapter;
    /**
     * Stays null until setUpView is called. Every click handler checks for null before using it.
     */
    protected EaseChatMessageList.MessageActionListener itemClickListener;

    protected TextView timeView;
    protected ImageView avatarView;
    protected TextView nickView;
    protected LinearLayout bubbleLayout;
    protected TextView resendView;

    public BaseMessageView(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        // dp(8) on the sides and half of that, 4dp, on the top and bottom.
        int pad = dp(8);
        setPadding(pad, pad / 2, pad, pad / 2);

        timeView = new TextView(context);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeView.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(timeView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        boolean send = message.direct == EMMessage.Direct.SEND;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(send ? Gravity.END : Gravity.START);

        avatarView = new ImageView(context);
        avatarView.setImageResource(android.R.drawable.sym_def_app_icon);
        // The avatar is a fixed 40dp square.
        LayoutParams avatarLp = new LayoutParams(dp(40), dp(40));

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        column.setGravity(send ? Gravity.END : Gravity.START);
        column.setPadding(pad, 0, pad, 0);
        nickView = new TextView(context);
        nickView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        column.addView(nickView);

        LinearLayout bubbleRow = new LinearLayout(context);
        bubbleRow.setOrientation(HORIZONTAL);
        bubbleRow.setGravity(Gravity.CENTER_VERTICAL);
        resendView = new TextView(context);
        resendView.setText("!");
        resendView.setPadding(pad, 0, pad, 0);
        bubbleLayout = new LinearLayout(context);
        bubbleLayout.setOrientation(VERTICAL);
        bubbleLayout.setPadding(pad, pad, pad, pad);
        // resendView is attached only for sent messages, to the left of the bubble. For received
        // messages it is created but never added, so later visibility changes on it show nothing.
        if (send) {
            bubbleRow.addView(resendView);
            bubbleRow.addView(bubbleLayout);
        } else {
            bubbleRow.addView(bubbleLayout);
        }
        column.addView(bubbleRow);

        // Width 0 with weight 1 lets the column take the width the 40dp avatar leaves. The avatar
        // goes to the right for sent messages and to the left for received ones.
        if (send) {
            row.addView(column, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(avatarView, avatarLp);
        } else {
            row.addView(avatarView, avatarLp);
            row.addView(column, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Called last so that bubbleLayout and the other views already exist when the subclass
        // adds its content.
        onInflateView();
    }

    /**
     * 按当前消息填充 View，并设置点击事件
     */
    public void setUpView(EMMessage message, int position, EaseChatMessageList.MessageActionListener itemClickListener) {
        this.message = message;
        this.position = position;
        this.itemClickListener = itemClickListener;
        // The base fields are set first, then the listeners, then onSetUpView, so the subclass
        // fills its content knowing the message is already stored.
        setUpBaseView();
        setClickListener();
        onSetUpView();
    }

    private void setUpBaseView() {
        // 第一条消息，或与上一条消息相隔较久时显示时间
        EMMessage prevMessage = position > 0 ? (EMMessage) adapter.getItem(position - 1) : null;
        // Example: previous message at t=10000 ms and this one at t=55000 ms gives a gap of 45000,
        // which is more than 30000, so the time is shown.
        if (prevMessage == null || message.getMsgTime() - prevMessage.getMsgTime() > TIME_GAP) {
            timeView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.GONE);
        }

        nickView.setText(message.getFrom());
        // The avatar, nickname and bubble styling apply only with a MessageListAdapter. When a
        // bubble getter returns null, the background already on bubbleLayout is left as it is.
        if (adapter instanceof MessageListAdapter) {
            MessageListAdapter listAdapter = (MessageListAdapter) adapter;
            avatarView.setVisibility(listAdapter.isShowAvatar() ? View.VISIBLE : View.GONE);
            nickView.setVisibility(listAdapter.isShowNickname() ? View.VISIBLE : View.GONE);
            if (message.direct == EMMessage.Direct.SEND) {
                if (listAdapter.getSendBubble() != null) {
                    bubbleLayout.setBackgroundDrawable(listAdapter.getSendBubble());
                }
            } else if (listAdapter.getReceiveBubble() != null) {
                bubbleLayout.setBackgroundDrawable(listAdapter.getReceiveBubble());
            }
        }
        // Shown only when a sent message has status FAIL. Every other state hides it.
        resendView.setVisibility(message.direct == EMMessage.Direct.SEND && message.status == EMMessage.Status.FAIL
                ? View.VISIBLE : View.GONE);
    }

    private void setClickListener() {
        bubbleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener that returns true consumes the click, and the subclass's
                // onBubbleClick default is skipped.
                if (itemClickListener != null && itemClickListener.onBubbleClick(message)) {
                    return;
                }
                onBubbleClick();
            }
        });
        bubbleLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onBubbleLongClick(message);
                }
                // Always returns true, so the long press is consumed even when no listener is set.
                return true;
            }
        });
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onUserAvatarClick(message.getFrom());
                }
            }
        });
        resendView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onResendClick(message);
                }
            }
        });
    }

    /**
     * Converts dp to pixels for this view's context through DensityUtils.dip2px.
     */
    protected int dp(float dp) {
        return DensityUtils.dip2px(context, dp);
    }

    /**
     * 创建气泡里的 View，加到 bubbleLayout 中
     */
    protected abstract void onInflateView();

    /**
     * 用 message 填充气泡里的 View
     */
    protected abstract void onSetUpView();

    /**
     * 监听没有处理气泡点击时的默认处理
     */
    protected abstract void onBubbleClick();
}
