/*
 * Reacts to a broadcast by posting one notification with three action buttons, each opening an
 * activity through a PendingIntent. The rating action targets a store-app link when some activity
 * can handle it, or else a web store page. Tapping the notification body opens the same website as
 * the site action.
 */
package com.lanrivio.torrentsearch2.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.lanrivio.torrentsearch2.R;

/*
    Shows a notification thanking the user, with actions to rate the application,
    open the website or send a mail.
 */

public class HelpfulNotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent posts nothing, and the intent's contents are otherwise never read.
        if (intent != null) {
            NotificationCompat.Builder n =
                    new NotificationCompat.Builder(context)
                            .setAutoCancel(true)
                            .setSmallIcon(R.drawable.notification)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(context.getString(R.string.thanks_for_using_app));


            // mail button
            Intent mailintent = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", context.getString(R.string.contact_email), null));

            //rate application
            String packagename = context.getString(R.string.market_packagename);
            Intent ratestore = null;
            // Throwing when resolveActivity finds no handler sends both a missing store app and a
            // real ActivityNotFoundException into the same web-page fallback.
            try {
                ratestore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename));
                // Without a store app the web page is used instead.
                if (ratestore.resolveActivity(context.getPackageManager()) == null) throw new ActivityNotFoundException();
            } catch (ActivityNotFoundException ignored) {
                ratestore = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packagename));
            }

            //site url
            final Intent myintent = new Intent(Intent.ACTION_VIEW);
            myintent.setData(Uri.parse(context.getString(R.string.my_website)));



            // All actions use request code 0 and no flags, but their intents differ in action or
            // data, so each still gets its own PendingIntent.
            n.addAction(R.drawable.ic_action_star_vector_24dp, context.getString(R.string.notif_rate_text),
                    PendingIntent.getActivity(context, 0, ratestore, 0));
            n.addAction(R.drawable.ic_action_language_vector_24dp, context.getString(R.string.notif_site_text),
                    PendingIntent.getActivity(context, 0, myintent, 0));
            n.addAction(R.drawable.ic_action_communication_email_vector_24dp, context.getString(R.string.notif_mail_text),
                    PendingIntent.getActivity(context, 0, mailintent, 0));
            // Built from the same site intent with the same request code, so it resolves to the
            // PendingIntent of the site action.
            n.setContentIntent(PendingIntent.getActivity(context, 0, myintent, 0));

            NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id means a repeat broadcast replaces the shown notification instead of
            // adding another.
            nManager.notify(10, n.build());

        }


    }
}
