/*
 * Lists notice recipients with an avatar, name, phone, checkbox and two buttons. Urge calls the
 * server's speedNotice endpoint for that recipient, and consign opens AddReceiverActivity to pick
 * a delegate. Button visibility depends on the row's sort letters, then its portrait field, then
 * the adapter's mode, and mode 1 overrides the rest because it is checked last. Consign passes the
 * recipient id through the static ViewReceiverDetailsActivity.parameter and starts the picker from
 * UnconfirmListFragment.instance with request code 2. sendSpeedNotice shows a loading dialog that
 * each callback closes.
 */
package com.cynetor.easynotice.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.ui.AddReceiverActivity;
import com.cynetor.easynotice.ui.UnconfirmListFragment;
import com.cynetor.easynotice.ui.ViewReceiverDetailsActivity;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.CircleImageView;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeUserAdapter extends BaseAdapter implements SectionIndexer {
    private static final String TAG = NoticeUserAdapter.class.getName();
    private Activity activity;
    /**
     * Shared with the caller and read on every bind. Each shown id needs an entry, because the
     * value is unboxed.
     */
    Map<String, Boolean> checkedStates;
    private List<SortModel> contacts = null;
    /**
     * Recreated on each sendSpeedNotice call and dismissed by the callbacks through this field.
     */
    private LoadingDialogHelper loadingDialog;
    // 为1时隐藏催促和委托按钮
    int mode = 0;
    /**
     * When false, getView hides each row's checkbox.
     */
    private boolean checkable = true;

    public boolean isCheckable() {
        return this.checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public NoticeUserAdapter(Activity activity, List<SortModel> contacts, Map<String, Boolean> checkedStates, int mode) {
        this.activity = activity;
        this.contacts = contacts;
        this.checkedStates = checkedStates;
        this.mode = mode;
    }

    /**
     * Unlike the plain setters in the other adapters, this one redraws immediately.
     */
    public void setContacts(List<SortModel> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    private void reset() {
    }

    public int getCount() {
        return this.contacts.size();
    }

    public Object getItem(int position) {
        return this.contacts.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        final SortModel sortModel = this.contacts.get(position);
        // Only fresh rows are inflated and get a holder; recycled rows take the holder from their
        // tag.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.actvity_view_receiver_details_item, null);
            vh.checkBox = ((CheckBox) convertView.findViewById(R.id.contact_mygroup_am_cb));
            vh.avatar = ((CircleImageView) convertView.findViewById(R.id.contact_mygroup_am_img));
            vh.nameView = ((TextView) convertView.findViewById(R.id.contact_mygroup_am_name));
            vh.phoneView = ((TextView) convertView.findViewById(R.id.contact_mygroup_am_tel));
            vh.urgeButton = ((Button) convertView.findViewById(R.id.btn_urge));
            vh.consignButton = ((Button) convertView.findViewById(R.id.btn_consign));
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // 设置CheckBox是否显示
        Log.i("task1", position + "list.get(position).getId()=" + this.contacts.get(position).getId());
        if (!checkable) {
            vh.checkBox.setVisibility(View.GONE);
        }
        // 头像不为空时显示
        if (!StringUtils.isEmpty(this.contacts.get(position).getUser().getAvatar())) {
            String newUrl = "http://notice.example:81/resource/" + this.contacts.get(position).getUser().getAvatar();
            NoticeApi.displayAvatar(newUrl, vh.avatar);
        } else {
            vh.avatar.setImageDrawable(null);
        }
        vh.nameView.setText(this.contacts.get(position).getContactName());
        vh.phoneView.setText(this.contacts.get(position).getContactPhone());
        // The map lookup is unboxed, so an id missing from checkedStates throws
        // NullPointerException.
        vh.checkBox.setChecked(this.checkedStates.get(this.contacts.get(position).getId()).booleanValue());
        // A sort letter of "0" hides both buttons. Otherwise both buttons show, and consign is
        // hidden again when the portrait field is "1", so that row keeps only urge. Each branch
        // sets visibility explicitly because rows are recycled.
        if ("0".equals(sortModel.getSortLetters())) {
            vh.consignButton.setVisibility(View.GONE);
            vh.urgeButton.setVisibility(View.GONE);
        } else {
            vh.consignButton.setVisibility(View.VISIBLE);
            vh.urgeButton.setVisibility(View.VISIBLE);
            if ("1".equals(sortModel.getContactPortrait())) {
                vh.consignButton.setVisibility(View.GONE);
            }
        }

        // Runs after the per-row rules, so mode 1 hides both buttons whatever the row's own fields
        // say.
        if (mode == 1) {
            vh.consignButton.setVisibility(View.GONE);
            vh.urgeButton.setVisibility(View.GONE);
        }

        vh.urgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Urges this one recipient, with type "0".
                sendSpeedNotice(sortModel.getId(), "0");
            }
        });

        vh.consignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AddReceiverActivity.class);
                intent.putExtra("titile", "委托人");
                intent.putExtra("isSender", true);
                intent.putExtra("showNextManager", true);
                intent.putExtra("parameter", new HashMap<String, Object>());
                // The recipient id travels through a static field instead of the intent, and each
                // consign tap overwrites it.
                ViewReceiverDetailsActivity.parameter = sortModel.getId();
                // The picker is started from the fragment, so the fragment's onActivityResult gets
                // request code 2. UnconfirmListFragment.instance must already be set when the
                // button is tapped.
                UnconfirmListFragment.instance.startActivityForResult(intent, 2);
            }
        });
        return convertView;
    }

    /**
     * Sends a GET request with noticeUserId, type and the current time in milliseconds, so every
     * request URL differs. The loading dialog stays up until success, failure or cancellation.
     */
    public void sendSpeedNotice(String userId, String type) {
        loadingDialog = LoadingDialogHelper.newInstance();
        loadingDialog.show(activity, "正在催促中...");
        RequestParams params = new RequestParams();
        // Appending "" turns a null id into the text "null" instead of throwing.
        params.addQueryStringParameter("noticeUserId", userId + "");
        params.addQueryStringParameter("type", type + "");
        params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
        String url = "http://notice.example:81/ens/notice/open/speedNotice";
        NoticeHttp.get(url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                Log.i("task1", "全部催促=" + this.getRequestUrl());
            }

            @Override
            public void onSuccess(ResponseInfo<String> jsonObject) {
                loadingDialog.dismiss();
                try {
                    System.out.println(jsonObject.result);
                    // The success toast shows only when the response body is exactly "200"; any
                    // other body just closes the dialog.
                    if ("200".equals(jsonObject.result)) {
                        ToastUtils.showShort(activity, "催促成功！");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, msg, error);
                MessageUtils.show(activity, msg);
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Walks the rows in order and returns the first one whose upper-cased sort letter has a char
     * code equal to section. For example, 65 finds the first row under "a" or "A". Returns -1 when
     * none match, and an empty sort string throws from charAt(0).
     */
    public int getPositionForSection(int section) {
        int j;
        for (int i = 0; i < getCount(); i++) {
            j = this.contacts.get(i).getSortLetters().toUpperCase().charAt(0);
            if (j == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the upper-cased first char of the trimmed name if it is A–Z, otherwise "#". For
     * example, "ann" gives "A" and "张三" gives "#".
     */
    private String getFirstLetter(String name) {
        String str = name.trim().substring(0, 1).toUpperCase();
        if (str.matches("[A-Z]"))
            return str;
        return "#";
    }

    /**
     * No section labels are supplied, and getSectionForPosition puts every row in section 0.
     */
    public Object[] getSections() {
        return null;
    }

    public int getSectionForPosition(int position) {
        return 0;
    }

    public static final class ViewHolder {
        public CheckBox checkBox;
        public CircleImageView avatar;
        public TextView nameView;
        public TextView phoneView;
        public Button urgeButton;
        public Button consignButton;
    }
}
