// Part of the stand-in for the Easemob IM SDK 2.x (com.easemob.chat): the in-process, in-memory IM service
// behind EMChat, EMChatManager, EMContactManager and EMGroupManager. The IM server is not rebuilt; this keeps
// what it kept (accounts and their passwords, who is logged in, contacts, invitations, blacklists, groups,
// conversations) for every user of this process. The logged-in user, contacts, invitations, blacklists and
// groups are also written to the app's SharedPreferences, so a restarted app is still logged in; messages live
// in memory only.
// Callbacks and events are delivered on one worker thread, as the SDK did from its own threads (the logout
// callback on the main looper).
package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class EMLocalStore {
	private static final String TAG = "EMLocalStore";
	private static final String PREFS = "easemob_im_local";

	/** Error codes handed to callbacks and exceptions. */
	static final int ERROR_INVALID_INPUT = -1000;
	static final int ERROR_NOT_LOGGED_IN = -1001;
	static final int ERROR_INVALID_PASSWORD_USERNAME = -1005;
	static final int ERROR_GROUP_NOT_EXIST = -1017;

	private static final EMLocalStore INSTANCE = new EMLocalStore();

	static EMLocalStore get() {
		return INSTANCE;
	}

	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "EMChat-worker");
			t.setDaemon(true);
			return t;
		}
	});

	private Context context;
	private boolean loaded;
	private String currentUser;
	/** The IM accounts (user -> password) the application server made; not reset by a new start of the app. */
	private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
	private final Map<String, LinkedHashSet<String>> contacts = new HashMap<String, LinkedHashSet<String>>();
	private final Map<String, LinkedHashSet<String>> blacklists = new HashMap<String, LinkedHashSet<String>>();
	/** invited user -> (inviting user -> reason), waiting for the invited user to answer. */
	private final Map<String, LinkedHashMap<String, String>> invitations = new HashMap<String, LinkedHashMap<String, String>>();
	/** user -> the users who accepted his invitation, not yet told to him. */
	private final Map<String, LinkedHashSet<String>> agreed = new HashMap<String, LinkedHashSet<String>>();
	private final LinkedHashMap<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	/** owner -> (other side -> conversation). */
	private final Map<String, LinkedHashMap<String, EMConversation>> conversations = new HashMap<String, LinkedHashMap<String, EMConversation>>();
	/** user -> messages that reached him while he was not logged in, not yet reported as offline messages. */
	private final Map<String, List<EMMessage>> offline = new HashMap<String, List<EMMessage>>();
	private long lastGroupId;

	final EMChatOptions options = new EMChatOptions();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private final Map<EMEventListener, Set<EMNotifierEvent.Event>> eventListeners = new LinkedHashMap<EMEventListener, Set<EMNotifierEvent.Event>>();
	private volatile EMContactListener contactListener;

	private EMLocalStore() {
	}

	// ---- context and persistence ----

	synchronized void init(Context ctx) {
		if (ctx != null) {
			Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
			if (app != context) {
				startFor(app);
			}
		}
		ensureLoaded();
	}

	/**
	 * A new application object is a new start of the app: what was only in memory is gone, the rest is read again.
	 * The connection listeners stay: the app's singletons register theirs once per process; the event and contact
	 * listeners, which screens register, go with the screens of the earlier start.
	 */
	private synchronized void startFor(Context app) {
		context = app;
		synchronized (eventListeners) {
			eventListeners.clear();
		}
		contactListener = null;
		loaded = false;
		currentUser = null;
		contacts.clear();
		blacklists.clear();
		invitations.clear();
		agreed.clear();
		groups.clear();
		conversations.clear();
		offline.clear();
		lastGroupId = 0;
	}

	/** The application given to init; null before it (no application): the state then stays in memory only. */
	private Context context() {
		return context;
	}

	private synchronized void ensureLoaded() {
		Context ctx = context();
		if (loaded || ctx == null) {
			return;
		}
		loaded = true;
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		currentUser = prefs.getString("current_user", null);
		String state = prefs.getString("state", null);
		if (state == null) {
			return;
		}
		try {
			JSONObject json = JSON.parseObject(state);
			readSets(json.getJSONObject("contacts"), contacts);
			readSets(json.getJSONObject("blacklists"), blacklists);
			readSets(json.getJSONObject("agreed"), agreed);
			JSONObject inv = json.getJSONObject("invitations");
			if (inv != null) {
				for (String key : inv.keySet()) {
					LinkedHashMap<String, String> m = new LinkedHashMap<String, String>();
					JSONObject o = inv.getJSONObject(key);
					for (String from : o.keySet()) {
						m.put(from, o.getString(from));
					}
					invitations.put(key, m);
				}
			}
			JSONArray gs = json.getJSONArray("groups");
			if (gs != null) {
				for (int i = 0; i < gs.size(); i++) {
					JSONObject g = gs.getJSONObject(i);
					EMGroup group = new EMGroup(g.getString("id"));
					group.groupName = g.getString("name");
					group.owner = g.getString("owner");
					group.isPublic = g.getBooleanValue("public");
					JSONArray ms = g.getJSONArray("members");
					if (ms != null) {
						for (int j = 0; j < ms.size(); j++) {
							group.members.add(ms.getString(j));
						}
					}
					groups.put(group.groupId, group);
				}
			}
			lastGroupId = json.getLongValue("lastGroupId");
		} catch (RuntimeException e) {
			Log.e(TAG, "cannot read the stored IM state", e);
		}
	}

	private static void readSets(JSONObject o, Map<String, LinkedHashSet<String>> into) {
		if (o == null) {
			return;
		}
		for (String key : o.keySet()) {
			JSONArray a = o.getJSONArray(key);
			LinkedHashSet<String> set = new LinkedHashSet<String>();
			for (int i = 0; i < a.size(); i++) {
				set.add(a.getString(i));
			}
			into.put(key, set);
		}
	}

	private synchronized void save() {
		Context ctx = context();
		if (ctx == null) {
			return;
		}
		JSONObject json = new JSONObject();
		json.put("contacts", contacts);
		json.put("blacklists", blacklists);
		json.put("agreed", agreed);
		json.put("invitations", invitations);
		JSONArray gs = new JSONArray();
		for (EMGroup group : groups.values()) {
			JSONObject g = new JSONObject();
			g.put("id", group.groupId);
			g.put("name", group.groupName);
			g.put("owner", group.owner);
			g.put("public", group.isPublic);
			g.put("members", group.getMembers());
			gs.add(g);
		}
		json.put("groups", gs);
		json.put("lastGroupId", lastGroupId);
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("current_user", currentUser)
				.putString("state", json.toJSONString())
				.commit();
	}

	// ---- threads ----

	void post(Runnable r) {
		worker.execute(r);
	}

	void success(final EMCallBack cb) {
		if (cb != null) {
			post(new Runnable() {
				@Override
				public void run() {
					cb.onSuccess();
				}
			});
		}
	}

	void error(final EMCallBack cb, final int code, final String message) {
		if (cb != null) {
			post(new Runnable() {
				@Override
				public void run() {
					cb.onError(code, message);
				}
			});
		}
	}

	// ---- session ----

	synchronized String getCurrentUser() {
		ensureLoaded();
		return currentUser;
	}

	synchronized boolean isLoggedIn() {
		return getCurrentUser() != null;
	}

	void login(String username, String password, EMCallBack cb) {
		if (username == null || username.trim().isEmpty() || password == null || password.isEmpty()) {
			error(cb, ERROR_INVALID_INPUT, "username or password is empty");
			return;
		}
		synchronized (this) {
			ensureLoaded();
			// The password is checked against the accounts that setPassword put into this process,
			// where the SDK asks the IM server; a name with spaces around it is trimmed before the
			// lookup, but the password is compared as given.
			if (!password.equals(passwords.get(username.trim()))) {
				error(cb, ERROR_INVALID_PASSWORD_USERNAME, "invalid username or password");
				return;
			}
			currentUser = username.trim();
			save();
		}
		success(cb);
		post(new Runnable() {
			@Override
			public void run() {
				for (EMConnectionListener l : connectionListeners) {
					l.onConnected();
				}
			}
		});
		deliverContactEvents();
	}

	void setPassword(String username, String password) {
		passwords.put(username, password);
	}

	/** The callback comes on the main looper: the app's logout callbacks start and finish activities in it. */
	void logout(final EMCallBack cb) {
		synchronized (this) {
			ensureLoaded();
			currentUser = null;
			save();
		}
		if (cb != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					cb.onSuccess();
				}
			});
		}
	}

	/** The nick went to the IM server for its push notifications; there are none here, so only the login is checked. */
	synchronized boolean updateCurrentUserNick(String nick) {
		return getCurrentUser() != null;
	}

	private synchronized String requireUser() throws EaseMobException {
		String user = getCurrentUser();
		if (user == null) {
			throw new EaseMobException(ERROR_NOT_LOGGED_IN, "not logged in");
		}
		return user;
	}

	// ---- listeners ----

	void addConnectionListener(EMConnectionListener l) {
		ensureLoaded();
		if (l != null && !connectionListeners.contains(l)) {
			connectionListeners.add(l);
		}
	}

	void removeConnectionListener(EMConnectionListener l) {
		connectionListeners.remove(l);
	}

	void registerEventListener(EMEventListener l, EMNotifierEvent.Event[] events) {
		ensureLoaded();
		Set<EMNotifierEvent.Event> set = events == null || events.length == 0
				? EnumSet.allOf(EMNotifierEvent.Event.class) : EnumSet.copyOf(Arrays.asList(events));
		synchronized (eventListeners) {
			eventListeners.put(l, set);
		}
		if (set.contains(EMNotifierEvent.Event.EventOfflineMessage)) {
			// messages that came while the user was away are reported once a listener is there for them
			List<EMMessage> waiting;
			synchronized (this) {
				String user = getCurrentUser();
				waiting = user != null ? offline.remove(user) : null;
			}
			if (waiting != null && !waiting.isEmpty()) {
				fireEvent(EMNotifierEvent.Event.EventOfflineMessage, waiting);
			}
		}
	}

	void unregisterEventListener(EMEventListener l) {
		synchronized (eventListeners) {
			eventListeners.remove(l);
		}
	}

	void fireEvent(EMNotifierEvent.Event event, Object data) {
		final List<EMEventListener> targets = new ArrayList<EMEventListener>();
		synchronized (eventListeners) {
			for (Map.Entry<EMEventListener, Set<EMNotifierEvent.Event>> e : eventListeners.entrySet()) {
				if (e.getValue().contains(event)) {
					targets.add(e.getKey());
				}
			}
		}
		final EMNotifierEvent notifierEvent = new EMNotifierEvent(event, data);
		post(new Runnable() {
			@Override
			public void run() {
				for (EMEventListener l : targets) {
					l.onEvent(notifierEvent);
				}
			}
		});
	}

	void setContactListener(EMContactListener l) {
		ensureLoaded();
		contactListener = l;
		deliverContactEvents();
	}

	/** Tells the logged-in user, through the contact listener, the invitations and acceptances waiting for him. */
	private void deliverContactEvents() {
		final EMContactListener l = contactListener;
		if (l == null) {
			return;
		}
		final LinkedHashMap<String, String> invites;
		final List<String> accepted;
		synchronized (this) {
			String user = getCurrentUser();
			if (user == null) {
				return;
			}
			LinkedHashMap<String, String> inv = invitations.get(user);
			invites = inv != null ? new LinkedHashMap<String, String>(inv) : new LinkedHashMap<String, String>();
			LinkedHashSet<String> acc = agreed.remove(user);
			accepted = acc != null ? new ArrayList<String>(acc) : new ArrayList<String>();
			if (!accepted.isEmpty()) {
				save();
			}
		}
		if (invites.isEmpty() && accepted.isEmpty()) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				for (Map.Entry<String, String> e : invites.entrySet()) {
					l.onContactInvited(e.getKey(), e.getValue());
				}
				for (String user : accepted) {
					l.onContactAgreed(user);
				}
				if (!accepted.isEmpty()) {
					l.onContactAdded(accepted);
				}
			}
		});
	}

	// ---- contacts ----

	private LinkedHashSet<String> setOf(Map<String, LinkedHashSet<String>> map, String user) {
		LinkedHashSet<String> set = map.get(user);
		if (set == null) {
			set = new LinkedHashSet<String>();
			map.put(user, set);
		}
		return set;
	}

	synchronized List<String> getContactUserNames() throws EaseMobException {
		String user = requireUser();
		LinkedHashSet<String> set = contacts.get(user);
		return set != null ? new ArrayList<String>(set) : new ArrayList<String>();
	}

	synchronized void addContact(String target, String reason) throws EaseMobException {
		String user = requireUser();
		if (target == null || target.isEmpty() || target.equals(user)) {
			throw new EaseMobException(ERROR_INVALID_INPUT, "cannot add " + target);
		}
		LinkedHashMap<String, String> inv = invitations.get(target);
		if (inv == null) {
			inv = new LinkedHashMap<String, String>();
			invitations.put(target, inv);
		}
		inv.put(user, reason);
		save();
	}

	void acceptInvitation(String from) throws EaseMobException {
		final String user;
		synchronized (this) {
			user = requireUser();
			LinkedHashMap<String, String> inv = invitations.get(user);
			if (inv != null) {
				inv.remove(from);
			}
			setOf(contacts, user).add(from);
			setOf(contacts, from).add(user);
			setOf(agreed, from).add(user);
			save();
		}
		final EMContactListener l = contactListener;
		if (l != null) {
			post(new Runnable() {
				@Override
				public void run() {
					l.onContactAdded(new ArrayList<String>(Collections.singletonList(from)));
				}
			});
		}
	}

	void deleteContact(final String other) throws EaseMobException {
		synchronized (this) {
			String user = requireUser();
			setOf(contacts, user).remove(other);
			setOf(contacts, other).remove(user);
			save();
		}
		final EMContactListener l = contactListener;
		if (l != null) {
			post(new Runnable() {
				@Override
				public void run() {
					l.onContactDeleted(new ArrayList<String>(Collections.singletonList(other)));
				}
			});
		}
	}

	synchronized List<String> getBlackListUsernames() {
		String user = getCurrentUser();
		LinkedHashSet<String> set = user != null ? blacklists.get(user) : null;
		return set != null ? new ArrayList<String>(set) : new ArrayList<String>();
	}

	synchronized void saveBlackList(List<String> usernames) throws EaseMobException {
		LinkedHashSet<String> set = setOf(blacklists, requireUser());
		set.clear();
		set.addAll(usernames);
		save();
	}

	synchronized void addUserToBlackList(String other) throws EaseMobException {
		setOf(blacklists, requireUser()).add(other);
		save();
	}

	synchronized void deleteUserFromBlackList(String other) throws EaseMobException {
		setOf(blacklists, requireUser()).remove(other);
		save();
	}

	// ---- groups ----

	synchronized List<EMGroup> getAllGroups() {
		List<EMGroup> list = new ArrayList<EMGroup>();
		String user = getCurrentUser();
		if (user == null) {
			return list;
		}
		for (EMGroup group : groups.values()) {
			if (group.getMembers().contains(user)) {
				list.add(group);
			}
		}
		return list;
	}

	/** The public groups of the service, mine and others'. */
	synchronized List<EMGroupInfo> getPublicGroups() throws EaseMobException {
		requireUser();
		List<EMGroupInfo> list = new ArrayList<EMGroupInfo>();
		for (EMGroup group : groups.values()) {
			if (group.isPublic) {
				list.add(new EMGroupInfo(group.groupId));
			}
		}
		return list;
	}

	synchronized EMGroup getGroup(String groupId) {
		ensureLoaded();
		return groupId != null ? groups.get(groupId) : null;
	}

	synchronized EMGroup createGroup(String name, String[] members, boolean isPublic) throws EaseMobException {
		String user = requireUser();
		// The group id is made here from the clock, where the SDK gets it from the server. It is
		// kept above the last id handed out, so two groups made in the same millisecond 1000 get
		// ids 1000 and 1001.
		long id = Math.max(System.currentTimeMillis(), lastGroupId + 1);
		lastGroupId = id;
		EMGroup group = new EMGroup(String.valueOf(id));
		group.groupName = name;
		group.owner = user;
		group.isPublic = isPublic;
		group.addMember(user);
		if (members != null) {
			for (String m : members) {
				if (m != null && !m.isEmpty()) {
					group.addMember(m);
				}
			}
		}
		groups.put(group.groupId, group);
		save();
		return group;
	}

	synchronized EMGroup getGroupOrThrow(String groupId) throws EaseMobException {
		EMGroup group = getGroup(groupId);
		if (group == null) {
			throw new EaseMobException(ERROR_GROUP_NOT_EXIST, "group does not exist: " + groupId);
		}
		return group;
	}

	synchronized void putGroup(EMGroup group) {
		ensureLoaded();
		if (group != null && group.groupId != null) {
			groups.put(group.groupId, group);
			save();
		}
	}

	synchronized void addMembers(String groupId, String[] users) throws EaseMobException {
		requireUser();
		EMGroup group = getGroupOrThrow(groupId);
		for (String u : users) {
			group.addMember(u);
		}
		save();
	}

	/** The logged-in user leaves the group (exitFromGroup), or the group is gone (exitAndDeleteGroup). */
	synchronized void leaveGroup(String groupId, boolean delete) throws EaseMobException {
		String user = requireUser();
		EMGroup group = getGroupOrThrow(groupId);
		if (delete) {
			groups.remove(groupId);
		} else {
			group.removeMember(user);
		}
		save();
	}

	// ---- conversations and messages ----

	private LinkedHashMap<String, EMConversation> conversationsOf(String owner) {
		LinkedHashMap<String, EMConversation> map = conversations.get(owner);
		if (map == null) {
			map = new LinkedHashMap<String, EMConversation>();
			conversations.put(owner, map);
		}
		return map;
	}

	private EMConversation conversation(String owner, String id, EMConversation.EMConversationType type) {
		LinkedHashMap<String, EMConversation> map = conversationsOf(owner);
		EMConversation c = map.get(id);
		if (c == null) {
			if (type == null) {
				type = groups.containsKey(id) ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat;
			}
			c = new EMConversation(id, type);
			map.put(id, c);
		}
		return c;
	}

	synchronized Map<String, EMConversation> getAllConversations() {
		String user = getCurrentUser();
		return user != null ? new LinkedHashMap<String, EMConversation>(conversationsOf(user)) : new LinkedHashMap<String, EMConversation>();
	}

	synchronized EMConversation getConversation(String id) {
		String user = getCurrentUser();
		if (user == null) {
			// not logged in: a conversation of nobody's, not kept
			return new EMConversation(id, EMConversation.EMConversationType.Chat);
		}
		return conversation(user, id, null);
	}

	synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation c : getAllConversations().values()) {
			count += c.getUnreadMsgCount();
		}
		return count;
	}

	synchronized EMMessage getMessage(String msgId) {
		if (msgId == null) {
			return null;
		}
		for (EMConversation c : getAllConversations().values()) {
			EMMessage m = c.getMessage(msgId);
			if (m != null) {
				return m;
			}
		}
		return null;
	}

	/**
	 * A message another user sent reaches the logged-in user while he is online: it goes into its conversation,
	 * then to the listeners of EventNewMessage, or, when none is registered, out as the SDK's new-message broadcast
	 * (ordered, extras msgid, from, type).
	 */
	void deliver(EMMessage message) {
		Context ctx;
		synchronized (this) {
			String user = getCurrentUser();
			ctx = context();
			if (user == null || message.getFrom() == null) {
				return;
			}
			message.direct = EMMessage.Direct.RECEIVE;
			message.status = EMMessage.Status.SUCCESS;
			message.unread = true;
			if (message.to == null) {
				message.to = user;
			}
			boolean group = message.chatType == EMMessage.ChatType.GroupChat;
			conversation(user, group ? message.to : message.from, group
					? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat).addMessage(message);
		}
		boolean heard = false;
		synchronized (eventListeners) {
			for (Set<EMNotifierEvent.Event> events : eventListeners.values()) {
				heard |= events.contains(EMNotifierEvent.Event.EventNewMessage);
			}
		}
		if (heard) {
			fireEvent(EMNotifierEvent.Event.EventNewMessage, message);
		} else if (ctx != null) {
			android.content.Intent intent = new android.content.Intent(EMChatManager.getInstance().getNewMessageBroadcastAction());
			intent.putExtra("msgid", message.getMsgId());
			intent.putExtra("from", message.getFrom());
			intent.putExtra("type", message.getType().ordinal());
			ctx.sendOrderedBroadcast(intent, null);
		}
	}

	void sendMessage(EMMessage message, EMCallBack cb) {
		synchronized (this) {
			String user = getCurrentUser();
			if (user == null || message.getTo() == null) {
				message.status = EMMessage.Status.FAIL;
				error(cb, user == null ? ERROR_NOT_LOGGED_IN : ERROR_INVALID_INPUT, user == null ? "not logged in" : "no receiver");
				return;
			}
			message.from = user;
			message.direct = EMMessage.Direct.SEND;
			message.msgTime = System.currentTimeMillis();
			message.status = EMMessage.Status.INPROGRESS;
			String to = message.getTo();
			if (message.chatType == EMMessage.ChatType.Chat && groups.containsKey(to)) {
				// a message to a group id is a group message, even when the sender did not say so
				message.chatType = EMMessage.ChatType.GroupChat;
			}
			List<String> receivers = new ArrayList<String>();
			EMConversation.EMConversationType type;
			if (message.chatType == EMMessage.ChatType.GroupChat) {
				type = EMConversation.EMConversationType.GroupChat;
				EMGroup group = groups.get(to);
				if (group == null || !group.getMembers().contains(user)) {
					message.status = EMMessage.Status.FAIL;
					conversation(user, to, type).addMessage(message);
					error(cb, ERROR_GROUP_NOT_EXIST, "not a member of group " + to);
					return;
				}
				receivers.addAll(group.getMembers());
				receivers.remove(user);
			} else {
				type = EMConversation.EMConversationType.Chat;
				if (!to.equals(user)) {
					receivers.add(to);
				}
			}
			conversation(user, to, type).addMessage(message);
			// the receivers' copies wait in their conversations until they log in
			for (String receiver : receivers) {
				LinkedHashSet<String> blocked = blacklists.get(receiver);
				if (blocked != null && blocked.contains(user)) {
					continue;
				}
				EMMessage copy = message.receivedCopy();
				String peer = type == EMConversation.EMConversationType.Chat ? user : to;
				conversation(receiver, peer, type).addMessage(copy);
				List<EMMessage> waiting = offline.get(receiver);
				if (waiting == null) {
					waiting = new ArrayList<EMMessage>();
					offline.put(receiver, waiting);
				}
				waiting.add(copy);
			}
			message.status = EMMessage.Status.SUCCESS;
		}
		success(cb);
	}
}
