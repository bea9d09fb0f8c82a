/*
 * Shows the users a notice was copied to. onCreate reads the notice id and receiver type from the
 * intent, sets up the title bar and count label, then starts an asynchronous GET for the user
 * list. On success the JSON becomes noticeUsers, the label shows the count, and setupListView
 * turns each user into a SortModel with an unchecked entry in checkedStates keyed by user id, then
 * binds a ContactAdapter3 with checkboxes hidden. sortModels and checkedStates stay null until
 * that response arrives, because the list is built only in the callback.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.ContactAdapter3;
import com.cynetor.easynotice.domain.Contact;
import com.cynetor.easynotice.domain.NoticeUser;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.StringUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewCcDetailsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ViewCcDetailsActivity.class.getName();

    private ListView contactListView;
    private List<SortModel> sortModels;
    private CheckBox checkBox;
    /**
     * Keyed by the user id as a string and shared with the adapter, so row taps and the adapter
     * see the same map.
     */
    private Map<String, Boolean> checkedStates;
    private ContactAdapter3 contactAdapter;
    private List<Contact> contacts = new ArrayList<>();
    TextView countView;
    Long noticeId = -1L;
    String receiverType;
    List<NoticeUser> noticeUsers = new ArrayList<NoticeUser>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.actvity_view_cc_details);
        super.onCreate(savedInstanceState);
        // The notice id comes from the "parameter" extra; if it is missing, -1 is kept and sent to
        // the server as "-1".
        noticeId = getIntent().getLongExtra("parameter", -1L);
        receiverType = getIntent().getStringExtra("receiverType");
        initTitleBar();

        loadNoticeUsers();

        onDataLoaded();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setTitle("抄送详情");
        // countView is looked up here, before the request starts, so the success callback can
        // write the count into it.
        countView = (TextView) findViewById(R.id.tv_count);
    }

    protected void refreshList() {
        setupListView();
    }

    protected void onDataLoaded() {
    }


    private void loadNoticeUsers() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("noticeId", "" + noticeId);
        // A missing receiverType extra gives null, which string concatenation sends as the text
        // "null".
        params.addQueryStringParameter("receiverType", "" + receiverType);
        // The current time changes the query string on every call, so no two requests share the
        // same URL.
        params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
        NoticeHttp.get("http://api.example:81/ens/notice/open/getNoticeUserList", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // A null or empty body leaves noticeUsers, the count label and the list
                    // unchanged.
                    if (StringUtils.isNotEmpty(responseInfo.result)) {
                        noticeUsers = NoticeUser.jsonToList(responseInfo.result);
                        countView.setText("共" + noticeUsers.size() + "人");
                        setupListView();
                    }
                } catch (Exception je) {
                    Log.e(TAG, "JSONException", je);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e(TAG, s, e);
            }

            @Override
            public void onCancelled() {
            }
        });
    }


    /**
     * Each call builds a new listener, a new model list, a new state map and a new adapter,
     * replacing the old ones.
     */
    private void setupListView() {
        contactListView = (ListView) findViewById(R.id.contact_mygroup_am_contacts);
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // This assumes ContactAdapter3 stores its ViewHolder as each row view's tag.
                ContactAdapter3.ViewHolder holder = (ContactAdapter3.ViewHolder) view
                        .getTag();
                if (holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(false);
                    // position indexes sortModels, which has the same order as noticeUsers, so the
                    // key is the tapped user's id.
                    checkedStates.put(sortModels.get(position).getId(), false);
                } else {
                    holder.checkBox.setChecked(true);
                    checkedStates.put(sortModels.get(position).getId(), true);

                }

            }
        });
        sortModels = buildSortModels();


        contactAdapter = new ContactAdapter3(this, sortModels, checkedStates);
        contactAdapter.setCheckBoxVisible(false);
        contactListView.setAdapter(contactAdapter);
    }

    private List<SortModel> buildSortModels() {
        List<SortModel> sortModels = new ArrayList<SortModel>();
        // The map is recreated here, so any earlier checked states are discarded on rebuild.
        checkedStates = new HashMap<String, Boolean>();
        for (int i = 0; i < noticeUsers.size(); i++) {
            NoticeUser noticeUser = noticeUsers.get(i);
            SortModel sortModel = new SortModel();
            sortModel.setContactName(noticeUser.getUser().getUsername());
            sortModel.setContactPhone(noticeUser.getUser().getPhone());
            // The numeric id is stored as text, e.g. 42 becomes "42", to match the map keys.
            sortModel.setId("" + noticeUser.getUser().getId());
            sortModels.add(sortModel);
            checkedStates.put("" + noticeUser.getUser().getId(), false);
        }
        return sortModels;
    }

    public void onPreload() {

    }

    public void onRefresh() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cc:
                // Opens the receiver picker with no extras, so it gets no notice id from this
                // screen.
                startActivity(new Intent(this, SelectReceiverActivity.class));
                break;
        }
    }
}
