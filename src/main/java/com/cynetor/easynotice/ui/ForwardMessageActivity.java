/*
 * Lets the user pick a contact from the inherited contact list as the target of a forwarded
 * message whose id comes in the "forward_msg_id" extra. After a tap and a confirmation dialog, it
 * replaces any open ChatActivity with one for the chosen user, carrying that id.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;

import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.widget.EaseAlertDialog;
import com.cynetor.easynotice.R;

public class ForwardMessageActivity extends PickContactNoCheckboxActivity {
	private EaseUser selectedUser;
	private String forwardMsgId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		forwardMsgId = getIntent().getStringExtra("forward_msg_id");
	}

	@Override
	protected void onItemClick(int position) {
		selectedUser = adapter.getItem(position);
		new EaseAlertDialog(this, null, getString(R.string.confirm_forward_to, selectedUser.getNick()), null, new EaseAlertDialog.AlertDialogUser() {

			@Override
			public void onResult(boolean confirmed, Bundle bundle) {
				if(confirmed&&selectedUser!=null){
					try {
			       // ChatActivity.instance may be null or already finished; any exception here is
			       // ignored so the forward still goes ahead.
			       ChatActivity.instance.finish();} catch (Exception e) {
				}
					Intent intent = new Intent(ForwardMessageActivity.this, ChatActivity.class);
					intent.putExtra("userId", selectedUser.getUsername());
					intent.putExtra("forward_msg_id", forwardMsgId);
					startActivity(intent);
					finish();
				}
			}
		}, true).show();
	}

}
