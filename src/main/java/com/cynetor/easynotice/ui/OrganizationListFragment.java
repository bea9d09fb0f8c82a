/*
 * Lists organization review entries for the current user in an XListView with pull-to-refresh
 * turned off and pull-up loading shown. onCreateView builds the list through initList and starts
 * one request through loadOrganizations. The success callback replaces the contents of the shared
 * organizations list that the adapter was given, notifies the adapter, and posts a PageInfo event
 * over EventBus for each entry whose status is 0. Failures and parse errors only show a short
 * toast.
 */
package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.OrganizationReviewAdapter;
import com.cynetor.easynotice.domain.OrganizationReview;
import com.cynetor.easynotice.event.PageInfo;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.cynetor.easynotice.widget.listview.XListView;
import com.cynetor.easynotice.widget.listview.XListView.OnRefreshListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

//接收组织机构
public class OrganizationListFragment extends BaseFragment implements OnRefreshListener {
	private XListView orgList;
	private OrganizationReviewAdapter orgAdapter;
	private boolean loaded;
	private LoadingDialogHelper loadingDialog;
	/**
	 * This is the same list instance the adapter holds. The callbacks change it in place and then
	 * notify the adapter, so it must not be reassigned.
	 */
	List<OrganizationReview> organizations=new ArrayList<>();
	private boolean hasMore = true;
	private int pageNum = 1;
	@Override
	public View onCreateView(LayoutInflater inflater,  @Nullable
			ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_organization_list, null);
		initList(view);
		// Starts the first request as soon as the view exists, before it is returned.
		loadOrganizations(pageNum);
		return view;
	}


	public void initList(View view){
		loadingDialog=LoadingDialogHelper.newInstance();
		orgList= (XListView) view.findViewById(R.id.org_list);
		orgList.setOnRefreshListener(this);
		orgList.setLoadMoreHint();
		orgList.setPullLoadEnable(true);   //设置隐藏显示
		orgList.setPullRefreshEnable(false);
		orgAdapter=new OrganizationReviewAdapter(getActivity(),organizations);
		orgAdapter.setReviews(organizations);
		orgList.setAdapter(orgAdapter);
	}

	public void loadOrganizations(final int pageNum) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", PrefsManager.getInstance()
				.getId() + "");
		params.addQueryStringParameter("temp_currentTimeMillis",
				System.currentTimeMillis() + "");
		NoticeHttp.get("http://api.example:81/ens/contacts/organization/open/getOrgReviewlist", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The list is cleared before parsing, so each reply replaces the rows
						// rather than adding to them. An empty body leaves the list empty.
						organizations.clear();
						try {
							if (StringUtils.isNotEmpty(responseInfo.result)) {
								// Advances the pageNum field on every non-empty reply.
								OrganizationListFragment.this.pageNum++;
								organizations.addAll(OrganizationReview
										.jsonToObject(responseInfo.result));
								Log.i("task1", "Memberlist=orgList.size()="
										+ organizations.size());
							} else {
								// An empty body is treated as the end: the load-more indicator
								// stops and a long toast says loading is finished.
								orgList.stopLoadMore();
								ToastUtils.showLong(getActivity(), "加载完毕");
							}
							orgAdapter.notifyDataSetChanged();



							// Posts one PageInfo, with total and count both set to 2, for each
							// entry in status 0. Three such entries post three events.
							for (int i = 0; i <organizations.size() ; i++) {
								if (organizations.get(i).getStatus()==0){
									PageInfo pageInfo = new PageInfo();
									pageInfo.setTotal(2);
									pageInfo.setCount(2);
									EventBus.getDefault().post(pageInfo);
								}
							}



						} catch (Exception e) {
							// The adapter is still notified because the list was already cleared,
							// so the view shows it empty.
							orgAdapter.notifyDataSetChanged();
							ToastUtils.showShort(getActivity(), "加载失败");

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.showShort(getActivity(), "加载失败");
					}

					@Override
					public void onCancelled() {

					}

				});
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}





	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}
}
