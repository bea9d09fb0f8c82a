/*
 * A bottom sheet offering three share targets plus cancel. It wraps a Dialog rather than extending
 * one, so callers go through build(), then show() and hide(). build() inflates the layout, makes
 * this object the click handler for all four views, and pins the window to the bottom-left at full
 * screen width. Each target click closes the sheet and passes the fixed title, text, link and a
 * bundled image to ShareUtil.share2, together with that target's SHARE_MEDIA value.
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
import com.cynetor.easynotice.utils.ShareUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareDialog implements View.OnClickListener {

    private Context context;
    /**
     * Created in build(); show() and hide() dereference it, so build() must run first.
     */
    private Dialog dialog;

    private int screenWidth;

    private TextView wxCircleTv, wxTv, qqTv;
    private TextView cancelTv;

    /**
     * The fixed share payload. These fields are package-private, so code in the same package can
     * replace them before a click.
     */
    String shareTitle = "通知到，看得到的执行力";
    String shareContent = "我们都在用通知到，催办任务、统计数据一触即达，赶快加入进来吧！";
    String shareUrl = "http://notice.example:81/ens/static/notice/notice.html";

    public ShareDialog(Context context) {
        screenWidth = DensityUtils.getScreenWidth(context);
        this.context = context;
    }

    public ShareDialog build() {
        View contentView = View.inflate(context, R.layout.dialog_share, null);

        this.wxCircleTv = (TextView) contentView.findViewById(R.id.share_wxcircle_tv);
        this.wxTv = (TextView) contentView.findViewById(R.id.share_wx_tv);
        this.qqTv = (TextView) contentView.findViewById(R.id.share_qq_tv);
        this.cancelTv = (TextView) contentView.findViewById(R.id.share_cancel_tv);

        wxCircleTv.setOnClickListener(this);
        wxTv.setOnClickListener(this);
        qqTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setCancelable(true);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(contentView, params);

        Window window = dialog.getWindow();
        // Bottom-left gravity with zero x/y offsets puts the sheet flush against the bottom and
        // left edges. With the full-width content it spans the bottom of the screen.
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = 0;
        window.setAttributes(wl);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void hide() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_wxcircle_tv:
                // The sheet is dismissed before sharing starts, so it does not stay open behind
                // the share flow.
                hide();
                // The three share cases differ only in their SHARE_MEDIA argument.
                ShareUtil.share2(context, R.drawable.easynotice_share, "", shareTitle, shareContent, shareUrl, SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.share_wx_tv:
                hide();
                ShareUtil.share2(context, R.drawable.easynotice_share, "", shareTitle, shareContent, shareUrl, SHARE_MEDIA.WEIXIN);
                break;
            case R.id.share_qq_tv:
                hide();
                ShareUtil.share2(context, R.drawable.easynotice_share, "", shareTitle, shareContent, shareUrl, SHARE_MEDIA.QQ);
                break;
            case R.id.share_cancel_tv:
                hide();
                break;
        }
    }
}
