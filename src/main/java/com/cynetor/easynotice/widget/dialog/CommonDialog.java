/*
 * A two-button OK/cancel dialog with a fixed-size content area, used in the same order as
 * AddWhiteListDialog: construct, setCallback, build(), then the chained text and color setters.
 * build() inflates dialog_common, finds the four text views and registers this object as the click
 * listener of the two buttons, so every tap goes through onClick. Unlike the white-list dialog it
 * has no third action, and its height does not follow the content.
 */
package com.cynetor.easynotice.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.utils.DensityUtils;

/**
 * 通用Dialog，确定/取消，可设置 显示的信息，确定和取消时的回调
 */

public class CommonDialog extends Dialog implements View.OnClickListener {
    private Context context;

    private TextView titleView;
    private TextView contentView;
    private TextView cancelView;
    private TextView okView;

    private CommonDialogCallback callback;

    /**
     * Pixel width captured by the constructor and read only in build().
     */
    private int screenWidth;

    public CommonDialog(Context context) {
        super(context);
        screenWidth = DensityUtils.getScreenWidth(context);
        this.context = context;
    }

    public void setCallback(CommonDialogCallback callback) {

        this.callback = callback;
    }

    /**
     * 设置dialog的宽度，高度，显示内容
     */
    public CommonDialog build() {
        View view = View.inflate(context, R.layout.dialog_common, null);
        titleView = (TextView) view.findViewById(R.id.dialog_title_tv);
        contentView = (TextView) view.findViewById(R.id.dialog_content_tv);
        cancelView = (TextView) view.findViewById(R.id.dialog_cancel_tv);
        okView = (TextView) view.findViewById(R.id.dialog_ok_tv);
        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);

        // The feature request has to come before addContentView, since Android rejects it once
        // content exists; this limits build() to one call per instance.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps dismiss without reaching onClick, so no callback method is called
        // for them.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // Width is 74% of the screen, truncated (720 px gives (int) 532.8 = 532), and height is
        // the fixed value DensityUtils.dip2px returns for 136, so longer content text does not
        // make the dialog taller.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) (screenWidth * 0.74), DensityUtils.dip2px(context, 136));
        // Transparent so only the layout's own background is drawn.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        addContentView(view, layoutParams);

        return this;
    }

    /**
     * 处理 取消 和 确定 的点击，调用对应的回调
     */
    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the callback fires, and setCallback must have been called
        // first because both paths call the callback directly.
        switch (v.getId()) {
            case R.id.dialog_cancel_tv:
                dismiss();
                callback.cancel();
                break;
            case R.id.dialog_ok_tv:
                dismiss();
                callback.onOkClick();
                break;

            default:
                break;
        }
    }

    /**
     * Valid only after build(), which assigns every view field these setters use.
     */
    public CommonDialog setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
        return this;
    }

    public CommonDialog setContentVisibility(int visibility) {
        contentView.setVisibility(visibility);
        return this;
    }

    public CommonDialog setCancelText(String cancelText) {
        cancelView.setText(cancelText);
        return this;
    }

    /**
     * Takes a color resource id resolved through Resources.getColor, not a raw ARGB value.
     */
    public CommonDialog setCancelTextColor(int color) {
        cancelView.setTextColor(context.getResources().getColor(color));
        return this;
    }

    public CommonDialog setOkText(String okText) {
        okView.setText(okText);
        return this;
    }

    public CommonDialog setOkTextColor(int color) {
        okView.setTextColor(context.getResources().getColor(color));
        return this;
    }

    public CommonDialog setTitleText(String titleText) {
        titleView.setText(titleText);
        return this;
    }

    public CommonDialog setContentText(String contentText) {
        contentView.setText(contentText);
                return this;
    }

    public CommonDialog setTitleTextColor(int color) {
        titleView.setTextColor(context.getResources().getColor(color));
        return this;
    }

    public interface CommonDialogCallback {
        void onOkClick();

        void cancel();
    }
}
