/*
 * Demo screen for the push bridge. It registers itself as UnityPlayer.currentActivity, and its
 * button packs the typed user name and game id, with a fixed VIP level and guild name, into the
 * JSON that LKPushMainInstance.LKSendDeviceToken expects; that call stores the profile and starts
 * the push service. notifyTest builds a local notification the same way LKPushReceiver.onMessage
 * does, with fixed text. The inner ImageGet task adds a downloaded big picture when an image URL
 * is given. Notifications from here use their own NOTIFICATION_IDS, separate from the receiver's
 * counter.
 */
package com.melvirex.demo;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lk.push.LKPushMainInstance;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

public class MainActivity extends Activity {
	/**
	 * Never incremented, so each notification posted from this class replaces the previous one
	 * with the same id.
	 */
	public static int NOTIFICATION_IDS = 1;
	private EditText mUserNameEditText;
	private EditText mGameIdEditText;
	private Button button;
	public static TextView resultTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// As the engine does for its own activity: the bridge starts the push service with it.
		UnityPlayer.currentActivity = this;
		mUserNameEditText = this.findViewById(R.id.editText);
		mGameIdEditText = this.findViewById(R.id.editText2);

		button = this.findViewById(R.id.button);
		resultTextView = this.findViewById(R.id.result);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = mUserNameEditText.getText().toString();
				String gameId =  mGameIdEditText.getText().toString();
				String vipLevel = "13";
				String guildName = "十万个冷笑话";
				// Both fields are required; a click with either one left empty does nothing.
				if (TextUtils.isEmpty(userName)){
					return ;
				}
				if (TextUtils.isEmpty(gameId)){
					return ;
				}
				try {
					// Keys must match the names LKSendDeviceToken reads; a misspelled key arrives
					// there as an empty string.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("userName", userName);
					jsonObject.put("gameId", gameId);
					jsonObject.put("vipLevel", vipLevel);
					jsonObject.put("guildName", guildName);

					LKPushMainInstance lkPushMainInstance = new LKPushMainInstance();
					lkPushMainInstance.LKSendDeviceToken(jsonObject.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}



	/**
	 * Posts a fixed test notification through the given activity; any failure, such as a missing
	 * launch intent, is only printed.
	 */
	public void notifyTest(Activity context) {

		String title = "蒼穹之劍";
		String content = "NBA是什麼東東！！！";
		String imageUrl = "";
		try {
			NotificationManager notificationManager =  (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
			String packageName = context.getPackageName();
			Intent intent = context.getPackageManager()
				.getLaunchIntentForPackage(packageName);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

			// The launcher icon of the package serves as both the small and the large icon.
			PackageManager pm = getPackageManager();
			ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName,PackageManager.GET_META_DATA);
			int appIcon = applicationInfo.icon;

			NotificationCompat.Builder localBuilder = new NotificationCompat.Builder(context);

			localBuilder.setContentTitle(title);
			localBuilder.setContentText(content);
			localBuilder.setContentIntent(pendingIntent);
			localBuilder.setAutoCancel(true);
			localBuilder.setSmallIcon(appIcon);
			localBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), appIcon));
			localBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
			localBuilder.setDefaults(Notification.DEFAULT_ALL);
			// A non-empty imageUrl hands posting to ImageGet; with an empty one the notification
			// is posted immediately.
			if (!TextUtils.isEmpty(imageUrl)){
				new  ImageGet(localBuilder,imageUrl,notificationManager,content,title).execute("");
			}else {
				Notification	notify = localBuilder.build();
				notify.flags = Notification.FLAG_AUTO_CANCEL;
				notificationManager.notify(NOTIFICATION_IDS, notify);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same two-step task as LKPushReceiver.ImageGet: a worker-thread download followed by a
	 * main-thread post.
	 */
	class ImageGet extends AsyncTask {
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
			// Null when the download or the decode fails.
			return  bitmap;
		}

		@Override
		protected void onPostExecute(Object object) {
			Notification notify = null;
			try {
				// Builds the expanded picture view, with the text as summary and the title as
				// heading, before posting.
				mLocBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture((Bitmap) object).setSummaryText(txtContent).setBigContentTitle(titleContent));
				notify = mLocBuilder.build();
				notify.flags = Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(NOTIFICATION_IDS, notify);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

}
