/*
 * Wraps a plain Dialog as a bottom action sheet with take-photo, gallery and cancel entries.
 * build() inflates the layout, makes this object the click listener of all three entries and
 * creates the Dialog, so show(), dismiss() and every setter need build() to have run. The two
 * picture choices dismiss the sheet and then call PhotoPickerCallback, and cancel only dismisses.
 */
package com.cynetor.easynotice.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.utils.DensityUtils;

/**
 * 作用：选择图片时的拍照或者是选择相册的dialog
 */
public class PhotoPickerDialog implements View.OnClickListener {

    private TextView takePhotoView;
    private TextView galleryView;
    private TextView cancelView;


    private PhotoPickerCallback callback;

    private int screenWidth;

    /**
     * Created in build() and null until then; show() and dismiss() use it directly.
     */
    private Dialog dialog;

    private Context context;

    public PhotoPickerDialog(Context context) {
        screenWidth = DensityUtils.getScreenWidth(context);
        this.context = context;
    }

    public void setCallback(PhotoPickerCallback callback) {
        this.callback = callback;
    }

    //加载xml
    public PhotoPickerDialog build() {
        View view = View.inflate(context, R.layout.dialog_header, null);
        takePhotoView = (TextView) view.findViewById(R.id.takephoto_tv);
        galleryView = (TextView) view.findViewById(R.id.galley_tv);
        cancelView = (TextView) view.findViewById(R.id.cancel_tv);

        takePhotoView.setOnClickListener(this);
        galleryView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // The style is passed at creation because a Dialog's theme cannot be swapped afterwards.
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // Full screen width, with the height wrapped to the three entries.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.setContentView(view, layoutParams);
        Window window = dialog.getWindow();
        // LEFT|BOTTOM gravity with x and y set to 0 pins the window to the bottom-left corner, and
        // with full width it spans the bottom edge.
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        window.setAttributes(lp);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.takephoto_tv:
                dismiss();
                // Dismissal comes first, so the callback can start the camera or gallery with no
                // sheet left on screen; setCallback must have been called by this point.
                callback.onTakePhotoClick();
                break;
            case R.id.galley_tv:
                dismiss();
                callback.onGalleryClick();
                break;
            // Cancel, Back and outside taps all close the sheet without any callback, since the
            // interface has no cancel method.
            case R.id.cancel_tv:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Takes a View visibility constant such as View.GONE to hide this entry.
     */
    public void setTakePhotoVisibility(int visibility) {
        takePhotoView.setVisibility(visibility);
    }

    public void setGalleryVisibility(int visibility) {
        galleryView.setVisibility(visibility);
    }

    public void setCancelVisibility(int visibility) {
        cancelView.setVisibility(visibility);
    }

    public void setTakePhotoText(String takePhotoText) {
        takePhotoView.setText(takePhotoText);
    }

    public void setGalleryText(String galleryText) {
        galleryView.setText(galleryText);
    }

    public void setCancelText(String cancelText) {
        cancelView.setText(cancelText);
    }

    /**
     * Expects a color resource id, resolved through Resources.getColor.
     */
    public void setCancelTextColor(int color) {
        cancelView.setTextColor(context.getResources().getColor(color));
    }

    public void setGalleryTextColor(int color) {
        galleryView.setTextColor(context.getResources().getColor(color));
    }

    public void setTakePhotoTextColor(int color) {
        takePhotoView.setTextColor(context.getResources().getColor(color));
    }

    public interface PhotoPickerCallback {
        void onGalleryClick();

        void onTakePhotoClick();
    }
}
