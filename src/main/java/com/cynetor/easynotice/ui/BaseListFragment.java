package com.cynetor.easynotice.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetor.easynotice.AccountManager;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.widget.dialog.TitlePopupWindow;
import com.easemob.chat.EMContactManager;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.ui.EaseBaseFragment;
import com.easemob.easeui.widget.EaseTitleBar;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 联系人列表的基类: 标题栏, 内容区 (contentContainer) 中的联系人列表 (按首字母排序, 不含黑名单),
 * 以及长按菜单选中的联系人
 */
public abstract class BaseListFragment extends EaseBaseFragment {

	protected ListView listView;
	protected FrameLayout contentContainer;
	protected List<EaseUser> contactList = new ArrayList<EaseUser>();
	protected List<String> blackList = new ArrayList<String>();
	protected ContactListLayout contactListLayout = new ContactListLayout();
	protected EaseUser contextMenuUser;
	protected String contextMenuUsername;
	/** 标题栏右侧按钮弹出的菜单 (子类创建并在 setUpView 中显示) */
	protected TitlePopupWindow popupMenu;

	private Map<String, EaseUser> contactsMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		EaseTitleBar bar = new EaseTitleBar(getActivity());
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
		blackList = EMContactManager.getInstance().getBlackListUsernames();
		loadContactList();
		listView.setAdapter(contactListLayout.adapter);
	}

	/**
	 * 联系人来源; 未设置时用当前帐号的联系人
	 */
	public void setContactsMap(Map<String, EaseUser> contactsMap) {
		this.contactsMap = contactsMap;
	}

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

	public void refreshContactList() {
		loadContactList();
		contactListLayout.refresh();
	}

	private void loadContactList() {
		contactList.clear();
		Map<String, EaseUser> map = contactsMap != null ? contactsMap : AccountManager.getInstance().getContactList();
		synchronized (map) {
			for (EaseUser user : map.values()) {
				if (blackList == null || !blackList.contains(user.getUsername())) {
					contactList.add(user);
				}
			}
		}
		Collections.sort(contactList, new Comparator<EaseUser>() {
			@Override
			public int compare(EaseUser a, EaseUser b) {
				int c = a.getInitialLetter().compareTo(b.getInitialLetter());
				return c != 0 ? c : String.valueOf(a.getUsername()).compareTo(String.valueOf(b.getUsername()));
			}
		});
	}

	/**
	 * 列表的显示部分: 每行一个联系人 (昵称, 没有昵称时为用户名)
	 */
	protected class ContactListLayout {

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
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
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
