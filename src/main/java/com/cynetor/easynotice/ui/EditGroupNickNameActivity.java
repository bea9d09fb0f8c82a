/*
 * Shows one text field, filled from the "data" extra and titled from the "title" extra, that takes
 * at most maxLength characters, read from the "maxLength" extra with a default of 512; Save only
 * closes the screen.
 */
package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.cynetor.easynotice.R;

/**
 * 群聊名称
 */
public class EditGroupNickNameActivity extends BaseActivity {

    private EditText contentEdit;
    /**
     * Upper bound on the text length; onCreate replaces it before initTitleBar builds the
     * LengthFilter, so the Intent value wins over this default.
     */
    int maxLength = 512;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_edit);
        // 需在设置输入长度限制之前读取
        maxLength = getIntent().getIntExtra("maxLength",512);
        initTitleBar();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        titleBar.setRightTvVisibility(View.VISIBLE);
        titleBar.setRightText(R.string.save);
        titleBar.setLeftImageResource(R.drawable.app_back_icon);

        contentEdit = (EditText) findViewById(R.id.edittext);

        String title = getIntent().getStringExtra("title");
        String data = getIntent().getStringExtra("data");

        if (title != null) {
            titleBar.setTitle(title);
        }
        if (data != null) {
            contentEdit.setText(data);
        }
        // Puts the cursor after the prefilled text; with no "data" extra the length is 0 and the
        // cursor stays at the start.
        contentEdit.setSelection(contentEdit.length());

        // The filter is installed after setText, so a prefilled text longer than maxLength is kept
        // whole; only later edits are capped.
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
        contentEdit.setFilters(filters);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reads nothing from contentEdit and sets no result before finish().
     */
    public void save(View view) {
        finish();
    }
}
