/*
 * Robolectric tests of HelpfulNotificationBroadcastReceiver: a broadcast to it posts a thank-you
 * notification with rate, site and mail actions, and a null intent posts nothing. Posted
 * notifications are read back from the shadow NotificationManager, and the actions' target intents
 * from their PendingIntent shadows.
 */
package com.lanrivio.torrentsearch2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.lanrivio.torrentsearch2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class HelpfulNotificationBroadcastReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private ShadowNotificationManager notifications() {
        // Shadow of the application's NotificationManager, which records every posted
        // notification.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void broadcastPostsThankYouNotificationWithThreeActions() {
        // An explicit broadcast to the receiver class; idling the main looper delivers it.
        context.sendBroadcast(new Intent(context, HelpfulNotificationBroadcastReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        // Looked up by id 10, the id the receiver must post under.
        Notification notification = notifications().getNotification(10);
        assertEquals(context.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
        assertEquals(context.getString(R.string.thanks_for_using_app), shadowOf(notification).getContentText().toString());
        assertEquals(3, notification.actions.length);
        assertEquals(context.getString(R.string.notif_rate_text), notification.actions[0].title.toString());
        assertEquals(context.getString(R.string.notif_site_text), notification.actions[1].title.toString());
        assertEquals(context.getString(R.string.notif_mail_text), notification.actions[2].title.toString());
        // The PendingIntent shadow keeps the intent it wraps, so its target URI can be checked.
        Intent rate = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        // no store app here: the store's web page
        assertEquals("https://play.google.com/store/apps/details?id=" + context.getString(R.string.market_packagename), rate.getDataString());
        Intent mail = shadowOf(notification.actions[2].actionIntent).getSavedIntent();
        // The contact address is the mail action URI's scheme-specific part, as in a mailto: URI.
        assertEquals(context.getString(R.string.contact_email), mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void nullIntentPostsNothing() {
        // Called directly because sendBroadcast cannot deliver a null intent.
        new HelpfulNotificationBroadcastReceiver().onReceive(context, null);
        assertTrue(notifications().getAllNotifications().isEmpty());
    }
}
