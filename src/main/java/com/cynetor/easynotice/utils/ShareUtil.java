/*
 * Builds one share through the Umeng social library, sends it, and tells the user with a short
 * toast whether it succeeded, failed or was cancelled.
 */
package com.cynetor.easynotice.utils;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareUtil {

    /**
     * 分享功能
     */
    public static void share2(final Context context, int resId, String imgUrl, String title, String description, String url, SHARE_MEDIA plantform) {
        // The Context must be an Activity, or the cast throws ClassCastException; a non-zero resId
        // builds the media from that resource, and otherwise imgUrl is used.
        new ShareAction((Activity) context).setPlatform(plantform).withTitle(title).withText(description).withTargetUrl(url)
                .withMedia(resId != 0 ? new com.umeng.socialize.media.i(context, resId) : new com.umeng.socialize.media.i(context, imgUrl))
                .setCallback(new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                ToastUtils.showShort(context, "分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                ToastUtils.showShort(context, "分享失败");
                // Besides the toast, the throwable's text is logged under the task1 tag.
                LogUtils.log("task1", throwable.toString());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                ToastUtils.showShort(context, "取消分享");
            }
        }).share();
    }
}
