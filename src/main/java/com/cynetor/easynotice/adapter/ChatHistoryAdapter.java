package com.cynetor.easynotice.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatRoom;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.easeui.utils.EaseSmileUtils;
import com.easemob.easeui.utils.EaseUserUtils;
import com.easemob.util.DateUtils;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * conversation list adapter
 *
 */
public class ChatHistoryAdapter extends ArrayAdapter {

	/**
	 * Adapter for the conversation list. It keeps the shown list, which can be filtered, and a
	 * snapshot of every conversation used when the filter text is cleared.
	 */
	private static final String TAG = "ChatAllHistoryAdapter";
	
	private List<EMConversation> conversations;
	private List<EMConversation> allConversations;
	private ConversationFilter filter;
	private boolean filtering;
	
	protected int nameTextColor;
	protected int messageTextColor;
	protected int timeTextColor;
	
    protected int nameTextSize;
    protected int messageTextSize;
    protected float timeTextSize;
	
	/**
	 * conversations is the caller's own list, and the base adapter gets it too. allConversations
	 * is a separate copy taken now and refreshed by notifyDataSetChanged.
	 */
	public ChatHistoryAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
		conversations = objects;
		allConversations = new ArrayList<EMConversation>();
		allConversations.addAll(objects);
	}

	@Override
	public Object getItem(int position){
		return getConversation(position);
	}
	
	@Override
	public int getCount() {
		return conversations.size();
	}
	
	public EMConversation getConversation(int position){
		// Returns null past the end instead of throwing. getView uses the result without a null
		// check, so pos must stay below getCount().
		return position < conversations.size() ? conversations.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One params object is shared by every row: full width, 1 pixel high. The last row sets its
	 * left margin to 0 so that bottom divider runs edge to edge.
	 */
	LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ConversationViewHolder holder;
		if (convertView == null) {
			convertView = 
					LayoutInflater.from(getContext()).inflate(R.layout.ease_row_chat_history, parent, false);
			
			holder = new ConversationViewHolder();
	        holder.nameText = (TextView) convertView.findViewById(R.id.name);
	        holder.topDivider = convertView.findViewById(R.id.conver_line1);
	        holder.bottomDivider = convertView.findViewById(R.id.conver_line2);
	        holder.unreadCountText = (TextView) convertView.findViewById(R.id.unread_msg_number);
	        holder.lastMessageText = (TextView) convertView.findViewById(R.id.message);
        	holder.timeText = (TextView) convertView.findViewById(R.id.time);
        	holder.avatarView = (CircleImageView) convertView.findViewById(R.id.avatar);
        	holder.sendFailedIcon = convertView.findViewById(R.id.msg_state);
        	holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.list_itease_layout);
        	// Runs once per inflated row. Recycled rows reuse the view that was already set up.
        	holder.avatarView.init(getContext());
	        convertView.setTag(holder);
		}else{
			holder = (ConversationViewHolder)convertView.getTag();
		}
		
		if (pos == 0) {
			holder.topDivider.setVisibility(View.VISIBLE);
		} else {
			holder.topDivider.setVisibility(View.GONE);
		}
		
		if (pos == getCount() - 1) {
			dividerParams.leftMargin = 0;
			holder.bottomDivider.setLayoutParams(dividerParams);
		}
		
		EMConversation conversation = getConversation(pos);
		final String userName = conversation.getUserName();
		holder.nameText.setTag(userName);
		if(conversation.getType() == EMConversation.EMConversationType.GroupChat){
			holder.avatarView.setImageResource(R.drawable.em_group_icon);
			EMGroup group = EMGroupManager.getInstance().getGroup(userName);
			holder.nameText.setText(group != null ? group.getGroupName() : userName);
		}else if (conversation.getType()==EMConversation.EMConversationType.ChatRoom) {
			holder.avatarView.setImageResource(R.drawable.em_group_icon);
			EMChatRoom room=EMChatManager.getInstance().getChatRoom(userName);
			holder.nameText.setText(room!=null&&!TextUtils.isEmpty(room.getName())?room.getName():userName);
		} else {
			// Single chats take the name and avatar from the app's user lookup. On error the name
			// falls back to userName, and the avatar falls back to the easeui avatar for userName.
			final ConversationViewHolder viewHolder = holder;
			holder.nameText.setText(userName);
			NoticeApi.fetchUserInfo(userName, new NoticeHttp.Callback<User>() {
				@Override
				public void onSuccess(User data) {
					if (!TextUtils.equals(userName, (String) viewHolder.nameText.getTag())) {
						return;
					}
					if(data != null){
						viewHolder.nameText.setText(data.getUsername());
						if(StringUtils.isNotEmpty(data.getAvatar()))
							NoticeApi.displayImage("http://notice.example:81/resource/" + data.getAvatar(), viewHolder.avatarView);
						else
							EaseUserUtils.setUserAvatar(getContext(), userName, viewHolder.avatarView);
					}else{
						EaseUserUtils.setUserAvatar(getContext(), userName, viewHolder.avatarView);
					}
				}

				@Override
				public void onError(String error) {
					if (!TextUtils.equals(userName, (String) viewHolder.nameText.getTag())) {
						return;
					}
					viewHolder.nameText.setText(userName);
					EaseUserUtils.setUserAvatar(getContext(), userName, viewHolder.avatarView);
				}

				@Override
				public void onStart() {
					
				}
			});
		}
		
		if(conversation.getUnreadMsgCount() > 0){
			//显示与此用户的消息未读数
			if(conversation.getUnreadMsgCount() > 99){
				holder.unreadCountText.setText("99+");
			}else{
				holder.unreadCountText.setText(String.valueOf(conversation.getUnreadMsgCount()));
			}
			holder.unreadCountText.setVisibility(View.VISIBLE);
		}else{
			holder.unreadCountText.setVisibility(View.INVISIBLE);
		}  
		
		// Only conversations that have messages update the message text, time and failed icon.
		if(conversation.getMsgCount() != 0){
			//把最后一条消息的内容作为item的message内容
			EMMessage lastMessage = conversation.getLastMessage();
			holder.lastMessageText.setText(
					EaseSmileUtils.getSmiledText(getContext(), 
							EaseCommonUtils.getMessageDigest(lastMessage, (getContext()))), TextView.BufferType.SPANNABLE);
			
			holder.timeText.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
			// The failed icon appears only for outgoing messages whose status is FAIL.
			if (lastMessage.direct==EMMessage.Direct.SEND && lastMessage.status==EMMessage.Status.FAIL) {
				holder.sendFailedIcon.setVisibility(View.VISIBLE);
			} else {
				holder.sendFailedIcon.setVisibility(View.GONE);
			}
		}
		
		// Colours are applied with no zero check, unlike the sizes below, so set them before the
		// list is drawn.
		holder.nameText.setTextColor(nameTextColor);
        holder.lastMessageText.setTextColor(messageTextColor);
        holder.timeText.setTextColor(timeTextColor);
		
        // A size of 0 means unset and keeps the layout's size. Sizes are in pixels.
        if(nameTextSize != 0)
        	holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
        if(messageTextSize != 0)
        	holder.lastMessageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageTextSize);
        if(timeTextSize != 0)
        	holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize);
        
		return convertView;
	}
	
	 private static class ConversationViewHolder {
	        TextView nameText;
	        TextView unreadCountText;
	        TextView lastMessageText;
	        TextView timeText;
	        CircleImageView avatarView;
	        View sendFailedIcon;
	        RelativeLayout itemLayout;
	        View topDivider, bottomDivider;
	    }
	
	/**
	 * Outside filtering, the snapshot is rebuilt from the shown list so that an empty filter later
	 * restores the latest conversations. While filtering, the snapshot is left alone so a filtered
	 * subset never replaces it.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (!filtering){
			allConversations.clear();
			allConversations.addAll(conversations);
			filtering = false;
		}
	}
	
	/**
	 * Created once and bound to the shown list, the same list that publishResults refills.
	 */
	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new ConversationFilter(conversations);
		}
		return filter;
	}
	
	/**
	 * 获取会话列表的filter
	 *
	 */
	private class ConversationFilter extends Filter{
		List<EMConversation> mOriginalValues = null;

		public ConversationFilter(List<EMConversation> mList) {
			mOriginalValues = mList;
		}
		
		/**
		 * Matches against the group name if one exists, otherwise the user's nick if set,
		 * otherwise the user name. A conversation matches when the whole name, or any
		 * space-separated word of it, starts with the prefix. Case counts: "Ann Lee" matches "Le"
		 * but not "le". An empty or null prefix returns the full snapshot.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			
			if (mOriginalValues == null) {
				mOriginalValues = new ArrayList<EMConversation>();
			}
				if (prefix != null && prefix.length() > 0) {
					String prefixString = prefix.toString();
					final int count = mOriginalValues.size();
					final ArrayList<EMConversation> newValues = new ArrayList<EMConversation>();

					for (int i = 0; i < count; i++) {
						final EMConversation value = mOriginalValues.get(i);
						String username = value.getUserName();
						
			            EMGroup group = EMGroupManager.getInstance().getGroup(username);
			            if(group != null)
			                username = group.getGroupName();
			            else{
			            	EaseUser user = EaseUserUtils.getUserInfo(username);
			            	if(user != null && user.getNick() != null)
			            		username = user.getNick();
			            }
						// First match against the whole ,non-splitted value
						if (username.startsWith(prefixString)) {
							newValues.add(value);
						} else{
							final String[] words = username.split(" ");
		                    final int wordCount = words.length;
		                    // Start at index 0, in case valueText starts with
		                    // space(s)
		                    for (int k = 0; k < wordCount; k++) {
		                        if (words[k].startsWith(prefixString)) {
		                        	newValues.add(value);
		                            break;
		                        }
		                    }
						}
					}
	
					results.values = newValues;
					results.count = newValues.size();
				} else {
					results.values = allConversations;
					results.count = allConversations.size();
				}
			return results;
		}


		/**
		 * Replaces the shown list in place. A nonzero count sets filtering first so
		 * notifyDataSetChanged keeps the snapshot. No results invalidates the list instead.
		 */
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			conversations.clear();
			conversations.addAll((List<EMConversation>) results.values);
			if (results.count > 0) {
				filtering = true;
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}
	
	public void setNameTextColor(int nameTextColor) {
        this.nameTextColor = nameTextColor;
    }

    public void setMessageTextColor(int messageTextColor) {
        this.messageTextColor = messageTextColor;
    }

    public void setTimeTextColor(int timeTextColor) {
        this.timeTextColor = timeTextColor;
    }

    public void setNameTextSize(int nameTextSize) {
        this.nameTextSize = nameTextSize;
    }

    public void setMessageTextSize(int messageTextSize) {
        this.messageTextSize = messageTextSize;
    }

    public void setTimeTextSize(float timeTextSize) {
        this.timeTextSize = timeTextSize;
    }
}
