/*
 * Lists the phone's address book, lets the user filter it, and marks which numbers belong to
 * registered users and existing friends. onCreate builds the views first, then loadContacts fills
 * contacts synchronously from the contacts provider, deduplicates and sorts it, and only
 * afterwards is the adapter bound to that same list. loadContacts also sends every number in one
 * encrypted, signed request, and the asynchronous reply updates entries in place before refreshing
 * the adapter. The search box swaps in a new adapter over either the filtered list or the full
 * list on every text change.
 */
package com.cynetor.easynotice.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.util.HanziToPinyin;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.ContactsAdapter;
import com.cynetor.easynotice.db.UserDao;
import com.cynetor.easynotice.net.ApiService;
import com.cynetor.easynotice.net.RetrofitClient;
import com.cynetor.easynotice.domain.ContactInfo;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.PhoneUtils;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 通讯录
 */
public class SelectContactsActivity extends BaseActivity {
	private ListView contactsListView;
	private LinearLayout emptyLayout;
	private EditText searchEditText;

	private LoadingDialogHelper loadingDialog;
	private ContactsAdapter contactsAdapter;
	/**
	 * Full, deduplicated and sorted contact list. The filter and the server reply both read from
	 * it, and its ContactInfo objects are shared with filteredContacts.
	 */
	List<ContactInfo> contacts = new ArrayList<ContactInfo>();
	/**
	 * Rebuilt from contacts on each keystroke; it holds the same ContactInfo objects that contacts
	 * holds.
	 */
	List<ContactInfo> filteredContacts = new ArrayList<ContactInfo>();

