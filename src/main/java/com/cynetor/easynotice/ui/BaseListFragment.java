/*
 * Abstract contact-list fragment built on the chat UI library's base fragment. It builds its
 * layout in code and fills contactList from a supplied map, or from the account's contacts minus
 * blocked users. The list is sorted by initial letter and then username, and a tap opens a chat.
 * Long-press offers delete or block; both run on worker threads and post UI updates back. Scan
 * results chain network calls. A join code resolves to a unit id, then to the unit, then to a
 * confirmed join, after which the subclass reloads through loadTopOrganizations. A friend code
 * fetches the user and, once confirmed, sends a contact request.
 */
package com.cynetor.easynotice.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetor.easynotice.AccountManager;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.db.InviteMessageDao;
import com.cynetor.easynotice.db.UserDao;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.QrCode;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.ui.EaseBaseFragment;
import com.easemob.easeui.widget.EaseAlertDialog;
import com.easemob.easeui.widget.EaseTitleBar;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人列表的基类: 标题栏, 内容区 (contentContainer) 中的联系人列表 (按首字母排序, 不含黑名单),
 * 点击联系人进入聊天, 长按菜单 (删除, 移入黑名单), 以及扫一扫的结果 (加好友, 加入单位)
 */
public abstract class BaseListFragment extends EaseBaseFragment {
	private static final String TAG = BaseListFragment.class.getSimpleName();
	/**
	 * These request codes are matched in onActivityResult, so screens started for a result must
	 * use the same values.
	 */
	private static final int REQUEST_ADD_CONTACT = 3;
	private static final int REQUEST_SCAN = 5;

	protected ListView listView;
	protected FrameLayout contentContainer;
	/**
	 * The adapter reads this list directly, and it is cleared and refilled in place so the adapter
	 * keeps the same object.
	 */
	protected List<EaseUser> contactList = new ArrayList<EaseUser>();
	/**
	 * Usernames left out of contactList, reread from the chat SDK on setup and after each block.
	 */
	protected List<String> blackList = new ArrayList<String>();
	protected ContactListLayout contactListLayout = new ContactListLayout();
	/**
	 * Set when the context menu opens and read when an item is chosen, so these fields carry the
	 * long-pressed row between the two callbacks.
	 */
	protected EaseUser contextMenuUser;
	protected String contextMenuUsername;
	protected Context context;
	/**
	 * addContact(Intent) replaces this map, not just clears it, with the map from the result
	 * Intent. Keys are not used, only each value's contactPhone.
	 */
	Map<String, SortModel> selectedContacts = new HashMap<String, SortModel>();

