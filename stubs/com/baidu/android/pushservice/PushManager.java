package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the push SDK's client (no registry serves it). startWork binds the app and answers
 * with a broadcast to the calling app's own package, which FrontiaPushMessageReceiver turns into
 * onBind. The ids are derived from the package and the API key, so one app with one key always
 * gets the same ones; an empty key is refused with a non-zero error code and no ids.
 */
public class PushManager {
    private static final int ERROR_NO_API_KEY = 30600;
    private static int requests;

    public static void startWork(Context context, int loginValue, String apiKey) {
        Intent answer = new Intent(FrontiaPushMessageReceiver.ACTION_BIND)
            .setPackage(context.getPackageName())
            .putExtra("requestId", String.valueOf(++requests));
        if (TextUtils.isEmpty(apiKey)) {
            answer.putExtra("errorCode", ERROR_NO_API_KEY);
        } else {
            String app = context.getPackageName() + "/" + apiKey;
            answer.putExtra("errorCode", 0)
                .putExtra("appid", id("app:" + app))
                .putExtra("userId", id("user:" + app))
                .putExtra("channelId", id("channel:" + app));
        }
        context.sendBroadcast(answer);
    }

    private static String id(String seed) {
        UUID uuid = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
        return Long.toUnsignedString(uuid.getMostSignificantBits());
    }
}
