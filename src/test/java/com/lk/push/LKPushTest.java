/*
 * Robolectric tests of the push plug-in's entry points. Each test builds the demo MainActivity,
 * then either drives the bridge object or sends a broadcast in the receiver's message action. It
 * idles the main looper so queued broadcasts reach their receivers, then checks what the shadows
 * recorded: notifications, broadcast intents, log lines or the back end's reply. Registration
 * tests need the local HTTP back end and wait on the log line onBind writes with its reply;
 * MainActivityTest reuses these static helpers.
 */
package com.lk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.lk.backend.PushBackEnd;
import com.melvirex.demo.MainActivity;

import java.io.IOException;
import java.net.BindException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LKPushTest {
    private Activity activity;
    /**
     * JUnit creates a new test instance for each test method, so every test gets a fresh bridge.
     */
    private final LKPushMainInstance bridge = new LKPushMainInstance();

    /** Starts the back-end stand-in on the manifest's port, unless one already runs there. */
    public static void startBackEnd() throws IOException {
        try {
            // main returns once the server has started and nothing stops it, so a server from an
            // earlier test in the same JVM holds the port and a second start fails to bind.
            PushBackEnd.main(new String[0]);
        } catch (BindException alreadyRunning) {
            // The README's own start of the stand-in, or an earlier test's.
        }
    }

    /** What onBind logged after the prefix, or null. */
    public static String logged(String prefix) {
        // Log items are scanned in order and the first match wins; for example, "submit
        // pushid:abc" with the prefix "submit pushid:" yields "abc".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LK_Push")) {
            if (item.msg.startsWith(prefix)) {
                return item.msg.substring(prefix.length());
            }
        }
        return null;
    }

    /** The back end's answer to onBind's POST, which onBind logs. */
    public static String awaitSubmitted() throws InterruptedException {
        // The back end answers off the main thread, so this polls up to 100 times at 100 ms, about
        // ten seconds, and returns null if no reply has been logged by then.
        for (int i = 0; i < 100 && logged("submit pushid:") == null; i++) {
            Thread.sleep(100);
        }
        return logged("submit pushid:");
    }

    @Before
    public void setUp() {
        // Unity hands its activity on; the demo's onCreate does the same.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The broadcast is limited to the app's own package, and the looper is idled so onReceive runs
     * before notifications are read. The returned list holds every notification posted so far in
     * the test, not only this one.
     */
    private List<Notification> push(String message) {
        activity.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_MESSAGE)
            .setPackage(activity.getPackageName()).putExtra("message", message));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
            .getAllNotifications();
    }

    private static String message(String title, String text) {
        // For example, message("First", "one") gives {"data":[{"title":"First","message":"one"}]}.
        // Title and text are inserted unescaped.
        return "{\"data\":[{\"title\":\"" + title + "\",\"message\":\"" + text + "\"}]}";
    }

    @Test
    public void textThatIsNotJsonStartsNothing() {
        // A bare name that is not JSON must send no broadcast, so no registration is started.
        bridge.LKSendDeviceToken("player1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void emptyVipLevelAndGuildNameAreSentAsZero() throws Exception {
        startBackEnd();
        // Only userName and gameId are given, and the back end's reply must show the absent
        // vipLevel and gangName as 0.
        bridge.LKSendDeviceToken("{\"userName\":\"player2\",\"gameId\":\"g7\"}");
        shadowOf(Looper.getMainLooper()).idle();
        String posted = awaitSubmitted();
        assertTrue(posted, posted.contains("passportName=player2, gameId=g7,"));
        assertTrue(posted, posted.endsWith("vipLevel=0, gangName=0}"));
    }

    @Test
    public void metaDataIsReadOrEmpty() {
        assertEquals("true", LKPushMainInstance.getMeteDataByKey(activity, "BaiDu_Push_Test"));
        // A key missing from the manifest's meta-data reads as an empty string, not null.
        assertEquals("", LKPushMainInstance.getMeteDataByKey(activity, "absent"));
    }

    @Test
    public void eachPushedMessageShowsItsOwnNotification() {
        push(message("First", "one"));
        List<Notification> shown = push(message("Second", "two"));
        // Two entries show that the second message did not replace the first.
        assertEquals(2, shown.size());
        for (Notification notification : shown) {
            boolean first = "First".equals(shadowOf(notification).getContentTitle());
            assertEquals(first ? "one" : "two", shadowOf(notification).getContentText());
            assertEquals(activity.getApplicationInfo().icon, notification.icon);
            Intent launch = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        }
        assertNotEquals(shadowOf(shown.get(0)).getContentTitle(), shadowOf(shown.get(1)).getContentTitle());
    }

    @Test
    public void messagesWithoutTitleAndTextShowNothing() {
        // Four shapes must show nothing: a title with no data array, an empty data array, empty
        // text, and an empty string. The final count covers all four, since push returns
        // everything posted in the test.
        push("{\"title\":\"t\",\"message\":\"m\"}");
        push("{\"data\":[]}");
        push(message("t", ""));
        assertEquals(0, push("").size());
    }

    @Test
    public void switchTurnsNotificationsOffAndOn() {
        bridge.LKAllowRemoteNotifications("{\"allPush\":\"false\"}");
        assertEquals(0, push(message("t", "dropped")).size());
        // Empty and null settings must leave the earlier "false" in force.
        bridge.LKAllowRemoteNotifications("");
        bridge.LKAllowRemoteNotifications(null);
        assertEquals(0, push(message("t", "still dropped")).size());
        bridge.LKAllowRemoteNotifications("{\"allPush\":\"true\"}");
        // The count is 1 because both earlier messages were dropped.
        assertEquals(1, push(message("t", "shown")).size());
    }

    @Test
    public void lookupsFindStoredIdsAndDrawables() {
        assertEquals("", LKPushUtil.getRegisterId(activity));
        // commit writes synchronously, so the value is stored before the next read.
        activity.getSharedPreferences("GcmPreferences", Context.MODE_PRIVATE).edit()
            .putString("registration_id", "reg-1").commit();
        assertEquals("reg-1", LKPushUtil.getRegisterId(activity));
        assertEquals(activity.getApplicationInfo().icon, LKPushUtil.getImageId(activity, "ic_launcher"));
        // A drawable name with no matching resource gives 0.
        assertEquals(0, LKPushUtil.getImageId(activity, "absent"));
    }
}