	/**
	 * 注册的环信id
	 */
	private Map<String, EaseUser> phoneUsers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_contacts);
		initViews();
		loadContacts();
		// The adapter is created after loadContacts so it wraps the already filled list; the
		// request callback later notifies it.
		contactsAdapter = new ContactsAdapter(this, contacts);
		contactsListView.setAdapter(contactsAdapter);
	}

	@Override
	protected void initViews() {
		super.initViews();
		titleBar.setTitle("手机联系人");
		contactsListView = (ListView) findViewById(R.id.contacts_lv);
		emptyLayout = (LinearLayout) findViewById(R.id.contacts_list_empty_ll);
		searchEditText = (EditText) findViewById(R.id.search_et);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the whole field text rather than s. A keyword of digits only (per
				// PhoneUtils.isNumeric) is matched as a substring of phone numbers, and anything
				// else as a substring of names, so "23" keeps every number containing 23.
				String keyword = searchEditText.getText().toString();
				if (!StringUtils.isEmpty(keyword)) {
					filteredContacts.clear();
					LogUtils.log("req", "输入内容：" + s);
					if (PhoneUtils.isNumeric(keyword)) {
						for (int i = 0; i < contacts.size(); i++) {
							ContactInfo contactInfo = contacts.get(i);
							if (contactInfo.getPhone().contains(keyword)) {
								filteredContacts.add(contactInfo);
							}
						}
					} else {
						for (int i = 0; i < contacts.size(); i++) {
							ContactInfo contactInfo = contacts.get(i);
							if (contactInfo.getName().contains(keyword)) {
								filteredContacts.add(contactInfo);
							}
						}
					}
					// A new adapter replaces the old one on each change instead of being notified,
					// so contactsAdapter always points at the list currently shown.
					contactsAdapter = new ContactsAdapter(context, filteredContacts);
					contactsListView.setAdapter(contactsAdapter);
				} else {
					// An empty box drops the filter and restores the full list.
					filteredContacts.clear();
					contactsAdapter = new ContactsAdapter(context, contacts);
					contactsListView.setAdapter(contactsAdapter);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void loadContacts() {
		String phoneNumber;
		String phoneName;
		Cursor cursor = this.context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				null, null, null);
		if (null != cursor) {
			while (cursor.moveToNext()) {
				phoneName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				// Spaces are stripped so that the same number written with different spacing
				// compares equal, both during deduplication and when matching the server reply.
				phoneNumber = phoneNumber.trim().replace(" ", "");
				ContactInfo contactInfo = new ContactInfo(phoneName, phoneNumber);
				// Sort letter is "#" for names starting with a digit. Otherwise it is the
				// upper-cased first letter of the first character's pinyin, so a name starting
				// with 张 yields "Z". Any result outside a–z also becomes "#".
				if (Character.isDigit(phoneName.charAt(0))) {
					contactInfo.setSortLetter("#");
				} else {
					contactInfo.setSortLetter(HanziToPinyin.getInstance().get(phoneName.substring(0, 1)).get(0).target
							.substring(0, 1).toUpperCase());
					char sortString = contactInfo.getSortLetter().toLowerCase().charAt(0);
					if (sortString < 'a' || sortString > 'z') {
						contactInfo.setSortLetter("#");
					}
				}
				contacts.add(contactInfo);
				LogUtils.log("task1", "首字母：" + contactInfo.getSortLetter() + ",姓名：" + phoneName + ",电话：" + phoneNumber);
			}

			// With no contacts the empty layout is shown and no registration request is sent.
			if (null == contacts || contacts.size() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
				return;
			}
			// 去除重复数据
			for (int i = 0; i < contacts.size() - 1; i++) {
				for (int j = contacts.size() - 1; j > i; j--) {
					if (contacts.get(j).getPhone().equals(contacts.get(i).getPhone())) {
						contacts.remove(j);
					}
				}
			}

			phoneUsers = new UserDao(context).getUserMap();
			Collections.sort(contacts, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					return compareContacts((ContactInfo) o1, (ContactInfo) o2);
				}

				public int compareContacts(ContactInfo p1, ContactInfo p2) {
					// Equal letters fall back to name order, "#" sorts after every letter, and
					// other letters compare alphabetically, so "A" < "Z" < "#".
					if (p1.getSortLetter().equals(p2.getSortLetter())) {
						return p1.getName().compareTo(p2.getName());
					} else {
						if ("#".equals(p1.getSortLetter())) {
							return 1;
						} else if ("#".equals(p2.getSortLetter())) {
							return -1;
						} else {
							return p1.getSortLetter().compareTo(p2.getSortLetter());
						}
					}
				}
			});
			// Joins all phones with commas and drops the trailing comma, so two contacts give
			// "p1,p2"; this string is the only request field.
			StringBuffer stringBuffer = new StringBuffer();
			for (ContactInfo contactInfo : contacts) {
				stringBuffer.append(contactInfo.getPhone() + ",");
			}
			String str = stringBuffer.toString();
			if (str.length() > 0) {
				str = str.substring(0, str.length() - 1);
			}
			LogUtils.log("task1", "str===" + str);

			/***********************
			 * 请求是否注册
			 ******************************/
			loadingDialog = LoadingDialogHelper.newInstance();
			loadingDialog.show(SelectContactsActivity.this, null);
			JSONObject paramsJSON = new JSONObject();
			paramsJSON.put("phone", str);
			String signStr = SignUtils.sign(paramsJSON);
			BaseReq baseReq = new BaseReq();
			// The signature is computed over the plain params, while the params themselves are
			// sent encrypted.
			baseReq.setParams(CryptoUtils.encrypt(paramsJSON.toJSONString()));
			baseReq.setSignature(signStr);
			LogUtils.log("task1", "请求json==" + baseReq.toJsonString());
			RetrofitClient.getInstance().create(ApiService.class).checkRegistered(baseReq.toJsonString())
					.enqueue(new retrofit2.Callback<String>() {

						@Override
						public void onResponse(Call<String> call, final Response<String> response) {
							loadingDialog.dismiss();
							LogUtils.log("req", "是否通知到注册用户解密完数据response.body():" + response.body() + ",response.message():"
									+ response.message() + ",response.code():" + response.code());
							// When the body parses to null the callback returns without refreshing
							// the list.
							JSONObject jsonObject = JSONObject.parseObject(response.body());
							if (null == jsonObject) {
								return;
							}
							String status = jsonObject.getString("status");
							String data = jsonObject.getString("data");
							// Only status "0" with non-empty data updates contacts. The data field
							// is encrypted and decrypts to a JSON array of objects with phoneNo,
							// isRegistered and uid.
							if ("0".equals(status)) {
								if (!StringUtils.isEmpty(data)) {
									data = CryptoUtils.decrypt(data);
									LogUtils.log("req", "是否通知到注册用户解密完数据=" + data);
									JSONArray array = JSONArray.parseArray(data);
									List<ContactInfo> infos = new ArrayList<ContactInfo>();
									for (int i = 0; i < array.size(); i++) {
										JSONObject obj = (JSONObject) array.get(i);
										// 返回数已注册用户id
										ContactInfo contactInfo = new ContactInfo();
										contactInfo.setPhone(obj.getString("phoneNo"));
										contactInfo.setRegistered(obj.getString("isRegistered"));
										contactInfo.setUid(obj.getString("uid"));
										LogUtils.log("task1", "phoneNo=" + contactInfo.getPhone() + "isRegistered="
												+ contactInfo.getRegistered() + "uid=" + contactInfo.getUid());
										infos.add(contactInfo);
									}

									// Each server entry is matched against every contact with the
									// same phone; after deduplication that is at most one contact.
									for (ContactInfo info : infos) {
										for (int i = 0; i < contacts.size(); i++) {
											ContactInfo contactInfo = contacts.get(i);
											if (info.getPhone().equals(contactInfo.getPhone())) {
												contactInfo.setRegistered(info.getRegistered());
												contactInfo.setUid(info.getUid());
												contacts.set(i, contactInfo);
											}
										}
									}

									// Friend flags come from the local user map, compared by phone
									// with null checks on both sides.
									for (EaseUser user : phoneUsers.values()) {
										for (int i = 0; i < contacts.size(); i++) {
											ContactInfo contactInfo = contacts.get(i);
											if ((null != user.getPhone() && null != contactInfo.getPhone())
													&& user.getPhone().equals(contactInfo.getPhone())) {
												contactInfo.setFriend(true);
												contacts.set(i, contactInfo);
											}
										}
									}

								}
							}
							// Runs for every parsed reply whatever its status, so the list is
							// redrawn even when nothing changed.
							contactsAdapter.notifyDataSetChanged();
						}

						@Override
						public void onFailure(Call<String> call, Throwable t) {
							// On failure only the dialog closes, and contacts keep their default
							// registration and friend state.
							loadingDialog.dismiss();
						}
					});
		}
	}

}
