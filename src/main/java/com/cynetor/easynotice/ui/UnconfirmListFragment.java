package com.cynetor.easynotice.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.NoticeUserAdapter;
import com.cynetor.easynotice.event.Size;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.domain.NoticeUser;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.utils.CollectionUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.PrefsManager;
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
import java.util.Map;

public class UnconfirmListFragment extends BaseFragment implements XListView.OnRefreshListener{
	
	private XListView listView;
	private boolean initialized;
	public static UnconfirmListFragment instance;
	private NoticeUserAdapter adapter;
	private TextView allUrgeText;
	private boolean firstLoad = true;
	List<NoticeUser> unconfirmUsers = new ArrayList<NoticeUser>();//未阅NoticeUser
	List<NoticeUser> confirmedUsers = new ArrayList<NoticeUser>();//已阅NoticeUser
	Long noticeId = -1L;
	String receiverType;
	public static LoadingDialogHelper loadingDialog;
	private int type;
	// 联系人列表
	private List<SortModel> sourceData = new ArrayList<SortModel>();
	List<SortModel> sortModels = new ArrayList<SortModel>();
	private HashMap<String, Boolean> checkedMap = new HashMap<String, Boolean>();
	private int loadedPages;
	public static final int REQUEST_DELEGATE = 2;
	public UnconfirmListFragment(){
	}
	public UnconfirmListFragment(Long id, String receiverType, int type){
		this.noticeId = id;
		this.receiverType = receiverType;
		this.type=type;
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
		if (savedInstanceState != null && savedInstanceState.containsKey("noticeId")) {
			noticeId = savedInstanceState.getLong("noticeId");
			receiverType = savedInstanceState.getString("receiverType");
			type = savedInstanceState.getInt("type");
		}
		View contentView = inflater.inflate(R.layout.fragment_unconfirm_list, null);
		instance=this;
		initView(contentView);
		loadData("0", 1);//第一次加载填充数据
		return contentView;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.log("req", "UnconfirmListFragment--onDestroy()方法调用了");
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unconfirmUsers.clear();
		confirmedUsers.clear();
		sourceData.clear();
		checkedMap.clear();
		sortModels.clear();
		LogUtils.log("req", "UnconfirmListFragment--onDestroyView()方法调用了");
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	public void initView(View contentView) {
		loadingDialog = LoadingDialogHelper.newInstance();
		allUrgeText = (TextView) contentView.findViewById(R.id.all_urge_tv);
		listView = (XListView) contentView.findViewById(R.id.unconfirm_list);

		allUrgeText.setOnClickListener(this);
		listView.setRefreshListener(this);
		listView.resetState();
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * 加载数据
	 * @param status 信息阅读状态 0已发布（未阅） 1为已阅
	 * @param currentPage 当前页
	 */
	private void loadData(final String status, int currentPage) {
		loadingDialog.show(getActivity(), "数据加载中...");

		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("noticeId", "" + noticeId);
		params.addQueryStringParameter("receiverType", "" + receiverType);
		params.addQueryStringParameter("status", "" + status);
		params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
		NoticeHttp.get("http://notice-server.example:81/ens/notice/open/getNoticeUserList", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					if(StringUtils.isNotEmpty(responseInfo.result)) {
					unconfirmUsers.clear();
					confirmedUsers.clear();
					sourceData.clear();
					if (status.equals("0")) {
						if (null != responseInfo.result) {
							LogUtils.log("req", "UnconfirmListFragment--size()==" + NoticeUser.jsonToList(responseInfo.result).size());
							unconfirmUsers.addAll(NoticeUser.jsonToList(responseInfo.result));
							loadedPages++;
							Size size = new Size();
							size.setWidth(1);
							size.setHeight(unconfirmUsers.size());
							EventBus.getDefault().post(size);
							setupAdapter(NoticeUser.jsonToList(responseInfo.result));
						}
						if(!CollectionUtils.isCollectionNotEmpty(unconfirmUsers)||unconfirmUsers.get(0).getNotice().getStatus()==0){
							allUrgeText.setVisibility(View.GONE);
						}
						if(type==1) {
							allUrgeText.setVisibility(View.GONE);
						}
					} else {
						if (null != responseInfo.result) {
							confirmedUsers.addAll(NoticeUser.jsonToList(responseInfo.result));
						}
						Size size = new Size();
						size.setWidth(2);
						size.setHeight(confirmedUsers.size());
						EventBus.getDefault().post(size);
					}
				}
				} catch (Exception e) {
				}finally {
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

	private void setupAdapter(List<NoticeUser> noticeUserList) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NoticeUserAdapter.ViewHolder holder = (NoticeUserAdapter.ViewHolder)view.getTag();
				if (holder.checkBox.isChecked()) {
					holder.checkBox.setChecked(false);
					checkedMap.put(sourceData.get(position - 1).getId(), false);
				} else {
					holder.checkBox.setChecked(true);
					checkedMap.put(sourceData.get(position - 1).getId(), true);
				}
			}
		});
		//信息联系人列表


		sourceData.addAll(buildSortModels(noticeUserList));
		LogUtils.log("req", "unconfirmSourceDataList.size====>>>>"+sourceData.size());
		adapter = new NoticeUserAdapter(getActivity(), sourceData, checkedMap, type);
		listView.setAdapter(adapter);
		adapter.setCheckable(false);
	}

