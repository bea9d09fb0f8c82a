/*
 * Shows a confirm/cancel dialog built from the dialog_common layout. The constructor records the
 * screen width. builder() inflates the layout, wires both buttons to the ClickListener and sizes
 * the window. Every setter uses views that builder() looks up, so builder() must run first, and
 * each setter returns this for chaining.
 */
package org.brisarex.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import org.brisarex.widget.R;

public class CommonDialog extends Dialog {
    private Context mContext;
    private ClickListener listener;
    private int screenWidth;
    private TextView titleTv;
    private TextView contentTv;
    private TextView cancelTv;
    private TextView okTv;

    public CommonDialog(Context context) {
        super(context);
        screenWidth = getScreenWidth(context);
        mContext = context;
    }

    /**
     * The field is read only when a button is tapped, so the listener may be set before or after
     * builder().
     */
    public void setDialogClickListener(ClickListener listener) {
        this.listener = listener;
    }

    public CommonDialog builder() {
        View v = View.inflate(mContext, R.layout.dialog_common, null);
        titleTv = (TextView) v.findViewById(R.id.dialog_title_tv);
        contentTv = (TextView) v.findViewById(R.id.dialog_content_tv);
        cancelTv = (TextView) v.findViewById(R.id.dialog_cancel_tv);
        okTv = (TextView) v.findViewById(R.id.dialog_ok_tv);

        // Taps only forward to the listener; neither button dismisses the dialog here, so closing
        // it is left to the listener.
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cancel();
            }
        });

        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.confirm();
            }
        });

        // Android accepts window features only before content is added, so this call must stay
        // ahead of addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // Width is 74% of the screen, truncated, so a 1080 px wide screen gives 799 px; height is
        // a fixed 136 dp.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((int) (screenWidth * 0.74), dp2px(mContext, 136));
        // Clears the default window background so only the inflated layout is drawn.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        addContentView(v, lp);
        return this;
    }

    public interface ClickListener {
        void cancel();

        void confirm();
    }

    public int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;           // 宽度
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.75 gives 17.5 +
     * 0.5, which truncates to 18 px.
     */
    public int dp2px(Context context, float dp) {
        final float scale = context.getResources()
                .getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public CommonDialog setTitleVisibility(int visibility) {
        titleTv.setVisibility(visibility);
        return this;
    }

    public CommonDialog setContentVisibility(int visibility) {
        contentTv.setVisibility(visibility);
        return this;
    }

    public CommonDialog setCancelText(String cancelText) {
        cancelTv.setText(cancelText);
        return this;
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through the context's
     * resources.
     */
    public CommonDialog setCancelTextColor(int id) {
        cancelTv.setTextColor(mContext.getResources().getColor(id));
        return this;
    }

    public CommonDialog setConfirmText(String confirmText) {
        okTv.setText(confirmText);
        return this;
    }

    public CommonDialog setConfirmTextColor(int id) {
        okTv.setTextColor(mContext.getResources().getColor(id));
        return this;
    }

    public CommonDialog setTitleText(String titleText) {
        titleTv.setText(titleText);
        return this;
    }

    public CommonDialog setContentText(String content) {
        contentTv.setText(content);
        return this;
    }

    public CommonDialog setTitleTextColor(int id) {
        titleTv.setTextColor(mContext.getResources().getColor(id));
        return this;
    }
}
