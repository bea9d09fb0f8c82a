/*
 * Lets the user pick users from a paged, searchable server list and save them as a named notice
 * group. Each load request fills users, and buildSortModels turns users into list rows, rebuilding
 * checkedStates and sortModelMap from the selectedModels map. selectedModels survives refreshes
 * and searches, so picks made on one page or search stay selected when the list is reloaded. The
 * OK button opens a name dialog, and a non-empty name triggers createGroup, which posts the
 * selected ids and closes the activity when the post succeeds.
 */
package com.cynetor.easynotice.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.ContactSortAdapter;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.listview.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNoticeGroupActivity extends BaseActivity implements View.OnClickListener, XListView.OnRefreshListener {
    private final static String TAG = AddNoticeGroupActivity.class.getName();
    protected EditText searchEdit;
    protected ImageButton clearButton;
    InputMethodManager inputMethodManager;
    ProgressDialog progressDialog;

    // 选人的数据源
    private Map<String, SortModel> sortModelMap = new HashMap<String, SortModel>();
    // 保存已选择好的联系人
    Map<String, SortModel> selectedModels = new HashMap<String, SortModel>();

    private TextView allNumberView;
    private TextView selectedNumberView;
    private XListView memberList = null;
    private ContactSortAdapter memberAdapter;
    /**
     * Maps each row's id to its checked flag. buildSortModels replaces it with a new map on each
     * load, and the adapter then receives that new map.
     */
    private Map<String, Boolean> checkedStates = new HashMap<String, Boolean>(); // 保存选择状态
    private CheckBox allCheckBox;

    public static final int MODE_RELOAD = 111;
    public static final int MODE_REFRESH = 112;
    public static final int MODE_LOAD_MORE = 113;
    /**
     * Current server page, starting at 1. Load-more raises it before the request is sent and
     * lowers it again when the page comes back empty or the request fails.
     */
    private int pageNum = 1;
    /**
     * Users gathered so far. A refresh or reload empties it, and a load-more appends to it.
     */
    List<User> users = new ArrayList<User>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, so BaseActivity already sees the content
        // view when its onCreate executes.
        setContentView(R.layout.actvity_add_notice_group);
        super.onCreate(savedInstanceState);

        // 清空
        this.selectedModels.clear();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        findViews();
        setListeners();
        initListView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    protected void findViews() {
        selectedNumberView = (TextView) findViewById(R.id.tv_selected_number);
        allNumberView = (TextView) findViewById(R.id.tv_all_number);
        searchEdit = (EditText) findViewById(R.id.query);
        clearButton = (ImageButton) findViewById(R.id.search_clear);
    }

    /**
     * associate listeners with controls
     */
    protected void setListeners() {
        this.searchEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change starts a new refresh from page 1 with the current text as the
                // filter. Clearing the field reloads the list without a filter.
                onRefresh();
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        this.clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchEdit.getText().clear();
                hideSoftKeyboard();
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    protected void hideSoftKeyboard() {
        // The keyboard is hidden only when the window's soft-input state is not already hidden and
        // some view has focus, because the focused view's window token is needed.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so coming back to it reloads page 1 while
        // selectedModels is kept.
        loadUsers(MODE_REFRESH);
    }

    /**
     * 初始化成员列表
     */
    protected void initListView() {
        memberAdapter = new ContactSortAdapter(AddNoticeGroupActivity.this);
        memberList = (XListView) findViewById(R.id.member_list);
        memberList.setAdapter(memberAdapter);
        memberList.setPullLoadEnable(true);
        memberList.setOnRefreshListener(this);
        memberList.initHeader();
        memberList.initFooter();
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ViewHolder stored in the row's tag gives direct access to the row's
                // checkbox.
                ContactSortAdapter.ViewHolder viewHolder = (ContactSortAdapter.ViewHolder) view.getTag();// 取到ViewHolder对象，这样就省去了通过层层的findViewById去实例化我们需要的cb实例的步骤
                if (viewHolder.checkBox.isChecked()) {
                    viewHolder.checkBox.setChecked(false);
                    // The position is shifted down by one, so list position 1 maps to contact
                    // index 0 of the adapter. The row's checkbox, checkedStates and selectedModels
                    // are all flipped together so they stay in step.
                    checkedStates.put(memberAdapter.getContacts().get(position - 1).getId(), false);
                    selectedModels.remove(memberAdapter.getContacts().get(position - 1).getId());
                } else {
                    viewHolder.checkBox.setChecked(true);
                    checkedStates.put(memberAdapter.getContacts().get(position - 1).getId(), true);
                    selectedModels.put(memberAdapter.getContacts().get(position - 1).getId(), memberAdapter.getContacts()
                            .get(position - 1));
                }
                updateSelectedCount();
            }
        });
        allCheckBox = (CheckBox) findViewById(R.id.allCheckBox);
        allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only ids in checkedStates, meaning users currently in the list, are set or
                // cleared. Selections of users outside the current list remain in selectedModels
                // as they were. Putting a value for a key that already exists during iteration
                // does not change the map's structure, so the iterator stays valid.
                Iterator<String> iterator = checkedStates.keySet().iterator();
                if (isChecked) {
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        checkedStates.put(key, true);
                        selectedModels.put(key, sortModelMap.get(key));
                    }
                } else {
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        checkedStates.put(key, false);
                        selectedModels.remove(key);
                    }
                }
                updateSelectedCount();
                memberAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRefresh() {
        loadUsers(MODE_REFRESH);
    }

    @SuppressLint("SimpleDateFormat")
    private void finishLoading() {
        memberList.stopRefresh();
        memberList.stopLoadMore();
        // Shows the local time of the latest load as the list's refresh time, for example 2-digit
        // fields in the form year-month-day hour:minute:second.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        memberList.setRefreshTime(date);
    }

    @Override
    public void onLoadMore() {
        loadUsers(MODE_LOAD_MORE);
    }

    private void loadUsers(final int mode) {
        RequestParams params = new RequestParams();
        // Reload and refresh both restart at page 1. Load-more asks for the next page, so page 2
        // becomes 3.
        if (mode == MODE_RELOAD) {
            pageNum = 1;
        } else if (mode == MODE_REFRESH) {
            pageNum = 1;
        } else if (mode == MODE_LOAD_MORE) {
            pageNum++;
        }

        // When the search text is not empty, it is sent as a filter matching username OR phone.
        // For the text "13", filters is
        // {"groupOp":"OR","rules":[{"field":"username","op":"cn","data":"13"},{"field":"phone","op":"cn","data":"13"}]}.
        if(StringUtils.isNotEmpty(searchEdit.getText().toString())) {
            try{
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                if (StringUtils.isNotEmpty(searchEdit.getText().toString())) {
                    JSONObject json = new JSONObject();
                    json.put("field", "username");
                    json.put("op", "cn");
                    json.put("data", searchEdit.getText().toString());
                    jsonArray.put(json);

                    json = new JSONObject();
                    json.put("field", "phone");
                    json.put("op", "cn");
                    json.put("data", searchEdit.getText().toString());
                    jsonArray.put(json);
                }

                jsonObject.put("groupOp", "OR");
                jsonObject.put("rules", jsonArray);

                params.addQueryStringParameter("filters", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        params.addQueryStringParameter("pageNum", "" + pageNum);
        // The current time in milliseconds gives each request a query string that differs from the
        // one before.
        params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");

        NoticeHttp.get("http://notice-server.example:81/ens/contacts/organization/open/listUser", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // A refresh or reload drops the users list so the new page 1 replaces it. A
                    // load-more keeps the list and appends to it.
                    if (mode == MODE_REFRESH || mode == MODE_RELOAD) {
                        users.clear();
                    }

                    List<User> loadUsers = new ArrayList<User>();
                    // Any non-empty body is parsed into users and keeps load-more enabled, even if
                    // it yields no users. An empty body turns pull-to-load-more off.
                    if(StringUtils.isNotEmpty(responseInfo.result)) {
                        loadUsers = StringUtils.isNotEmpty(responseInfo.result) ? User.jsonToObject(responseInfo.result) : new ArrayList<User>();

                        users.addAll(loadUsers);
                        memberList.setPullLoadEnable(true);
                    } else {
                        memberList.setPullLoadEnable(false);
                    }

                    if (mode == MODE_RELOAD) {
                        // buildSortModels runs first, as the argument, and replaces checkedStates.
                        // Only after that is the new map handed to the adapter, so the two steps
                        // must stay in this order.
                        memberAdapter.updateContacts(buildSortModels());
                        memberAdapter.setSelectedMap(checkedStates);
                        memberAdapter.notifyDataSetChanged();
                    } else if (mode == MODE_REFRESH) {
                        memberAdapter.updateContacts(buildSortModels());
                        memberAdapter.setSelectedMap(checkedStates);
                        memberAdapter.notifyDataSetChanged();

                        finishLoading();
                        pageNum = 1;
                    } else if (mode == MODE_LOAD_MORE) {
                        // An empty page undoes the earlier increment. For example, pageNum 3 falls
                        // back to 2, so the next load-more asks for page 3 again.
                        if(StringUtils.isNotEmpty(responseInfo.result)) {
                            memberAdapter.updateContacts(buildSortModels());
                            memberAdapter.setSelectedMap(checkedStates);
                            memberAdapter.notifyDataSetChanged();
                        } else{
                            pageNum--;
                        }
                        finishLoading();
                    }
                    // The total shown is the number of users loaded so far, not a count reported
                    // by the server.
                    allNumberView.setText("共" + users.size() + "人");
                    updateSelectedCount();
                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onFailure(HttpException e , String msg) {
                Log.e(TAG, msg, e);
                // Reverses the increment made for load-more so the same page is requested on the
                // next try. A refresh has already reset to page 1 and needs no undo.
                if (mode == MODE_LOAD_MORE) {
                    pageNum--;
                }
                finishLoading();
                MessageUtils.showError(context, msg);
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    /**
     * Rebuilds every row from users. Each row's checked flag is true only when its id is already
     * in selectedModels. checkedStates becomes a new map while sortModelMap is cleared in place,
     * and both then hold only the ids of the users now loaded.
     */
    private List<SortModel> buildSortModels() {
        List<SortModel> mlist = new ArrayList<SortModel>();
        checkedStates = new HashMap<String, Boolean>();
        sortModelMap.clear();
        for (int i = 0; i < users.size(); i++) {
            User user = users.get(i);
            SortModel sortModel = new SortModel();
            sortModel.setContactName(user.getUsername());
            sortModel.setId(user.getId() + "");
            sortModel.setContactPhone(user.getUid());
            mlist.add(sortModel);
            if (this.selectedModels.containsKey(user.getId() + "")) {
                checkedStates.put(user.getId() + "", true);
            } else {
                checkedStates.put(user.getId() + "", false);
            }
            sortModelMap.put(user.getId() + "", sortModel);
        }

        return mlist;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                showGroupNameDialog();
                break;
            default:
                break;
        }
    }

    private void confirmSelection() {
        if (selectedModels.size() <= 0) {
            ToastUtils.showShort(AddNoticeGroupActivity.this, "请至少选择一个用户");
        } else {
            Intent data = new Intent();
            data.putExtra("SelectedSourceDataMap", ((Serializable) selectedModels));
            setResult(-1, data);
            finish();
        }
    }

    /**
     *
     * 统计选中的人数，并设置"已选n人"
     **/
    private int updateSelectedCount() {
        int sum = 0;
        for (Map.Entry<String, Boolean> entry : checkedStates.entrySet()) {
            if (entry.getValue()) {
                sum++;
            }
        }
        selectedNumberView.setText("已选" + sum + "人");
        return sum;
    }

    private void createGroup(final String groupName) {
        // Sends the request body as UTF-8, so a group name in any script is encoded as UTF-8.
        RequestParams params = new RequestParams("utf-8");
        StringBuffer stringBuffer = new StringBuffer("");
        for (String key : selectedModels.keySet()) {
            stringBuffer.append(key + ",");
        }

        if (stringBuffer.length() > 0) {
            // Drops the trailing comma. For keys 5 and 9 the text "5,9," becomes "5,9". HashMap
            // iteration order is not fixed, so the order of the ids may vary.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            params.addBodyParameter("ids", stringBuffer.toString());
            params.addBodyParameter("groupName", groupName);
            // The group is created for the user id stored in PrefsManager.
            params.addBodyParameter("userId", PrefsManager.getInstance().getId() + "");
            params.addBodyParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
            NoticeHttp.post("http://notice-server.example:81/ens/notice/open/createGroup", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        ToastUtils.showShort(context, "保存为通知群成功！");
                        // The activity closes only after the server reports success. On failure
                        // the user stays on the selection screen with the error shown.
                        finish();
                    } catch (Exception e) {
                        Log.e(TAG, "JSONException", e);
                    }
                }

                @Override
                public void onFailure(HttpException e , String msg) {
                    Log.e(TAG, msg, e);
                    MessageUtils.showError(context, msg);
                }

                @Override
                public void onCancelled() {
                }
            });
        } else {
            ToastUtils.showShort(AddNoticeGroupActivity.this, "请至少选择一个用户");
        }
    }

    private void showGroupNameDialog() {
        if (this.selectedModels.size() <= 0) {
            ToastUtils.showShort(AddNoticeGroupActivity.this, "请至少选择一个用户");
        } else {
            // The name field allows more than one line and starts one line tall.
            final EditText editText = new EditText(this);
            editText.setSingleLine(false);
            editText.setMinLines(1);
            new AlertDialog.Builder(this).setTitle("通知群名称").setView(editText)
                    .setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String groupName = editText.getEditableText().toString();
                            if(StringUtils.isNotEmpty(groupName))
                            {
                                createGroup(groupName);
                                try {
                                    // mShowing is declared in Dialog, the superclass of the
                                    // AlertDialog class, so reflection looks it up there. With the
                                    // flag set to true, the dismissal that follows the button
                                    // click goes through and the dialog closes. This also undoes
                                    // an earlier false set by an empty-name click.
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else{
                                // 名称为空时保持对话框不关闭
                                try {
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    // Dialog skips dismissal when mShowing is false. If the
                                    // reflection fails, the exception is printed and the dialog
                                    // closes as usual.
                                    field.set(dialog, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Cancel resets the flag to true so the dialog can close, even after an
                        // empty-name attempt left it false.
                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                        field.setAccessible(true);
                        field.set(dialog, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
