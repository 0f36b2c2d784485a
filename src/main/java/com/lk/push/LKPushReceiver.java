/*
 * Receives callbacks from the Baidu push SDK. onBind, called after PushManager.startWork, posts
 * the returned userId and channelId to a registration URL on a background thread, together with
 * the player profile held in LKPushMainInstance's static fields. onMessage turns a pass-through
 * message into a system notification unless the "push_set" switch saved by LKPushMainInstance is
 * "false". When an image URL is present, the inner ImageGet task downloads it first and posts a
 * big-picture notification. Both posting paths draw ids from the shared NOTIFICATION_ID counter,
 * and the tag, unbind and click callbacks do nothing.
 */
package com.lk.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LKPushReceiver extends FrontiaPushMessageReceiver {
    private String TAG = "LK_Push";
    /**
     * Next notification id; each posted notification takes it and then increments it, so a new
     * message is added beside earlier ones instead of replacing them.
     */
    public static int NOTIFICATION_ID = 1;
    private final String submit_url = "http://sdkapi.push.example/recordAppPushInfo";
    private final String submit_url_test = "http://192.168.50.253/recordAppPushInfo";
    /**
     * 调用PushManager.startWork后，当前Push SDK会通过调用该函数返回结果。
     */
    public void onBind(final Context context,
                       int errorCode, String appid,
                       final String userId, final String channelId, String requestId) {
        Log.i(TAG, "errorCode:" + errorCode);
        Log.i(TAG, "appid:" + appid);
        Log.i(TAG, "userId:" + userId);
        Log.i(TAG, "channelId:" + channelId);
        Log.i(TAG, "gameId:" + LKPushMainInstance.mGameId);
        Log.i(TAG, "passportName:" + LKPushMainInstance.mUserName);
        Log.i(TAG, "vipLevel:" + LKPushMainInstance.mVipLevel);
        Log.i(TAG, "gangName:" + LKPushMainInstance.mGuildName);
        // A failed bind brings no valid ids, so there is nothing to register.
        if (errorCode != 0) {
            return;
        }
        // The HTTP call runs on its own thread because Android rejects network access on the main
        // thread; any failure is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String push_test = LKPushMainInstance.getMeteDataByKey(context,"BaiDu_Push_Test");
                    String push_url = "";
                    String push_test_url = LKPushMainInstance.getMeteDataByKey(context,"BaiDu_Push_Test_Url");
                    // Only the exact meta-data string "true" selects the test endpoint: the
                    // BaiDu_Push_Test_Url setting when it is not empty, else submit_url_test. A
                    // missing key returns "" and falls through to the production URL.
                    if (push_test.equals("true")){
                        push_url = TextUtils.isEmpty(push_test_url) ? submit_url_test : push_test_url;
                    }else {
                        push_url =  submit_url;
                    }

                    // Read once here; if the profile was never set these are null, and the empty
                    // checks below send "0" instead.
                    String vipLevel = LKPushMainInstance.mVipLevel;
                    String guildName = LKPushMainInstance.mGuildName;

                    HttpPost httpRequest = new HttpPost(push_url);
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("passportName", LKPushMainInstance.mUserName));
                    params.add(new BasicNameValuePair("gameId", LKPushMainInstance.mGameId));
                    params.add(new BasicNameValuePair("userId", userId));
                    params.add(new BasicNameValuePair("channelId", channelId));

                    // An empty or null VIP level is sent as "0"; a set value such as "13" is sent
                    // after URL encoding.
                    if (TextUtils.isEmpty(vipLevel)){
                        params.add(new BasicNameValuePair("vipLevel", URLEncoder.encode("0", "utf-8")));
                    }else {
                        params.add(new BasicNameValuePair("vipLevel", URLEncoder.encode(LKPushMainInstance.mVipLevel, "utf-8")));
                    }
                    if (TextUtils.isEmpty(guildName)){
                        params.add(new BasicNameValuePair("gangName", URLEncoder.encode("0", "utf-8")));
                    }else {
                        params.add(new BasicNameValuePair("gangName", URLEncoder.encode(LKPushMainInstance.mGuildName, "utf-8")));

                    }

                    httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    HttpClient httpclient = new DefaultHttpClient();

                    HttpResponse httpResponse = httpclient.execute(httpRequest);
                    Log.i(TAG, "httpResponse.getStatusLine().getStatusCode():" + httpResponse.getStatusLine().getStatusCode());
                    // The body is read only on 200, just to log the server's reply; other codes
                    // are logged by status alone.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        String content = EntityUtils.toString(httpResponse.getEntity());
                        Log.i(TAG, "submit pushid:" + content);
                    }
                    // Closes the connection, whether or not the response was read.
                    httpclient.getConnectionManager().shutdown();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 接收透传消息的函数。
     */
    public void onMessage(Context context, String message, String customContentString) {
        try {
            Log.i(TAG, "onMessage:" + message + ";customContentString:" + customContentString);
            SharedPreferences preferences = context.getSharedPreferences(
                "push_set", Context.MODE_PRIVATE);
            // The default "" means no switch has been saved yet, which counts as enabled.
            String allPush = preferences.getString("allPush", "");
            if (allPush.equals("false")){
                return ;
            }
            if (TextUtils.isEmpty(message)){
                return ;
            }
            // Expects a root object whose "data" array holds the message in its first element; a
            // missing array throws, and an empty one yields null, so both end in the catch below.
            JSONObject jsonObjectRoot = new JSONObject(message);

            JSONArray jsonArray = jsonObjectRoot.getJSONArray("data");
            JSONObject jsonObject = (JSONObject) jsonArray.opt(0);

            String title = jsonObject.optString("title");
            String content = jsonObject.optString("message");
            // A message with no body text produces no notification, while an empty title is
            // allowed.
            if(TextUtils.isEmpty(content)){
                return ;
            }
            String imageUrl = "";
            NotificationManager notificationManager =  (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
            String packageName = context.getPackageName();
            // Tapping reopens the app's launch activity, and SINGLE_TOP reuses it if it is already
            // on top; a null launch intent throws here and no notification appears.
            Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage(packageName);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent, refreshed with the latest intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notify = null;
            NotificationCompat.Builder localBuilder = new NotificationCompat.Builder(context);
            PackageManager pm = context.getPackageManager();
            // The app's own launcher icon serves as both the small and the large icon.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName,PackageManager.GET_META_DATA);
            int appIcon = applicationInfo.icon;

            localBuilder.setContentTitle(title);
            localBuilder.setContentText(content);
            localBuilder.setContentIntent(pendingIntent);
            localBuilder.setAutoCancel(true);
            localBuilder.setSmallIcon(appIcon);
            localBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), appIcon));
            localBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            localBuilder.setDefaults(Notification.DEFAULT_ALL);
            // With a URL set, posting moves to ImageGet so the download happens off the main
            // thread; otherwise the notification is posted at once.
            if (!TextUtils.isEmpty(imageUrl)){
                new  ImageGet(localBuilder,imageUrl,notificationManager,content,title).execute("");
            }else {
                notify = localBuilder.build();
                // Replaces every flag the builder set with auto-cancel alone.
                notify.flags = Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(NOTIFICATION_ID, notify);
                NOTIFICATION_ID+=1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * One-shot task: doInBackground fetches the image on a worker thread, then onPostExecute, on
     * the main thread, attaches it as a big picture to the prepared builder and posts it.
     */
    class ImageGet extends  AsyncTask{
        private NotificationCompat.Builder mLocBuilder = null;
        private String mImageUrl = "";
        private NotificationManager mNotificationManager = null;
        private String txtContent = "";
        private String titleContent = "";
        public ImageGet(NotificationCompat.Builder locBuilder ,String imageUrl,NotificationManager notificationManager,
                        String txt,String title){
            mLocBuilder = locBuilder;
            mImageUrl =imageUrl ;
            mNotificationManager = notificationManager;
            txtContent = txt;
            titleContent = title;
        }
        @Override
        protected Object doInBackground(Object[] params) {
            Bitmap bitmap = null;
            try {
                URL url = new URL(mImageUrl);
                InputStream is = url.openStream();
                bitmap = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return  bitmap;
        }

        @Override
        protected void onPostExecute(Object object) {
            Notification notify = null;
            try {
                 // The expanded view shows the picture, with the message text as summary and the
                 // title as heading; the collapsed view keeps the builder's title and text.
                 mLocBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture((Bitmap) object).setSummaryText(txtContent).setBigContentTitle(titleContent));
                 notify = mLocBuilder.build();
                notify.flags = Notification.FLAG_AUTO_CANCEL;
                // Takes its id only when the download finishes, so a direct post made in the
                // meantime may get a lower id than this one.
                mNotificationManager.notify(NOTIFICATION_ID, notify);
                NOTIFICATION_ID+=1;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 接收通知点击的函数。注：推送通知被用户点击前，应用无法通过接口获取通知的内容。
     */
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
    }



    /**
     * setTags() 的回调函数。
     */
    public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {

    }

    /**
     * delTags() 的回调函数。
     */
    public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {

    }

    /**
     * listTags() 的回调函数。
     */
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {

    }

    /**
     * PushManager.stopWork() 的回调函数。
     */
    public void onUnbind(Context context, int errorCode, String requestId) {

    }
}
