/*
 * Builds a dialog whose single tappable text dismisses it and then notifies a caller-supplied
 * listener to save the picture. Construct it, call builder() to inflate the layout and set up the
 * window, and only then use setSavePicText, which relies on the view reference builder() assigns.
 */
package com.easemob.easeui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.easemob.easeui.R;
import com.easemob.easeui.utils.EaseCommonUtils;

public class SavePicGalleryDialog extends Dialog {

    private Context mContext;
    private ClickListener listener;
    private int screenWidth;
    private TextView savePicTv;

    public SavePicGalleryDialog(Context context) {
        super(context);
        // The screen width is cached here so builder() can size the content to a fraction of it.
        screenWidth = EaseCommonUtils.getScreenWidth(context);
        mContext = context;
    }

    public void setDialogClickListener(ClickListener listener) {
        this.listener = listener;
    }

    public void setSavePicText(String text) {
        // savePicTv is null until builder() has run, so this must be called after builder().
        savePicTv.setText(text);
    }

    public SavePicGalleryDialog builder() {
        View view = View.inflate(mContext, R.layout.dialog_save_pic, null);

        savePicTv = (TextView) view.findViewById(R.id.save_pic_tv);

        // 定义Dialog布局和参数
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        // The content width is 80% of the screen width, so a 1080-pixel-wide screen gives 864
        // pixels, and the height wraps the content.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                (int) (screenWidth * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
        // A transparent window background lets the inflated layout's own background show without
        // the default dialog frame.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        savePicTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SavePicGalleryDialog.this.dismiss();
                // The dialog is dismissed before the callback runs; a listener must already be
                // set, or this call fails.
                listener.savePic();
            }
        });

        this.addContentView(view, params);
        return this;
    }

    public interface ClickListener{
        void savePic();
    }
}
