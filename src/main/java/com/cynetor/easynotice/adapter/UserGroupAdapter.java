/*
 * Shows the user's groups as checkable rows and holds the logic that turns a group's members into
 * selected receivers. getView binds each UserGroup's name and isSelect flag to a checkbox that is
 * always visible. loadGroupMembers fetches a group's member list from the server; on success,
 * saveMembersToReceivers copies each member into AddReceiverActivity's static selectedMap and then
 * the hosting activity is finished. The members field is the state those two methods share.
 */
package com.cynetor.easynotice.adapter;

import android.app.Activity;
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
import com.cynetor.easynotice.ui.AddReceiverActivity;
import com.cynetor.easynotice.utils.CollectionUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

public class UserGroupAdapter extends BaseAdapter {

    Activity activity;
    /**
     * Public and replaceable through setGroups; neither path calls notifyDataSetChanged.
     */
    public List<UserGroup> groups = new ArrayList<>();

    List<UserGroupMember> members = new ArrayList<>();

    boolean selectMode = true;

    public UserGroupAdapter(Activity ctx){
        this.activity = ctx;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(activity).inflate(R.layout.activity_notice_group_list_item,null);
            viewHolder = new GroupViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.nameLayout = (RelativeLayout) convertView.findViewById(R.id.rl_qytxl);
            viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.select_notice_group_cb);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (GroupViewHolder) convertView.getTag();
        }

        // Visibility is forced on every bind so a recycled row always shows its checkbox.
        viewHolder.checkBox.setVisibility(View.VISIBLE);

        final UserGroup group = groups.get(position);
        viewHolder.checkBox.setChecked(group.isSelect());

        viewHolder.nameView.setText(group.getGroupName());

        return convertView;
    }

    private void loadGroupMembers(UserGroup userGroup){
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("groupId",userGroup.getId()+"");
        // Adding the current time in milliseconds makes each request URL distinct, so a cached
        // response is not reused.
        requestParams.addQueryStringParameter("temp_currentTimeMillis",System.currentTimeMillis()+"");

        NoticeHttp.get("http://notice.example:81/ens/contacts/usergroup/open/memberlist", requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try{
                    // Clearing first means an empty response leaves no members. In that case
                    // nothing is added to the receivers, but the activity still finishes.
                    members.clear();
                    if (StringUtils.isNotEmpty(responseInfo.result)) {
                        List<UserGroupMember> userGroupMembers = UserGroupMember.jsonToArray(responseInfo.result);
                        // The parsed list replaces the field rather than being merged into it.
                        members = userGroupMembers;
                    }
                    // Receivers are stored before finish() so the map already holds them when this
                    // activity closes. If parsing or saving throws, the catch absorbs it and
                    // finish() is skipped, leaving the activity open.
                    saveMembersToReceivers();
                    activity.finish();
                }catch(Exception e){
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * Each member becomes a SortModel holding name, phone and id string, stored under the user's
     * id as a string. A user already in the map is overwritten, not duplicated: two groups that
     * both contain user 7 leave one entry under key "7". With no members, nothing is stored.
     */
    private void saveMembersToReceivers(){
        if(CollectionUtils.isCollectionNotEmpty(members)){
            for(int i=0;i<members.size();i++){
                UserGroupMember member = members.get(i);
                SortModel receiver = new SortModel();
                receiver.setContactName(member.getUser().getUsername());
                receiver.setContactPhone(member.getUser().getPhone());
                receiver.setId(""+member.getUser().getId());
                AddReceiverActivity.selectedMap.put(member.getUser().getId()+"", receiver);
            }
        }
    }

    class GroupViewHolder{
        TextView nameView;
        RelativeLayout nameLayout;
        CheckBox checkBox;
    }
}
