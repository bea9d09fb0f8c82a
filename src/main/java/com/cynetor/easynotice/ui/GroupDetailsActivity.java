/*
 * Shows one chat group, looked up in the EaseMob group manager by the groupId extra, and routes
 * its rows to sub-pages, mute and leave. Every server call goes through post, which sends an
 * encrypted, signed JSON object and hands decrypted data to a Done callback only when status is
 * "0". The mute box reads its state from the server in onCreate; group info is fetched again in
 * each onResume so an edited notice shows on return. Leaving opens a confirmation dialog for a
 * result, then leaves or deletes the group on a worker thread and closes this page and the open
 * chat page.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.DemoApplication;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.GroupInfo;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 群详情（群聊标题栏右侧进入）。extras: groupId
 * 群名；群公告（显示当前公告）、群二维码、添加管理员（仅群主）、群聊名称；消息免打扰（/ens/api/chat/isShield 取回后可点，shield）；
 * 退出群（群主则解散），之后本页与聊天页关闭。GroupInfo 取自 /ens/api/chat/query，每次回到本页重取（公告可能已改）
 */
public class GroupDetailsActivity extends BaseActivity {

	private static final int REQUEST_CODE_EXIT = 1;

	private String groupId;
	private EMGroup group;
	private boolean isOwner;
	private GroupInfo groupInfo;
	private CheckBox muteBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_details);
		initTitleBar();
		titleBar.setTitle("群详情");
		setRightVisibility(View.GONE);
		groupId = getIntent().getStringExtra("groupId");
		group = EMGroupManager.getInstance().getGroup(groupId);
		// Ownership compares the logged-in chat user with the group owner; it decides whether the
		// admin row shows, whether leaving deletes the group, and the warning passed to the exit
		// dialog.
		isOwner = EMChatManager.getInstance().getCurrentUser().equals(group.getOwner());
		((TextView) findViewById(R.id.group_name_tv)).setText(group.getGroupName());
		findViewById(R.id.group_manager_tv).setVisibility(isOwner ? View.VISIBLE : View.GONE);
		// Every listed view sends its clicks to this activity's onClick switch.
		for (int id : new int[]{R.id.group_notice_tv, R.id.group_qr_tv, R.id.group_manager_tv, R.id.group_nick_tv, R.id.group_mute_cb, R.id.group_exit_btn}) {
			findViewById(id).setOnClickListener(this);
		}
		muteBox = (CheckBox) findViewById(R.id.group_mute_cb);
		post(NoticeApi.IS_CHAT_SHIELDED, userParams(), new Done() {
			public void onData(String data) {
				// Checked only when shield is exactly "1"; any other value or a missing field
				// leaves it unchecked. The box is enabled here once the server has answered.
				muteBox.setChecked("1".equals(JSON.parseObject(data).getString("shield")));
				muteBox.setEnabled(true);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The query call sends only the group id, unlike the user-scoped mute calls.
		JSONObject p = new JSONObject();
		p.put("id", groupId);
		post(NoticeApi.QUERY_CHAT, p, new Done() {
			public void onData(String data) {
				// groupInfo stays null until the first answer; the notice row then passes a null
				// notice text.
				groupInfo = JSON.parseObject(data, GroupInfo.class);
				((TextView) findViewById(R.id.group_notice_content_tv)).setText(groupInfo.getNoticeBoard());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_notice_tv:
			startActivity(new Intent(this, EditGroupNoticeActivity.class).putExtra("groupId", groupId).putExtra("ownerId", group.getOwner())
					.putExtra("groupInfo", groupInfo).putExtra("groupNotice", groupInfo != null ? groupInfo.getNoticeBoard() : null));
			break;
		case R.id.group_qr_tv:
			startActivity(new Intent(this, GroupTwoCodeActivity.class).putExtra("groupId", groupId).putExtra("groupInfo", groupInfo));
			break;
		case R.id.group_manager_tv:
			startActivity(new Intent(this, AddGroupManagerActivity.class).putExtra("groupId", groupId).putExtra("ownerId", group.getOwner()));
			break;
		case R.id.group_nick_tv:
			startActivity(new Intent(this, EditGroupNickNameActivity.class).putExtra("title", "群聊名称").putExtra("data", group.getGroupName()));
			break;
		case R.id.group_mute_cb:
			// The checkbox has already toggled when onClick runs, so isChecked is the state the
			// user asked for.
			final boolean shield = muteBox.isChecked();
			JSONObject p = userParams();
			p.put("shield", shield ? "1" : "0");
			post(NoticeApi.SHIELD_CHAT, p, new Done() {
				public void onData(String data) {
					// 本地免打扰列表随之更新，通知即刻照办
					DemoApplication.pendingMessages.remove(groupId);
					if (shield) DemoApplication.pendingMessages.add(groupId);
					// The whole list is handed to the chat options after each change.
					EMChatManager.getInstance().getChatOptions().setReceiveNotNoifyGroup(DemoApplication.pendingMessages);
				}
			});
			break;
		case R.id.group_exit_btn:
			startActivityForResult(new Intent(this, ExitGroupDialog.class).putExtra("deleteToast", isOwner ? "解散后所有成员将不再接收此群消息" : null),
					REQUEST_CODE_EXIT);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_EXIT && resultCode == RESULT_OK) {
			// The group calls block on the network, so they run on a new thread and the UI changes
			// are posted back with runOnUiThread.
			new Thread(new Runnable() {
				public void run() {
					try {
						if (isOwner) EMGroupManager.getInstance().exitAndDeleteGroup(groupId);
						else EMGroupManager.getInstance().exitFromGroup(groupId);
						runOnUiThread(new Runnable() {
							public void run() {
								// The chat page is finished only if its static instance is set.
								if (ChatActivity.activityInstance != null) ChatActivity.activityInstance.finish();
								finish();
							}
						});
					} catch (final EaseMobException e) {
						runOnUiThread(new Runnable() {
							public void run() {
								// On failure the exception message is shown and both pages stay
								// open.
								ToastUtils.showShort(context, e.getMessage());
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * Shared fields for the mute calls: the chat user name, the app user id from preferences and
	 * the group id.
	 */
	private JSONObject userParams() {
		JSONObject p = new JSONObject();
		p.put("userUid", EMChatManager.getInstance().getCurrentUser());
		p.put("userId", PrefsManager.getInstance().getId());
		p.put("groupId", groupId);
		return p;
	}

	private interface Done { void onData(String data); }

	/** Posts p signed and encrypted as the /ens/api calls take it; a status "0" answer hands on its decrypted data. */
	private void post(String url, JSONObject p, final Done done) {
		// The signature is computed from the plain object while the params carry its encrypted
		// text; both go into one JSON string sent as the single param query value.
		BaseReq req = new BaseReq();
		req.setParams(CryptoUtils.encrypt(p.toJSONString()));
		req.setSignature(SignUtils.sign(p));
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("param", req.toJsonString());
		NoticeHttp.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				JSONObject o = JSONObject.parseObject(info.result);
				if ("0".equals(o.getString("status"))) {
					// Empty data reaches the callback as null instead of being decrypted.
					done.onData(StringUtils.isEmpty(o.getString("data")) ? null : CryptoUtils.decrypt(o.getString("data")));
				} else {
					// A non-zero status and a network failure show the same load_fail toast, and
					// the callback is not called.
					ToastUtils.showShort(context, getString(R.string.load_fail));
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				ToastUtils.showShort(context, getString(R.string.load_fail));
			}
		});
	}
}
