// Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.EMMessage: one chat message of the in-process
// IM service (EMLocalStore). A sent message is stored in its conversation by EMChatManager.sendMessage.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.UUID;

public class EMMessage implements Parcelable {

	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	Type type;
	public Direct direct;
	public Status status = Status.CREATE;
	ChatType chatType = ChatType.Chat;
	String msgId;
	String from;
	String to;
	long msgTime;
	MessageBody body;
	boolean unread;

	EMMessage(Type type) {
		this.type = type;
		this.msgId = UUID.randomUUID().toString().replace("-", "");
		this.msgTime = System.currentTimeMillis();
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.direct = Direct.SEND;
		message.from = EMLocalStore.get().getCurrentUser();
		return message;
	}

	public static EMMessage createReceiveMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.direct = Direct.RECEIVE;
		message.to = EMLocalStore.get().getCurrentUser();
		message.unread = true;
		return message;
	}

	public static EMMessage createTxtSendMessage(String content, String username) {
		EMMessage message = createSendMessage(Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(username);
		return message;
	}

	/** The file is kept as it is (no server scales it down), so sendOriginalImage changes nothing. */
	public static EMMessage createImageSendMessage(String filePath, boolean sendOriginalImage, String username) {
		EMMessage message = createSendMessage(Type.IMAGE);
		message.addBody(new ImageMessageBody(new File(filePath)));
		message.setReceipt(username);
		return message;
	}

	public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String username) {
		EMMessage message = createSendMessage(Type.VOICE);
		message.addBody(new VoiceMessageBody(new File(filePath), timeLength));
		message.setReceipt(username);
		return message;
	}

	public static EMMessage createFileSendMessage(String filePath, String username) {
		EMMessage message = createSendMessage(Type.FILE);
		message.addBody(new NormalFileMessageBody(new File(filePath)));
		message.setReceipt(username);
		return message;
	}

	public Type getType() {
		return type;
	}

	public MessageBody getBody() {
		return body;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	/** Sets the receiver: a user name, or a group id for a group chat. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	/** No message here carries attributes (the app sends none), so this is always the default. */
	public boolean getBooleanAttribute(String name, boolean defaultValue) {
		return defaultValue;
	}

	/** A copy of this message as its receiver gets it. */
	EMMessage receivedCopy() {
		EMMessage copy = new EMMessage(type);
		copy.msgId = msgId;
		copy.from = from;
		copy.to = to;
		copy.msgTime = msgTime;
		copy.chatType = chatType;
		copy.body = body;
		copy.direct = Direct.RECEIVE;
		copy.status = Status.SUCCESS;
		copy.unread = true;
		return copy;
	}

	@Override
	public String toString() {
		return "msg{from:" + from + ", to:" + to + " body:" + body + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(type.name());
		out.writeString(direct != null ? direct.name() : null);
		out.writeString(status != null ? status.name() : null);
		out.writeString(chatType.name());
		out.writeString(msgId);
		out.writeString(from);
		out.writeString(to);
		out.writeLong(msgTime);
		out.writeSerializable(body);
		out.writeInt(unread ? 1 : 0);
	}

	private EMMessage(Parcel in) {
		type = Type.valueOf(in.readString());
		String d = in.readString();
		direct = d != null ? Direct.valueOf(d) : null;
		String s = in.readString();
		status = s != null ? Status.valueOf(s) : null;
		chatType = ChatType.valueOf(in.readString());
		msgId = in.readString();
		from = in.readString();
		to = in.readString();
		msgTime = in.readLong();
		body = (MessageBody) in.readSerializable();
		unread = in.readInt() == 1;
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
		@Override
		public EMMessage createFromParcel(Parcel in) {
			return new EMMessage(in);
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
