/*
 * Shows, read-only, the receivers of one notice that the server reports with status 1.
 * onCreateView restores noticeId, receiverType and type from the saved bundle that
 * onSaveInstanceState writes, wires an adapter to sourceData and checkedMap, then calls loadData.
 * loadData's success callback parses the response, posts the count on the EventBus, and turns each
 * NoticeUser into a SortModel through buildSortModels. The adapter holds the same list and map
 * instances, so both are cleared and refilled in place rather than replaced.
 */
package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.NoticeUserAdapter;
import com.cynetor.easynotice.domain.NoticeUser;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.event.Size;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.cynetor.easynotice.widget.listview.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 已确认（已阅/已填写）的接收人列表
 */
public class ConfirmedReceiverFragment extends BaseFragment {

	private XListView listView;
	private NoticeUserAdapter adapter;
	/**
	 * Holds the parsed response of the latest successful load and is emptied before each refill.
	 */
	List<NoticeUser> confirmedUsers = new ArrayList<NoticeUser>();//已阅NoticeUser
	/**
	 * Stays -1 unless the three-argument constructor or restored state sets it, and is then sent
	 * as "-1" in the query.
	 */
	Long noticeId = -1L;
	String receiverType;
	private LoadingDialogHelper loadingDialog;
	private int type;
	private List<SortModel> sourceData = new ArrayList<SortModel>();
	/**
	 * Keys are NoticeUser ids as text, all mapped to false; the adapter receives it even though
	 * checking is turned off.
	 */
	private HashMap<String, Boolean> checkedMap = new HashMap<String, Boolean>();

	public ConfirmedReceiverFragment() {
	}

	/**
	 * A fragment the system recreates is built with the no-argument constructor, so these values
	 * reach it only through the bundle written in onSaveInstanceState.
	 */
	public ConfirmedReceiverFragment(Long id, String receiverType, int type) {
		this.noticeId = id;
		this.receiverType = receiverType;
		this.type = type;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("noticeId", noticeId);
		outState.putString("receiverType", receiverType);
		outState.putInt("type", type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The key check keeps the constructor's values when the bundle exists but was not written
		// by onSaveInstanceState.
		if (savedInstanceState != null && savedInstanceState.containsKey("noticeId")) {
			noticeId = savedInstanceState.getLong("noticeId");
			receiverType = savedInstanceState.getString("receiverType");
			type = savedInstanceState.getInt("type");
		}
		View contentView = inflater.inflate(R.layout.fragment_confirmed_receiver, null);
		loadingDialog = LoadingDialogHelper.newInstance();
		listView = (XListView) contentView.findViewById(R.id.confirmed_list);
		listView.resetState();
		// With pull-to-refresh and load-more both off, the list is filled only by the single
		// loadData call each time the view is created.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		adapter = new NoticeUserAdapter(getActivity(), sourceData, checkedMap, type);
		listView.setAdapter(adapter);
		adapter.setCheckable(false);
		loadData();
		return contentView;
	}

	/**
	 * 加载已阅 (status 1) 的接收人
	 */
	private void loadData() {
		loadingDialog.show(getActivity(), "数据加载中...");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("noticeId", "" + noticeId);
		params.addQueryStringParameter("receiverType", "" + receiverType);
		// Status 1 is the only filter value this screen asks for; the other query values come from
		// the fragment's fields.
		params.addQueryStringParameter("status", "1");
		// The current time changes the query on every call, so no two requests share the same URL.
		params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
		NoticeHttp.get("http://notice-server.example:81/ens/notice/open/getNoticeUserList", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					confirmedUsers.clear();
					if (StringUtils.isNotEmpty(responseInfo.result)) {
						confirmedUsers.addAll(NoticeUser.jsonToList(responseInfo.result));
					}
					// The count travels as the height of a Size event with width 2; for example,
					// three confirmed users post width 2 and height 3.
					Size size = new Size();
					size.setWidth(2);
					size.setHeight(confirmedUsers.size());
					EventBus.getDefault().post(size);
					sourceData.clear();
					// checkedMap must be cleared before buildSortModels runs, because that call
					// fills it; clearing afterwards would drop every entry just written.
					checkedMap.clear();
					sourceData.addAll(buildSortModels(confirmedUsers));
					adapter.setContacts(sourceData);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				} finally {
					// Running in finally dismisses the dialog even when parsing or binding throws
					// inside the try.
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				loadingDialog.dismiss();
				ToastUtils.showShort(getActivity(), "数据加载失败");
			}

			@Override
			public void onCancelled() {
				loadingDialog.dismiss();
			}
		});
	}

	/**
	 * Each NoticeUser becomes one SortModel, and its id is added to checkedMap as a side effect.
	 * The notice category is stored, as text, in the portrait field. Two users with the same id
	 * give two rows but only one map entry.
	 */
	private List<SortModel> buildSortModels(List<NoticeUser> list) {
		List<SortModel> models = new ArrayList<SortModel>();
		for (NoticeUser noticeUser : list) {
			SortModel sortModel = new SortModel();
			sortModel.setContactName(noticeUser.getUser().getUsername());
			sortModel.setContactPhone(noticeUser.getUser().getPhone());
			sortModel.setId("" + noticeUser.getId());
			sortModel.setContactPortrait("" + noticeUser.getNotice().getCategory());
			sortModel.setSortLetters("0");//已确认：不显示催促、委托
			sortModel.setUser(noticeUser.getUser());
			models.add(sortModel);
			checkedMap.put("" + noticeUser.getId(), false);
		}
		return models;
	}
}
