/*
 * Shows one conversation, with the peer or group named by the "userId" extra, and sends messages
 * into it through the Easemob chat manager. Text, voice, picture, file and forwarded messages all
 * pass through sendMessage, which marks group messages and then refreshes the adapter. A long
 * press remembers the message and opens a context-menu screen. Its result code, and the results of
 * the picture and file pickers, come back through onActivityResult. Between onResume and onStop
 * the activity listens for new-message events and sits on AccountManager's activity list. Both
 * static instance fields point at it from onCreate until onDestroy.
 */
package com.cynetor.easynotice.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynetor.easynotice.AccountManager;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.MessageListAdapter;
import com.cynetor.easynotice.widget.EaseChatMessageList;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.easeui.utils.EaseUserUtils;
import com.easemob.easeui.widget.EaseVoiceRecorderView;

/**
 * 聊天页面。extras: userId（对方 uid 或群 id），chatType（2 为群聊），forward_msg_id（要转发的消息）
 * 消息列表用 MessageListAdapter；长按消息打开 ContextMenuActivity（复制、删除、转发）；群聊标题栏右侧打开 GroupDetailsActivity
 * 前台时收听新消息并刷新列表，且在 AccountManager 的 activity 列表中（新消息不发通知）
 */
public class ChatActivity extends BaseActivity implements EMEventListener {

	/**
	 * Value of the "chatType" extra; only CHATTYPE_GROUP changes behaviour: group title,
	 * group-details icon and the GroupChat type on sent messages.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	/**
	 * onActivityResult tells the three launched screens apart by these codes; the context-menu
	 * code is checked first.
	 */
	private static final int REQUEST_CODE_CONTEXT_MENU = 3;
	private static final int REQUEST_CODE_PICTURE = 4;
	private static final int REQUEST_CODE_FILE = 5;

	/**
	 * Both are set to this activity in onCreate and reset to null in onDestroy.
	 */
	public static ChatActivity activityInstance;
	public static ChatActivity instance;

	private String toChatUsername;
	private int chatType;
	private EaseChatMessageList messageListView;
	private EditText messageEdit;
	private EMConversation conversation;
	private MessageListAdapter messageAdapter;
	private EaseVoiceRecorderView voiceRecorderView;
	/**
	 * The message last long-pressed, kept so the context menu's result can be applied to it.
	 */
	private EMMessage contextMenuMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		activityInstance = this;
		instance = this;
		toChatUsername = getIntent().getStringExtra("userId");
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		// Used here only to remove a message when the context menu returns delete.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);

		initTitleBar();
		// Both right-hand views start hidden; only a group chat shows the icon again, and onClick
		// opens group details for right_layout only in that case.
		setRightIvVisibility(View.GONE);
		setRightTvVisibility(View.GONE);
		if (chatType == CHATTYPE_GROUP) {
			setRightIvVisibility(View.VISIBLE);
			titleBar.setRightImageResource(R.drawable.em_group_icon);
			EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
			// Falls back to the raw id when the group is not known locally.
			titleBar.setTitle(group != null ? group.getGroupName() : toChatUsername);
		} else {
			// The nick helper writes into a view, so a throwaway TextView is used just to read the
			// name back for the title.
			TextView nickView = new TextView(this);
			EaseUserUtils.setUserNick(toChatUsername, nickView);
			titleBar.setTitle(nickView.getText().toString());
		}

