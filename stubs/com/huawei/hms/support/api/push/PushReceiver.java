// Stand-in for Huawei HMS push's PushReceiver (com.huawei.hms.support.api.push.PushReceiver, shrunk
// callbacks: a(Context, String, Bundle) = onToken, a(Context, byte[], Bundle) = onPushMsg,
// a(Context, Event, Bundle) = onEvent, a(Context, boolean) = onPushState). onReceive hands each
// broadcast the push client sends to the matching callback.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;

/**
 * onReceive picks the callback by the intent's action, decodes the token bytes as UTF-8, skips a
 * message broadcast that has no data, and passes an empty Bundle when the intent has no extras;
 * the callbacks here do nothing, so a subclass overrides the ones it needs.
 */
public class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";
    public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";
    public static final String EXTRA_TOKEN = "device_token";
    public static final String EXTRA_BELONG_ID = "belongId";
    public static final String EXTRA_MSG = "msg_data";
    public static final String EXTRA_EVENT = "event_type";
    public static final String EXTRA_PUSH_STATE = "push_state";

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (ACTION_REGISTRATION.equals(action)) {
            byte[] token = intent.getByteArrayExtra(EXTRA_TOKEN);
            a(context, token == null ? "" : new String(token, StandardCharsets.UTF_8), extras);
        } else if (ACTION_RECEIVE.equals(action)) {
            byte[] msg = intent.getByteArrayExtra(EXTRA_MSG);
            if (msg != null) {
                a(context, msg, extras);
            }
        } else if (ACTION_CLICK.equals(action)) {
            String event = intent.getStringExtra(EXTRA_EVENT);
            a(context, event == null ? Event.NOTIFICATION_OPENED : Event.valueOf(event), extras);
        } else if (ACTION_PUSH_STATE.equals(action)) {
            a(context, intent.getBooleanExtra(EXTRA_PUSH_STATE, false));
        }
    }

    /** onToken */
    public void a(Context context, String token, Bundle extras) {
    }

    /** onPushMsg: true when the message was handled. */
    public boolean a(Context context, byte[] msg, Bundle extras) {
        return false;
    }

    /** onEvent */
    public void a(Context context, Event event, Bundle extras) {
    }

    /** onPushState */
    public void a(Context context, boolean pushState) {
    }
}
