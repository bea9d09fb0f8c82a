/*
 * Shows the current user's notices in a paged pull-to-refresh list, filtered by the search box
 * text, and offers a title-bar popup that starts a new notice or a questionnaire. setUpView relies
 * on the views that initView looks up, so initView must run first. loadNotices is the single path
 * for the initial load, refresh, load-more, search edits and change broadcasts. Its callback
 * rebuilds the shared notices list that the adapter displays. A broadcast receiver registered from
 * initView and unregistered in onDestroy refreshes the list whenever a notice-changed action
 * arrives.
 */
package com.cynetor.easynotice.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.easemob.easeui.ui.EaseBaseFragment;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.NoticeListAdapter;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.domain.NoticeUser;
import com.cynetor.easynotice.event.ToggleState;
import com.cynetor.easynotice.receiver.GetuiPushReceiver;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.widget.dialog.IconText;
import com.cynetor.easynotice.widget.dialog.TitlePopupWindow;
import com.cynetor.easynotice.widget.dialog.TitlePopupWindow.OnPopupItemClickListener;
import com.cynetor.easynotice.widget.listview.XListView;
import com.cynetor.easynotice.widget.listview.XListView.OnRefreshListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ypy.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 发送通知列表
 */
@SuppressLint("NewApi") public class NotifyListFragment extends EaseBaseFragment implements OnRefreshListener{
	/**
	 * Request types passed to loadNotices: init and refresh restart at page 1, and load-more
	 * advances one page.
	 */
	public static final int REQUEST_INIT = 111 ;
	//头部刷新
	public static final int REQUEST_REFRESH = 112 ;
	//尾部刷新
	public static final int REQUEST_LOAD_MORE = 113 ;
	private static final String TAG = NotifyListFragment.class.getName(); 
	protected boolean hidden;
	protected boolean conflict;
	NoticeListAdapter adapter ;
	Context context;
	BroadcastReceiver receiver;
	//搜索框
	protected EditText queryEdit;
	//清除按钮
	protected ImageButton clearButton;
	
	private XListView noticeList = null;
	/**
	 * Page last requested. Load-more raises it before sending, and lowers it again on failure or
	 * an empty load-more reply, so that page is asked for again next time.
	 */
	private int pageNum = 1;
    /**
     * Rows gathered across pages. They are cleared when an init or refresh succeeds, appended on
     * every success, and the same list is handed to the adapter.
     */
    List<NoticeUser> notices = new ArrayList<>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_notify_to_list, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void initView() {
		context =getActivity();
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		//搜索框
		queryEdit = (EditText) getView().findViewById(R.id.query);
		queryEdit.setHint("内容");
		//搜索框中的清除button
		clearButton = (ImageButton) getView().findViewById(R.id.search_clear);
		adapter = new NoticeListAdapter(getActivity());
		noticeList = (XListView) getView().findViewById(R.id.notice_list);
		noticeList.setAdapter(adapter);
		noticeList.setPullLoadEnable(true);
		// The first load reads queryEdit for a filter, so it must come after queryEdit is looked
		// up above.
		loadNotices(REQUEST_INIT);
		noticeList.setOnRefreshListener(this);
		//设置释放刷新提示语
		noticeList.setRefreshHint();
		//设置加载更多提示语
		noticeList.setLoadMoreHint();
		registerChangeReceiver();
	}
	
