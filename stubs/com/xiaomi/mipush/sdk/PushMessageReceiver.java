// Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.PushMessageReceiver: the app's receiver base.
// onReceive hands the broadcast MiPushClient sends (action RECEIVE_MESSAGE, extra "message_type"
// and the Serializable "mipush_payload") to the matching callback.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_TYPE = "message_type";
    public static final String EXTRA_PAYLOAD = "mipush_payload";
    public static final int TYPE_COMMAND = 1;
    public static final int TYPE_PASS_THROUGH = 2;
    public static final int TYPE_ARRIVED = 3;
    public static final int TYPE_CLICKED = 4;

    /**
     * The callbacks run at once on the broadcast's main thread here; Xiaomi's receiver runs them
     * off the UI thread.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Object payload = intent.getSerializableExtra(EXTRA_PAYLOAD);
        switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
            case TYPE_COMMAND:
                MiPushCommandMessage command = (MiPushCommandMessage) payload;
                onCommandResult(context, command);
                if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                    onReceiveRegisterResult(context, command);
                }
                break;
            case TYPE_PASS_THROUGH:
                onReceivePassThroughMessage(context, (MiPushMessage) payload);
                break;
            case TYPE_ARRIVED:
                onNotificationMessageArrived(context, (MiPushMessage) payload);
                break;
            case TYPE_CLICKED:
                onNotificationMessageClicked(context, (MiPushMessage) payload);
                break;
            default:
                break;
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
