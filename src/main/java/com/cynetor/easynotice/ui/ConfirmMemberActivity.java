/*
 * Lets the user pick members through SelectNotifyPeopleActivity and hands the confirmed set back
 * to the caller. The picker is started as a plain activity. Each time this screen returns to the
 * front, onStart rebuilds the list from the shared AddReceiverActivity.selectedMap, with every
 * entry checked. Row taps and the select-all box then toggle entries in checkedStates and
 * selectedModels together. Confirming returns selectedModels at once, except for type 2, which
 * first looks up the members' chat uids over HTTP and finishes in the response callback.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.ContactAdapter3;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择成员并返回（新建聊天群、添加单位成员、添加群成员）。
 * 与 AddReceiverActivity 一样通过 SelectNotifyPeopleActivity 选人，确定后把选中的人
 * 以 "SelectedSourceDataMap" 返回；type==2（新建聊天群）时还返回 "newmembers" 和 "firstMemberName"。
 */
public class ConfirmMemberActivity extends BaseActivity {

    private static final String TAG = ConfirmMemberActivity.class.getName();

    /**
     * Only the value 2 is handled differently, in confirmSelection.
     */
    private int type;
    /**
     * Used as the title when present, and passed on to the picker.
     */
    private String createGroup;
    private ListView contactListView;
    private CheckBox allCheckBox;
    private ContactAdapter3 contactAdapter;
    /**
     * Rows shown by the adapter, keyed by model id in the two maps below.
     */
    private List<SortModel> sortModels = new ArrayList<SortModel>();
    /**
     * Checkbox state per id, read by the adapter. An id holds true exactly when it is in
     * selectedModels.
     */
    private Map<String, Boolean> checkedStates = new HashMap<String, Boolean>();
    /**
     * Declared as HashMap so it can be put into the result intent as a Serializable.
     */
    private HashMap<String, SortModel> selectedModels = new HashMap<String, SortModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_add_receiver);
        type = getIntent().getIntExtra("type", 0);
        createGroup = getIntent().getStringExtra("createGroup");
        // Clears the shared map so that entries from an earlier selection do not reappear in
        // onStart.
        AddReceiverActivity.selectedMap.clear();

        initTitleBar();
        titleBar.setTitle(createGroup != null ? createGroup : "选择成员");
        setRightText(R.string.ok);
        setRightIvVisibility(View.GONE);
        setRightTvVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_add_receiver)).setText("添加成员");
        ((TextView) findViewById(R.id.tv_selected_receiver)).setText("已选择成员");
        findViewById(R.id.rl_receiver).setOnClickListener(this);
        findViewById(R.id.btn_save_group).setVisibility(View.GONE);
        initContactList();

        // The picker opens straight away; the rows here are filled only once it returns.
        openPicker();
    }

    private void openPicker() {
        Intent intent = new Intent(this, SelectNotifyPeopleActivity.class);
        intent.putExtra("isShowContact", getIntent().getBooleanExtra("isShowContact", false));
        intent.putExtra("createGroup", createGroup);
        intent.putExtra("addMemberComein", getIntent().getBooleanExtra("addMemberComein", false));
        intent.putExtra("clickNewChatGroupComeIn", getIntent().getBooleanExtra("clickNewChatGroupComeIn", false));
        intent.putExtra("notShowNoticeGroup", getIntent().getBooleanExtra("notShowNoticeGroup", false));
        intent.putExtra("showNextManager", getIntent().getBooleanExtra("showNextManager", false));
        // Not started for a result: its choice is read back from the shared map in onStart.
        startActivity(intent);
    }

    private void initContactList() {
        contactListView = (ListView) findViewById(R.id.contact_mygroup_am_contacts);
        contactAdapter = new ContactAdapter3(this, sortModels, checkedStates);
        contactListView.setAdapter(contactAdapter);
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SortModel model = sortModels.get(position);
                // A tap flips the row by id. For example, tapping a selected row stores false and
                // drops it from the selection, and tapping again restores both.
                if (selectedModels.containsKey(model.getId())) {
                    checkedStates.put(model.getId(), false);
                    selectedModels.remove(model.getId());
                } else {
                    checkedStates.put(model.getId(), true);
                    selectedModels.put(model.getId(), model);
                }
                contactAdapter.notifyDataSetChanged();
            }
        });
        allCheckBox = (CheckBox) findViewById(R.id.allCheckBox);
        allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Applies to every listed row. In onStart setChecked runs while the list is empty,
                // so if it fires this listener the loop touches nothing.
                for (SortModel model : sortModels) {
                    checkedStates.put(model.getId(), isChecked);
                    if (isChecked) {
                        selectedModels.put(model.getId(), model);
                    } else {
                        selectedModels.remove(model.getId());
                    }
                }
                contactAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        AddReceiverActivity.activities.clear();
        // Everything is reset and rebuilt, so each return from the picker replaces the list rather
        // than adding to it.
        checkedStates.clear();
        sortModels.clear();
        selectedModels.clear();
        allCheckBox.setChecked(true);
        // Every entry the picker left in the shared map is listed and selected.
        for (Map.Entry<String, SortModel> m : AddReceiverActivity.selectedMap.entrySet()) {
            sortModels.add(m.getValue());
            checkedStates.put(m.getKey(), true);
            selectedModels.put(m.getKey(), m.getValue());
        }
        contactAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_receiver) {
            openPicker();
        } else if (v.getId() == R.id.right_layout) {
            confirmSelection();
        }
    }

    private void confirmSelection() {
        // An empty selection only shows a hint and keeps the screen open.
        if (selectedModels.isEmpty()) {
            ToastUtils.showShort(context, "请选择成员");
            return;
        }
        if (type != 2) {
            Intent intent = new Intent();
            intent.putExtra("SelectedSourceDataMap", (Serializable) selectedModels);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        // 新建聊天群要用环信账号（uid），选中的是用户 id，先查出对应的 uid
        StringBuilder ids = new StringBuilder();
        // Joins the selected ids with commas, e.g. keys 12 and 15 give "12,15"; the order follows
        // the HashMap's own iteration order.
        for (String key : selectedModels.keySet()) {
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(key);
        }
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("ids", ids.toString());
        // A changing value, so no two requests share the same query string.
        params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
        NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getUserListByIds", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                List<User> users = new ArrayList<User>();
                try {
                    // An empty body or a parse error leaves the list empty, and the screen still
                    // finishes with an empty newmembers array.
                    if (StringUtils.isNotEmpty(responseInfo.result)) {
                        users = User.jsonToArray(responseInfo.result);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                }
                List<String> uids = new ArrayList<String>();
                for (User user : users) {
                    // Users without a uid are skipped, so newmembers can hold fewer entries than
                    // the selection.
                    if (StringUtils.isNotEmpty(user.getUid())) {
                        uids.add(user.getUid());
                    }
                }
                // Takes the first entry in HashMap order, which need not be the first row shown.
                // The earlier empty check guarantees there is one.
                String firstMemberName = selectedModels.values().iterator().next().getContactName();
                Intent intent = new Intent();
                intent.putExtra("SelectedSourceDataMap", (Serializable) selectedModels);
                intent.putExtra("newmembers", uids.toArray(new String[uids.size()]));
                intent.putExtra("firstMemberName", firstMemberName);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the screen stays open with the selection intact, so confirming can be
                // tried again.
                Log.e(TAG, msg, error);
                MessageUtils.showMessage(context, msg);
            }
        });
    }
}
