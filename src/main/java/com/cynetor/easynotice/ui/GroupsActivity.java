/*
 * Lists the user's chat groups from EMGroupManager and lets the user open one or create a new one.
 * The list is rebuilt from EMGroupManager on every onResume and after a successful
 * pull-to-refresh. The server fetch reports back through the handler field, which moves the result
 * onto the main thread. Creating a group is a chain: the popup starts ConfirmMemberActivity, and
 * its OK result reaches onActivityResult. A worker thread then creates the group in the chat SDK,
 * and createChatGroup registers the new group id with the app server and opens its chat screen
 * when the server answers status "0".
 */
package com.cynetor.easynotice.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.easemob.EMValueCallBack;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.GroupAdapter2;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.dialog.IconText;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.cynetor.easynotice.widget.dialog.TitlePopupWindow;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

/**
 * 群聊列表
 */
public class GroupsActivity extends BaseActivity {
    private LoadingDialogHelper loadingDialog;
    /**
     * Static reference to the live screen, set in onCreate and cleared in onDestroy so it does not
     * outlive the activity.
     */
    public static GroupsActivity instance;
    private InputMethodManager inputMethodManager;
    private SwipeRefreshLayout swipeLayout;
    private ListView listView;
    protected List<EMGroup> groups;
    private GroupAdapter2 groupAdapter;
    public static final String TAG = "GroupsActivity";
    ProgressDialog progressDialog;
    TitlePopupWindow addPopup;

