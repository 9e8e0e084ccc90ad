/*
 * Broadcasts two pushy.me intents, one with title, message and url and one empty, then reads back
 * the notifications that were posted. Each notification must open MainActivity, carry a nonzero
 * small icon and show the expected title, text and notificationUrl. No server is needed.
 */
package com.application.yongbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    @Test
    public void eachPushPostsANotificationThatOpensItsUrl() {
        Application app = RuntimeEnvironment.getApplication();
        // Broadcasts are delivered through the main looper, so nothing is posted until the idle
        // below.
        app.sendBroadcast(new Intent("pushy.me").putExtra("title", "News").putExtra("message", "Read it").putExtra("url", "https://push.example/news"));
        // An intent without extras checks the defaults. The expected entry has title mxw, text No
        // Message! and an empty url; a missing extra would have printed "null".
        app.sendBroadcast(new Intent("pushy.me"));
        shadowOf(Looper.getMainLooper()).idle();

        List<String> shown = new ArrayList<>();
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
            // A zero resource id would mean no small icon was set.
            assertNotEquals(0, notification.getSmallIcon().getResId());
            shown.add(notification.extras.getString(Notification.EXTRA_TITLE) + "|" + notification.extras.getString(Notification.EXTRA_TEXT)
                    + "|" + opens.getStringExtra("notificationUrl"));
        }
        // Sorting removes any dependence on notification order. "News" sorts before "mxw" because
        // uppercase letters precede lowercase ones.
        Collections.sort(shown);
        assertEquals(List.of("News|Read it|https://push.example/news", "mxw|No Message!|"), shown);
    }
}
