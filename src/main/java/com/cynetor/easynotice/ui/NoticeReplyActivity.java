/*
 * Lists the replies to one notice and lets the user post a new reply. The notice id comes from the
 * "parameter" extra and the notice-user id from "id"; both are sent with the list request and with
 * each post. loadReplies runs once from onCreate and again after each post the server accepts. It
 * refills the replies list in place, and the inner ReplyAdapter reads that list directly.
 */
package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.NoticeReply;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.DateUtils;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知回复：列出一条通知的回复，并可发表回复
 */
public class NoticeReplyActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = NoticeReplyActivity.class.getName();
	private Long noticeId = -1L;
	private Long noticeUserId = -1L;
	private ListView listView;
	private EditText contentEdit;
	private Button sendButton;
	private List<NoticeReply> replies = new ArrayList<NoticeReply>();
	private ReplyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_reply);
		// A missing extra leaves -1, which is then sent to the server as the text "-1".
		noticeId = getIntent().getLongExtra("parameter", -1);
		noticeUserId = getIntent().getLongExtra("id", -1);
		initTitleBar();
		titleBar.setTitle("回复");
		setRightIvVisibility(View.GONE);
		setRightTvVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.reply_list);
		contentEdit = (EditText) findViewById(R.id.reply_content_et);
		sendButton = (Button) findViewById(R.id.reply_send_btn);
		sendButton.setOnClickListener(this);
		adapter = new ReplyAdapter();
		listView.setAdapter(adapter);
		loadReplies();
	}

	/**
	 * Requests the reply list for this notice and notice user, and shows a toast with the
	 * library's message on failure.
	 */
	private void loadReplies() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("noticeId", "" + noticeId);
		params.addQueryStringParameter("noticeUserId", "" + noticeUserId);
		params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
		NoticeHttp.get(NoticeApi.REPLY_LIST, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Refilled in place rather than reassigned because ReplyAdapter reads this same
				// list object; a new list would never reach the screen.
				replies.clear();
				if (StringUtils.isNotEmpty(responseInfo.result)) {
					replies.addAll(NoticeReply.jsonToObject(responseInfo.result));
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, msg, error);
				MessageUtils.showToast(context, msg);
			}
		});
	}

	/**
	 * Posts the trimmed input as a reply and reloads the list when the server accepts it.
	 */
	private void sendReply() {
		final String content = contentEdit.getText().toString().trim();
		// Because the text was trimmed, input of only spaces is rejected here just like empty
		// input.
		if (!StringUtils.isNotEmpty(content)) {
			ToastUtils.showShort(context, "请输入回复内容");
			return;
		}
		// The utf-8 charset makes the body encode Chinese reply text as UTF-8.
		RequestParams params = new RequestParams("utf-8");
		params.addBodyParameter("noticeId", "" + noticeId);
		params.addBodyParameter("noticeUserId", "" + noticeUserId);
		params.addBodyParameter("userId", "" + PrefsManager.getInstance().getId());
		params.addBodyParameter("content", content);
		params.addBodyParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
		NoticeHttp.post(NoticeApi.REPLY_NOTICE, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Success requires the body to be exactly "200"; a reply such as "500" or an empty
				// body takes the failure branch even though HTTP succeeded.
				if ("200".equals(responseInfo.result)) {
					// The input is cleared only on success, so the text stays in place for another
					// try after a failure.
					contentEdit.setText("");
					ToastUtils.showShort(context, "回复成功");
					// Reloading fetches the list again so the new reply appears.
					loadReplies();
				} else {
					ToastUtils.showShort(context, "回复失败");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, msg, error);
				ToastUtils.showShort(context, "回复失败");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reply_send_btn:
			sendReply();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the outer replies list directly and uses the position as the item id.
	 */
	private class ReplyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return replies.size();
		}

		@Override
		public Object getItem(int position) {
			return replies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is reused as-is; only a null convertView inflates the platform
				// two-line layout.
				convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			NoticeReply reply = replies.get(position);
			TextView titleView = (TextView) convertView.findViewById(android.R.id.text1);
			TextView contentView = (TextView) convertView.findViewById(android.R.id.text2);
			// A missing user or time becomes an empty string, so a reply with no user shows as two
			// spaces followed by the time.
			String name = reply.getUser() == null ? "" : reply.getUser().getUsername();
			String time = reply.getCreateTime() == null ? "" : DateUtils.formatDateTime(reply.getCreateTime());
			titleView.setText(name + "  " + time);
			contentView.setText(reply.getContent());
			return convertView;
		}
	}
}
