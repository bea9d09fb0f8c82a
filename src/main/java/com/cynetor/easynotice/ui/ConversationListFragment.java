/*
 * Builds the messages page: every chat conversation that holds at least one message, newest first,
 * below a header row that opens AuthActivity and carries a red dot. loadConversations refills the
 * single conversations list the adapter was given, so refresh reloads in place and then notifies
 * the adapter. refresh does nothing until onCreateView has created the adapter. The hasReviewMsg
 * flag can be set before the view exists; onCreateView applies it to the dot as its last step.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.ChatHistoryAdapter;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息（会话列表）页：头部是"审核"入口，下面是全部会话
 */
public class ConversationListFragment extends Fragment {

	private ListView conversationListView;
	private View reviewRedDot;
	private ChatHistoryAdapter adapter;
	private List<EMConversation> conversations = new ArrayList<EMConversation>();
	private boolean hasReviewMsg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_conversation_list, container, false);
		conversationListView = (ListView) view.findViewById(R.id.conversation_list);
		// Inflated against the list for its layout params but not attached, because the list takes
		// it through addHeaderView below.
		View header = inflater.inflate(R.layout.conversation_list_header, conversationListView, false);
		reviewRedDot = header.findViewById(R.id.auth_red_dot);
		header.findViewById(R.id.auth_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), AuthActivity.class));
			}
		});
		conversationListView.addHeaderView(header);
		// Filled before the adapter is built, so the adapter starts with the loaded rows.
		loadConversations();
		adapter = new ChatHistoryAdapter(getActivity(), 1, conversations);
		conversationListView.setAdapter(adapter);
		conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions count the header row, so the header count is subtracted; a click
				// on the header itself gives index -1.
				EMConversation conversation = adapter.getConversation(position - conversationListView.getHeaderViewsCount());
				if (conversation == null) {
					return;
				}
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				// Only group chats send chatType 2; one-to-one chats send no chatType extra at
				// all.
				if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
					intent.putExtra("chatType", 2);
				}
				intent.putExtra("userId", conversation.getUserName());
				startActivity(intent);
			}
		});
		setHasReviewMsg(hasReviewMsg);
		return view;
	}

	private void loadConversations() {
		conversations.clear();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// Conversations without messages are left out of the list.
			if (conversation.getAllMessages().size() != 0) {
				conversations.add(conversation);
			}
		}
		// 最近的会话在前
		Collections.sort(conversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				// A conversation with no last message sorts as time 0, which puts it after every
				// dated one.
				long ta = a.getLastMessage() != null ? a.getLastMessage().getMsgTime() : 0;
				long tb = b.getLastMessage() != null ? b.getLastMessage().getMsgTime() : 0;
				// Descending order by explicit comparison: times 500 and 900 give -1 for (900,
				// 500), so 900 comes first; no subtraction is done, so no long difference is cast
				// to int.
				return ta == tb ? 0 : (ta > tb ? -1 : 1);
			}
		});
	}

	/**
	 * 刷新会话列表
	 */
	public void refresh() {
		// Before onCreateView there is no adapter to notify, so the call is ignored.
		if (adapter == null) {
			return;
		}
		loadConversations();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 重新加载会话
	 */
	public void reload() {
		refresh();
	}

	/**
	 * 有未处理的审核消息时"审核"入口显示红点
	 */
	public void setHasReviewMsg(boolean hasReviewMsg) {
		this.hasReviewMsg = hasReviewMsg;
		// Before onCreateView the dot does not exist; the stored flag is applied once the header
		// is built.
		if (reviewRedDot != null) {
			reviewRedDot.setVisibility(hasReviewMsg ? View.VISIBLE : View.GONE);
		}
	}
}
