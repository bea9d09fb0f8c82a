/*
 * A bottom sheet listing the departments the user has selected, with a count header and a delete
 * control on each row. build() inflates the layout and sets up a Dialog pinned to the bottom edge
 * at 70% of screen height; showOrganizations then stores the list, writes the count and attaches a
 * fresh DeptAdapter. Row deletes are not applied here. They post a PageInfo on the default
 * EventBus, and the rows and count shown change only when showOrganizations runs again, or, for
 * the rows alone, when the public adapter is notified.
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
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.event.PageInfo;
import com.cynetor.easynotice.utils.DensityUtils;
import com.ypy.eventbus.EventBus;

import java.util.List;

public class SelectedDeptDialog implements View.OnClickListener {

    private Context context;

    private ListView listView;

    /**
     * Public and assigned in build(); within this class its text is written only by
     * showOrganizations.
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
     * Kept by reference, not copied, and read on each getCount and getView call, so changes made
     * to the caller's list show up once the adapter is notified.
     */
    private List<Organization> organizations;
    /**
     * Public so callers can notify it; each showOrganizations call replaces it with a new
     * instance.
     */
    public DeptAdapter adapter;

    private Dialog dialog;

    public SelectedDeptDialog(Context context) {
        screenWidth = DensityUtils.getScreenWidth(context);
        screenHeight = DensityUtils.getScreenHeight(context);
        this.context = context;
    }


    public SelectedDeptDialog build() {
        View view = View.inflate(context, R.layout.dialog_contact_selected_dept, null);
        numberView = (TextView) view.findViewById(R.id.contact_selected_dept_num_tv);
        listView = (ListView) view.findViewById(R.id.contact_selected_dept_lv);
        closeView = (TextView) view.findViewById(R.id.contact_selected_dept_close_tv);
        closeView.setOnClickListener(this);

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        // Outside taps leave this sheet open, but Back still closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        // Full width and 70% of screen height, truncated: a 1920-pixel-high screen gives 1344
        // pixels.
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
     * Needs build() first, since numberView and listView are assigned there; an empty list shows a
     * count of 0 and no rows.
     */
    public void showOrganizations(List<Organization> organizations) {
        this.organizations = organizations;
        numberView.setText("已选"+organizations.size()+"个");
        adapter = new DeptAdapter();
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
     * Rows are looked up by position in the outer organizations list; getItem and getItemId return
     * fixed values, so position is the only row identity.
     */
    public class DeptAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return organizations.size();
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
            // A new row view is inflated and filled with the name of the organization at this
            // position.
            View view = View.inflate(context, R.layout.listview_dialog_contact_selected_dept_item, null);
            TextView nameView = (TextView)view.findViewById(R.id.select_dept_name_tv);
            LinearLayout deleteLayout = (LinearLayout)view.findViewById(R.id.select_delete_ll);
            nameView.setText(organizations.get(position).getName());
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event carries the tapped row's position in count and a total of 10; the
                    // position is captured when the row view is built.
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
