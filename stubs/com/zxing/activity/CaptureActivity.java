// Stand-in for zxing's com.zxing.activity.CaptureActivity (a camera QR scanner, a device): it scans
// nothing. When the Intent that starts it carries the text to "scan" in the extra "result", it
// returns that text as its result in the same extra, as the scanner did; otherwise it is cancelled.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra("result");
        if (text != null) {
            Bundle bundle = new Bundle();
            bundle.putString("result", text);
            setResult(RESULT_OK, new Intent().putExtras(bundle));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
