/*
 * Hosts ImageGridFragment as the whole content of the screen. The fragment is added only when none
 * with its tag exists, so a recreated activity keeps the restored fragment instead of stacking a
 * second one.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * Description:承载图片网格Fragment的页面
 */

public class ImageGridActivity extends FragmentActivity {
    private static final String TAG = "ImageGridActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, new ImageGridFragment(), TAG);
            ft.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReceivedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReceivedIntent);
    }
}
