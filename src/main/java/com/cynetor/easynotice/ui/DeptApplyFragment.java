/*
 * Lists applications from units to attach under a superior unit, fetched by GET with the current
 * user's id, and reports how many are still pending. onCreateView calls refresh once, and refresh
 * can be called again at any time. Each successful answer replaces the contents of the reviews
 * list the adapter holds, then a BadgeEvent of type 3 carries the pending count over EventBus. A
 * failed request only shows a toast and leaves the list and badge as they were.
 */
package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.OrganizationReviewAdapter;
import com.cynetor.easynotice.domain.OrganizationReview;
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

//单位申请：单位挂靠上级单位的申请
public class DeptApplyFragment extends BaseFragment {
	private static final String TAG = DeptApplyFragment.class.getName();
	private XListView listView;
	private OrganizationReviewAdapter adapter;
	private List<OrganizationReview> reviews = new ArrayList<OrganizationReview>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_organization_list, null);
		listView = (XListView) view.findViewById(R.id.org_list);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		adapter = new OrganizationReviewAdapter(getActivity(), reviews);
		listView.setAdapter(adapter);
		refresh();
		return view;
	}

	public void refresh() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", PrefsManager.getInstance().getId() + "");
		// The current time changes the query string on every call, so no two requests share a URL.
		params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
		NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getOrgReviewlist", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Cleared before parsing, so an empty body or a parse error leaves an
						// empty list instead of old rows.
						reviews.clear();
						try {
							if (StringUtils.isNotEmpty(responseInfo.result)) {
								reviews.addAll(OrganizationReview.jsonToObject(responseInfo.result));
							}
						} catch (Exception e) {
							Log.e(TAG, "JSONException", e);
						}
						// The count below is taken after the adapter is told, from the same list
						// it shows.
						adapter.notifyDataSetChanged();
						int pending = 0;
						for (OrganizationReview review : reviews) {
							// Status 0 counts as pending: statuses 0, 1, 0 give a count of 2.
							if (review.getStatus() == 0) {
								pending++;
							}
						}
						// 红点：未处理的申请数
						BadgeEvent badgeEvent = new BadgeEvent();
						badgeEvent.setType(3);
						// The badge event carries the count with visible set to false; type 3
						// tells it apart from the member badge, which uses type 1.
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
