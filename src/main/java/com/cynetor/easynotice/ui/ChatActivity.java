package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.easeui.utils.EaseUserUtils;

import java.util.List;

/**
 * 聊天页面。extras: userId（对方 uid 或群 id），chatType（2 为群聊），forward_msg_id（要转发的消息）
 */
public class ChatActivity extends BaseActivity {

	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	public static ChatActivity activityInstance;
	public static ChatActivity instance;

	private String toChatUsername;
	private int chatType;
	private ListView messageListView;
	private EditText messageEdit;
	private EMConversation conversation;
	private MessageAdapter messageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		activityInstance = this;
		instance = this;
		toChatUsername = getIntent().getStringExtra("userId");
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);

		initTitleBar();
		setRightIvVisibility(View.GONE);
		setRightTvVisibility(View.GONE);
		if (chatType == CHATTYPE_GROUP) {
			EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
			titleBar.setTitle(group != null ? group.getGroupName() : toChatUsername);
		} else {
			TextView nickView = new TextView(this);
			EaseUserUtils.setUserNick(toChatUsername, nickView);
			titleBar.setTitle(nickView.getText().toString());
		}

		messageListView = (ListView) findViewById(R.id.message_list);
		messageEdit = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_send_notice).setOnClickListener(this);
		messageAdapter = new MessageAdapter();
		messageListView.setAdapter(messageAdapter);

		String forwardMsgId = getIntent().getStringExtra("forward_msg_id");
		if (forwardMsgId != null) {
			EMMessage forwardMsg = EMChatManager.getInstance().getMessage(forwardMsgId);
			if (forwardMsg != null) {
				sendText(EaseCommonUtils.getMessageDigest(forwardMsg, this));
			}
		}
		refresh();
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_send) {
			String text = messageEdit.getText().toString();
			if (!TextUtils.isEmpty(text)) {
				sendText(text);
				messageEdit.setText("");
			}
		} else if (v.getId() == R.id.btn_send_notice) {
			// 从会话发通知：通知人取自本会话
			Intent intent = new Intent(this, AddNotifyToActivity.class);
			intent.putExtra("EaseChatFragment", true);
			intent.putExtra("groupId", toChatUsername);
			intent.putExtra("chatType", chatType);
			startActivity(intent);
		}
	}

	private void sendText(String text) {
		EMMessage message = EMMessage.createTxtSendMessage(text, toChatUsername);
		EMChatManager.getInstance().sendMessage(message, null);
		refresh();
	}

	private void refresh() {
		messageAdapter.notifyDataSetChanged();
		messageListView.setSelection(messageAdapter.getCount() - 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityInstance = null;
		instance = null;
	}

	private class MessageAdapter extends BaseAdapter {
		private List<EMMessage> messages() {
			return conversation.getAllMessages();
		}

		@Override
		public int getCount() {
			return messages().size();
		}

		@Override
		public Object getItem(int position) {
			return messages().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.row_chat_message, parent, false);
			}
			EMMessage message = conversation.getMessage(position);
			TextView contentView = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			contentView.setText(EaseCommonUtils.getMessageDigest(message, ChatActivity.this));
			contentView.setGravity(message.direct == EMMessage.Direct.SEND
					? android.view.Gravity.RIGHT : android.view.Gravity.LEFT);
			return convertView;
		}
	}
}
