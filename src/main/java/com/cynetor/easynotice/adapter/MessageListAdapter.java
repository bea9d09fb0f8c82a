package com.cynetor.easynotice.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.cynetor.easynotice.widget.EaseChatMessageList;
import com.cynetor.easynotice.widget.message.BaseMessageView;
import com.cynetor.easynotice.widget.message.TextMessageView;
import com.cynetor.easynotice.widget.message.LocationMessageView;
import com.cynetor.easynotice.widget.message.FileMessageView;
import com.cynetor.easynotice.widget.message.ImageMessageView;
import com.cynetor.easynotice.widget.message.VoiceMessageView;
import com.cynetor.easynotice.widget.message.VideoMessageView;
import com.cynetor.easynotice.widget.message.MessageViewFactory;

/**
 * 显示具体消息的adapter
 * 
 */
public class MessageListAdapter extends BaseAdapter{

	private static final String TAG = "msg";
	/**
	 * Handler codes: reload the message snapshot, jump to the last row, or jump to the row in
	 * arg1.
	 */
	private static final int MSG_REFRESH = 0;
	private static final int MSG_SCROLL_TO_BOTTOM = 1;
	private static final int MSG_SCROLL_TO_POSITION = 2;
	/**
	 * Built-in view types 0 to 11, one per message kind and direction. getViewTypeCount reserves
	 * these 12.
	 */
	private static final int VIEW_TYPE_TXT_RECEIVE = 0;
	private static final int VIEW_TYPE_TXT_SEND = 1;
	private static final int VIEW_TYPE_IMAGE_SEND = 2;
	private static final int VIEW_TYPE_LOCATION_SEND = 3;
	private static final int VIEW_TYPE_LOCATION_RECEIVE = 4;
	private static final int VIEW_TYPE_IMAGE_RECEIVE = 5;
	private static final int VIEW_TYPE_VOICE_SEND = 6;
	private static final int VIEW_TYPE_VOICE_RECEIVE = 7;
	private static final int VIEW_TYPE_VIDEO_SEND = 8;
	private static final int VIEW_TYPE_VIDEO_RECEIVE = 9;
	private static final int VIEW_TYPE_FILE_SEND = 10;
	private static final int VIEW_TYPE_FILE_RECEIVE = 11;
	
	private Context context;
	private ListView listView;
	private EMConversation conversation;

	/**
	 * A snapshot of the conversation. It is null until the first MSG_REFRESH is handled, so
	 * getCount reports 0 before then.
	 */
	EMMessage[] messages = null;
	private String userName;
	
	private boolean showAvatar;
    private boolean showNickname;
    private Drawable sendBubble;
    private Drawable receiveBubble;
	private EaseChatMessageList.MessageActionListener messageListener;
    private MessageViewFactory viewFactory;
    public int selectedPosition;
    
	/**
	 * Looks up the conversation by username and clears BaseMessageView's static sessionKey and
	 * sessionItems, which every message view shares. A new adapter therefore starts from an empty
	 * session state.
	 */
	public MessageListAdapter(Context context, String username, int chatType, ListView listView) {
		this.context = context;
		this.listView = listView;
		userName = username;
		conversation = EMChatManager.getInstance().getConversation(username);
		BaseMessageView.sessionKey = "";
		BaseMessageView.sessionItems.clear();
	}
	
