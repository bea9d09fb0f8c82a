/*
 * Lets the user choose between two sex options shown as checkbox rows and saves the choice under
 * field code "10" through UserFieldUpdater. initTitleBar reads the "sex" extra, preselects a row
 * and registers this activity for row clicks. onClick keeps the two boxes exclusive and handles
 * the save button.
 */
package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.utils.UserFieldUpdater;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;

/**
 * 修改用户性别页面
 *
 */
public class ModifySexActivity extends BaseActivity {

    private String sex;

    private LoadingDialogHelper loadingDialog;


    private RelativeLayout manLayout;
    private RelativeLayout womanLayout;
    private CheckBox manCheckBox;
    private CheckBox womanCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_sex);
        initTitleBar();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setTitle(getString(R.string.modify_sex_title));
        setRightIvVisibility(View.GONE);
        setRightTvVisibility(View.VISIBLE);
        titleBar.setRightText(R.string.title_right_save);

        sex = getIntent().getStringExtra("sex");

        manLayout = (RelativeLayout) findViewById(R.id.modify_sex_man_rl);
        manCheckBox = (CheckBox) findViewById(R.id.modify_sex_man_cb);
        womanLayout = (RelativeLayout) findViewById(R.id.modify_sex_woman_rl);
        womanCheckBox = (CheckBox) findViewById(R.id.modify_sex_woman_cb);

        // Only the exact value 女 selects the woman row; null or any other value selects the man
        // row.
        if ("女".equals(sex)) {
            womanCheckBox.setChecked(true);
        } else {
            manCheckBox.setChecked(true);
        }

        manLayout.setOnClickListener(this);
        womanLayout.setOnClickListener(this);

        loadingDialog = LoadingDialogHelper.newInstance();

    }

    /**
     * 该活动Activity所有的点击事件
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.modify_sex_man_rl:

                // Rows set both boxes by hand, so exactly one of them is checked after a row tap.
                manCheckBox.setChecked(true);
                womanCheckBox.setChecked(false);

                break;
            case R.id.modify_sex_woman_rl:

                manCheckBox.setChecked(false);
                womanCheckBox.setChecked(true);

                break;
            case R.id.right_layout:
                // 右边的保存按钮事件
                if (manCheckBox.isChecked()) {
                    UserFieldUpdater.update("10", "0",loadingDialog,context,true);
                } else {
                    UserFieldUpdater.update("10", "1",loadingDialog,context,true);
                }

                break;
            default:
                break;
        }

    }

}
