/*
 * A bottom sheet listing the users the user has selected, with a count header and a delete control
 * on each row. It reuses the department dialog's layouts and view ids, so the two sheets look the
 * same and differ only in showing usernames. build() creates a Dialog pinned to the bottom edge at
 * 70% of screen height; showUsers stores the list, writes the count and attaches a new
 * UserAdapter. A row delete only posts a PageInfo on the default EventBus; what is shown changes
 * only after showUsers runs again or the adapter is notified.
 */
package com.cynetor.easynotice.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.UserOrganization;
import com.cynetor.easynotice.event.PageInfo;
import com.cynetor.easynotice.utils.DensityUtils;
import com.ypy.eventbus.EventBus;

import java.util.List;

public class SelectedUserDialog implements View.OnClickListener {

    private Context context;

    private ListView listView;

    /**
     * Public and set in build(); this class writes its count text only in showUsers.
     */
    public TextView numberView;
    private TextView topView;
    private TextView middleView;
    private TextView bottomView;
    private TextView hintView;
    private TextView closeView;



    private int screenWidth;
    private int screenHeight;

    /**
     * Held by reference and read by the adapter on each getCount and getView call, so the list
     * must not be null once showUsers has attached the adapter.
     */
    private List<UserOrganization> users;
    /**
     * Rebuilt on every showUsers call; public so callers can call notifyDataSetChanged after
     * changing the list.
     */
    public UserAdapter adapter;

    private Dialog dialog;

    public SelectedUserDialog(Context context) {
        screenWidth = DensityUtils.getScreenWidth(context);
        screenHeight = DensityUtils.getScreenHeight(context);
        this.context = context;
    }


    public SelectedUserDialog build() {
        View view = View.inflate(context, R.layout.dialog_contact_selected_dept, null);
        numberView = (TextView) view.findViewById(R.id.contact_selected_dept_num_tv);
        listView = (ListView) view.findViewById(R.id.contact_selected_dept_lv);
        closeView = (TextView) view.findViewById(R.id.contact_selected_dept_close_tv);
        closeView.setOnClickListener(this);

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        // Back closes the sheet, but outside taps do not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        // Full width and 70% of the screen height, truncated to an int: a 1920-pixel-high screen
        // gives 1344 pixels.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(screenWidth, (int) (screenHeight * 0.7));

        dialog.setContentView(view, layoutParams);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        window.setAttributes(lp);
        return this;
    }

    /**
     * build() must come first because numberView and listView are assigned there; an empty list
     * gives a count of 0.
     */
    public void showUsers(List<UserOrganization> users) {
        this.users = users;
        numberView.setText("已选"+users.size()+"个");
        adapter = new UserAdapter();
        listView.setAdapter(adapter);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact_selected_dept_close_tv:
                dismiss();
                break;
            default:
                break;
        }
    }


    /**
     * Reads the outer users list by position only; getItem and getItemId return constant values.
     */
    public class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row from the shared item layout and fills it with the
            // username at this position.
            View view = View.inflate(context, R.layout.listview_dialog_contact_selected_dept_item, null);
            TextView nameView = (TextView)view.findViewById(R.id.select_dept_name_tv);
            LinearLayout deleteLayout = (LinearLayout)view.findViewById(R.id.select_delete_ll);
            nameView.setText(users.get(position).getUsername());
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts the same event type and total of 10 as the department dialog, with the
                    // row position captured at build time in count.
                    PageInfo info = new PageInfo();
                    info.setTotal(10);
                    info.setCount(position);
                    EventBus.getDefault().post(info);

                }
            });

            return view;
        }
    }
}
