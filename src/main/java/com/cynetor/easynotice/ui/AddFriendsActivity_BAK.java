/*
 * Lets the user search a paged list of users, tick any number of them, and send a friend request
 * to each ticked user through the Easemob chat SDK. All loads go through loadUsers, which adjusts
 * pageNum by mode. Each response either replaces or extends users, and buildSortModels turns that
 * list into adapter rows while rebuilding selectedStates and allModels. selectedModels is the
 * lasting selection keyed by user id: it outlives reloads and searches, and each rebuild reads it
 * to restore checkmarks. Typing in the query box, pulling to refresh and onStart each start a
 * fresh first-page search; pulling up requests the next page.
 */
package com.cynetor.easynotice.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.AccountManager;
import com.cynetor.easynotice.adapter.ContactSortAdapter;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.listview.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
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

/**
 * 功能: 添加好友 与 成员选择
 */
public class AddFriendsActivity_BAK extends BaseActivity implements View.OnClickListener, XListView.OnRefreshListener {
    private static final String TAG = AddFriendsActivity_BAK.class.getName();
    /**
     * MODE_REFRESH and MODE_SEARCH both restart from page 1 and replace the list; MODE_LOAD_MORE
     * asks for the next page and appends to it.
     */
    public final static int MODE_REFRESH = 111;
    public final static int MODE_SEARCH = 112;
    public final static int MODE_LOAD_MORE = 113;

    protected EditText queryEditText;
    protected ImageButton clearButton;
    InputMethodManager inputMethodManager;
    ProgressDialog progressDialog;

