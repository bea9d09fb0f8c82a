/*
 * Lets the user pick receivers from a contact list whose rows are always rebuilt from the static
 * selectedMap. Intent extras choose one of two ways to load members: a chat group's member ids
 * resolved to users, or a notice group's member list. Both loaders fill users, copy each user into
 * selectedMap through buildContactModels, then call onStart by hand. onStart rebuilds sortModels,
 * checkedStates and selectedModels from selectedMap and refreshes the adapter. Row clicks and the
 * select-all box then edit checkedStates and selectedModels; confirming returns selectedModels,
 * and the save-group dialog posts the checked ids. onStart needs contactAdapter and allCheckBox,
 * which initViews creates during onCreate.
 */
package com.cynetor.easynotice.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.ContactAdapter3;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.domain.UserGroupMember;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.CollectionUtils;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 添加接收人界面
 */
public class AddReceiverActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AddReceiverActivity.class.getName();

    /**
     * Static, so it outlives any one instance and any class can reach it; onCreate either clears
     * it or points it at the caller's map, and onStart rebuilds the visible rows from it.
     */
    public static Map<String, SortModel> selectedMap = new HashMap<String, SortModel>();
    public static List<Activity> activities = new ArrayList<Activity>();
    TextView addReceiverTv;
    TextView selectedReceiverTv;

    /**
     * 显示可选择的列表
     */
    private ListView contactListView;

    /**
     * 列表数据适配器
     */
    private ContactAdapter3 contactAdapter;

    /**
     * 全选按钮
     */
    private CheckBox allCheckBox;



    private boolean showNextManager;
    private boolean fromChat;
    private String groupId;
    /**
     * A value of 1 makes loadEmGroupMembers treat groupId as a single user id rather than a group
     * id.
     */
    private int chatType;
    private boolean fromNoticeGroup;

    /**
     * 所有的联系人
     */
    private List<SortModel> sortModels = new ArrayList<SortModel>();
    /**
     * 被选中的联系人
     */
    private Map<String, SortModel> selectedModels = new HashMap<String, SortModel>();

    /**
     * 联系人列表中所有联系人的选中状态
     */
    private Map<String, Boolean> checkedStates = new HashMap<String, Boolean>();
    private String title = "通知人";

    /**
     * 是否单选项
     */
    boolean isSingleSelect = false;

    /**
     * 群成员
     */
    List<User> users = new ArrayList<User>();

    /**
     * Ids handed to loadUsersByIds; it is written from the background thread that
     * loadEmGroupMembers starts.
     */
    List<String> userIds = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.actvity_add_receiver);
        super.onCreate(savedInstanceState);
        // The extra key is spelled "titile"; when it is absent getStringExtra gives null, which
        // replaces the default and matches neither single-select title below.
        title = getIntent().getStringExtra("titile");
        showNextManager = getIntent().getBooleanExtra("showNextManager",false);

        fromChat = getIntent().getBooleanExtra("EaseChatFragment",false);
        fromNoticeGroup = getIntent().getBooleanExtra("NoticeGroupAdapter",false);
        groupId = getIntent().getStringExtra("groupId");
        chatType = getIntent().getIntExtra("chatType",0);
        LogUtils.log( "task1", "得到groupid=" + groupId + "chattype===" + chatType + "easechatfragment=" +fromChat);
        // The static map is emptied first so picks from an earlier instance do not carry over; if
        // the caller passes "parameter", the field is pointed at that deserialized map instead.
        selectedMap.clear();
        if(getIntent().getSerializableExtra("parameter") != null){
            selectedMap = (Map<String, SortModel>) getIntent().getSerializableExtra("parameter");
        }
        // Both loaders finish asynchronously and call onStart themselves to redraw the list with
        // the loaded members.
        if(fromChat){
            loadEmGroupMembers();
        }
        if(fromNoticeGroup){
            loadGroupMembers(groupId);
        }

        initTitleBar();
        initViews();
        bindClickListeners();

                /*通知人和委托人为单选*/
        if("通知人".equals(title)|"委托人".equals(title)){
            isSingleSelect = true;
        }

        // With no group source and nothing preselected, the picker opens at once; when this screen
        // returns to the foreground, onStart redraws from selectedMap.
        if(!fromChat && !fromNoticeGroup && !CollectionUtils.isMapNotEmpty(selectedMap)){
			/*如果是通知群组就不用跳到选择通知人界面*/
            Intent intent = new Intent(this, SelectNotifyPeopleActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 加载群成员
     */
    protected void loadEmGroupMembers() {
        this.userIds.clear();

        // Keeps the server group lookup off the main thread; only the failure toast is posted back
        // through runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // For chatType 1, groupId holds one user's id, so it is the only id looked up.
                    if(chatType == 1){
                        userIds.add(groupId);
                    }else{
                        //从服务器获取详情
                        EMGroup grouFromServer = EMGroupManager.getInstance().getGroupFromServer(groupId);
                        // Refreshes the local group cache from the server copy, then reads the
                        // member ids back through getGroup.
                        EMGroupManager.getInstance().createOrUpdateLocalGroup(grouFromServer);
                        EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
                        /*获取userid集合*/
                        userIds.addAll(group.getMembers());
                    }
                    /*根据id查询users*/
                    loadUsersByIds(userIds);
                } catch (Exception e) {
                    // Any exception from the lookup or from starting the request shows the
                    // load-failure toast on the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ToastUtils.showShort(context, getString(R.string.load_fail));
                        }
                    });
                }
            }

        }).start();
    }

    /**
     * 根据环信id获取用户信息
     * @param userIds
     */
    private void loadUsersByIds(List<String> userIds) {
        RequestParams params = new RequestParams();

        // Joins the ids as "a,b,c": each id gets a trailing comma and the last comma is dropped,
        // so [12, 40] gives "12,40"; an empty list sends an empty uids value.
        StringBuffer uids = new StringBuffer();
        // A null list sends no request at all.
        if(userIds != null){
            for (String userid : userIds) {
                uids.append(userid+",");
            }

            if(uids.length() > 0){
                uids.deleteCharAt(uids.length()-1);
            }
            params.addQueryStringParameter("uids", uids.toString());
            // The current time is added so each request carries a distinct query string.
            params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis()+"");


            NoticeHttp.get("http://notice-api.example:81/ens/contacts/organization/open/getUserListByUids", params, new RequestCallBack<String>() {

                public void onStart() {
                    super.onStart();
                    LogUtils.log( "task1", "获取通知人url===" + getRequestUrl()+"uids.toString()=="+uids.toString());
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        // Replaces users with the response; an empty body leaves users empty, so
                        // the redraw shows only what selectedMap already held.
                        users.clear();
                        if(StringUtils.isNotEmpty(responseInfo.result)){
                            users.addAll(User.jsonToArray(responseInfo.result));
                        }
                        LogUtils.log( "task1", "获取通知人成功===" + responseInfo.result);

                        // buildContactModels copies each user into selectedMap; the list it
                        // returns is not kept, because onStart rebuilds the rows from selectedMap.
                        buildContactModels();
                        AddReceiverActivity.this.onStart();
                    } catch (Exception e) {
                        // Parse errors are only logged, and the list stays as it was.
                        Log.e(TAG, "JSONException", e);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Log.e(TAG, msg, error);
                    LogUtils.log( "task1", "获取通知人失败msg===" + msg);
                    MessageUtils.show(context, msg);

                }

                @Override
                public void onCancelled() {
                }
            });
        }
    }

    /**
     * 绑定联系人数据
     */
    private List<SortModel> buildContactModels() {
        List<SortModel> sourceDateList = new ArrayList<SortModel>();
        // Each user becomes a SortModel keyed by its id as a string. The model is put into
        // selectedMap before the containsKey test, so the test matches and every loaded member is
        // stored as checked and selected. A duplicate id appears twice in the returned list but
        // only once in the maps, where the later model wins.
        selectedModels.clear();
        for (int i = 0; i < users.size(); i++) {
            User user = users.get(i);
            SortModel model = new SortModel();
            model.setContactName(user.getUsername());
            model.setId(user.getId() + "");
            sourceDateList.add(model);

            selectedMap.put(user.getId() + "", model);

            if (selectedMap.containsKey(user.getId() + "")) {
                checkedStates.put(user.getId() + "", true);
            } else {
                checkedStates.put(user.getId() + "", false);
            }

            selectedModels.put(user.getId() + "", model);
        }

        return sourceDateList;
    }

    /**
     * 根据群组id获取群组成员
     */
    private void loadGroupMembers(String groupids) {
        RequestParams params = new RequestParams();
        // The members come back as UserGroupMember objects, and their nested User is what gets
        // listed.
        params.addQueryStringParameter("groupId", groupids);
        params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis()+"");

        NoticeHttp.get("http://notice-api.example:81/ens/contacts/usergroup/open/memberlist", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    users.clear();
                    // Unlike loadUsersByIds, an empty body skips both buildContactModels and the
                    // redraw.
                    if(StringUtils.isNotEmpty(responseInfo.result)){
                        List<UserGroupMember> userGroupMembers = UserGroupMember.jsonToArray(responseInfo.result);
                        /*从成员取得用户信息*/
                        for (UserGroupMember userGroupMember : userGroupMembers) {
                            User user = userGroupMember.getUser();
                            users.add(user);
                        }
                        LogUtils.log( "task1", "获取通知群人数===" + users.size());
                        buildContactModels();
                        AddReceiverActivity.this.onStart();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, msg, error);
                MessageUtils.show(context, msg);
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to this screen and after each member load. restoreSelections only
        // appends, so without these clears every call would duplicate the rows.
        activities.clear();
        /**注意，已选中的列表如果不清除，将会有意想不到的事情发生**/
        checkedStates.clear();
        sortModels.clear();
        selectedModels.clear();
        restoreSelections();
        // The adapter gets the same sortModels list that the row-click handler indexes by
        // position.
        contactAdapter.setSortModels(sortModels);
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * 恢复上次已选的内容
     */
    private void restoreSelections() {
        // Checking the box fires its listener only if the box was unchecked; because checkedStates
        // was just cleared, the loop there visits no keys and only refreshes the adapter.
        allCheckBox.setChecked(true);
        // Every entry becomes a checked and selected row, in HashMap iteration order.
        for (Map.Entry<String, SortModel> m : selectedMap.entrySet()) {
            sortModels.add(m.getValue());
            checkedStates.put(m.getKey(), true);
            selectedModels.put(m.getKey(), m.getValue());
        }
    }


    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // The label follows the intent title; for example, 委托人 gives 添加委托人 here and 已选择委托人 below.
        titleBar.setTitle("添加" + title);
        setRightText(R.string.ok);
        setRightIvVisibility(View.GONE);
        setRightTvVisibility(View.VISIBLE);
        addReceiverTv = (TextView) findViewById(R.id.tv_add_receiver);
        selectedReceiverTv = (TextView) findViewById(R.id.tv_selected_receiver);
        addReceiverTv.setText("添加" + title);
        selectedReceiverTv.setText("已选择" + title);
    }

    /**
     * Overrides the base version without calling super, so initTitleBar runs only once, from
     * onCreate.
     */
    protected void initViews() {
        initContactList();
    }

    protected void bindClickListeners() {
        findViewById(R.id.rl_receiver).setOnClickListener(this);
        findViewById(R.id.btn_save_group).setOnClickListener(this);
    }

    /**
     * 初始化联系人列表
     */
    private void initContactList() {
        contactListView = (ListView) findViewById(R.id.contact_mygroup_am_contacts);
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Toggles the row's check box through the ViewHolder stored as the row's tag, and
                // updates checkedStates and selectedModels to match.
                ContactAdapter3.ViewHolder holder = (ContactAdapter3.ViewHolder) view.getTag();
                if (holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(false);
                    // Two different lists are indexed by position; both are the same sortModels
                    // list once setSortModels has run.
                    checkedStates.put(sortModels.get(position).getId(), false);
                    selectedModels.remove(contactAdapter.getSortModels().get(position).getId());
                } else {
                    holder.checkBox.setChecked(true);
                    checkedStates.put(sortModels.get(position).getId(), true);
                    selectedModels.put(contactAdapter.getSortModels().get(position).getId(), contactAdapter.getSortModels().get(position));
                }
            }
        });
        contactAdapter = new ContactAdapter3(this, sortModels, checkedStates);
        contactListView.setAdapter(contactAdapter);

        allCheckBox = (CheckBox) findViewById(R.id.allCheckBox);

        allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Only put is called, on keys that are already present, which does not
                // structurally change the HashMap, so writing while iterating its key set is
                // allowed.
                Set<String> allKeys = checkedStates.keySet();
                Iterator<String> iterator = allKeys.iterator();

                /** 全选则将已选联系人也加入到已选列表中 **/
                if (isChecked) {
                    for (; iterator.hasNext(); ) {
                        String key = iterator.next();
                        checkedStates.put(key, true);
                        // The models come from selectedMap, which holds every row after
                        // restoreSelections.
                        selectedModels.put(key, selectedMap.get(key));
                    }
                } else {
                    for (; iterator.hasNext(); ) {
                        String key = iterator.next();
                        checkedStates.put(key, false);
                        selectedModels.remove(key);
                    }
                }
                contactAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_receiver:
                // On return from the picker, onStart redraws the list from selectedMap.
                Intent intent = new Intent(this, SelectNotifyPeopleActivity.class);
                intent.putExtra("showNextManager", true);
                startActivity(intent);
                break;
            case R.id.btn_save_group:
                showSaveGroupDialog();
                break;
            // Reached through the title bar's right-side listener, which BaseActivity.initTitleBar
            // points at this activity.
            case R.id.right_layout:
                confirmSelection();
                break;

        }
    }


    private void confirmSelection() {
        // 委托人 needs exactly one pick; for example, two picks show a toast and keep the screen
        // open. Every other title needs at least one pick. The map is returned as Serializable
        // under SourceDataMap with RESULT_OK.
        if("委托人".equals(title)){
            if(selectedModels.size() != 1){
                ToastUtils.showShort(this,"请选择一个"+title);
                return;
            }
        }else{
            if (selectedModels.size() <= 0) {
                ToastUtils.showShort(this,"请至少选择一个"+title);
                return;
            }
        }


        Intent intent = new Intent();
        intent.putExtra("SourceDataMap", (Serializable) selectedModels);
        setResult(RESULT_OK, intent);
        finish();
    }


    private void saveAsGroup(String groupName) {
        RequestParams params = new RequestParams("utf-8");
        StringBuffer uids = new StringBuffer("");


        // The ids come from the true entries of checkedStates, not from selectedModels; for
        // example, {3=true, 5=false, 8=true} gives "3,8", in HashMap order.
        Set<Map.Entry<String, Boolean>> entrySet = checkedStates.entrySet();

        for (Map.Entry<String, Boolean> entry : entrySet) {
            if(entry.getValue()){
                uids.append(entry.getKey()+",");
            }
        }
        if(uids.length() > 0){
            uids.deleteCharAt(uids.length()-1);
            params.addBodyParameter("ids",uids.toString());
            params.addBodyParameter("groupName",groupName);
            // The id stored in PrefsManager is sent as a string.
            params.addBodyParameter("userId",PrefsManager.getInstance().getId()+"");
            params.addBodyParameter("temp_currentTimeMillis", System.currentTimeMillis()+"");

            NoticeHttp.post("http://notice-api.example:81/ens/notice/open/createGroup",params,new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        // Success only shows a toast; the response body is not read.
                        ToastUtils.showShort(AddReceiverActivity.this,"保存为组成功！");
                    } catch (Exception e) {
                        Log.e(TAG, "JSONException", e);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Log.e(TAG, msg, error);
                    MessageUtils.show(context, msg);
                }

                @Override
                public void onCancelled() {
                }
            });

        }else{
            // When no ids are checked, nothing is posted.
            ToastUtils.showShort(this,"请至少选择一个"+title);
        }


    }

    /**
     * 保存为组
     */
    private void showSaveGroupDialog() {

        // This checks selectedModels, while saveAsGroup later builds its ids from checkedStates;
        // the row and select-all handlers change both together.
        if (selectedModels.size() <= 0) {
            ToastUtils.showShort(this,"请至少选择一个"+title);
            return;
        }


        final EditText input = new EditText(this);
        input.setSingleLine(false);
        input.setMinLines(1);
        new AlertDialog.Builder(this).setTitle("组名称").setView(
                input).setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String groupName = input.getEditableText().toString();

                        if(StringUtils.isNotEmpty(groupName)){
                            saveAsGroup(groupName);
                            try {
                                // mShowing is the private field declared in the dialog class's
                                // superclass, Dialog for an AlertDialog. Forcing it true lets the
                                // dismiss that follows a button click close the dialog, even after
                                // an earlier empty entry set it false.
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                //   将mShowing变量设为true，表示对话框已显示
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }else{
                            // With an empty name, mShowing is set false, so the automatic dismiss
                            // after the click treats the dialog as already hidden and it stays
                            // open for another try.
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                //   将mShowing变量设为false，表示对话框已关闭
                                field.set(dialog,false);
                            } catch (Exception e) {
                                // If reflection fails, the error is only printed and the dialog
                                // closes as usual.
                                e.printStackTrace();
                            }
                        }
                    }
                }).setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel also restores mShowing to true, so the dialog closes even if an empty
                // name had set it false.
                try {
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    //   将mShowing变量设为true，表示对话框已显示
                    field.set(dialog, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).show();
    }



}