    /**
     * Builds the title-bar popup. popupListener receives the tapped position, which follows the
     * order items are added here, so the new-chat item is position 0.
     */
    private void initAddPopup() {
        addPopup = new TitlePopupWindow(context, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addPopup.setOnItemClickListener(popupListener);
        addPopup.addItem(new IconText(context, getString(R.string.newchat)));
    }

    private TitlePopupWindow.OnPopupItemClickListener popupListener = new TitlePopupWindow.OnPopupItemClickListener() {
        @Override
        public void onItemClick(IconText item, int position) {
            switch (position) {
                case 0:
                    // Opens member selection with the flags for creating a new chat group, using
                    // request code 0; its OK result is handled in onActivityResult, which starts
                    // the group creation.
                    startActivityForResult(new Intent(GroupsActivity.this, ConfirmMemberActivity.class).putExtra("type", 2).
                            putExtra("isShowContact", true).putExtra("createGroup", "新建聊天群").
                            putExtra("showNextManager", true).putExtra("clickNewChatGroupComeIn", true), 0);
                    break;
                case 1:
                    startActivityForResult(new Intent(GroupsActivity.this, PublicGroupsActivity.class), 0);
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_fragment_groups);
        super.initTitleBar();
        titleBar.setTitle(getString(R.string.group_chat));
        setRightIvVisibility(View.VISIBLE);
        setRightTvVisibility(View.GONE);
        titleBar.setRightImageResource(R.drawable.icon_01_add_01);
        instance = this;
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        listView = (ListView) findViewById(R.id.list);
        // Initial list from the groups EMGroupManager holds; onResume rebuilds it again through
        // refreshGroups right after onCreate.
        groups = EMGroupManager.getInstance().getAllGroups();
        groupAdapter = new GroupAdapter2(this, 1, groups);

        // Logs the index, name and id of each group under the tag task1 for tracing.
        for (int i = 0; i < groups.size(); i++) {
            LogUtils.log("task1", "获取聊天群列表" + i + "==" + groups.get(i).getGroupName() + "id=" + groups.get(i).getGroupId());
        }
        listView.setAdapter(groupAdapter);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        swipeLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                          @Override
                          public void onRefresh() {
                              // The callback only posts what-code 0 for success or 1 for error to
                              // handler, which is the code that touches the views. The fetched
                              // list itself is not used here; refreshGroups reads EMGroupManager
                              // again.
                              EMGroupManager.getInstance().asyncGetGroupsFromServer(new EMValueCallBack<List<EMGroup>>() {
                                  @Override
                                  public void onSuccess(final List<EMGroup> value) {
                                      handler.sendEmptyMessage(0);
                                  }

                                  @Override
                                  public void onError(int i, String s) {
                                      handler.sendEmptyMessage(1);
                                  }
                              });
                          }
                      }
        );
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击群条目
                Intent intent = new Intent(GroupsActivity.this, ChatActivity.class);
                // it is group chat
                intent.putExtra("chatType", 2);
                // Reads the item from groupAdapter rather than the groups field, so the click
                // follows whichever adapter refreshGroups installed last.
                intent.putExtra("userId", groupAdapter.getItem(position).getGroupId());
                //设置群id
                startActivity(intent);
            }

        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the soft keyboard when the list is touched, unless the window is already
                // set to keep it hidden or nothing has focus. Returning false lets the list still
                // scroll and handle clicks.
                if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && getCurrentFocus() != null)
                    inputMethodManager.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });
        initAddPopup();
        titleBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right title-bar button shows the popup anchored to the title bar.
                addPopup.showAt(titleBar);
            }
        });
        titleBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    public void onPublicGroups(View view) {
        startActivity(new Intent(this, PublicGroupsActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshGroups();
    }

    /**
     * Creates a new adapter over a fresh getAllGroups result each time instead of changing the
     * existing one, then installs it on the list.
     */
    private void refreshGroups() {
        groups = EMGroupManager.getInstance().getAllGroups();
        groupAdapter = new GroupAdapter2(this, 1, groups);
        listView.setAdapter(groupAdapter);
        groupAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * Created on the main thread along with the activity, so messages posted from the SDK callback
     * are handled here on the UI thread. Both outcomes stop the refresh spinner first.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            swipeLayout.setRefreshing(false);
            switch (msg.what) {
                case 0:
                    refreshGroups();
                    break;
                case 1:
                    Toast.makeText(GroupsActivity.this, R.string.Failed_to_get_group_chat_information, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void back(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final String st = getResources().getString(R.string.Is_to_create_a_group_chat);
        final String st1 = getResources().getString(R.string.Failed_to_create_groups);
        // Any request that returns RESULT_OK is treated as a finished member selection. The
        // progress dialog ignores touches outside it and stays until createChatGroup's callbacks
        // or the error path dismiss it.
        if (resultCode == RESULT_OK) {
            //新建群组
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(st);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // Group creation through the SDK blocks, so it runs on a worker thread, and UI updates
            // from here go through runOnUiThread.
            new Thread(new Runnable() {
                public void run() {
                    // 调用sdk创建群组方法
                    String groupName = data.getStringExtra("firstMemberName");
                    String[] members = data.getStringArrayExtra("newmembers");
                    try {
                        String reason = "";
                        // An empty description and a cap of 200 members are passed to the SDK
                        // call.
                        int maxUsers = 200;
                        EMGroup group = EMGroupManager.getInstance().createPublicGroup(groupName, reason, members, false, maxUsers);
                        createChatGroup(group.getGroupId(), progressDialog);
                    } catch (final EaseMobException e) {
                        // The SDK error is shown as the localized failure text followed by the
                        // exception's message, after the dialog is closed.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(GroupsActivity.this, st1 + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    //新建聊天群回调  groupId是新建返回的群id
    private void createChatGroup(final String groupId, final ProgressDialog progressDialog) {
        // Registers the newly created SDK group with the app server. Example: groupId "123" gives
        // param {"id":"123"}. The signature is computed over that plain JSON, while the JSON text
        // itself is encrypted, and both travel in one BaseReq serialized into the "param" query
        // parameter.
        LogUtils.log("task1", "创建的群的id===" + groupId);
        com.alibaba.fastjson.JSONObject param = new com.alibaba.fastjson.JSONObject();
        param.put("id", groupId);
        String sign = SignUtils.sign(param);
        RequestParams params = new RequestParams();
        BaseReq req = new BaseReq();
        req.setParams(CryptoUtils.encrypt(param.toJSONString()));
        req.setSignature(sign);
        params.addQueryStringParameter("param", req.toJsonString());
        NoticeHttp.post("http://notice.example:81/ens/api/chat/create", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                progressDialog.dismiss();
                // The response is JSON with an encrypted "data" field, decrypted here only for
                // logging, and a "status" string. "0" opens the group chat with chatType 2 and the
                // group id, and anything else shows a load failure. The dialog is dismissed first
                // on both success and failure.
                com.alibaba.fastjson.JSONObject bySON = com.alibaba.fastjson.JSONObject.parseObject(responseInfo.result);
                String decrypt = bySON.getString("data");
                String status = bySON.getString("status");
                LogUtils.log("req", "创建聊天群=" + CryptoUtils.decrypt(decrypt) + "status=" + status);
                if (("0").equals(status)) {
                    Intent intent = new Intent(GroupsActivity.this, ChatActivity.class);
                    intent.putExtra("chatType", 2);
                    intent.putExtra("userId", groupId);
                    startActivity(intent);
                } else {
                    ToastUtils.showShort(context, getString(R.string.load_fail));
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                progressDialog.dismiss();
                ToastUtils.showShort(context, getString(R.string.load_fail));
            }
        });

    }
}
