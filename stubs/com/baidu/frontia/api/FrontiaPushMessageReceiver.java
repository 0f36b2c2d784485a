package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the push SDK's receiver base (no registry serves the SDK). It turns the broadcasts
 * of the push-service stand-in, PushManager, into onBind and onMessage calls. The actions and
 * extras are the stand-in's own.
 */
public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_BIND = "com.baidu.frontia.stub.BIND";
    public static final String ACTION_MESSAGE = "com.baidu.frontia.stub.MESSAGE";

    public abstract void onBind(Context context, int errorCode, String appid,
                                String userId, String channelId, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_BIND.equals(intent.getAction())) {
            onBind(context, intent.getIntExtra("errorCode", -1), intent.getStringExtra("appid"),
                intent.getStringExtra("userId"), intent.getStringExtra("channelId"),
                intent.getStringExtra("requestId"));
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("customContent"));
        }
    }
}