		messageListView = (EaseChatMessageList) findViewById(R.id.message_list);
		messageEdit = (EditText) findViewById(R.id.et_sendmessage);
		voiceRecorderView = (EaseVoiceRecorderView) findViewById(R.id.voice_recorder);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_send_notice).setOnClickListener(this);
		findViewById(R.id.btn_picture).setOnClickListener(this);
		findViewById(R.id.btn_file).setOnClickListener(this);
		findViewById(R.id.btn_press_to_speak).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The recorder view handles press and release itself; the callback hands over the
				// file path and length once a recording is complete.
				return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
					@Override
					public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
						sendMessage(EMMessage.createVoiceSendMessage(voiceFilePath, voiceTimeLength, toChatUsername));
					}
				});
			}
		});
		messageAdapter = new MessageListAdapter(this, toChatUsername, chatType, messageListView);
		messageAdapter.setMessageListener(new EaseChatMessageList.MessageActionListener() {
			@Override
			public void onResendClick(EMMessage message) {
				// A resend goes straight to the chat manager, without the group-type step in
				// sendMessage.
				EMChatManager.getInstance().sendMessage(message, null);
				refresh();
			}

			@Override
			public boolean onBubbleClick(EMMessage message) {
				return false;
			}

			@Override
			public void onBubbleLongClick(EMMessage message) {
				// Must be stored before the menu opens, because the result carries only a code and
				// not the message.
				contextMenuMessage = message;
				startActivityForResult(new Intent(ChatActivity.this, ContextMenuActivity.class).putExtra("message", message),
						REQUEST_CODE_CONTEXT_MENU);
			}

			@Override
			public void onUserAvatarClick(String username) {
			}
		});
		messageListView.setAdapter(messageAdapter);

		String forwardMsgId = getIntent().getStringExtra("forward_msg_id");
		// Runs only on first creation, so a recreated activity does not forward the same message a
		// second time.
		if (forwardMsgId != null && savedInstanceState == null) {
			EMMessage forwardMsg = EMChatManager.getInstance().getMessage(forwardMsgId);
			if (forwardMsg != null) {
				// An image is resent from its local file; any other type is sent as a text message
				// holding its digest.
				if (forwardMsg.getType() == EMMessage.Type.IMAGE) {
					sendMessage(EMMessage.createImageSendMessage(((ImageMessageBody) forwardMsg.getBody()).getLocalUrl(), false, toChatUsername));
				} else {
					sendText(EaseCommonUtils.getMessageDigest(forwardMsg, this));
				}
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
			// Empty input sends nothing; the field is cleared only after a send.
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
		} else if (v.getId() == R.id.btn_picture) {
			// Both pickers return a Uri that onActivityResult turns into a file path.
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_PICTURE);
		} else if (v.getId() == R.id.btn_file) {
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), REQUEST_CODE_FILE);
		} else if (v.getId() == R.id.right_layout && chatType == CHATTYPE_GROUP) {
			startActivity(new Intent(this, GroupDetailsActivity.class).putExtra("groupId", toChatUsername));
		}
	}

	private void sendText(String text) {
		sendMessage(EMMessage.createTxtSendMessage(text, toChatUsername));
	}

	/**
	 * The group type has to be set before sending, or a group id would be addressed as a single
	 * chat. With a null callback there is no per-message status; the list is simply refreshed
	 * afterwards.
	 */
	private void sendMessage(EMMessage message) {
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		EMChatManager.getInstance().sendMessage(message, null);
		refresh();
	}

	private void refresh() {
		messageAdapter.refreshAndScrollToBottom();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code chooses the action on the remembered message, and nothing happens if
		// none was remembered. Copy reads the body as text.
		if (requestCode == REQUEST_CODE_CONTEXT_MENU && contextMenuMessage != null) {
			if (resultCode == ContextMenuActivity.RESULT_CODE_COPY) {
				((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(
						ClipData.newPlainText(null, ((TextMessageBody) contextMenuMessage.getBody()).getMessage()));
			} else if (resultCode == ContextMenuActivity.RESULT_CODE_DELETE) {
				conversation.removeMessage(contextMenuMessage.getMsgId());
				refresh();
			} else if (resultCode == ContextMenuActivity.RESULT_CODE_FORWARD) {
				startActivity(new Intent(this, ForwardMessageActivity.class).putExtra("forward_msg_id", contextMenuMessage.getMsgId()));
			}
		} else if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			String path = pathOf(data.getData());
			// If the Uri gives no file path, nothing is sent.
			if (path == null) {
				return;
			}
			if (requestCode == REQUEST_CODE_PICTURE) {
				sendMessage(EMMessage.createImageSendMessage(path, false, toChatUsername));
			} else if (requestCode == REQUEST_CODE_FILE) {
				sendMessage(EMMessage.createFileSendMessage(path, toChatUsername));
			}
		}
	}

	/** The file behind a picked file:// or content:// address. */
	private String pathOf(Uri uri) {
		// A file Uri already holds the path; any other Uri is queried for its DATA column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Only the first row is read, and an empty result gives null. The finally block closes
			// the cursor even if reading throws.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes so that messages which arrived while the screen was away show up.
		refresh();
		AccountManager.getInstance().pushActivity(this);
		EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
	}

	/** A new message: the notifier rings (this activity keeps it from notifying), the list refreshes (the adapter's handler runs on the main thread). */
	@Override
	public void onEvent(EMNotifierEvent event) {
		AccountManager.getInstance().getNotifier().onNewMsg((EMMessage) event.getData());
		refresh();
	}

	@Override
	protected void onStop() {
		// Undoes the registration and the push made in onResume. Using onStop means a paused but
		// still visible chat keeps receiving events.
		EMChatManager.getInstance().unregisterEventListener(this);
		AccountManager.getInstance().popActivity(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityInstance = null;
		instance = null;
	}
}
