package com.cynetor.easynotice.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.cynetor.easynotice.ui.ImagePagerActivity;

/**
 * 点击图片全屏查看：被点击 View 的 tag 是本地图片的路径
 */
public class ImageClickListener implements View.OnClickListener {

    private Activity activity;

    public ImageClickListener(ImageView imageView, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's tag must already hold a local file path; a view with no tag throws
        // NullPointerException here.
        String path = v.getTag().toString();
        Intent intent = new Intent(activity, ImagePagerActivity.class);
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, new String[]{"file://" + path});
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, 0);
        activity.startActivity(intent);
    }
}
