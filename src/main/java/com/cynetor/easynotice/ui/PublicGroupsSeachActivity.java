/*
 * Lets the user look up a group by the ID typed into the search field. The lookup runs on a worker
 * thread behind a non-cancelable progress dialog. A group that is found is stored in the public
 * static currentGroup and its name is shown in the result row. Tapping that row opens
 * GroupSimpleDetailActivity without any extras, so the result is passed only through that static
 * field, which is reset to null each time this activity is created.
 */
package com.cynetor.easynotice.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.cynetor.easynotice.R;

/**
 * 搜索群组条
 * 
 */
public class PublicGroupsSeachActivity extends BaseActivity {
	private RelativeLayout groupLayout;
	private EditText searchInput;
	private TextView groupNameView;
	/**
	 * Holds the group from the last successful search; it is null before any search and after a
	 * failed one.
	 */
	public static EMGroup currentGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_public_groups_search);
		groupLayout = (RelativeLayout) findViewById(R.id.rl_searched_group);
		searchInput = (EditText) findViewById(R.id.et_search_id);
		groupNameView = (TextView) findViewById(R.id.name);
		currentGroup = null;
	}

	public void searchGroup(View v) {
		// An empty search field makes this a no-op: no dialog is shown and no request is sent.
		if (!TextUtils.isEmpty(searchInput.getText())) {
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getResources().getString(R.string.searching));
			pd.setCancelable(false);
			pd.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// getGroupFromServer is a blocking network call, which is why it runs on a
						// separate thread. Every view change after it is posted back through
						// runOnUiThread.
						currentGroup = EMGroupManager.getInstance().getGroupFromServer(searchInput.getText().toString());

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								pd.dismiss();
								// 显示群聊或群名
								groupLayout.setVisibility(View.VISIBLE);
								groupNameView.setText(currentGroup.getGroupName());
							}
						});
					} catch (final EaseMobException e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								pd.dismiss();
								// Cleared so that tapping the now-hidden result row cannot open a
								// group left over from an earlier search.
								currentGroup = null;
								groupLayout.setVisibility(View.GONE);
								// -1017: 群组不存在
								if (e.getErrorCode() == -1017) {
									Toast.makeText(getApplicationContext(), getResources().getString(R.string.group_not_existed), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getApplicationContext(), getResources().getString(R.string.group_search_failed)  + " : " + getString(R.string.connect_failuer_toast), Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}
			}).start();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void enterToDetails(View view) {
		// Only the static currentGroup tells the next screen which group to show, so this is
		// meaningful only after searchGroup has succeeded.
		startActivity(new Intent(this, GroupSimpleDetailActivity.class));
	}

}
