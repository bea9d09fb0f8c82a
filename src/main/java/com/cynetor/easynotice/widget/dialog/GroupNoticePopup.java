/*
 * A focusable popup that shows one block of notice text near the top of the screen. The
 * constructor takes the width from the caller, wraps the height to the text, inflates
 * popup_group_notice and binds its text view, so setContent works right after construction and
 * showAt then displays the popup.
 */
package com.cynetor.easynotice.widget.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.utils.DensityUtils;

public class GroupNoticePopup extends PopupWindow {
    private TextView contentView;
    private Context context;
    private int screenWidth;
    private int screenHeight;

    public GroupNoticePopup(Context context, int width, int height){
        this.context = context;
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = m.getDefaultDisplay().getWidth();
        screenHeight = m.getDefaultDisplay().getHeight();
        setWidth(width);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that, being outside-touchable, the popup closes on taps
        // outside it.
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(LayoutInflater.from(context).inflate(R.layout.popup_group_notice, null));
        this.setAnimationStyle(R.style.AnimTop2);
        bindViews();
    }

    private void bindViews() {
        contentView = (TextView) getContentView().findViewById(R.id.group_notice_content_tv);

    }

    public void setContent(String content){
        contentView.setText(content);
    }

    public void showAt(View anchor){
        // The popup is placed at the top of the anchor's window rather than under the anchor,
        // shifted down by DensityUtils.dip2px for 49 plus the status bar height.
        showAtLocation(anchor, Gravity.TOP, 0, DensityUtils.dip2px(context ,49) + DensityUtils.getStatusBarHeight(context));
    }


}