	private Map<String, EaseUser> contactsMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built in code. The title bar takes its natural height, and the content frame gets height
		// 0 with weight 1, so the list fills the rest of the screen.
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		EaseTitleBar bar = new EaseTitleBar(getActivity());
		// Gets the title_bar id so that lookups by that id find this bar.
		bar.setId(R.id.title_bar);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		contentContainer = new FrameLayout(getActivity());
		listView = new ListView(getActivity());
		contentContainer.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		root.addView(contentContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void setUpView() {
		// Read before loadContactList so that blocked users are left out of the first fill.
		blackList = EMContactManager.getInstance().getBlackListUsernames();
		loadContactList();
		listView.setAdapter(contactListLayout.adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition accounts for any header views, so the tapped row stays right
				// even if headers are added.
				String username = ((EaseUser) listView.getItemAtPosition(position)).getUsername();
				startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId", username));
			}
		});
	}

	/**
	 * 联系人来源; 未设置时用当前帐号的联系人
	 */
	public void setContactsMap(Map<String, EaseUser> contactsMap) {
		this.contactsMap = contactsMap;
	}

	/**
	 * Same as setContactsMap. It takes effect at the next setUpView or refreshContactList, not at
	 * once.
	 */
	public void setOrganizations(Map<String, EaseUser> contactsMap) {
		setContactsMap(contactsMap);
	}

	/**
	 * 把联系人移入黑名单 (后台执行), 成功后刷新列表
	 */
	protected void moveToBlacklist(final String username) {
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setMessage("正在移入黑名单...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// Blocking runs off the UI thread. Both outcomes post back to dismiss the dialog, and only
		// success rereads the block list and rebuilds contactList.
		new Thread(new Runnable() {
			public void run() {
				try {
					EMContactManager.getInstance().addUserToBlackList(username, false);
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(getActivity(), "移入黑名单成功", Toast.LENGTH_SHORT).show();
							blackList = EMContactManager.getInstance().getBlackListUsernames();
							refreshContactList();
						}
					});
				} catch (EaseMobException e) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(getActivity(), "移入黑名单失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 重新加载单位列表 (加入单位之后)
	 */
	public abstract void loadTopOrganizations();

	/**
	 * Order matters: the adapter is notified only after contactList is rebuilt.
	 */
	public void refreshContactList() {
		loadContactList();
		contactListLayout.refresh();
	}

	private void loadContactList() {
		// Clears and refills the same list object the adapter reads, so callers must notify the
		// adapter afterwards, as refreshContactList does.
		contactList.clear();
		Map<String, EaseUser> map = contactsMap != null ? contactsMap : AccountManager.getInstance().getContactList();
		// Holds the map's lock while copying, so another thread that also synchronizes on the map
		// cannot change it mid-loop.
		synchronized (map) {
			for (EaseUser user : map.values()) {
				// A null block list filters nothing out.
				if (blackList == null || !blackList.contains(user.getUsername())) {
					contactList.add(user);
				}
			}
		}
		Collections.sort(contactList, new Comparator<EaseUser>() {
			@Override
			public int compare(EaseUser a, EaseUser b) {
				// Ties on the initial letter fall back to username, and String.valueOf turns a
				// null username into the text null so the comparison does not throw. For example,
				// alice and anna both have letter A and sort as alice, then anna.
				int c = a.getInitialLetter().compareTo(b.getInitialLetter());
				return c != 0 ? c : String.valueOf(a.getUsername()).compareTo(String.valueOf(b.getUsername()));
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Canceled results are ignored entirely.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case REQUEST_ADD_CONTACT:
				addContact(intent);
				break;
			case REQUEST_SCAN:
				// The scan text comes from the result extra. It is parsed as a QrCode and acted on
				// by type only while it has not expired.
				String result = intent.getExtras().getString("result");
				QrCode qrCode = QrCode.jsonToObject(result);
				if(qrCode != null){
					if(!qrCode.isExpiration()){
						if(qrCode.getType() == 0){//0:添加好友
							confirmAddFriend(qrCode.getUniqueCode());
						}else if(qrCode.getType() == 1){//1:加入单位
							fetchOrgIdByCode(qrCode.getUniqueCode());//读取二维码对应的单位id
						}else{
							ToastUtils.showShort(context, "您扫的二维码不能识别！");
						}
					}else{
						ToastUtils.showShort(context, "您扫的二维码已经过期！");
					}
				}else{
					ToastUtils.showShort(context, "您扫的二维码不能识别！");
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 读取二维码对应的单位id
	 * @param orgCode
	 */
	private void fetchOrgIdByCode(String orgCode){
		// First step of joining by scan: the server maps the scanned code to a unit id. The id is
		// passed on only when the body is not empty, and failures are only logged.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("orgCode", orgCode);
		params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
		NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getOrgIdByCode",params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e(TAG,arg1,arg0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					if(StringUtils.isNotEmpty(arg0.result)){
						confirmJoinOrg(arg0.result);//根据单位id,读取单位，并确认加入单位
					}
				} catch (Exception e) {
					Log.e(TAG,"JSONException",e);
				}
			}

			@Override
			public void onCancelled() {
			}
		});
	}
	
	/**
	 * 根据单位id,读取单位，并确认加入单位
	 * @param organizationId
	 */
	private void confirmJoinOrg(final String organizationId){
		// Second step: loads the unit by id and asks the user to confirm. Nothing happens when the
		// parsed unit has no id.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("organizationId", organizationId);
		params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
		NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getOrganizationById",params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e(TAG,arg1,arg0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					Organization org = Organization.jsonToOrganization(arg0.result, 1);
					if(org.getId() != null){
						new AlertDialog.Builder(context)
						.setTitle("您确认要加入[" + org.getName() + "]单位吗?")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// The scan path always joins with type "3".
										joinOrg(organizationId, "3");//加入单位
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								}).show();
						
					}
				} catch (Exception e) {
					Log.e(TAG,"JSONException",e);
				}
			}

			@Override
			public void onCancelled() {
			}
		});
	}
	
	/**
	 * 加入单位
	 * @param orgPartId 单位id
	 * @param joinType 加入方式
	 */
	public void joinOrg(String orgPartId, String joinType){
		// Form body in utf-8 so that values such as non-ASCII text are encoded the same way every
		// time.
		RequestParams params = new RequestParams("utf-8");
		params.addBodyParameter("orgPartId", ""+orgPartId);
		params.addBodyParameter("userId", ""+PrefsManager.getInstance().getId());
		params.addBodyParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
		params.addBodyParameter("joinType", joinType);
		NoticeHttp.post("http://notice.example:81/ens/contacts/organization/open/joinOrg",params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e(TAG,arg1,arg0);
				MessageUtils.showError(context, arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					// Success is only the exact body 200, after which the subclass reloads its
					// units. Any other body is shown to the user through
					// ToastUtils.showTranslated.
					if("200".equals(arg0.result)){
						loadTopOrganizations();
					}else{
						ToastUtils.showTranslated(context, arg0.result);
					}
				} catch (Exception e) {
					Log.e(TAG,"JSONException",e);
				}
			}

			@Override
			public void onCancelled() {
			}
		});
	}
	
	/**
	 * 确认是否要添加好友
	 * @param userInfo 二维码中的用户标识
	 */
	private void confirmAddFriend(final String userInfo){
		// The scanned code is sent as userInfo to fetch the user for the dialog title. The same
		// code, not a field of the fetched user, is then passed to addContact.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userInfo", ""+userInfo);
		params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
		NoticeHttp.get("http://notice.example:81/ens/notice/open/getUserInfo",params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e(TAG,arg1,arg0);
				MessageUtils.showError(context, arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					User user = null;
					if(StringUtils.isNotEmpty(arg0.result)){
						user = User.jsonToVo(arg0.result);
					}
					// An empty body leaves user null, so no dialog appears.
					if(user != null){
						new AlertDialog.Builder(context)
						.setTitle("您确认要添加[" + user.getUsername() + "]为好友吗?")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										addContact(userInfo);
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								}).show();
						
					}
				} catch (Exception e) {
					Log.e(TAG,"JSONException",e);
				}
			}

			@Override
			public void onCancelled() {
			}
		});
	}
	
	/**
	 * 添加好友
	 * @param resultString
	 */
	public void addContact(final String resultString){
		// Refuses the current account's own name before any request is made.
		if(EMChatManager.getInstance().getCurrentUser().equals(resultString)){
			new EaseAlertDialog(context, R.string.not_add_myself).show();
			return;
		}

		// A name already in the contact map is never requested again, whether or not it is also
		// blocked.
		if(AccountManager.getInstance().getContactList().containsKey(resultString)){
		    //提示已在好友列表中(在黑名单列表里)，无需添加
		    if(EMContactManager.getInstance().getBlackListUsernames().contains(resultString)){
		        new EaseAlertDialog(context, R.string.user_already_in_contactlist).show();
		        return;
		    }
            new EaseAlertDialog(context, R.string.This_user_is_already_your_friend).show();
			return;
		}
		
		// The dialog cannot be dismissed by touching outside it, so it stays until the worker
		// thread posts a result.
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getResources().getString(R.string.Is_sending_a_request));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		new Thread(new Runnable() {
			public void run() {
				try {
					// 固定的申请理由
					String s = context.getResources().getString(R.string.Add_a_friend);
					// This is a network call, hence the worker thread, and any exception is shown
					// with its message added to the failure text.
					EMContactManager.getInstance().addContact(resultString, s);
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							dialog.dismiss();
							String s1 = context.getResources().getString(R.string.send_successful);
							// The literal 1 is the duration argument, equal to Toast.LENGTH_LONG.
							Toast.makeText(context, s1, 1).show();
						}
					});
				} catch (final Exception e) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							dialog.dismiss();
							String s2 = context.getResources().getString(R.string.Request_add_buddy_failure);
	                        Toast.makeText(context, s2 + e.getMessage(), 1).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 添加选择的用户手机号
	 * @param recommendData
	 */
	public void addContact(Intent recommendData){
		selectedContacts.clear();
		// The cast is unchecked, so the extra must be a Map of String to SortModel.
		selectedContacts = (Map<String, SortModel>) recommendData.getSerializableExtra("SourceDataMap");
		// An empty map does nothing: no dialog and no thread.
		if(selectedContacts.size() > 0){
			final ProgressDialog dialog = new ProgressDialog(context);
			dialog.setMessage(getResources().getString(R.string.Is_sending_a_request));
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
	
			new Thread(new Runnable() {
				public void run() {
					try {
						// 固定的申请理由
						String s = getResources().getString(R.string.Add_a_friend);
						for (Map.Entry<String, SortModel> entry : selectedContacts.entrySet()) {
							// Skips the current account and any phone already in the contact map,
							// then sends one request for each remaining phone. If one request
							// throws, the loop stops: later phones are not sent, while earlier
							// requests have already gone out.
							if(!EMChatManager.getInstance().getCurrentUser().equals(entry.getValue().getContactPhone()) 
									&& !AccountManager.getInstance().getContactList().containsKey(entry.getValue().getContactPhone())){
								EMContactManager.getInstance().addContact(entry.getValue().getContactPhone(), s);
							}
						}
						
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								dialog.dismiss();
								String s1 = getResources().getString(R.string.send_successful);
								Toast.makeText(context, s1, 1).show();
							}
						});
					} catch (final Exception e) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								dialog.dismiss();
								String s2 = getResources().getString(R.string.Request_add_buddy_failure);
		                        Toast.makeText(context, s2 + e.getMessage(), 1).show();
							}
						});
					}
				}
			}).start();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Stores the pressed row for onContextItemSelected, which later receives only the menu
		// item.
		contextMenuUser = (EaseUser) listView.getItemAtPosition(info.position);
		contextMenuUsername = contextMenuUser.getUsername();
		getActivity().getMenuInflater().inflate(R.menu.em_context_contact_list, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean flag = false;
		if (item.getItemId() == R.id.delete_contact) {
			try {
				// deleteContact returns at once and does its work on a thread. The invite messages
				// are deleted right after it starts, whether or not the contact deletion succeeds
				// later.
				deleteContact(contextMenuUser);
				InviteMessageDao dao = new InviteMessageDao(getActivity());
				dao.deleteMessage(contextMenuUser.getUsername());
			} catch (Exception e) {
				e.printStackTrace();
			}
			flag = true;
		} else if (item.getItemId() == R.id.add_to_blacklist) {
			moveToBlacklist(contextMenuUsername);
			flag = true;
		}
		// Items not handled here go to the superclass, so other menus keep working.
		if (flag) {
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}
	
    /**
     * On a worker thread, removes the contact from the chat server, then the local database, then
     * the in-memory contact map. It then drops the contact from contactList on the UI thread. A
     * failure at any step skips the later steps and shows the error.
     */
    public void deleteContact(final EaseUser tobeDeleteUser){
        String st1 = getResources().getString(R.string.deleting);
        final String st2 = getResources().getString(R.string.Delete_failed);
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(st1);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        new Thread(new Runnable() {
            public void run() {
                try {
					EMContactManager.getInstance().deleteContact(tobeDeleteUser.getUsername());
					// 删除db和内存中此用户的数据
					UserDao dao = new UserDao(getActivity());
					dao.deleteContact(tobeDeleteUser.getUsername());
					AccountManager.getInstance().getContactList().remove(tobeDeleteUser.getUsername());
					
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							// 更新界面
							contactList.remove(tobeDeleteUser);
							contactListLayout.refresh();
						}
					});

                } catch (final Exception e) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(getActivity(), st2 + e.getMessage(), 1).show();
                        }
                    });
                }

            }
        }).start();
    }

	/**
	 * 列表的显示部分: 每行一个联系人 (昵称, 没有昵称时为用户名)
	 */
	protected class ContactListLayout {

		/**
		 * Reads contactList live on every call, so changes show once refresh() notifies it.
		 */
		final BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return contactList.size();
			}

			@Override
			public EaseUser getItem(int position) {
				return contactList.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The row position doubles as the id, so ids are not stable across sorts.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row only if it is a TextView, which is what simple_list_item_1
				// inflates to.
				TextView view = convertView instanceof TextView ? (TextView) convertView
						: (TextView) LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
				EaseUser user = getItem(position);
				String nick = user.getNick();
				view.setText(nick != null && nick.length() > 0 ? nick : user.getUsername());
				return view;
			}
		};

		public void refresh() {
			adapter.notifyDataSetChanged();
		}
	}
}