    private TextView totalNumberView, selectedNumberView;
    /**
     * Checked state per user id for the rows now loaded. buildSortModels replaces it after every
     * load, so it is empty until the first response arrives.
     */
    private Map<String, Boolean> selectedStates = new HashMap<String, Boolean>();
    /**
     * Maps id to row model for the rows now loaded and is rebuilt by buildSortModels; the
     * select-all box copies models from here into selectedModels.
     */
    private Map<String, SortModel> allModels = new HashMap<String, SortModel>();
    /**
     * Selection that survives reloads, keyed by user id as a string; addContact iterates it, and
     * each rebuild reads it to restore checkmarks.
     */
    Map<String, SortModel> selectedModels = new HashMap<String, SortModel>();
    private ContactSortAdapter adapter;
    private CheckBox allCheckBox;
    private XListView memberList = null;
    /**
     * Page number sent to the server, starting at 1. Load more raises it before the request and
     * lowers it again when that request fails or returns an empty body.
     */
    private int pageNum = 1;
    /**
     * Users loaded so far across pages for the current query; cleared when a first-page response
     * arrives.
     */
    List<User> users = new ArrayList<User>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.actvity_add_friends_bak);
        super.onCreate(savedInstanceState);
        selectedModels.clear();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews();
        setListeners();
        initList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Finishes without setResult, so a caller that started this screen for a result receives
        // RESULT_CANCELED.
        finish();
    }

    protected void initViews() {
        selectedNumberView = (TextView) findViewById(R.id.tv_selected_number);
        totalNumberView = (TextView) findViewById(R.id.tv_all_number);
        queryEditText = (EditText) this.findViewById(R.id.query);

        clearButton = (ImageButton)this.findViewById(R.id.search_clear);
    }

    protected void setListeners() {
        queryEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every text change, including the clear button emptying the box, starts a new
                // first-page search, so each change sends its own request.
                onRefresh();
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which reloads the unfiltered list and
                // hides this button.
                queryEditText.getText().clear();
                hideKeyboard();
            }
        });

        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    protected void hideKeyboard() {
        // The hide call needs a window token, so nothing happens when no view has focus or the
        // soft input mode is already hidden.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list reloads from page 1 each time the activity becomes visible, not only on first
        // creation.
        loadUsers(MODE_SEARCH);
    }

    /**
     * 初始化数据
     */
    protected void initList() {
        adapter = new ContactSortAdapter(this);
        memberList = (XListView) findViewById(R.id.member_list);
        memberList.setAdapter(adapter);
        memberList.setPullLoadEnable(true);
        memberList.setOnRefreshListener(this);
        memberList.initHeader();
        memberList.initFooter();
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long id)
            {
                ContactSortAdapter.ViewHolder holder = (ContactSortAdapter.ViewHolder) view.getTag();

                // The adapter index is position - 1, so the first row of the list view is not a
                // contact. Toggling updates the checkbox on screen and both maps under the same
                // id, which keeps them in step.
                if (holder.checkBox.isChecked())
                {
                    holder.checkBox.setChecked(false);
                    selectedStates.put(adapter.getContacts().get(position - 1).getId(), false);
                    selectedModels.remove(adapter.getContacts().get(position - 1).getId());
                } else
                {
                    holder.checkBox.setChecked(true);
                    selectedStates.put(adapter.getContacts().get(position - 1).getId(), true);
                    selectedModels.put(adapter.getContacts().get(position - 1).getId(), adapter.getContacts().get(position -1));
                }
                updateSelectedCount();
            }
        });


        allCheckBox = (CheckBox) findViewById(R.id.allCheckBox);
        allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Only ids of the rows now loaded are touched. Ticking adds each loaded model to
                // selectedModels, and unticking removes only those, so picks made under an earlier
                // query stay selected. Replacing an existing key's value is not a structural
                // change, so putting while iterating the key set is allowed.
                Iterator iterator = selectedStates.keySet().iterator();
                String key = null;
                if (isChecked) {
                    while (iterator.hasNext()) {
                        key = (String) iterator.next();
                        selectedStates.put(key, true);
                        selectedModels.put(key, allModels.get(key));
                    }
                } else {
                    while (iterator.hasNext()) {
                        key = (String) iterator.next();
                        selectedStates.put(key, false);
                        selectedModels.remove(key);
                    }
                }
                updateSelectedCount();
                // The adapter was given selectedStates through setSelectedMap, so redrawing it
                // shows the new checked states.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRefresh() {
        loadUsers(MODE_SEARCH);
    }

    /**
     * 更新刷新数据
     */
    @SuppressLint("SimpleDateFormat")
    private void finishRefreshWithTime() {
        // Both indicators are stopped because this runs after refreshes and load-mores alike; the
        // label shows the local time of this response.
        memberList.stopRefresh();
        memberList.stopLoadMore();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String time = format.format(date);
        memberList.setRefreshTime(time);
    }

    @Override
    public void onLoadMore() {
        loadUsers(MODE_LOAD_MORE);
    }

    private void loadUsers(final int mode) {
        RequestParams params = new RequestParams();

        if (mode == MODE_REFRESH) {
            pageNum = 1;
        }
        else if (mode == MODE_SEARCH)
        {
            pageNum = 1;
        } else if (mode == MODE_LOAD_MORE)
        {
            pageNum++;
        }

        // With a query, the filters parameter holds groupOp OR with two rules, username and phone,
        // each with op cn and the query as data. For example, typing 13 matches users whose name
        // or phone contains 13. With an empty query no filter is sent.
        if (StringUtils.isNotEmpty(queryEditText.getText().toString())) {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                if (StringUtils.isNotEmpty(queryEditText.getText().toString())) {
                    JSONObject item = new JSONObject();
                    item.put("field", "username");
                    item.put("op", "cn");
                    item.put("data", queryEditText.getText().toString());
                    jsonArray.put(item);

                    item = new JSONObject();
                    item.put("field", "phone");
                    item.put("op", "cn");
                    item.put("data", queryEditText.getText().toString());
                    jsonArray.put(item);
                }

                jsonObject.put("groupOp", "OR");
                jsonObject.put("rules", jsonArray);

                params.addQueryStringParameter("filters", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        params.addQueryStringParameter("pageNum", "" + pageNum);
        params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
        NoticeHttp.get("http://api.example:81/ens/contacts/organization/open/listUser", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The previous rows are dropped only once a first-page response arrives, so a
                    // failed search leaves the old list showing.
                    if (mode == MODE_SEARCH || mode == MODE_REFRESH)
                        users.clear();

                    // An empty body is taken to mean no more data: nothing is appended, and
                    // pull-to-load stays off until a non-empty response turns it back on.
                    if (StringUtils.isNotEmpty(responseInfo.result)) {
                        List<User> members = new ArrayList<User>();
                        if (StringUtils.isNotEmpty(responseInfo.result))
                            members = User.jsonToObject(responseInfo.result);
                        users.addAll(members);
                        memberList.setPullLoadEnable(true);
                    } else {
                        memberList.setPullLoadEnable(false);
                    }

                    if (mode == MODE_REFRESH) {
                        adapter.updateContacts(buildSortModels());
                        adapter.setSelectedMap(selectedStates);
                        adapter.notifyDataSetChanged();
                    } else if (mode == MODE_SEARCH) {
                        // setSelectedMap must follow each rebuild, because buildSortModels creates
                        // a new selectedStates map.
                        adapter.updateContacts(buildSortModels());
                        adapter.setSelectedMap(selectedStates);
                        adapter.notifyDataSetChanged();
                        finishRefreshWithTime();
                        pageNum = 1;
                    } else if (mode == MODE_LOAD_MORE) {
                        if (StringUtils.isNotEmpty(responseInfo.result)) {
                            adapter.updateContacts(buildSortModels());
                            adapter.setSelectedMap(selectedStates);
                            adapter.notifyDataSetChanged();
                        } else {
                            // Undoes the increment made before the request, so the next load more
                            // asks for the same page again. For example, pageNum goes from 2 to 3
                            // for the request, the body is empty, and pageNum returns to 2.
                            pageNum--;
                        }
                        finishRefreshWithTime();
                    }

                    // 设置总人数
                    totalNumberView.setText("共" + users.size() + "人");
                    // This count comes from the freshly rebuilt selectedStates; the total set just
                    // above is the number of rows loaded so far, not a server-side total.
                    updateSelectedCount();
                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e(TAG, s, e);
                // Only load more changed pageNum before the request, so only it is rolled back.
                if (mode == MODE_LOAD_MORE) {
                    pageNum--;
                }
                finishRefreshWithTime();
                MessageUtils.show(context, s);
            }

            @Override
            public void onCancelled() {

            }
        });

    }

    /**
     * 由用户列表生成排序数据并记录选中状态
     */
    private List<SortModel> buildSortModels() {
        List<SortModel> sortModels = new ArrayList<SortModel>();
        // A new map is created on each rebuild, which is why every caller hands it to the adapter
        // again.
        selectedStates = new HashMap<String, Boolean>();
        allModels.clear();

        for (int i = 0; i < users.size(); i++)
        {
            User member = users.get(i);

            SortModel model = new SortModel();
            model.setContactName(member.getUsername());
            model.setId("" + member.getId());
            // The contact phone field holds the user's uid, and addContact passes that value to
            // the chat SDK as the user to add.
            model.setContactPhone(member.getUid());
            sortModels.add(model);
            // Checked state comes from selectedModels, which is how ticks survive a reload or a
            // new search; ids are compared as strings.
            if (selectedModels.containsKey("" + member.getId()))
            {
                selectedStates.put("" + member.getId(), true);
            } else
            {
                selectedStates.put("" + member.getId(), false);
            }

            allModels.put("" + member.getId(), model);
        }

        return sortModels;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // 添加联系人
                addContact();
                break;
        }
    }

    /**
     * 确认选择的members
     */
    private void confirmSelection() {
        // 点击确认时群成员的个数
        int selectedSourceDataCount = selectedModels.size();
        if (selectedSourceDataCount <= 0) {
            ToastUtils.showShort(this, "请至少选择一个用户");
            return;
        } else {
            Intent intent = new Intent();
            intent.putExtra("SelectedSourceDataMap", (Serializable) selectedModels);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 更新已选数据个数
     */
    private int updateSelectedCount() {
        int count = 0;
        // Counts only true entries for rows now loaded, so the label can be lower than
        // selectedModels.size(). For example, ticking three users and then searching for one of
        // them shows 1.
        for (Map.Entry<String, Boolean> entry : selectedStates.entrySet()) {
            if (entry.getValue()) {
                count++;
            }
        }
        selectedNumberView.setText("已选" + count + "人");
        return count;
    }

    public void addContact() {
        // Checks selectedModels rather than the loaded rows, so picks hidden by the current query
        // still count.
        if (selectedModels.size() <= 0) {
            ToastUtils.showShort(this, "请至少选择一个用户");
        } else {
            progressDialog = new ProgressDialog(this);
            String stri = getResources().getString(R.string.Is_sending_a_request);
            progressDialog.setMessage(stri);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // The SDK calls run on a worker thread; the dialog and toasts are touched only through
            // runOnUiThread.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        String s = getResources().getString(R.string.Add_a_friend);

                        for (Map.Entry<String, SortModel> entry : selectedModels.entrySet()) {
                            // Skips the signed-in chat user and anyone already in the cached
                            // contact list. Any exception ends the loop, so later users get no
                            // request, and the screen stays open.
                            if (!EMChatManager.getInstance().getCurrentUser().equals(entry.getValue().getContactPhone()) && !AccountManager.getInstance().getContactList().containsKey(entry.getValue().getContactPhone())) {
                                EMContactManager.getInstance().addContact(entry.getValue().getContactPhone(), s);
                            }
                        }

                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                                String s1 = getResources().getString(R.string.send_successful);
                                Toast.makeText(getApplicationContext(), s1, Toast.LENGTH_LONG).show();
                                // The activity closes only after the loop has finished without an
                                // exception.
                                finish();
                            }
                        });
                    } catch (final Exception e) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                                String s2 = getResources().getString(R.string.Request_add_buddy_failure);
                                // The failure toast appends the exception message to the localized
                                // text.
                                Toast.makeText(getApplicationContext(), s2 + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }).start();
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
