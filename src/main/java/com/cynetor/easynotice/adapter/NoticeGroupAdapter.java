/*
 * Lists notice groups and handles a tap according to selectMode. In select mode, the default, a
 * tap fetches the group's members from the server, copies each one into
 * AddReceiverActivity.selectedMap and finishes the hosting activity. Otherwise a tap opens the
 * group's member view, and a long press offers a choice between sending a notice and a
 * questionnaire to that group. deleteGroup posts group ids to the server and, on success, has the
 * hosting NoticeGroupListActivity reload its groups.
 */
package com.cynetor.easynotice.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.domain.UserGroup;
import com.cynetor.easynotice.domain.UserGroupMember;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.ui.AddNotifyQuestionnaireActivity;
import com.cynetor.easynotice.ui.AddNotifyToActivity;
import com.cynetor.easynotice.ui.AddReceiverActivity;
import com.cynetor.easynotice.ui.NoticeGroupListActivity;
import com.cynetor.easynotice.ui.ViewNoticeGroupMemberActivity;
import com.cynetor.easynotice.utils.CollectionUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.dialog.PhotoPickerDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

public class NoticeGroupAdapter extends BaseAdapter {

    /**
     * Replaced by setGroups, which does not notify the list view.
     */
    public List<UserGroup> groups = new ArrayList<>();
    /**
     * Filled by loadGroupMembers and read by saveMembersToReceivers, which runs right after in the
     * same callback.
     */
    List<UserGroupMember> members = new ArrayList<>();
    Activity activity;
    /**
     * Read at click time rather than bind time, so a change applies to rows already drawn without
     * a redraw.
     */
    boolean selectMode = true;
    private PhotoPickerDialog actionDialog;

    public NoticeGroupAdapter(Activity activity) {
        this.activity = activity;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setGroups(List<UserGroup> groups) {
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.activity_notice_group_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.qytxlLayout = (RelativeLayout) convertView.findViewById(R.id.rl_qytxl);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.select_notice_group_cb);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only the name is bound; the listeners capture this position's group.
        final UserGroup group = groups.get(position);
        viewHolder.nameView.setText(group.getGroupName());

        viewHolder.qytxlLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NoticeGroupAdapter.this.selectMode)
                    loadGroupMembers(group);
                else {
                    Intent intent = new Intent(activity, ViewNoticeGroupMemberActivity.class);
                    intent.putExtra("id", group.getId());
                    // The whole UserGroup goes in as the "parameter" extra beside its id, which
                    // needs it to be a type putExtra accepts.
                    intent.putExtra("parameter", group);
                    activity.startActivity(intent);
                }
            }
        });

        viewHolder.qytxlLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (!NoticeGroupAdapter.this.selectMode) {
                    // The picker dialog serves as a two-choice menu: its photo entry opens
                    // AddNotifyToActivity and its gallery entry opens
                    // AddNotifyQuestionnaireActivity, each with the group id as a string and the
                    // "NoticeGroupAdapter" flag set to true.
                    actionDialog = new PhotoPickerDialog(activity).build();
                    actionDialog.setCallback(new PhotoPickerDialog.PhotoPickerCallback() {

                        @Override
                        public void onTakePhotoClick() {
                            Intent intent = new Intent(activity, AddNotifyToActivity.class);
                            intent.putExtra("groupId", "" + group.getId());
                            intent.putExtra("NoticeGroupAdapter", true);
                            intent.putExtra("titile", "通知人");
                            activity.startActivity(intent);
                        }

                        @Override
                        public void onGalleryClick() {
                            Intent intent = new Intent(activity, AddNotifyQuestionnaireActivity.class);
                            intent.putExtra("groupId", "" + group.getId());
                            intent.putExtra("NoticeGroupAdapter", true);
                            intent.putExtra("titile", "通知人");
                            activity.startActivity(intent);
                        }
                    });
                    actionDialog.setTakePhotoText("发通知");
                    actionDialog.setGalleryText("发问卷调查");
                    actionDialog.setTakePhotoTextColor(R.color.login_text_blue_normal);
                    actionDialog.setGalleryTextColor(R.color.login_text_blue_normal);
                    actionDialog.setCancelTextColor(R.color.conver_red);
                    actionDialog.show();
                    return true;
                }
                // In select mode, returning false leaves the long press unconsumed, so a click may
                // still follow it.
                return false;
            }
        });


        return convertView;
    }


    /**
     * ids is sent as one groupIds body field, in whatever form the caller joins them. Success is
     * recognised only when the body is exactly "200"; any other body is shown in a toast, and
     * transport failures and cancellations are silent.
     */
    public void deleteGroup(String ids) {
        RequestParams params = new RequestParams("utf-8");
        params.addBodyParameter("groupIds", ids);
        // The current time gives each request a distinct parameter value.
        params.addBodyParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
        NoticeHttp.post("http://notice.example:81/ens/contacts/usergroup/open/deleteGroup", params, new RequestCallBack<String>() {

            @Override
            public void onCancelled() {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The cast requires the adapter's activity to be a NoticeGroupListActivity;
                    // otherwise the ClassCastException is swallowed by the catch and nothing
                    // reloads.
                    if ("200".equals(responseInfo.result)) {
                        ((NoticeGroupListActivity) activity).loadGroups();
                    } else {
                        ToastUtils.showShort(activity, "删除通知群失败！" + responseInfo.result);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }
        });
    }

    class ViewHolder {
        TextView nameView;
        RelativeLayout qytxlLayout;
        CheckBox checkBox;
    }

    /**
     * Example: tapping a group with id 7 requests memberlist with groupId "7". An empty body
     * leaves members empty, so nothing is added, but the activity still finishes.
     */
    private void loadGroupMembers(final UserGroup group) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("groupId", "" + group.getId());
        params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());

        NoticeHttp.get("http://notice.example:81/ens/contacts/usergroup/open/memberlist", params, new RequestCallBack<String>() {

            @Override
            public void onCancelled() {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Cleared first so members from an earlier load never reach
                    // saveMembersToReceivers; a non-empty body then replaces the list with the
                    // parsed one.
                    members.clear();
                    if (StringUtils.isNotEmpty(responseInfo.result)) {
                        members = UserGroupMember.jsonToArray(responseInfo.result);
                    }
                    saveMembersToReceivers();
                    // Finishing happens only when parsing and saving complete; a failed request or
                    // an exception caught below keeps the screen open.
                    activity.finish();
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }
        });
    }

    /**
     * Adds to the shared static selection map without clearing it, keyed by the member's user id
     * as a string. An entry with the same id is overwritten and other entries are kept. Each
     * SortModel carries only name, phone and id.
     */
    private void saveMembersToReceivers() {
        if (CollectionUtils.isCollectionNotEmpty(members)) {
            for (int i = 0; i < members.size(); i++) {
                UserGroupMember member = members.get(i);
                SortModel sortModel = new SortModel();
                sortModel.setContactName(member.getUser().getUsername());
                sortModel.setContactPhone(member.getUser().getPhone());
                sortModel.setId("" + member.getUser().getId());

                AddReceiverActivity.selectedMap.put("" + member.getUser().getId(), sortModel);
            }
        }
    }
}