	private List<SortModel> buildSortModels(List<NoticeUser> list) {
		SortModel sortModel = null;
		for (int i = 0; i < list.size(); i++) {
			NoticeUser noticeUser = list.get(i);
			sortModel = new SortModel();
			sortModel.setContactName(noticeUser.getUser().getUsername());
			sortModel.setContactPhone(noticeUser.getUser().getPhone());
			sortModel.setId(""+noticeUser.getId());
			sortModel.setContactPortrait("" + noticeUser.getNotice().getCategory());
			sortModel.setSortLetters("" + noticeUser.getNotice().getStatus());
			sortModel.setUser(noticeUser.getUser());
			sortModels.add(sortModel);
			checkedMap.put(""+noticeUser.getId(),false);
		}
		return sortModels;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_DELEGATE:
					handleDelegation(data);
					break;
			}
		}
	}

	public void handleDelegation(Intent data) {

		Map<String, Object> sourceDataMap = (Map<String, Object>) data.getSerializableExtra("SourceDataMap");
		if (!(sourceDataMap==null || sourceDataMap.isEmpty() || sourceDataMap.size() <= 0)) {
			for (Map.Entry<String, Object> entry : sourceDataMap.entrySet()) {
					RequestParams params = new RequestParams();
					params.addQueryStringParameter("noticeUserId", "" + ViewReceiverDetailsActivity.parameter);
					params.addQueryStringParameter("delegationUserId", "" + entry.getKey());
					params.addQueryStringParameter("userId", "" + PrefsManager.getInstance().getId());
					params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
					NoticeHttp.get("http://notice-server.example:81/ens/notice/open/delegation", params, new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								if ("200".equals(responseInfo.result)) {
									ToastUtils.showShort(getActivity(), "委托成功！");
								}
							} catch (Exception e) {
							}
						}
						@Override
						public void onFailure(HttpException e, String s) {
							ToastUtils.showShort(getActivity(), "委托失败！");
						}
						@Override
						public void onCancelled() {
						}
					});
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
			case R.id.btn_urge_all://催办全部
			case R.id.all_urge_tv://全部催阅
				if (adapter != null &&unconfirmUsers.size()>0) {
					Log.i("task1","unconfirmNoticeUsers.get(0).getId()="+unconfirmUsers.get(0).getId());
					adapter.sendSpeedNotice(""+unconfirmUsers.get(0).getId(), "1");
				}
			break;
		}
	}
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {

	}
}
