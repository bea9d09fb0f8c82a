/*
 * Edits the user's display name. initTitleBar prefills the box from the "name" extra and shows a
 * save button, and onClick validates and saves the trimmed text. A valid name is sent through
 * UserFieldUpdater and also written to the local account on a separate thread.
 */
package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cynetor.easynotice.AccountManager;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.UserFieldUpdater;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;

/**
 * 修改用户姓名界面
 *
 */
public class ModifyNameActivity extends BaseActivity {

    private EditText nameEditText;
    private String originalName;
    private LoadingDialogHelper loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_name);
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
        titleBar.setTitle(getString(R.string.modify_name_title));
        setRightIvVisibility(View.GONE);
        setRightTvVisibility(View.VISIBLE);
        titleBar.setRightText(R.string.title_right_save);

        originalName = getIntent().getStringExtra("name");
        nameEditText = (EditText) findViewById(R.id.modify_username_et);
        nameEditText.setText(originalName);

        loadingDialog = LoadingDialogHelper.newInstance();

    }
    /**
     * 该活动Activity所有的点击事件
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.right_layout:
                // 右边的保存按钮事件

                final String nickname = nameEditText.getText().toString().trim();

                // Checks run in order and stop at the first failure: empty, then longer than 32 as
                // measured by StringUtils.getStringLength, then special characters. Each failure
                // only shows a toast and sends nothing.
                if (TextUtils.isEmpty(nickname)) {
                    Toast.makeText(context, getString(R.string.toast_nick_not_isnull), Toast.LENGTH_SHORT).show();
                } else if (StringUtils.getStringLength(nickname)>32){
                    Toast.makeText(context, "姓名不超过32个字符!", Toast.LENGTH_SHORT).show();

                }
                else if (StringUtils.containsSpecialChar(nickname)){
                    Toast.makeText(context, "姓名不能有特殊字符!", Toast.LENGTH_SHORT).show();

                }
                else {

                    UserFieldUpdater.update("0", nickname,loadingDialog,context,true);


                    // The local account's nick is set without checking the result of the update
                    // call above. Any exception from AccountManager here is swallowed.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AccountManager.getInstance().getAccount().setNick(nickname);
                            } catch (Exception e) {
                            }

                        }
                    }).start();

                }

                break;
            default:
                break;
        }

    }
}
