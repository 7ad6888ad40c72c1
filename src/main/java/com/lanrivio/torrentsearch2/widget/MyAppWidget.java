package com.lanrivio.torrentsearch2.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.activities.MainActivity;

/**
 * Implementation of App Widget functionality.
 */
public class MyAppWidget extends AppWidgetProvider {

    /**
     * An empty id array updates nothing.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            RemoteViews appWidgetView = new RemoteViews(context.getPackageName(), R.layout.my_app_widget);
            appWidgetView.setImageViewResource(R.id.appwidget_image, R.mipmap.ic_launcher);

            // intent opens main activity when the user touch the widget image
            Intent mainactivityintent = new Intent(context, MainActivity.class);
            // The fixed request code and identical intent make every widget and every update reuse
            // one PendingIntent.
            PendingIntent clicked = PendingIntent.getActivity(context,938,mainactivityintent,0);
            appWidgetView.setOnClickPendingIntent(R.id.appwidget_image, clicked);

            // This replaces the whole view of that widget, so the image and click handler must
            // both be set beforehand.
            appWidgetManager.updateAppWidget(appWidgetId, appWidgetView);
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }
}
