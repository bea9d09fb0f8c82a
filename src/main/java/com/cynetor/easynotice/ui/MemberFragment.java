/*
 * Lists user applications to join a unit for review, from the same GET list as the member
 * application page, and reports the pending count. onCreateView calls refresh once with page 1.
 * Each successful answer replaces the contents of the reviews list the adapter holds; the number
 * of rows with status 0 is then posted as a PageInfo with total 1 over EventBus. A failed request
 * shows a toast and leaves everything unchanged.
 */
package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.UserOrganizationReviewAdapter;
import com.cynetor.easynotice.domain.UserOrganizationReview;
import com.cynetor.easynotice.event.PageInfo;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.listview.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

//成员审核
public class MemberFragment extends BaseFragment {
	private static final String TAG = MemberFragment.class.getName();
	private XListView memberList;
	private UserOrganizationReviewAdapter reviewAdapter;
	/**
	 * Package-visible list shared with the adapter; it is cleared and refilled in place, never
	 * replaced.
	 */
	List<UserOrganizationReview> reviews = new ArrayList<UserOrganizationReview>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_organization_list, null);
		memberList = (XListView) view.findViewById(R.id.org_list);
		memberList.setPullLoadEnable(false);
		memberList.setPullRefreshEnable(false);
		reviewAdapter = new UserOrganizationReviewAdapter(getActivity(), reviews);
		memberList.setAdapter(reviewAdapter);
		refresh(1);
		return view;
	}

	/**
	 * 加载成员申请审核列表
	 */
	public void refresh(final int page) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", PrefsManager.getInstance().getId() + "");
		// The time value makes each request's query string different.
		params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
		NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getUserOrgReviewlist", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Cleared before parsing, so a failed parse shows no rows instead of old
						// ones.
						reviews.clear();
						try {
							if (StringUtils.isNotEmpty(responseInfo.result)) {
								reviews.addAll(JSON.parseArray(responseInfo.result, UserOrganizationReview.class));
							}
						} catch (Exception e) {
							Log.e(TAG, "JSONException", e);
						}
						reviewAdapter.notifyDataSetChanged();
						int pending = 0;
						for (UserOrganizationReview review : reviews) {
							// Status 0 counts as waiting for review: rows with statuses 1, 0 give
							// 1.
							if (review.getStatus() == 0) {
								pending++;
							}
						}
						// 有待审核的成员时显示红点
						PageInfo pageInfo = new PageInfo();
						// This page reports with a PageInfo whose total is 1, not with a
						// BadgeEvent like the application pages.
						pageInfo.setTotal(1);
						pageInfo.setCount(pending);
						EventBus.getDefault().post(pageInfo);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network failure posts no PageInfo, so any earlier count stays as it was.
						ToastUtils.showShort(getActivity(), "加载失败");
					}
				});
	}
}
