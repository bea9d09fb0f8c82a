/*
 * Screen with one button leading to observer registration. It hides the button for roles "1" and
 * "2" and checks the role again on click.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.utils.UserManager;

/**
 * 申请成为观察者
 */
public class BecomeObserverActivity extends BaseActivity {
    private Button observerBtn;
    /**
     * Static field set to the current activity in initView, so it holds the most recently created
     * instance.
     */
    public static BecomeObserverActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_become_observer);


        initView();

    }

    @Override
    protected void initView() {
        super.initView();

        titleBar.setTitle("成为质量观察员");

        instance = BecomeObserverActivity.this;
        observerBtn = (Button) findViewById(R.id.btn_become_observer);

        String role = UserManager.getInstance().getRole();

        // The button is hidden when the screen opens if the user already has role "1" or "2".
        if ("1".equals(role) || "2".equals(role)) observerBtn.setVisibility(View.GONE);

        observerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The role is read again at click time, so a role that changed after opening gets
                // a toast instead of the registration screen.
                String role = UserManager.getInstance().getRole();
                if ("1".equals(role) || "2".equals(role)) {
                    ToastUtils.showShort(activity, "您已是观察员了");
                } else {

                    //跳转到观察员申请界面
                    Intent intent = new Intent(activity, RegistObserverActivity.class);
                    startActivity(intent);


                }
            }
        });

    }
}
