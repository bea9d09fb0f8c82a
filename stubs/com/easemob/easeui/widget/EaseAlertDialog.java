// Stand-in for the EaseUI widget com.easemob.easeui.widget.EaseAlertDialog: a message with OK (and optionally
// Cancel) that reports the choice to an AlertDialogUser. Layout: res/layout/ease_alert_dialog.xml.
package com.easemob.easeui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.easemob.easeui.R;

public class EaseAlertDialog extends Dialog {

	public interface AlertDialogUser {
		void onResult(boolean confirmed, Bundle bundle);
	}

	private final String title;
	private final String msg;
	private final Bundle bundle;
	private final AlertDialogUser user;
	private final boolean showCancel;

	public EaseAlertDialog(Context context, int msgId) {
		this(context, null, context.getResources().getString(msgId), null, null, false);
	}

	public EaseAlertDialog(Context context, String title, String msg, Bundle bundle, AlertDialogUser user, boolean showCancel) {
		super(context);
		this.title = title;
		this.msg = msg;
		this.bundle = bundle;
		this.user = user;
		this.showCancel = showCancel;
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ease_alert_dialog);
		TextView titleView = (TextView) findViewById(R.id.ease_alert_title);
		TextView messageView = (TextView) findViewById(R.id.ease_alert_message);
		Button okButton = (Button) findViewById(R.id.ease_alert_ok);
		Button cancelButton = (Button) findViewById(R.id.ease_alert_cancel);
		if (title != null) {
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);
		}
		if (msg != null) {
			messageView.setText(msg);
		} else {
			messageView.setVisibility(View.GONE);
		}
		cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (user != null) {
					user.onResult(true, bundle);
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (user != null) {
					user.onResult(false, bundle);
				}
			}
		});
	}
}
