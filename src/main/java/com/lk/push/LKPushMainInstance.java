/*
 * Bridges calls from the Unity side into the Baidu push SDK. LKSendDeviceToken parses a JSON
 * profile into the four static fields, then calls PushManager.startWork with the API key taken
 * from the app's meta-data. LKPushReceiver.onBind later reads those same statics, so this call
 * must come first for the registration to carry them. LKAllowRemoteNotifications saves the user's
 * push switch in the "push_set" preferences, where onMessage reads it. Both methods need
 * UnityPlayer.currentActivity to be set.
 */
package com.lk.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class LKPushMainInstance {
    private String TAG = "LK_Push";
    /**
     * Shared with LKPushReceiver; null until LKSendDeviceToken parses its JSON.
     */
    public static String mUserName ;
    public static String mGameId ;
    public static String mVipLevel ;
    public static String mGuildName ;
    public LKPushMainInstance(){

    }
    public void LKSendDeviceToken(String json) {
        Log.i(TAG, "userName:" + json);
        try {
            // Missing keys become "" through optString, and invalid JSON skips startWork entirely.
            JSONObject jo = new JSONObject(json);
            mUserName = jo.optString("userName");
            mGameId = jo.optString("gameId");
            mVipLevel = jo.optString("vipLevel");
            mGuildName = jo.optString("guildName");
            Log.i(TAG,"begin startWork:"+UnityPlayer.currentActivity+";BaiDu_Api_Key:"+getMeteDataByKey(UnityPlayer.currentActivity,"BaiDu_Api_Key"));
            // The API key is read from meta-data on each call; an absent key passes "" to the SDK.
            PushManager.startWork(UnityPlayer.currentActivity,
                0,
                getMeteDataByKey(UnityPlayer.currentActivity, "BaiDu_Api_Key"));
            Log.i(TAG,"end startWork");
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    public void LKAllowRemoteNotifications(String json){
        try {
            // An empty or null argument leaves the stored switch unchanged.
            if (TextUtils.isEmpty(json)){
                return ;
            }
            JSONObject jo = new JSONObject(json);
            String allPush = jo.optString("allPush");
            SharedPreferences preferences = UnityPlayer.currentActivity.getSharedPreferences(
                "push_set", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Only the exact value "false" mutes messages in onMessage, so a missing allPush key,
            // stored as "", keeps them on; commit writes synchronously.
            editor.putString("allPush", allPush);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Returns the meta-data value as text, for example a numeric entry as its digits, or "" when
     * the app has no meta-data bundle, the key is absent or the package lookup fails.
     */
    public static String getMeteDataByKey(Context mContext ,String key) {
        try {
            ApplicationInfo appInfo = mContext.getApplicationContext()
                .getPackageManager()
                .getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            if(appInfo.metaData == null){
                return "";
            }
            Object value = appInfo.metaData.get(key);
            if(value == null){
                return "";
            }
            return value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
