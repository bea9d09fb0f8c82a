// Stand-in for Huawei HMS push's HuaweiPushApi (the type of HuaweiPush.b, never named by the app):
// a(client, on) = enableReceiveNormalMsg, a(client) = getToken, c(client) = getPushState. With no
// push service here, this install gets a token of its own (kept in preferences); a token request
// hands it to the app's PushReceiver the way HMS does (broadcast REGISTRATION with the token bytes in
// "device_token" and "belongId"), and a state query broadcasts PUSH_STATE with "push_state".
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.support.api.b.b;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HuaweiPushApi {
    private static final String PREFS = "hms_push_stand_in";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    HuaweiPushApi() {
    }

    /** enableReceiveNormalMsg */
    public void a(com.huawei.hms.api.d client, boolean enable) {
        // The flag is only stored here, and nothing in this stub reads it back, so it changes no
        // delivery, unlike HMS, which passes it on to its push service.
        prefs(client.getContext()).edit().putBoolean("receiveNormalMsg", enable).apply();
    }

    /** getToken: the app asks only once connected (the stand-in client stays connected). */
    public b<h> a(final com.huawei.hms.api.d client) {
        return new b<h>() {
            @Override
            public void a(final com.huawei.hms.support.api.b.d<h> callback) {
                final Context context = client.getContext();
                final String token = token(context);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        h result = new h();
                        result.a(new com.huawei.hms.support.api.b.e(0));
                        Intent intent = new Intent(PushReceiver.ACTION_REGISTRATION);
                        intent.setPackage(context.getPackageName());
                        intent.putExtra(PushReceiver.EXTRA_TOKEN, token.getBytes(StandardCharsets.UTF_8));
                        intent.putExtra(PushReceiver.EXTRA_BELONG_ID, "1");
                        context.sendBroadcast(intent);
                        callback.a(result);
                    }
                });
            }
        };
    }

    /** getPushState: the state comes to the app's PushReceiver. */
    public void c(final com.huawei.hms.api.d client) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Context context = client.getContext();
                Intent intent = new Intent(PushReceiver.ACTION_PUSH_STATE);
                intent.setPackage(context.getPackageName());
                intent.putExtra(PushReceiver.EXTRA_PUSH_STATE, client.c());
                context.sendBroadcast(intent);
            }
        });
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static synchronized String token(Context context) {
        SharedPreferences prefs = prefs(context);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
