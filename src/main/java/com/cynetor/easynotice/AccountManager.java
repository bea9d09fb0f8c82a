/*
 * Keeps the app-wide login session in one lazily created instance. init makes the chat UI library
 * resolve names through getUserInfo, which answers from the current user's profile or from an
 * in-memory contact map. That map is loaded from the local user database on first read and dropped
 * when the uid changes or on reset after logout. syncData runs the group, contact and blacklist
 * syncs one after another on a single background thread, stores a per-step success flag in
 * preferences and reports the contact and blacklist results to their listeners. registerListeners
 * reruns the sync on reconnect while any flag is still false. The inner Notifier alerts on new
 * messages and posts a system notification only while no activity is registered through
 * pushActivity.
 */
package com.cynetor.easynotice;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import com.cynetor.easynotice.d.EaseUserManager;
import com.cynetor.easynotice.db.DbOpenHelper;
import com.cynetor.easynotice.db.UserDao;
import com.cynetor.easynotice.ui.MainActivity;
import com.cynetor.easynotice.utils.PrefsManager;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.EaseUI;
import com.easemob.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 登录会话与 IM 帮助: 当前 IM 用户名 (存在 PrefsManager), 联系人列表 (本地库 db.UserDao),
 * 与 IM 服务器的群/联系人/黑名单同步, 新消息提醒, 退出登录
 */
public class AccountManager {

    private static final String TAG = AccountManager.class.getSimpleName();
    /**
     * Notification channel id; on API 26+ the channel is created before each notification is
     * posted.
     */
    private static final String CHANNEL_ID = "easynotice_message";
    /**
     * Serves as both the notification id and the PendingIntent request code, so each new
     * notification replaces the previous one instead of stacking.
     */
    private static final int NOTIFY_ID = 341;

    /**
     * 数据同步结束的监听
     */
    public interface ConnectionListener {
        void onSyncFinished(boolean success);
    }

    private static AccountManager instance;

    private Context appContext;
    private EaseUserManager userProfileManager;
    /**
     * Contact cache keyed by IM username; null means getContactList rebuilds it on the next call.
     * Hashtable synchronizes single reads and writes, which the sync thread and UI threads both
     * perform.
     */
    private Map<String, EaseUser> contactList;
    /**
     * Listeners are called on the sync thread, not the main thread; both lists are copied before
     * iteration.
     */
    private final List<ConnectionListener> syncContactListeners = new ArrayList<ConnectionListener>();
    private final List<ConnectionListener> syncBlackListListeners = new ArrayList<ConnectionListener>();
    /**
     * Kept newest first by pushActivity; an empty list is the signal for Notifier to post a system
     * notification.
     */
    private final List<Activity> activityList = new ArrayList<Activity>();
    private final Notifier notifier = new Notifier();
    /**
     * Stops syncData from starting a second thread while one runs; cleared in that thread's
     * finally block and by reset.
     */
    private boolean syncing = false;
    /**
     * Makes registerListeners add its connection listener at most once per process.
     */
    private boolean listenersRegistered = false;