	/**
	 * Sends MSG_REFRESH only if none is already queued, so a burst of calls causes a single
	 * reload.
	 */
	public void refreshMessages(){
		if(!handler.hasMessages(MSG_REFRESH)){
			Message msg = handler.obtainMessage(MSG_REFRESH);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * The handler runs messages in order, so the scroll runs after the snapshot is reloaded and
	 * uses the new length.
	 */
	public void refreshAndScrollToBottom(){
		handler.sendMessage(handler.obtainMessage(MSG_REFRESH));
		handler.sendMessage(handler.obtainMessage(MSG_SCROLL_TO_BOTTOM));
	}
	
	/**
	 * The refresh is queued first, so the jump to arg1 happens against the updated list.
	 */
	public void refreshAndScrollTo(int position){
		handler.sendMessage(handler.obtainMessage(MSG_REFRESH));
		Message msg = handler.obtainMessage(MSG_SCROLL_TO_POSITION);
		msg.arg1 = position;
		handler.sendMessage(msg);
	}
	
	/**
	 * A Handler made with no Looper argument binds to the thread that creates the adapter. Reloads
	 * and scrolls therefore run there, after the call that queued them returns.
	 */
	Handler handler = new Handler(){
		private void refreshMessages() {
			// Copies every message of the conversation into an array. getView and the view-type
			// logic then read a fixed snapshot until the next refresh.
			messages = conversation.getAllMessages().toArray(new EMMessage[conversation.getAllMessages().size()]);
			for (int i = 0; i < messages.length; i++) {
				// getMessage
				// will set message as read
				// status
				conversation.getMessage(i);
			}
			
			notifyDataSetChanged();
		}

		public void handleMessage(Message message) {
			switch (message.what) {
			case MSG_REFRESH: 
			{
				refreshMessages();
				break;
			}
			case MSG_SCROLL_TO_BOTTOM:
			{
				// Skips the scroll on an empty conversation, where length - 1 would be -1.
				if(messages.length > 0)
					listView.setSelection(messages.length - 1);
				break;
			}
			case MSG_SCROLL_TO_POSITION:
			{
				int position = message.arg1;
				listView.setSelection(position);
				break;
			}
			default:
				break;
			}
		}
		
	};
	
	/**
	 * 获取item数
	 */
	public int getCount() {
		// Returns 0 until a refresh has produced a snapshot.
		return messages == null ? 0 : messages.length;
	}
	
	@Override
	public int getViewTypeCount() {
		// Custom types follow the 12 built-in ones. With a factory reporting 3 custom types, the
		// count is 15, which covers types 12 to 14.
		return 12 + (viewFactory != null && viewFactory.getCustomViewTypeCount() > 0 ? viewFactory.getCustomViewTypeCount() : 0);
	}
	
	public EMMessage getMessage(int position) {
		// Returns null before the first refresh and for any position at or past the end of the
		// snapshot.
		return messages!=null && position < messages.length ? messages[position] : null;
	}

	
	public long getItemId(int position) {
		return position;
	}

	public Object getItem(int position) {
		return getMessage(position);
	}

    @Override
    public int getItemViewType(int position) {
    	EMMessage message = getMessage(position);
        if (message == null) {
            // -1 is AdapterView's ignore type, so the ListView does not recycle such a row.
            return -1;
        }
        
        int viewType = -1;
        // Only a positive custom type counts and is shifted past the built-ins. Custom type 1
        // becomes 12, and 3 becomes 14.
        if(viewFactory != null && viewFactory.getCustomViewType(message) > 0){
        	viewType = 11 + viewFactory.getCustomViewType(message);
        }else if (message.getType() == EMMessage.Type.TXT){
            viewType = message.direct == EMMessage.Direct.RECEIVE ? VIEW_TYPE_TXT_RECEIVE : VIEW_TYPE_TXT_SEND;
        } else if (message.getType() == EMMessage.Type.IMAGE) {
            viewType = message.direct == EMMessage.Direct.RECEIVE ? VIEW_TYPE_IMAGE_RECEIVE : VIEW_TYPE_IMAGE_SEND;
        } else if (message.getType() == EMMessage.Type.LOCATION) {
            viewType = message.direct == EMMessage.Direct.RECEIVE ?  VIEW_TYPE_LOCATION_RECEIVE: VIEW_TYPE_LOCATION_SEND;
        } else if (message.getType() == EMMessage.Type.VOICE) {
            viewType = message.direct == EMMessage.Direct.RECEIVE ? VIEW_TYPE_VOICE_RECEIVE : VIEW_TYPE_VOICE_SEND;
        } else if (message.getType() == EMMessage.Type.VIDEO) {
            viewType = message.direct == EMMessage.Direct.RECEIVE ? VIEW_TYPE_VIDEO_RECEIVE : VIEW_TYPE_VIDEO_SEND;
        } else if (message.getType() == EMMessage.Type.FILE) {
        	viewType = message.direct == EMMessage.Direct.RECEIVE ? VIEW_TYPE_FILE_RECEIVE : VIEW_TYPE_FILE_SEND;
        }
        return viewType;
    }
    
    protected BaseMessageView createMessageView(Context context, EMMessage message, int position) {
        BaseMessageView messageView = null;
        // The factory gets first choice. When it returns null, the message falls back to the
        // built-in view for its type.
        if(viewFactory != null && viewFactory.createMessageView(message, position, this) != null){
        	messageView = viewFactory.createMessageView(message, position, this);
        }else{
        	switch (message.getType()) {
	            case TXT:
	                messageView = new TextMessageView(context, message, position, this);
	                break;
	            case LOCATION:
	            	messageView = new LocationMessageView(context, message, position, this);
	                break;
	            case FILE:
	            	messageView = new FileMessageView(context, message, position, this);
	            	break;
	            case IMAGE:	
	            	messageView = new ImageMessageView(context, message, position, this);
	                break;
	            case VOICE:
	            	messageView = new VoiceMessageView(context, message, position, this);
	                break;
	            case VIDEO:
	            	messageView = new VideoMessageView(context, message, position, this);
	                break;
	            default:
	                break;
            }
        }
        return messageView;
    }
    
    /**
     * A recycled view is reused as-is and rebound with setUpView. This depends on getItemViewType,
     * so that the ListView only hands back a view made for the same kind and direction of message.
     */
    @SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
    	// 获取item对应的Message
        EMMessage message = getMessage(position);
        // 创建Item布局
        BaseMessageView convertView2 = (BaseMessageView) (convertView == null ? createMessageView(context, message, position) : convertView);
        
        // 填充数据
        convertView2.setUpView(message, position, messageListener);
        return convertView2;
    }
	
	public String getUserName(){
		return userName;
	}

	public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    public void setShowNickname(boolean showNickname) {
        this.showNickname = showNickname;
    }

    public void setReceiveBubble(Drawable receiveBubble) {
        this.receiveBubble = receiveBubble;
    }

    public void setSendBubble(Drawable sendBubble) {
        this.sendBubble = sendBubble;
    }
    
	public void setMessageListener(
			EaseChatMessageList.MessageActionListener messageListener) {
		this.messageListener = messageListener;
	}

    public void setViewFactory(MessageViewFactory viewFactory) {
        this.viewFactory = viewFactory;
    }

    public boolean isShowAvatar() {
        return showAvatar;
    }

    public boolean isShowNickname() {
        return showNickname;
    }
    
    public Drawable getReceiveBubble() {
        return receiveBubble;
    }

    public Drawable getSendBubble() {
        return sendBubble;
    }
}
