/*
 * A menu of four rows, each opening a different recipient picker: the organization directory,
 * contacts, notice groups or chat groups. The screen adds itself to
 * AddReceiverActivity.activities, and bindClickListeners routes all four rows to onClick.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cynetor.easynotice.R;

public class SelectReceiverActivity extends BaseActivity implements View.OnClickListener {

    @Override public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_select_receiver);
        AddReceiverActivity.activities.add(this);
        setListeners();
        bindClickListeners();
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
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        // Each row id starts its matching picker without extras, and any other id does nothing.
        switch (id) {
            case R.id.rl_qytxl:
                //企业通讯录
                Intent intent3 = new Intent(this, SelectQytxlActivity.class);
                startActivity(intent3);
                break;
            case R.id.rl_lxr:
                //联系人
                Intent intent0 = new Intent(this, SelectFriendMemberActivity.class);
                startActivity(intent0);
                break;
            case R.id.rl_tzq:
                //通知群
                Intent intent = new Intent(this, NoticeGroupListActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_qz:
                //群组
                Intent intent2 = new Intent(this, SelectGroupListActivity.class);
                startActivity(intent2);
                break;
        }
    }

    protected void setListeners() {
    }

    protected void bindClickListeners() {
        // Runs after setContentView in onCreate so these rows exist; each row forwards to onClick.
        findViewById(R.id.rl_qytxl).setOnClickListener(this);
        findViewById(R.id.rl_tzq).setOnClickListener(this);
        findViewById(R.id.rl_lxr).setOnClickListener(this);
        findViewById(R.id.rl_qz).setOnClickListener(this);
    }
}
