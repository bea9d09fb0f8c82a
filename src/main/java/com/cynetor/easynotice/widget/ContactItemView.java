package com.cynetor.easynotice.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynetor.easynotice.R;

public class ContactItemView extends LinearLayout {
    /**联系人的头像*/
    ImageView avatarView;
    /**文本显示的联系人*/
    TextView nameView;
    /**未读的消息数*/
    private TextView unreadView;

    public TextView getNameView() {
        return nameView;
    }

    public ImageView getAvatarView() {
        return avatarView;
    }

    public ContactItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public ContactItemView(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    //加载em_widget_contact_item布局
    private void applyAttributes(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.em_widget_contact_item, this);
        avatarView = (ImageView) findViewById(R.id.avatar);
        unreadView = (TextView) findViewById(R.id.unread_msg_number);
        nameView = (TextView) findViewById(R.id.name);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ContactItemView);

            String title = ta.getString(R.styleable.ContactItemView_contactItemName);
            //文本显示颜色
            int textColor = ta.getInt(R.styleable.ContactItemView_contactItemTextColor, Color.WHITE);

            //默认头像
            Drawable drawable = ta.getDrawable(R.styleable.ContactItemView_contactItemImage);

            if (drawable != null)
                avatarView.setImageDrawable(drawable);

            if (textColor != Color.WHITE)
                nameView.setTextColor(textColor);

            //加载名字
            nameView.setText(title);

            ta.recycle();
        }
    }

    /**
     * 设置未读消息数
     * @param count
     */
    public void setUnreadCount(int count){
        unreadView.setText(String.valueOf(count));
    }

    public void showUnread(){
        unreadView.setVisibility(View.VISIBLE);
    }

    public void hideUnread(){
        unreadView.setVisibility(View.INVISIBLE);
    }
}
