/*
 * A confirmation dialog with a title, body text and three actions: OK, cancel and a no-hint
 * choice. The caller constructs it, calls setCallback, then build() to inflate the layout and wire
 * the clicks, and only after that uses the chained setters, because build() is where the view
 * fields are assigned. Each of the three buttons dismisses the dialog first and then reports its
 * choice to the one AddWhiteListCallback.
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

public class AddWhiteListDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private TextView titleView;
    private TextView contentView;
    private TextView cancelView;
    private TextView okView;
    private TextView noHintView;

    private AddWhiteListCallback callback;

    /**
     * Pixel width read once in the constructor and used by build() to size the content view.
     */
    private int screenWidth;

    public AddWhiteListDialog(Context context) {
        super(context);
        screenWidth = DensityUtils.getScreenWidth(context);
        this.context = context;
    }

    public void setCallback(AddWhiteListCallback callback) {
        this.callback = callback;
    }

    public AddWhiteListDialog build() {

        View view = View.inflate(context, R.layout.dialog_add_white_list, null);
        titleView = (TextView) view.findViewById(R.id.dialog_title_tv);
        contentView = (TextView) view.findViewById(R.id.dialog_content_tv);
        noHintView = (TextView) view.findViewById(R.id.dialog_no_hint_tv);
        cancelView = (TextView) view.findViewById(R.id.dialog_cancel_tv);
        okView = (TextView) view.findViewById(R.id.dialog_ok_tv);
        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);
        noHintView.setOnClickListener(this);
        // Has to come before addContentView below, since Android refuses a window feature request
        // once content has been added; a second build() on the same instance would hit that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside taps and Back close the dialog without going through onClick, so neither reaches
        // the callback.
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        // Width is 74% of the screen, truncated: a 1080-pixel screen gives (int) 799.2 = 799
        // pixels, while the height follows the content.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) (screenWidth * 0.74), ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        addContentView(view, layoutParams);

        return this;
    }

    @Override
    public void onClick(View v) {
        // Dismissal runs before the callback, so a callback can open another dialog or screen;
        // setCallback must have been called, as every button path calls the callback directly.
        switch (v.getId()) {
            case R.id.dialog_cancel_tv:
                dismiss();
                callback.cancel();
                break;
            case R.id.dialog_ok_tv:
                dismiss();
                callback.onOkClick();
                break;
            case R.id.dialog_no_hint_tv:
                dismiss();
                callback.onNoHintClick();
                break;
            default:
                break;
        }
    }

    /**
     * Takes a View visibility constant such as View.GONE, and like every setter here it needs
     * build() to have run.
     */
    public AddWhiteListDialog setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
        return this;
    }

    public AddWhiteListDialog setContentVisibility(int visibility) {
        contentView.setVisibility(visibility);
        return this;
    }

    public AddWhiteListDialog setCancelText(String cancelText) {
        cancelView.setText(cancelText);
        return this;
    }

    /**
     * Expects a color resource id, not an ARGB value, because it goes through Resources.getColor,
     * which throws Resources.NotFoundException for an id that is not a color.
     */
    public AddWhiteListDialog setCancelTextColor(int color) {
        cancelView.setTextColor(context.getResources().getColor(color));
        return this;
    }

    public AddWhiteListDialog setOkText(String okText) {
        okView.setText(okText);
        return this;
    }

    public AddWhiteListDialog setOkTextColor(int color) {
        okView.setTextColor(context.getResources().getColor(color));
        return this;
    }

    public AddWhiteListDialog setTitleText(String titleText) {
        titleView.setText(titleText);
        return this;
    }

    public AddWhiteListDialog setContentText(String contentText) {
        contentView.setText(contentText);
        return this;
    }

    public AddWhiteListDialog setTitleTextColor(int color) {
        titleView.setTextColor(context.getResources().getColor(color));
        return this;
    }

    /**
     * Gets one call per button tap, after dismissal; cancel() matches the cancel button only, not
     * Back or outside taps.
     */
    public interface AddWhiteListCallback {
        void onOkClick();

        void onNoHintClick();

        void cancel();
    }
}
