/*
 * Hosts the app's four-tab main screen and ties it to the chat SDK, the push services and the
 * notice server. onCreate first checks for a restored logout state. It then builds the
 * conversation, notice, contacts and profile fragments, registers receivers and chat and contact
 * listeners, starts update checks and a server fetch of no-notify groups, and builds the HMS
 * client that onStart calls into. New messages arrive both as a broadcast and as SDK events.
 * Those, contact changes and reconnects all end in unread-badge updates and fragment refreshes on
 * the UI thread. The conflict and account-removed flags set by the dialogs are saved in
 * onSaveInstanceState and send a recreated activity straight to login.
 */
package com.cynetor.easynotice.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.util.EMLog;
import com.cynetor.easynotice.AccountManager;
import com.cynetor.easynotice.DemoApplication;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.db.InviteMessageDao;
import com.cynetor.easynotice.db.UserDao;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.DisturbGroup;
import com.cynetor.easynotice.domain.InviteMessage;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.event.PhoneContact;
import com.cynetor.easynotice.event.ToggleState;
import com.cynetor.easynotice.utils.AppInitializer;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.DensityUtils;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brisarex.widget.upgrade.http.AppUpdateManager;
import org.brisarex.widget.upgrade.http.VersionUpdate;

/**
 * Implements the chat SDK event listener and three HMS callback interfaces; the overriding methods
 * e(), a(int), a(b) and b(b) at the end of the class receive the HMS callbacks.
 */
