/*
 * Shows a location message as its address next to a location icon. The body is cast to
 * LocationMessageBody.
 */
package com.cynetor.easynotice.widget.message;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.LocationMessageBody;

/**
 * 位置消息：显示地址
 */
public class LocationMessageView extends BaseMessageView {

    private TextView addressView;

    public LocationMessageView(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        addressView = new TextView(context);
        addressView.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_mylocation, 0, 0, 0);
        bubbleLayout.addView(addressView);
    }

    @Override
    protected void onSetUpView() {
        LocationMessageBody body = (LocationMessageBody) message.getBody();
        addressView.setText(body.getAddress());
    }

    /**
     * Left empty: a tap does nothing unless the listener in setUpView handles it.
     */
    @Override
    protected void onBubbleClick() {
    }
}
