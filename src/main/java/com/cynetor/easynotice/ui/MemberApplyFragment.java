/*
 * Lists applications from users to join a unit, fetched by GET with the current user's id, and
 * reports how many are still pending. onCreateView calls refresh once, and refresh can be called
 * again. Each successful answer replaces the contents of the reviews list the adapter holds, then
 * a BadgeEvent of type 1 carries the pending count over EventBus. A failed request shows a toast
 * and leaves the list and badge unchanged.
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
import com.cynetor.easynotice.event.BadgeEvent;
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

//成员申请：加入单位的申请
public class MemberApplyFragment extends BaseFragment {
	private static final String TAG = MemberApplyFragment.class.getName();
	private XListView listView;
	private UserOrganizationReviewAdapter adapter;
	private List<UserOrganizationReview> reviews = new ArrayList<UserOrganizationReview>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_organization_list, null);
		listView = (XListView) view.findViewById(R.id.org_list);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		adapter = new UserOrganizationReviewAdapter(getActivity(), reviews);
		listView.setAdapter(adapter);
		refresh();
		return view;
	}

	public void refresh() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", PrefsManager.getInstance().getId() + "");
		// The time value makes each request's query string different.
		params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
		NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getUserOrgReviewlist", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Cleared before parsing, so an empty body or bad JSON leaves an empty
						// list.
						reviews.clear();
						try {
							if (StringUtils.isNotEmpty(responseInfo.result)) {
								// The body is parsed straight into UserOrganizationReview objects,
								// with no decryption step.
								reviews.addAll(JSON.parseArray(responseInfo.result, UserOrganizationReview.class));
							}
						} catch (Exception e) {
							Log.e(TAG, "JSONException", e);
						}
						adapter.notifyDataSetChanged();
						int pending = 0;
						for (UserOrganizationReview review : reviews) {
							// Only status 0 counts: three rows with statuses 0, 0, 2 give a count
							// of 2.
							if (review.getStatus() == 0) {
								pending++;
							}
						}
						// 红点：未处理的申请数
						BadgeEvent badgeEvent = new BadgeEvent();
						// Type 1 marks the member badge; the unit applications page sends type 3.
						badgeEvent.setType(1);
						// The count is sent with visible set to false, the same as on the unit
						// applications page.
						badgeEvent.setVisible(false);
						badgeEvent.setCount(pending);
						EventBus.getDefault().post(badgeEvent);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.showShort(getActivity(), "加载失败");
					}
				});
	}
}