    private AccountManager() {
    }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * 在 Application.onCreate 中调用: IM 与 EaseUI, 偏好设置, 用户资料管理
     */
    public void init(Context context) {
        // Stays null until init runs; getContactList, syncContacts, showMainWith and Notifier
        // check for null and skip database or notification work in that case.
        appContext = context;
        activityList.clear();
        PrefsManager.initialize(context);
        EaseUI.getInstance().init(context);
        // EaseUI asks this provider for avatars and nicknames, so chat screens show data from
        // getUserInfo.
        EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
            @Override
            public EaseUser getUser(String username) {
                return getUserInfo(username);
            }
        });
        getUserProfileManager().init(context);
    }

    /**
     * The logged-in user resolves to the profile manager's own record; every other name is looked
     * up in the contact cache and yields null when absent.
     */
    private EaseUser getUserInfo(String username) {
        if (username != null && username.equals(getCurrentUserName())) {
            return getUserProfileManager().getCurrentUserInfo();
        }
        return getContactList().get(username);
    }

    public boolean isLoggedIn() {
        return EMChat.getInstance().isLoggedIn();
    }

    // ---------------------------------------------------------------- 当前用户

    public void setCurrentUid(String uid) {
        String old = PrefsManager.getInstance().getUid();
        // A null or different stored uid closes the per-user database and drops the cache, so the
        // next getContactList reads the new user's database. Setting the same uid again keeps
        // both.
        if (old == null || !old.equals(uid)) {
            // 本地库按用户分开, 换用户时重新打开
            DbOpenHelper.closeDB();
            contactList = null;
        }
        PrefsManager.getInstance().setUid(uid);
    }

    public void setCurrentUserId(String uid) {
        setCurrentUid(uid);
    }

    public void setUserId(String uid) {
        setCurrentUid(uid);
    }

    /**
     * The IM username is the uid stored in preferences, so it is null until setCurrentUid has run.
     */
    public String getCurrentUserName() {
        return PrefsManager.getInstance().getUid();
    }

    public String getCurrentUserId() {
        return getCurrentUserName();
    }

    public String getUserId() {
        return getCurrentUserName();
    }

    public EaseUserManager getUserProfileManager() {
        if (userProfileManager == null) {
            userProfileManager = new EaseUserManager();
        }
        return userProfileManager;
    }

    public EaseUser getAccount() {
        return getUserProfileManager().getCurrentUserInfo();
    }

    public PrefsManager getPrefs() {
        return PrefsManager.getInstance();
    }

    // ---------------------------------------------------------------- 登录后的本地数据

    /**
     * 加载本地的群、会话和联系人
     */
    public void initUserData() {
        // Groups and conversations come from local IM storage; the final call only warms the
        // contact cache.
        EMGroupManager.getInstance().loadAllGroups();
        EMChatManager.getInstance().loadAllConversations();
        getContactList();
    }

    public void loadData() {
        initUserData();
    }

    public void loadLocalData() {
        initUserData();
    }

    /**
     * The first call creates an empty map and fills it from UserDao only when logged in and
     * initialized. Otherwise the empty map stays cached until it is nulled again by
     * setContactList(null), a uid change or reset.
     */
    public synchronized Map<String, EaseUser> getContactList() {
        if (contactList == null) {
            contactList = new Hashtable<String, EaseUser>();
            if (isLoggedIn() && appContext != null) {
                contactList.putAll(new UserDao(appContext).getUserMap());
            }
        }
        return contactList;
    }

    public Map<String, EaseUser> getContacts() {
        return getContactList();
    }

    /**
     * null 表示下次从本地库重新加载
     */
    public synchronized void setContactList(Map<String, EaseUser> contacts) {
        // Stores the caller's map itself, so later changes to it show up in the live contact list.
        contactList = contacts;
    }

    public boolean isContactsSyncedWithServer() {
        return PrefsManager.getInstance().isContactSynced();
    }

    public void addSyncContactListener(ConnectionListener listener) {
        // Null and an already registered listener are ignored.
        if (listener != null && !syncContactListeners.contains(listener)) {
            syncContactListeners.add(listener);
        }
    }

    public void removeSyncContactListener(ConnectionListener listener) {
        syncContactListeners.remove(listener);
    }

    public void addSyncBlackListListener(ConnectionListener listener) {
        if (listener != null && !syncBlackListListeners.contains(listener)) {
            syncBlackListListeners.add(listener);
        }
    }

    public void removeSyncBlackListListener(ConnectionListener listener) {
        syncBlackListListeners.remove(listener);
    }

    // ---------------------------------------------------------------- 与 IM 服务器同步

    public AccountManager getChatHelper() {
        return this;
    }

    /**
     * 在后台取回群、联系人 (连同资料) 和黑名单, 记下同步状态并通知监听者
     */
    public void syncData() {
        // A call made while a sync thread runs returns at once; nothing is queued.
        if (syncing) {
            return;
        }
        syncing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each step catches its own exceptions, so a failed group sync still lets the
                    // contact and blacklist syncs run.
                    syncGroups();
                    syncContacts();
                    syncBlackList();
                } finally {
                    syncing = false;
                }
            }
        }).start();
    }

    private void syncGroups() {
        try {
            EMGroupManager.getInstance().getGroupsFromServer();
            // The flag is set only when the server call returns normally; no listener is told
            // about groups.
            PrefsManager.getInstance().setGroupsSynced(true);
        } catch (Exception e) {
            Log.e(TAG, "sync groups", e);
        }
    }

    /**
     * Replaces the contact map with bare EaseUser entries built from the server's usernames,
     * persists them and marks contacts synced. Nick, avatar and phone arrive later through
     * fetchUsers, so listeners may get true before profiles are filled in.
     */
    private void syncContacts() {
        boolean success = false;
        try {
            final List<String> usernames = EMContactManager.getInstance().getContactUserNames();
            Map<String, EaseUser> users = new Hashtable<String, EaseUser>();
            for (String username : usernames) {
                users.put(username, new EaseUser(username));
            }
            // Clear and refill happen under this instance's lock, the same lock that
            // getContactList and setContactList take, so neither sees a half-replaced map.
            synchronized (this) {
                getContactList().clear();
                getContactList().putAll(users);
            }
            if (appContext != null) {
                new UserDao(appContext).saveContacts(new ArrayList<EaseUser>(users.values()));
            }
            PrefsManager.getInstance().setContactSynced(true);
            success = true;
            // With no contacts, no profile request is sent and the profile manager's listeners are
            // not notified.
            if (!usernames.isEmpty()) {
                getUserProfileManager().fetchUsers(usernames, new com.easemob.EMValueCallBack<List<EaseUser>>() {
                    @Override
                    public void onSuccess(List<EaseUser> easeUsers) {
                        for (EaseUser u : easeUsers) {
                            // Only names still in the cache are updated. A profile returned for a
                            // name removed in the meantime is dropped.
                            EaseUser local = getContactList().get(u.getUsername());
                            if (local != null) {
                                local.setNick(u.getNick());
                                local.setAvatar(u.getAvatar());
                                local.setPhone(u.getPhone());
                            }
                        }
                        if (appContext != null) {
                            // Saves the whole map again so the stored rows carry the fetched
                            // profile fields.
                            new UserDao(appContext).saveContacts(new ArrayList<EaseUser>(getContactList().values()));
                        }
                        getUserProfileManager().notifyListeners(true);
                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        getUserProfileManager().notifyListeners(false);
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "sync contacts", e);
        }
        // Iterates a copy so a listener may remove itself during its callback without a
        // ConcurrentModificationException.
        for (ConnectionListener l : new ArrayList<ConnectionListener>(syncContactListeners)) {
            l.onSyncFinished(success);
        }
    }

    /**
     * Downloads the blacklist and stores it through the IM SDK; listeners get false if either call
     * throws.
     */
    private void syncBlackList() {
        boolean success = false;
        try {
            List<String> blackList = EMContactManager.getInstance().getBlackListUsernamesFromServer();
            EMContactManager.getInstance().saveBlackList(blackList);
            PrefsManager.getInstance().setBlacklistSynced(true);
            success = true;
        } catch (Exception e) {
            Log.e(TAG, "sync blacklist", e);
        }
        for (ConnectionListener l : new ArrayList<ConnectionListener>(syncBlackListListeners)) {
            l.onSyncFinished(success);
        }
    }

    /**
     * IM 连接监听: 连上时补做未完成的同步; 帐号被移除或在别处登录时打开主界面给出提示
     */
    public void registerListeners() {
        if (listenersRegistered) {
            return;
        }
        listenersRegistered = true;
        EMChatManager.getInstance().addConnectionListener(new EMConnectionListener() {
            @Override
            public void onConnected() {
                PrefsManager prefs = PrefsManager.getInstance();
                // Any false flag, for example after a failed step or after reset, triggers all
                // three syncs again.
                if (!prefs.isGroupsSynced() || !prefs.isContactSynced() || !prefs.isBlacklistSynced()) {
                    syncData();
                }
            }

            @Override
            public void onDisconnected(int error) {
                // The code maps disconnect error -1023 to the ACCOUNT_REMOVED extra and -1014 to
                // CONFLICT; other errors are ignored.
                if (error == -1023) {
                    showMainWith(AppConstants.ACCOUNT_REMOVED);
                } else if (error == -1014) {
                    showMainWith(AppConstants.CONFLICT);
                }
            }
        });
    }

    private void showMainWith(String extra) {
        if (appContext == null) {
            return;
        }
        Intent intent = new Intent(appContext, MainActivity.class);
        // NEW_TASK is required because the start comes from the application context, not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extra's key carries the meaning; its value is always true.
        intent.putExtra(extra, true);
        appContext.startActivity(intent);
    }

    public void pushActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            // Inserting at index 0 keeps the newest activity first; an activity already present is
            // not moved.
            activityList.add(0, activity);
        }
    }

    public void popActivity(Activity activity) {
        activityList.remove(activity);
    }

    public Notifier getNotifier() {
        return notifier;
    }

    // ---------------------------------------------------------------- 退出

    /**
     * 退出 IM 并清除本地的会话数据
     *
     * @param unbindDeviceToken 是否解绑推送 (本地 IM 服务没有推送绑定)
     */
    public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
        // reset runs only after a successful IM logout, so on error the session, cache and sync
        // flags stay as they were. unbindDeviceToken is not read.
        EMChatManager.getInstance().logout(new EMCallBack() {
            @Override
            public void onSuccess() {
                reset();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callback != null) {
                    callback.onProgress(progress, status);
                }
            }
        });
    }

    /**
     * Clearing all three flags makes the next onConnected run a full sync; closing the database
     * pairs with setCurrentUid reopening per user.
     */
    private synchronized void reset() {
        syncing = false;
        contactList = null;
        getUserProfileManager().clearCurrentUser();
        PrefsManager.getInstance().setGroupsSynced(false);
        PrefsManager.getInstance().setContactSynced(false);
        PrefsManager.getInstance().setBlacklistSynced(false);
        DbOpenHelper.closeDB();
    }

    /**
     * 新消息提醒: 应用不在前台时发通知, 并按设置响铃和振动
     */
    public class Notifier {

        /**
         * Time in ms of the last accepted vibrate/sound call, shared by all calls on this
         * Notifier.
         */
        private long lastNotifyTime;

        /**
         * Returns early for a null message, before init, when notifications are off, or for a
         * group listed in the chat options as not to be notified. Otherwise it posts a
         * notification only when no activity is registered, and always tries vibration and sound.
         */
        public void onNewMsg(EMMessage message) {
            if (message == null || appContext == null || !PrefsManager.getInstance().isNotificationEnabled()) {
                return;
            }
            // groups muted for this user (MainActivity hands the server's list to the chat options)
            if (message.getChatType() == EMMessage.ChatType.GroupChat
                    && EMChatManager.getInstance().getChatOptions().getReceiveNoNotifyGroup().contains(message.getTo())) {
                return;
            }
            if (activityList.isEmpty()) {
                sendNotification(message);
            }
            viberateAndPlayTone(message);
        }

        private void sendNotification(EMMessage message) {
            NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= 26) {
                // Required on API 26+; creating a channel with an existing id does not add a
                // second channel.
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        appContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            Intent intent = new Intent(appContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_UPDATE_CURRENT with the fixed request code reuses one PendingIntent and
            // refreshes its intent.
            PendingIntent pi = PendingIntent.getActivity(appContext, NOTIFY_ID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The channel-aware constructor exists only on API 26+, so older devices use the plain
            // builder.
            Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                    ? new Notification.Builder(appContext, CHANNEL_ID) : new Notification.Builder(appContext);
            builder.setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(appContext.getString(R.string.app_name))
                    .setContentText(message.getFrom() + ": 发来一条消息")
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentIntent(pi);
            nm.notify(NOTIFY_ID, builder.build());
        }

        /**
         * 响铃和振动 (按偏好设置; 两次提醒至少间隔 1 秒)
         */
        public void viberateAndPlayTone(EMMessage message) {
            // Throttle: calls at 0, 400 and 1200 ms alert at 0 and 1200 only. The timestamp is
            // updated before the preference checks, so a call muted by settings still starts a new
            // 1 s window.
            if (appContext == null || System.currentTimeMillis() - lastNotifyTime < 1000) {
                return;
            }
            lastNotifyTime = System.currentTimeMillis();
            PrefsManager prefs = PrefsManager.getInstance();
            if (!prefs.isNotificationEnabled()) {
                return;
            }
            if (prefs.isVibrateEnabled()) {
                Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    // Waits 0 ms, vibrates 180 ms, pauses 80 ms and vibrates 120 ms; repeat index
                    // -1 plays the pattern once.
                    vibrator.vibrate(new long[]{0, 180, 80, 120}, -1);
                }
            }
            if (prefs.isSoundEnabled()) {
                Ringtone ringtone = RingtoneManager.getRingtone(appContext,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                // Plays the system default notification sound unless this Ringtone instance
                // reports that it is already playing.
                if (ringtone != null && !ringtone.isPlaying()) {
                    ringtone.play();
                }
            }
        }
    }
}