	@Override
	protected void setUpView() {

		titleBar.setTitle(getString(R.string.notify_to));
		titleBar.setRightImageResource(R.drawable.notify_right_icon);
		// popupMenu is only assigned by initPopupMenu at the end of this method. A click can come
		// only later, so the menu exists by then.
		titleBar.setRightLayoutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu.showAt(titleBar);
			}
		});

		//搜索框
		queryEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every text change reloads from page 1 with the new text as the content filter,
				// so each keystroke sends its own request.
				onRefresh();
				if (s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// 搜索框中清除button
		clearButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clearing the text fires onTextChanged, which reloads the unfiltered list and
				// hides this button.
				queryEdit.getText().clear();
				hideSoftKeyboard();
			}
		});
		
		initPopupMenu();
	}
	
	
	/**
	 * 隐藏虚拟键盘
	 */
	@Override
	protected void hideSoftKeyboard() {
		// Hides the keyboard only when the window's soft input mode is not SOFT_INPUT_STATE_HIDDEN
		// and some view has focus, because the window token comes from the focused view.
		if (this.getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (this.getActivity().getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(this.getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	
	/**
	 * @param hidden 可见返回false不可见返回true
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
	}

	/*** 注册通知变动广播接收器*/
	private void registerChangeReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_notice_changed");
		receiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				// The optional "parameter" extra names a notification for GetuiPushReceiver to
				// cancel. The list is refreshed either way.
				if(null != intent.getStringExtra("parameter")){
					GetuiPushReceiver.cancelNoticeNotification(intent.getStringExtra("parameter"));
				}
				//刷新发送通知界面数据
				onRefresh();
			}
		};
		getActivity().registerReceiver(receiver, intentFilter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.log("task1", "NotifyListFragment-onDestory()方法执行了啊啊啊");
		// Undoes the registration made in registerChangeReceiver on the same activity.
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (conflict) {
			outState.putBoolean("isConflict", true);
		}
	}
	
	
	private TitlePopupWindow popupMenu;

	/***
	 * 创建头部添加按钮弹窗，并设置监听事件
	 */
	private void initPopupMenu() {
		popupMenu = new TitlePopupWindow(getActivity(), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupMenu.setOnItemClickListener(popupListener);
		popupMenu.addItem(new IconText(getActivity(), R.string.tips_new_notice, R.drawable.notify_send_icon));
		popupMenu.addItem(new IconText(getActivity(), R.string.tips_new_questionnaire, R.drawable.notify_send_question));
	}
	
	
	/***
	 * 弹窗点击事件响应监听
	 */
	private OnPopupItemClickListener popupListener = new OnPopupItemClickListener() {
		@Override
		public void onItemClick(IconText menuText, int which) {
			// which is the item's position in the order initPopupMenu adds them: 0 is the
			// new-notice item and 1 is the questionnaire item.
			switch (which) {
			case 0:
				startActivity(new Intent(getActivity(), AddNotifyToActivity.class));
				break;
			case 1:
				startActivity(new Intent(getActivity(), AddNotifyQuestionnaireActivity.class));
				break;
			}

		}
	};

	
	
	protected void onListUpdated() {
	}
	
	
	@Override
	public void onRefresh() {
		loadNotices(REQUEST_REFRESH);
	}
	
	/**
	 * 刷新时间
	 */
	@SuppressLint("SimpleDateFormat") private void updateRefreshTime() {
		// Stops both indicators, whichever one is running, then shows the current local time as
		// year-month-day hours:minutes:seconds.
		noticeList.stopRefresh();
		noticeList.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(new Date(System.currentTimeMillis()));
		noticeList.setRefreshTime(date);
	}
	

	@Override
	public void onLoadMore() {
		loadNotices(REQUEST_LOAD_MORE);
	}

	public  void  loadNotices( final int type) {
		RequestParams params = new RequestParams();
		if (type == REQUEST_INIT) {
			//每次刷新重置第一页
			this.pageNum = 1;
		} else if (type == REQUEST_REFRESH) {
			this.pageNum = 1;
		} else if (type == REQUEST_LOAD_MORE) {
			// The pre-increment leaves pageNum one higher, so 2 becomes 3.
			this.pageNum = ++pageNum;
		}
		params.addQueryStringParameter("pageNum", pageNum + "");
		params.addQueryStringParameter("userId", PrefsManager.getInstance().getId()+"");
		// The current time makes each request URL differ from the last one.
		params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis()+"");
		if(StringUtils.isNotEmpty(queryEdit.getText().toString())){
			//查询条件方式过滤
			try {
				// Builds
				// {"groupOp":"AND","rules":[{"field":"notice.content","op":"cn","data":<text>}]}
				// and sends it as the filters parameter. For the text "exam", data is "exam".
				JSONObject filtersObj = new JSONObject();
				JSONArray condition = new JSONArray();
				if(StringUtils.isNotEmpty(queryEdit.getText().toString())){
					JSONObject conditionObj = new JSONObject();
					conditionObj.put("field", "notice.content");
					conditionObj.put("op", "cn");
					conditionObj.put("data", queryEdit.getText().toString());
					condition.put(conditionObj);
				}
				filtersObj.put("groupOp", "AND");
				filtersObj.put("rules", condition);
				params.addQueryStringParameter("filters", filtersObj.toString()); 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		NoticeHttp.get("http://api.example:81/ens/notice/open/jsonByUserlist", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				Log.i("", "请求列表==" + getRequestUrl());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// Old rows are cleared only on success, so a failed refresh leaves them on
					// screen. Pull-up loading is turned back on because a fresh first page may
					// have more pages after it.
					if (type == REQUEST_REFRESH || type == REQUEST_INIT) {
						notices.clear();
						noticeList.setPullLoadEnable(true);
					}
					Log.i("GetuiPushReceiver", responseInfo.result);
					//返回数据集合
					if(StringUtils.isNotEmpty(responseInfo.result)){
						List<NoticeUser> list = new ArrayList<>();
						if(StringUtils.isNotEmpty(responseInfo.result)){
							list = NoticeUser.jsonToObject(responseInfo.result);
							// A page with fewer than 10 entries is taken as the last one and turns
							// off pull-up loading. For example, 7 rows turn it off and 10 keep it
							// on.
							if (null != list
									&& list.size() < 10) {
								noticeList.setPullLoadEnable(false);
							}

						}
						notices.addAll(list);
						/**
						 * 修改动态界面
						 */
						if(notices != null && !notices.isEmpty()){
							ToggleState ts = new ToggleState();
							ts.setEnabled(true);
							ts.setCount(notices.get(0).getCount());
							EventBus.getDefault().post(ts);
						}
					}else{
						//无数据隐藏
						noticeList.setPullLoadEnable(false);
					}
					// Only refresh and load-more stop the indicators and stamp the time. Init just
					// rebinds the adapter.
					if (type == REQUEST_INIT) {
						adapter.setNoticeUsers(notices);
						adapter.notifyDataSetChanged();
					} else if (type == REQUEST_REFRESH) {
						adapter.setNoticeUsers(notices);
						adapter.notifyDataSetChanged();
						//刷新时间
						updateRefreshTime();
						//重置页数
						NotifyListFragment.this.pageNum = 1;
					} else if (type == REQUEST_LOAD_MORE) {
						// An empty load-more reply brings no new page, so pageNum steps back and
						// the same page is requested next time.
						if(StringUtils.isNotEmpty(responseInfo.result)){
							adapter.setNoticeUsers(notices);
							adapter.notifyDataSetChanged();
						}else{
							//加载页数-1 未加载到新的列表
							NotifyListFragment.this.pageNum --;
						}
						//刷新时间
						updateRefreshTime();
					}
				} catch (Exception e) {
					 // Errors from parsing or from updating the adapter are only logged here.
					 Log.e(TAG, "JSONException", e);
				} 
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, msg, error);
				// Undoes the load-more increment so the same page is tried again. Both indicators
				// stop because either one may be running.
				if (type == REQUEST_LOAD_MORE) {
					NotifyListFragment.this.pageNum --;
				}
				noticeList.stopRefresh();
				noticeList.stopLoadMore();
			}

			@Override
			public void onCancelled() {
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * 初始化单位信息，有可发送的单位时显示右上角按钮
	 */
	private void loadOrganizationInfo(){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", PrefsManager.getInstance().getId() + "");
		params.addQueryStringParameter("temp_currentTimeMillis",  System.currentTimeMillis()+"");
		NoticeHttp.get("http://api.example:81/ens/contacts/organization/open/getsenderOrgList", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				Log.i("", "初始化单位信息请求="+getRequestUrl());
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
				if(StringUtils.isNotEmpty(responseInfo.result)&&!"[]".equals(responseInfo.result)){
					titleBar.setRightLayoutVisibility(View.VISIBLE);
				}else{
					titleBar.setRightLayoutVisibility(View.GONE);
				}
				} catch (Exception e) {
					Log.e(TAG, "JSONException", e);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, msg, error);
			}

			@Override
			public void onCancelled() {
		
			}
		});
	}
	
}
