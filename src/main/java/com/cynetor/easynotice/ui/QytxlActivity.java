/*
 * Shows a paged list of the current user's organizations in a pull-to-refresh XListView. A
 * title-bar popup leads to screens for creating, joining or initializing an organization. Page 1
 * is reloaded on every onStart and on every pull-down, while pulling up requests the next page.
 * loadOrganizations moves pageNum before each request and moves it back when a later page fails or
 * comes back empty. Parsed results go into the shared organizations list, which is then handed to
 * OrganizationAdapter2.
 */
package com.cynetor.easynotice.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.easemob.easeui.widget.EaseTitleBar;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.OrganizationAdapter2;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.widget.dialog.IconText;
import com.cynetor.easynotice.widget.dialog.TitlePopupWindow;
import com.cynetor.easynotice.widget.listview.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QytxlActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewRefreshListener {
	/**
	 * Request codes passed to startActivityForResult when a popup item is chosen.
	 */
	private static final int REQUEST_ADD_ORGANIZATION = 1;
	private static final int REQUEST_JOIN_ORGANIZATION = 2;
	
	private static final int REQUEST_INIT_ORGANIZATION = 2;
	private XListView listView = null;
	private OrganizationAdapter2 adapter;
	/**
	 * One-based number of the page most recently requested from the server.
	 */
	private int pageNum = 1;
	private static final String TAG = QytxlActivity.class.getName();
	TitlePopupWindow popupMenu;
	EaseTitleBar titleBar3;
	Context activityContext;
	/**
	 * Collects organizations across loaded pages. Refresh and init clear it, while load-more
	 * appends to it.
	 */
	List<Organization> organizations = new ArrayList<Organization>(); 
	String title;
	private TitlePopupWindow.OnPopupItemClickListener popupItemListener=new TitlePopupWindow.OnPopupItemClickListener() {
		
		@Override
		public void onItemClick(IconText item, int position) {
			// Positions follow the order of the addItem calls in initPopupMenu: 0 is new, 1 is
			// join and 2 is initialize.
			switch (position) {
			case 0:
				Intent intent=new Intent(activityContext,AddOrganizationActivity.class);
				startActivityForResult(intent, REQUEST_ADD_ORGANIZATION);
				break;
			case 1:
				Intent intent2=new Intent(activityContext,JoinOrganizationActivity.class);
				startActivityForResult(intent2, REQUEST_JOIN_ORGANIZATION);
				break;
			case 2:
				Intent intent3=new Intent(activityContext,InitOrganizationActivity.class);
				startActivityForResult(intent3, REQUEST_INIT_ORGANIZATION);
				break;

			default:
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qytxl);
		activityContext=this;
		
		initViews();
		initData();
		initPopupMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		
	}

	

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
	}

	private void initPopupMenu() {
		popupMenu=new TitlePopupWindow(activityContext,-2,-2);
		popupMenu.setOnItemClickListener(popupItemListener);
		popupMenu.addItem(new IconText(activityContext, "新建单位"));
		popupMenu.addItem(new IconText(activityContext, "加入单位"));
		popupMenu.addItem(new IconText(activityContext, "初始化单位"));
	}
	@Override
	protected void onStart() {
		super.onStart();
		// onStart also runs when the user returns from one of the popup's screens, so the list is
		// reloaded from page 1 after any change made there.
		loadOrganizations(MODE_REFRESH);
	}
	

	protected void initViews() {
		adapter = new OrganizationAdapter2(this);
		listView = (XListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		 //是否显示上拉
        listView.setPullLoadEnable(true);
        /**
         * 设置下拉刷新监听
         */
        listView.setRefreshListener(this);
        listView.initHeader();
        listView.initFooter();
        titleBar3=(EaseTitleBar) findViewById(R.id.title_bar);
        titleBar3.setLeftLayoutClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back(v);
			}
		});
        titleBar3.setRightLayoutClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupMenu.showAt(titleBar3);
			}
		});
		
	}

	protected void initData() {
		
		
	}
	/**
     * 停止刷新并更新刷新时间
     */
    @SuppressLint("SimpleDateFormat")
    private void updateRefreshTime() {
        // Both indicators are stopped because this one method ends refresh and load-more alike.
        listView.stopRefresh();
        listView.stopLoadMore();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String date = simpleDateFormat
                .format(new Date(System.currentTimeMillis()));
        listView.setRefreshTime(date);
    }

	@Override
	public void onRefresh() {
		loadOrganizations(MODE_REFRESH);
		
	}

	@Override
	public void onLoadMore() {
		loadOrganizations(MODE_LOAD_MORE);        
	}

	private void loadOrganizations(final int mode) {
		RequestParams params=new RequestParams();
		// MODE_INIT and MODE_REFRESH restart at page 1, MODE_LOAD_MORE advances before the request
		// is built, and any other value leaves pageNum unchanged.
		if(mode==MODE_INIT){
			this.pageNum=1;
		}else if(mode==MODE_REFRESH){
			pageNum=1;
		}else if(mode==MODE_LOAD_MORE){
			pageNum++;
		}
		params.addQueryStringParameter("pageNum", ""+this.pageNum);
		params.addQueryStringParameter("userId", ""+PrefsManager.getInstance().getId());
		// The current time makes every request URL different, so a cached response cannot be
		// returned for a repeated page.
		params.addQueryStringParameter("temp_currentTimeMillis", ""+System.currentTimeMillis());
		NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/jsonlist", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				try{
					if(mode==MODE_REFRESH||mode==MODE_INIT){
						// Cleared only after a successful response, so a failed refresh keeps the
						// old rows on screen.
						organizations.clear();
					}
					// An empty body is taken to mean there are no more pages, so pull-up loading
					// is turned off until a non-empty response turns it back on.
					if(StringUtils.isNotEmpty(result.result)){
						List<Organization> orgs=new ArrayList<Organization>();
						if(StringUtils.isNotEmpty(result.result)){
							orgs=Organization.jsonToObject(result.result, 0);
						}
						organizations.addAll(orgs);
						listView.setPullLoadEnable(true);
					}else{
						listView.setPullLoadEnable(false);
					}
					if (mode == MODE_INIT) {
						adapter.setOrganizations(organizations);
						adapter.notifyDataSetChanged();
					} else if (mode == MODE_REFRESH) {
						adapter.setOrganizations(organizations);
						adapter.notifyDataSetChanged();
						updateRefreshTime();
						// Resets the page so that the next pull-up asks for page 2.
						pageNum = 1;
					} else if (mode == MODE_LOAD_MORE) {
						if(StringUtils.isNotEmpty(result.result)){
							adapter.setOrganizations(organizations);
							adapter.notifyDataSetChanged();
						}else{
							// Undoes the increment made before the request. For example, pageNum 3
							// becomes 4 on pull-up, the empty reply sets it back to 3, and the
							// next pull-up asks for page 4 again.
							QytxlActivity.this.pageNum--;
						}
						updateRefreshTime();
					}
				}catch(Exception ex){
					// Any exception thrown while parsing or updating the list is only logged here.
					Log.e(TAG, "JSONException",ex);
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, msg,error);
				// Load-more advanced pageNum before sending, so it is rolled back here to retry
				// the same page next time. Refresh and init already reset it to 1.
				if (mode == MODE_LOAD_MORE) {
					QytxlActivity.this.pageNum--;
				}
				listView.stopRefresh();
				listView.stopLoadMore();
				MessageUtils.showToast(context,msg);
			}
			
			@Override
			public void onCancelled() {
				
			}
		});
	}
	
	/**
	 * These three mode values only need to be distinct, because they are compared by equality
	 * alone.
	 */
	public static final int MODE_INIT = 111;
    public static final int MODE_REFRESH = 112;
    public static final int MODE_LOAD_MORE = 113;
}
