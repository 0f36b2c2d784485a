/*
 * Robolectric tests of the demo screen. click types both fields, presses the button and idles the
 * main looper. The registration test uses LKPushTest's helpers to start the back end and read
 * onBind's log. It builds the expected record from the logged userId and channelId, so the
 * generated ids need not be written into the test.
 */
package com.melvirex.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lk.push.LKPushTest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit builds a new instance per test method, so each test starts with a fresh activity.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private void click(String userName, String gameId) {
        ((EditText) activity.findViewById(R.id.editText)).setText(userName);
        ((EditText) activity.findViewById(R.id.editText2)).setText(gameId);
        activity.findViewById(R.id.button).performClick();
        // Work that the click queues on the main looper runs here, before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithBothFieldsTheButtonAndTheResultView() {
        assertTrue(activity.findViewById(R.id.editText) instanceof EditText);
        assertTrue(activity.findViewById(R.id.editText2) instanceof EditText);
        assertFalse(((Button) activity.findViewById(R.id.button)).getText().toString().isEmpty());
        assertTrue(activity.findViewById(R.id.result) instanceof TextView);
    }

    @Test
    public void clickPostsTheRegistrationToTheBackEnd() throws Exception {
        LKPushTest.startBackEnd();
        click("player1", "g42");
        String posted = LKPushTest.awaitSubmitted();
        // vipLevel 13 and the gang name come from the demo, not from the fields. The fields appear
        // in the order the back end's map keeps them, the order the form was posted.
        assertTrue(posted, posted.contains("passportName=player1, gameId=g42, userId="
            + LKPushTest.logged("userId:") + ", channelId=" + LKPushTest.logged("channelId:")
            + ", vipLevel=13, gangName=十万个冷笑话"));
        // An empty userId would still match "userId=," above, so this checks that binding produced
        // an id.
        assertFalse(LKPushTest.logged("userId:").isEmpty());
    }

    @Test
    public void clickWithAnEmptyFieldStartsNothing() {
        // Each field is left empty on its own, and neither click may send a broadcast.
        click("", "g42");
        click("player1", "");
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void notifyTestPostsItsFixedNotification() {
        // notifyTest posts one fixed notification, which is read back through the application's
        // NotificationManager.
        activity.notifyTest(activity);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("蒼穹之劍", shadowOf(posted.get(0)).getContentTitle());
        assertEquals("NBA是什麼東東！！！", shadowOf(posted.get(0)).getContentText());
    }
}