public class MainActivity extends BaseActivity implements EMEventListener, com.huawei.hms.api.c.a,
        com.huawei.hms.api.d.b, com.huawei.hms.api.d.c {

    protected static final String TAG = "MainActivity";
    // Unread message badge
    private TextView unreadMsgView;
    // Unread contacts badge
    private TextView unreadAddressView;
    /**
     * Created in onCreate; invite handling and the address badge read through it, so they must not
     * run before onCreate gets that far.
     */
    private InviteMessageDao inviteMessgeDao;
    private ConversationListFragment conversationFragment;
    private NotifyListFragment notifyFragment;
    private ContactsFragment addressFragment;
    private UserProfileFragment settingFragment;
    /**
     * Filled in onCreate; tab clicks and the reconnect handler index into it and into the
     * individual fragment fields, so they assume onCreate passed its early returns.
     */
    private Fragment[] fragments;
    /**
     * Tab currently shown; starts at 0, matching the conversation fragment shown in onCreate and
     * tabButtons[0] preselected in initViews.
     */
    private int currentIndex;
    /**
     * Tab chosen by the last click; keeps its previous value if the clicked view matches no tab
     * id.
     */
    private int selectedIndex;
    private Button[] tabButtons;
    private AlertDialog.Builder conflictBuilder;
    private AlertDialog.Builder accountRemovedBuilder;
    /**
     * Set before the conflict dialog is built so a repeated intent in onCreate or onNewIntent
     * neither shows a second dialog nor logs out again.
     */
    private boolean conflictShowing;
    private boolean accountRemovedShowing;
    private BroadcastReceiver contactChangeReceiver, accountRemovedReceiver;
    /**
     * True after the conflict dialog shows or the connection listener reports one of its two
     * conflict codes; onResume then skips the badge and onSaveInstanceState stores it as
     * isConflict.
     */
    public boolean conflictFlag = false;
    private boolean accountRemovedFlag = false;
    private UserDao userDao;

    public boolean isAccountRemoved() {
        return accountRemovedFlag;
    }

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Static reference to the live activity, set in onCreate and cleared in onDestroy and
     * onBackPressed, so readers must handle null.
     */
    public static MainActivity instance;
    private AppUpdateManager updateManager;
    private TextView unreadNotifyView;
    /**
     * Last count delivered by a ToggleState event; stays 0 until one arrives.
     */
    private int unreadNotifyCount;
    /**
     * Result of the last successful checkHasReviewMsg call; adds one to the message badge when
     * true.
     */
    private boolean hasReviewMsg = false;
    /**
     * Runs on each return to the foreground; after redirecting to login when no user id is stored,
     * it still refreshes the notice badge and calls hmsClient.a(), which relies on onCreate having
     * built the client.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Long id=PrefsManager.getInstance().getId();
        if (id==null||id==-1){ // Logged out: go to the login page
            DensityUtils.startActivity(context, LoginActivity.class);
        }
        updateUnreadNotifyBadge();
        hmsClient.a();
    }
    /**
     * Static and public, so it outlives this instance; each onCreate replaces it.
     */
    public static com.huawei.hms.api.d hmsClient;
    private boolean resolvingError = false; // Set while an HMS error is being resolved, to avoid repeated resolution
    /**
     * Request code sent with the resolution call in a(b) and matched in onActivityResult.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;

    /**
     * Called with true from e() once the callback logged as onConnected arrives.
     */
    private void enablePush(boolean type) {
        com.huawei.hms.support.api.push.d.b.a(hmsClient, type);
    }

    /**
     * Whether the HMS client is connected
     */
    public boolean isHmsConnected() {
        // The null check covers calls made before onCreate has built the client.
        return hmsClient != null && hmsClient.c();
    }

    /**
     * Requests the push token asynchronously
     */
    private void getPushToken() {
        // Both push helpers log and return instead of calling into a client that is not connected.
        if (!isHmsConnected()) {
            LogUtils.log("huawei", "get token failed, HMS is disconnect.");
            return;
        }

        com.huawei.hms.support.api.push.d.b.a(hmsClient).a(new com.huawei.hms.support.api.b.d<com.huawei.hms.support.api.push.h>() {
            @Override
            public void a(com.huawei.hms.support.api.push.h result) {
            }
        });
    }

    /**
     * Queries the push state
     */
    private void queryPushState() {
        if (!isHmsConnected()) {
            LogUtils.log("huawei", "get push state failed, HMS is disconnect.");
            return;
        }

        // Synchronous call, so it runs on a background thread
        new Thread() {
            @Override
            public void run() {
                com.huawei.hms.support.api.push.d.b.c(hmsClient);
            }
        }.start();
    }
    /**
     * First login counts one extra item on top of the event count, so the badge shows even at 0;
     * example: first login with 2 unread shows 3, later 2 shows 2, and 0 hides the view with GONE.
     */
    private void updateUnreadNotifyBadge() {
        if (PrefsManager.getInstance().isFirstLogin(context)) {
            unreadNotifyView.setVisibility(View.VISIBLE);
            unreadNotifyView.setText("" + (unreadNotifyCount + 1));
        } else if (unreadNotifyCount > 0) {
            unreadNotifyView.setVisibility(View.VISIBLE);
            unreadNotifyView.setText("" + unreadNotifyCount);
        } else {
            unreadNotifyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Order matters: the activity joins the application's stack before super.onCreate, the content
     * view must exist before initViews looks up the badges and buttons, and the DAOs and fragments
     * must exist before the listeners and receivers that use them are registered.
     */
    @Override
	protected void onCreate(Bundle arg0) {
        DemoApplication.getInstance().addActivity(this);
		super.onCreate(arg0);
		instance = this;
        EventBus.getDefault().register(this);
        LogUtils.log("xiaomi", "\u624b\u673a\u54c1\u724c===" + Build.BRAND+"Build.DEVICE==="+Build.DEVICE+"Build.MODEL==="+Build.MODEL+"\u7248\u672c="+ Build.VERSION.SDK_INT);
		// A Bundle holding the flags written by onSaveInstanceState means the account was removed
		// or conflicted before recreation; removal also logs out, and both cases skip all setup
		// and open login.
		if (arg0 != null && arg0.getBoolean("account_removed", false)) {
			AccountManager.getInstance().logout(true, null);
			finish();
			startActivity(new Intent(MainActivity.this, LoginActivity.class));
			return;
		} else if (arg0 != null && arg0.getBoolean("isConflict", false)) {
			finish();
			startActivity(new Intent(MainActivity.this, LoginActivity.class));
			return;
		}
		setContentView(R.layout.em_activity_main);
		initViews();
		// show login conflict or removed dialog
		if (getIntent().getBooleanExtra("conflict", false) && !conflictShowing) {
			showConflictDialog();
		} else if (getIntent().getBooleanExtra("account_removed", false) && !accountRemovedShowing) {
			showAccountRemovedDialog();
		}
		inviteMessgeDao = new InviteMessageDao(this);
		userDao = new UserDao(this);

		conversationFragment = new ConversationListFragment();
		notifyFragment = new NotifyListFragment();
		addressFragment = new ContactsFragment();
		settingFragment = new UserProfileFragment();

		// Array order fixes the tab index used by onTabClicked and must match the order of
		// tabButtons in initViews.
		fragments = new Fragment[] { conversationFragment, notifyFragment, addressFragment, settingFragment };

		// Add all tab fragments and show the conversation tab
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, conversationFragment)
				.add(R.id.fragment_container, notifyFragment).add(R.id.fragment_container, addressFragment)
				.add(R.id.fragment_container, settingFragment).hide(notifyFragment).hide(addressFragment)
				.hide(conversationFragment).hide(settingFragment).show(conversationFragment).commit();

		// Comes after the DAOs are created, since ContactListener callbacks write through userDao
		// and inviteMessgeDao.
		AccountManager.getInstance().registerListeners();
		EMContactManager.getInstance().setContactListener(new ContactListener());
		// Register broadcast receivers
		registerContactReceiver();
		registerLogoutReceiver();
		registerMessageReceiver();

        // Passes the application context rather than the activity to the push SDK.
        PushManager.getInstance().initialize(this.getApplicationContext());
        // Removed again in onDestroy.
        EMChatManager.getInstance().addConnectionListener(connectionListener);

        updateManager = new AppUpdateManager(this);
        // Update checks run only with a network; checkUpdateAuto is chosen only on Wi-Fi with auto
        // download enabled in preferences, and every other connected case uses checkUpdate.
        if (DensityUtils.isNetworkAvailable(this)) {
            if (DensityUtils.isWifi(context)){
                if (PrefsManager.getInstance().isAutoDownload(context)){
                    LogUtils.log("downloader", "\u8fdb\u5165\u5230\u81ea\u52a8\u4e0b\u8f7d\u4e86");
                    checkUpdateAuto();
                }else {
                    checkUpdate();
                }
            }else{
                checkUpdate();
            }

        }

        EMChat.getInstance().setAppInited();
        loadDisturbGroups();
        readPhoneContacts();

        AppInitializer.init(this);

        final com.huawei.hms.support.api.c.d options = new com.huawei.hms.support.api.c.d.a(com.huawei.hms.support.api.c.d.a).c();

        // Built last in onCreate; this activity is registered both as connection callback and as
        // connection failure callback.
        hmsClient = new com.huawei.hms.api.d.a(this)
                .a(com.huawei.hms.support.api.c.a.a, options)
                .a((com.huawei.hms.api.d.b) this) // connection callbacks
                .a((com.huawei.hms.api.d.c) this) // connection failure callback
                .a();
	}

    /**
     * Fetches the groups whose messages should not notify. The signature is computed over the
     * plain JSON while the request carries the encrypted JSON; both travel in a BaseReq sent as
     * the single query parameter param.
     */
    private void loadDisturbGroups() {
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("userUid", EMChatManager.getInstance().getCurrentUser());
        jsonObject.put("userId",PrefsManager.getInstance().getId());
        String sign=SignUtils.sign(jsonObject);
        RequestParams params=new RequestParams();
        BaseReq baseReq= new BaseReq();
        baseReq.setParams(CryptoUtils.encrypt(jsonObject.toJSONString()));
        baseReq.setSignature(sign);
        params.addQueryStringParameter("param",baseReq.toJsonString());
        NoticeHttp.post("http://notice.example:81/ens/api/chat/shieldGroups", params, new RequestCallBack<String>(){

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Only status "0" with non-empty data is used; any other response, or a network
                // failure, leaves the current group list and chat option as they were.
                JSONObject jsonObject= JSONObject.parseObject(responseInfo.result);
                String decrypt = jsonObject.getString("data");
                String status = jsonObject.getString("status");
                if ("0".equals(status) && !StringUtils.isEmpty(decrypt)){
                    decrypt= CryptoUtils.decrypt(decrypt);
                    Log.i("req", "\u83b7\u53d6\u514d\u6253\u6270\u7fa4\u5217\u8868\u89e3\u5bc6\u5b8c\u6570\u636e="+decrypt);
                    List<DisturbGroup> disturbGroups= JSON.parseArray(decrypt,DisturbGroup.class);
                    if (disturbGroups!=null){// Replace the list of groups that do not notify
                        // The shared DemoApplication.pendingMessages collection is emptied and
                        // refilled with the returned group ids, then handed to the chat options;
                        // example: a response with two groups leaves exactly those two ids.
                        DemoApplication.pendingMessages.clear();
                        for (DisturbGroup disturbGroup:disturbGroups){
                            DemoApplication.pendingMessages.add(disturbGroup.getGroupId());
                        }
                        EMChatManager.getInstance().getChatOptions().setReceiveNotNoifyGroup(DemoApplication.pendingMessages);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * Registers the new message receiver
     */
    private void registerMessageReceiver() {
        // Registered on the activity itself, unlike the local contact receiver; priority 3 only
        // affects delivery order when the broadcast is sent ordered.
        MessageReceiver msgReceiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        intentFilter.setPriority(3);
        registerReceiver(msgReceiver, intentFilter);
    }

    /**
     * Both update checks pass the installed versionCode and false and differ only in the third
     * argument, true here and false in checkUpdateAuto; the package lookup is for this app itself,
     * so its exception is only logged.
     */
    private void checkUpdate() {
        try {
            updateManager.checkUpdate(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode,false,true);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "", e);
        }
    }
    private void checkUpdateAuto() {
        try {
            updateManager.checkUpdate(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode,false,false);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Reads every row of the phone-number table, one row per number, so a contact with two numbers
     * yields two PhoneContact entries; each pair is also logged.
     */
    private void readPhoneContacts() {
        List<PhoneContact> contacts = new ArrayList<>();
        Cursor cursor = context.getContentResolver()
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("display_name"));
            String number = cursor.getString(cursor.getColumnIndex("data1"));
            contacts.add(new PhoneContact(name, number));
            LogUtils.log("task1", "name===" + name + "number===" + number);
        }
        cursor.close();
    }

    /**
     * Fills tabButtons in fragment order and preselects button 0 to match the conversation
     * fragment shown in onCreate.
     */
    protected void initViews() {
        unreadMsgView = (TextView) findViewById(R.id.unread_msg_number);
        unreadAddressView = (TextView) findViewById(R.id.unread_address_number);
        tabButtons = new Button[4];
        tabButtons[1] = (Button) findViewById(R.id.btn_notify_to);
        tabButtons[0] = (Button) findViewById(R.id.btn_conversation);
        tabButtons[2] = (Button) findViewById(R.id.btn_address_list);
        tabButtons[3] = (Button) findViewById(R.id.btn_setting);
        tabButtons[0].setSelected(true);
        unreadNotifyView = (TextView) findViewById(R.id.unread_notify_to_number);
    }

    /**
     * New message broadcast receiver
     */
    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Looks the message up by the msgid extra; the notifier and refreshUi then run as they
            // do for EventNewMessage in onEvent.
            String msgId = intent.getStringExtra("msgid");
            String msgFrom = intent.getStringExtra("from");
            int type = intent.getIntExtra("type", 0);
            EMMessage message = EMChatManager.getInstance().getMessage(msgId);
            LogUtils.log("main", "new message id:" + msgId + " from:" + msgFrom + " type:"
                    + type+"message.type="+message.getType());
            AccountManager.getInstance().getNotifier().onNewMsg(message);
            refreshUi();
        }
    }

    @Override
    public void back(View view) {
    }

    /**
     * Refreshes the unread badge and the conversation list
     */
    private void refreshUi() {
        // Posted to the UI thread because its callers are broadcast and SDK callbacks, while the
        // work touches views.
        runOnUiThread(new Runnable() {
            public void run() {
                updateUnreadMsgBadge();
                if(conversationFragment!=null){
                    conversationFragment.refresh();
                }
            }
        });
    }

	@Override
	public void onEvent(com.easemob.EMNotifierEvent event) {
		// Only new messages go to the notifier; offline batches and list changes just refresh the
		// badge and list. The three events handled match the array registered in onResume.
		switch (event.getEvent()) {
		case EventNewMessage:
		{
			EMMessage message = (EMMessage) event.getData();
			AccountManager.getInstance().getNotifier().onNewMsg(message);
            LogUtils.log("main", "\u6536\u5230\u7fa4\u804a\u6d88\u606f\u7684\u7fa4id="+message.getTo()+"message.content="+message.getBody());
            refreshUi();
            break;
		}
		case EventOfflineMessage: {
			refreshUi();
			break;
		}
		case EventConversationListChanged: {
			refreshUi();
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Registers the receiver for contact and group changes
	 */
	private void registerContactReceiver() {
		// Uses the in-process LocalBroadcastManager and keeps the instance so onDestroy can
		// unregister from the same manager.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_contact_changed");
		intentFilter.addAction("action_group_changed");
		contactChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateUnreadMsgBadge();
				if(conversationFragment!=null){
					conversationFragment.refresh();
				}
				if(addressFragment!=null){
					conversationFragment.reload();
				}
				// Contact changes rebuild the contacts tab; group changes call
				// GroupsActivity.onResume only when that activity is on top, when its static
				// instance is expected to be set.
				String action = intent.getAction();
				if (action.equals("action_contact_changed")) {
					addressFragment.setUpView();
				}
				if (action.equals("action_group_changed")) {
					if (EaseCommonUtils.getTopActivity(MainActivity.this).equals(GroupsActivity.class.getName())) {
						GroupsActivity.instance.onResume();
					}
				}
			}
		};
		localBroadcastManager.registerReceiver(contactChangeReceiver, intentFilter);
	}

    /**
     * Unregisters the receiver for contact and group changes
     */
	private void unregisterContactReceiver() {
		// Guarded because onCreate can return before registerContactReceiver runs.
		if (localBroadcastManager != null) {
			localBroadcastManager.unregisterReceiver(contactChangeReceiver);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (conflictBuilder != null) {
			conflictBuilder.create().dismiss();
			conflictBuilder = null;
		}
		unregisterContactReceiver();
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
		// unregisterReceiver throws when registerLogoutReceiver never ran, as after an early
		// return from onCreate, so the exception is swallowed.
		try {
			unregisterReceiver(accountRemovedReceiver);
		} catch (Exception e) {
		}
        EventBus.getDefault().unregister(this);
        // Cleared so static readers do not reach a destroyed activity.
        instance = null;
	}


	/**
	 * Example: 7 from getUnreadMessageCount plus a pending review message shows 8; a total of 0
	 * makes the badge INVISIBLE, keeping its space, unlike the notice badge, which goes GONE.
	 */
	public void updateUnreadMsgBadge() {
		int count = getUnreadMessageCount();
		if(hasReviewMsg){
			++count;
		}
		if (count > 0) {
			unreadMsgView.setText(String.valueOf(count));
			unreadMsgView.setVisibility(View.VISIBLE);
		} else {
			unreadMsgView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Toggles visibility only and never sets a number; the view work is posted, so it can be
	 * called from any thread.
	 */
	public void updateUnreadAddressBadge() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getInviteUnreadCount() > 0) {
					unreadAddressView.setVisibility(View.VISIBLE);
				} else {
					unreadAddressView.setVisibility(View.INVISIBLE);
				}
			}
		});

	}
	public int getInviteUnreadCount() {
		return inviteMessgeDao.getUnreadMessagesCount();
	}
	/**
	 * Unread message count, without chat rooms
	 *
	 * @return
	 */
	public int getUnreadMessageCount() {
		// Example: an SDK total of 10 with two chat rooms holding 3 and 1 unread gives 10 - 4 = 6;
		// no other conversation type is subtracted.
		int unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
		int chatroomUnreadMsgCount = 0;
		Map<String, EMConversation> map=EMChatManager.getInstance().getAllConversations();
		for(EMConversation conversation:map.values()){
			if(conversation.getType()== EMConversation.EMConversationType.ChatRoom){
				chatroomUnreadMsgCount=chatroomUnreadMsgCount+conversation.getUnreadMsgCount();
			}
		}
		unreadMsgCountTotal=unreadMsgCountTotal-chatroomUnreadMsgCount;
		return unreadMsgCountTotal;
	}
	/**
	 * Checks whether there are messages rejected in review
	 */
	public void checkHasReviewMsg(){
		// The current-time parameter makes every request URL differ. A body of exactly "200" means
		// a pending review message and any other body clears the flag, while a failure keeps the
		// old value; both success branches refresh the badge and update the conversation fragment.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", "" + PrefsManager.getInstance().getId());
		params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
		NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/isHasReviewMsg", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if("200".equals(responseInfo.result)){
					hasReviewMsg=true;
					updateUnreadMsgBadge();

					conversationFragment.setHasReviewMsg(hasReviewMsg);
				}else{
					hasReviewMsg=false;
					updateUnreadMsgBadge();
					conversationFragment.setHasReviewMsg(hasReviewMsg);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG,msg,error);

			}

			@Override
			public void onCancelled() {
			}

		});
	}

	/**
	 * Saves the invitation and plays the notification tone
	 *
	 * @param msg
	 */
	private void handleInvite(InviteMessage msg) {
		// Persists first, then vibrates and plays the tone, passing null rather than a chat
		// message.
		saveInvite(msg);
		AccountManager.getInstance().getNotifier().viberateAndPlayTone(null);
	}

	/**
	 * Saves the invitation and its unread count
	 *
	 * @param msg
	 */
	private void saveInvite(InviteMessage msg) {
		inviteMessgeDao.saveMessage(msg);
		inviteMessgeDao.saveUnreadMessageCount(1);
	}

	/**
	 * Refreshes the review flag from the server, reloads conversations and registers the chat
	 * event listener that onStop removes, so onEvent fires only between onResume and onStop; the
	 * badge is skipped while a conflict or removal is pending.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		checkHasReviewMsg();
		conversationFragment.reload();
		if (!conflictFlag && !isAccountRemoved())
			updateUnreadMsgBadge();

		// Pairs with popActivity in onStop.
		AccountManager.getInstance().pushActivity(this);

		EMChatManager.getInstance().registerEventListener(
				this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage,
						EMNotifierEvent.Event.EventOfflineMessage, EMNotifierEvent.Event.EventConversationListChanged });

	}

	@Override
	protected void onStop() {
		EMChatManager.getInstance().unregisterEventListener(this);
		AccountManager.getInstance().popActivity(this);
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keys match the ones onCreate checks on its Bundle before any setup.
		outState.putBoolean("isConflict", conflictFlag);
		outState.putBoolean("account_removed", accountRemovedFlag);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Example: on conversations (0), tapping contacts sets selectedIndex 2, hides fragments[0],
	 * shows fragments[2] and moves the selected state from tabButtons[0] to tabButtons[2]. Tapping
	 * the current tab skips the transaction and the network toast but still rewrites the same
	 * selected state.
	 */
	public void onTabClicked(View view) {
		switch (view.getId()) {
		case R.id.btn_conversation:
			selectedIndex = 0;
			break;
		case R.id.btn_notify_to:
			selectedIndex = 1;
			break;
		case R.id.btn_address_list:
			selectedIndex = 2;
			break;
		case R.id.btn_setting:
			selectedIndex = 3;
			break;
		}
		if (currentIndex != selectedIndex) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			trx.hide(fragments[currentIndex]);
			// onCreate already adds all four, and adding an added fragment again throws, so this
			// only adds one not yet attached.
			if (!fragments[selectedIndex].isAdded()) {
				trx.add(R.id.fragment_container, fragments[selectedIndex]);
			}
			trx.show(fragments[selectedIndex]).commit();

			if (!MessageUtils.isNetworkConnected(context)) {
				ToastUtils.showShort(context, context.getString(R.string.the_current_network));
			}
		}
		tabButtons[currentIndex].setSelected(false);
		// Mark the selected tab
		tabButtons[selectedIndex].setSelected(true);
		currentIndex = selectedIndex;
	}

	/**
	 * Back closes every tracked activity, clears the application's stack, sends the task to the
	 * background and tells the analytics agent the process is ending, rather than only leaving
	 * this screen.
	 */
	@Override
	public void onBackPressed() {
        finish();
        DemoApplication.getInstance().finishAllActivities();
        DemoApplication.getInstance().activityStack.clear();
        instance=null;
        moveTaskToBack(true);
        MobclickAgent.onKillProcess(this);
    }

	private void showConflictDialog() {
		// The showing flag is set before logout so the guards in onCreate and onNewIntent block a
		// second call. The dialog cannot be cancelled: its OK button is the only way out and leads
		// to login. conflictFlag is set only once show succeeds; an exception is logged and leaves
		// it false.
		conflictShowing = true;
		AccountManager.getInstance().logout(false, null);
		String st = getResources().getString(R.string.Logoff_notification);
		// No dialog is shown while finishing, but logout has already happened either way.
		if (!MainActivity.this.isFinishing()) {
			try {
				if (conflictBuilder == null)
					conflictBuilder = new AlertDialog.Builder(MainActivity.this);
				conflictBuilder.setTitle(st);
				conflictBuilder.setMessage(R.string.connect_conflict);
				conflictBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						conflictBuilder = null;
						finish();
						startActivity(new Intent(MainActivity.this, LoginActivity.class));
					}
				});
				conflictBuilder.setCancelable(false);
				conflictBuilder.create().show();
				conflictFlag = true;
			} catch (Exception e) {
				EMLog.e(TAG, "---------color conflictBuilder error" + e.getMessage());
			}
		}

	}

	private void showAccountRemovedDialog() {
		accountRemovedShowing=true;
		// Unlike the conflict dialog, logout here passes true, the same value onCreate uses when
		// restoring a removed account.
		AccountManager.getInstance().logout(true, null);
		String st5 = getResources().getString(R.string.Remove_the_notification);
		if (!MainActivity.this.isFinishing()) {
			try {
				if (accountRemovedBuilder == null)
					accountRemovedBuilder = new AlertDialog.Builder(MainActivity.this);
				accountRemovedBuilder.setTitle(st5);
				accountRemovedBuilder.setMessage(R.string.em_user_remove);
				accountRemovedBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						accountRemovedBuilder = null;
						finish();
						startActivity(new Intent(MainActivity.this, LoginActivity.class));
					}
				});
				accountRemovedBuilder.setCancelable(false);
				accountRemovedBuilder.create().show();
				accountRemovedFlag = true;
			} catch (Exception e) {
				EMLog.e(TAG, "---------color userRemovedBuilder error" + e.getMessage());
			}
		}

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Each intent shows at most one dialog, the conflict one taking precedence.
		if (intent.getBooleanExtra("conflict", false) && !conflictShowing)
			showConflictDialog();
		else if (intent.getBooleanExtra("account_removed", false) && !accountRemovedShowing)
			showAccountRemovedDialog();
	}

	/**
	 * Logs out and returns to the login page when the internal debug broadcast arrives
	 */
	private void registerLogoutReceiver() {
		// The broadcast triggers logout with true; only on success does it finish and open login,
		// on the UI thread, while an error leaves the user on this screen.
		accountRemovedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				AccountManager.getInstance().logout(true, new EMCallBack() {
					@Override
					public void onSuccess() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								finish();
								startActivity(new Intent(MainActivity.this, LoginActivity.class));
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, String message) {
					}
				});
			}
		};
		// The action is the package name plus .em_internal_debug; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter(getPackageName() + ".em_internal_debug");
		registerReceiver(accountRemovedReceiver, filter);
	}

	/**
	 * Listens for disconnects, removal of the account and login conflicts
	 */
	protected EMConnectionListener connectionListener = new EMConnectionListener() {

		@Override
		public void onDisconnected(int error) {
			// Any other code posts message 0, which handleMessage sends to its default branch with
			// no work; only reconnects post 1.
			if (error == -1023 || error == -1014) {
				// Account removed or logged in elsewhere
				conflictFlag = true;
			} else {
				handler.sendEmptyMessage(0);
			}
		}

		@Override
		public void onConnected() {
			handler.sendEmptyMessage(1);
		}
	};
	/**
	 * Created with the activity on the main thread, so connection callbacks from SDK threads reach
	 * the fragments on the UI thread through it.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
                // Reload notices, user info and contacts after reconnecting
                notifyFragment.loadNotices(111);
				settingFragment.loadUserProfile();
				addressFragment.loadContactsFromServer();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Listens for contact changes
	 */
	public class ContactListener implements EMContactListener {

		@Override
		public void onContactAdded(List<String> usernameList) {
			// Only usernames missing from the in-memory map are written to userDao, but every
			// listed user is then put into the map, replacing known entries with a new EaseUser;
			// example: [a, b] with a known saves only b and replaces both entries.
			Map<String, EaseUser> localUsers = AccountManager.getInstance().getContactList();
			Map<String, EaseUser> toAddUsers = new HashMap<>();
			for (String username : usernameList) {
				EaseUser user = new EaseUser(username);
				if (!localUsers.containsKey(username)) {
					userDao.saveContact(user);
				}
				toAddUsers.put(username, user);
			}
			localUsers.putAll(toAddUsers);
			
		}

		@Override
		public void onContactDeleted(final List<String> usernameList) {
			// Each removed user is dropped from the in-memory map, the user table and the stored
			// invites; the UI part then closes an open chat with one of them and refreshes the
			// badge and list.
			Map<String, EaseUser> localUsers = AccountManager.getInstance().getContactList();
			for (String username : usernameList) {
				localUsers.remove(username);
				userDao.deleteContact(username);
				inviteMessgeDao.deleteMessage(username);
			}
			runOnUiThread(new Runnable() {
				public void run() {
					// Close the open chat with a removed contact
                    String st10 = getResources().getString(R.string.have_you_removed);
                    if(ChatActivity.activityInstance!=null&&usernameList.contains(ChatActivity.activityInstance.getToChatUsername())){
                        Toast.makeText(MainActivity.this, ChatActivity.activityInstance.getToChatUsername()+st10, Toast.LENGTH_LONG)
                                .show();
                        ChatActivity.activityInstance.finish();
                    }
                    updateUnreadMsgBadge();
					conversationFragment.refresh();
				}
			});

		
		}

		@Override
		public void onContactInvited(String username, String reason) {
			// Earlier personal invites (no group id) from the same user are deleted first, so the
			// list keeps one entry per inviter; the new one gets the current time, the reason and
			// BEINVITEED status.
			List<InviteMessage> msgs = inviteMessgeDao.getMessagesList();

			for (InviteMessage inviteMessage : msgs) {
				if (inviteMessage.getGroupId() == null && inviteMessage.getFrom().equals(username)) {
					inviteMessgeDao.deleteMessage(username);
				}
			}
            InviteMessage msg=new InviteMessage();
            msg.setFrom(username);
            msg.setTime(System.currentTimeMillis());
            msg.setReason(reason);
			Log.d(TAG, username + "\u8bf7\u6c42\u52a0\u4f60\u4e3a\u597d\u53cb,reason: " + reason);
			msg.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
			handleInvite(msg);

		}

		@Override
		public void onContactAgreed(String username) {
			// Returns without saving when any stored message, group or personal, is already from
			// this user, which avoids a duplicate entry.
			List<InviteMessage> msgs = inviteMessgeDao.getMessagesList();
			for (InviteMessage inviteMessage : msgs) {
				if (inviteMessage.getFrom().equals(username)) {
					return;
				}
			}
            InviteMessage msg=new InviteMessage();
            msg.setFrom(username);
            msg.setTime(System.currentTimeMillis());

			Log.d(TAG, username + "\u540c\u610f\u4e86\u4f60\u7684\u597d\u53cb\u8bf7\u6c42");
			msg.setStatus(InviteMessage.InviteMesageStatus.BEAGREED);
			handleInvite(msg);

		}

		@Override
		public void onContactRefused(String username) {
			// A refusal is only logged, with the username as the log tag; nothing is stored or
			// shown.
			Log.d(username, username + "\u62d2\u7edd\u4e86\u4f60\u7684\u597d\u53cb\u8bf7\u6c42");
		}

	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * EventBus delivers onEventMainThread methods on the main thread to subscribers registered, as
     * here, in onCreate.
     */
    public void onEventMainThread(ToggleState toggleState) {
        unreadNotifyCount = toggleState.getCount();
        updateUnreadNotifyBadge();
    }

    public void onEventMainThread(VersionUpdate versionUpdate) {
        // Only sets the static flag on UserProfileFragment; nothing is redrawn here.
        UserProfileFragment.hasNewVersion = versionUpdate.isNewVersion();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the share API first, whatever the request code.
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
        // Only the resolution request clears resolvingError, letting a(b) try again later; the
        // client is restarted only when the result is 0 and both client checks are false.
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            resolvingError = false;
            int result = com.huawei.hms.api.c.a().a(this);

            if (result == 0) {
                // Reconnect once the error is resolved
                if (!hmsClient.d() && !hmsClient.c()) {
                    hmsClient.a();
                }
            }
        }
    }
    /**
     * Logged as onConnected; enables push, then requests the token and queries push state, and
     * both of those recheck the connection.
     */
    @Override
    public void e() {
        LogUtils.log("huawei", "onConnected, IsConnected: " + hmsClient.c());

        enablePush(true);
        getPushToken();
        queryPushState();
    }

    @Override
    public void a(int i) {
        LogUtils.log("huawei", "onConnectionSuspended, cause: " + i + ", IsConnected: " + hmsClient.c());
    }

    @Override
    public void a(com.huawei.hms.api.b connectionResult) {
        LogUtils.log("huawei", "onConnectionFailed, ErrorCode: " + connectionResult.a());
        String release = Build.VERSION.RELEASE;
        // Only Huawei devices above API 19 try to resolve the error
        if (Build.BRAND.equalsIgnoreCase("Huawei") && Build.VERSION.SDK_INT > 19 && !resolvingError) {
            int resultCode = connectionResult.a();
            com.huawei.hms.api.c api = com.huawei.hms.api.c.a();
            if (api.a(resultCode)) {
                // The result of the resolution arrives in onActivityResult
                resolvingError = true;
                api.a(this, resultCode, REQUEST_RESOLVE_ERROR, this);
            }
        }
    }

    @Override
    public void b(com.huawei.hms.api.b connectionResult) {
        // Logged as onUpdateFailed; clearing resolvingError lets the next connection failure start
        // a new resolution.
        LogUtils.log("huawei", "onUpdateFailed, ErrorCode: " + connectionResult.a());
        resolvingError = false;
    }

}
