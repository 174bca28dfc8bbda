/*
 * Two static helpers that put entry points to WelcomeActivity outside the app: a persistent
 * notification with a custom layout, and a launcher shortcut sent as a broadcast. Each entry point
 * tags its launch intent with a "from" extra, "notify" or "shortcut", so the activity can tell how
 * it was opened.
 */
package com.dorsalix.zool.about;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.dorsalix.zool.Other.WelcomeActivity;
import com.dorsalix.zool.R;

public class NotificationHelper {

    public static void showNotification(Context context, int paramInt) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.notification_1);

        Intent resultIntent = new Intent(context, WelcomeActivity.class);
        resultIntent.putExtra("time",
                String.valueOf(System.currentTimeMillis()));

        resultIntent.putExtra("from", "notify");

        // Request code 1 with FLAG_CANCEL_CURRENT cancels the pending intent from any earlier call
        // and makes a new one, so the fresh time extra is the one delivered.
        views.setOnClickPendingIntent(
                R.id.relative_1,
                PendingIntent.getActivity(context, 1, resultIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.kuaijie_icon);
        builder.setContent(views);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // Assigning replaces any flags the builder set. With FLAG_ONGOING_EVENT alone, the user
        // cannot swipe the notification away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        // The fixed id 123 means a repeat call replaces the shown notification instead of adding
        // another.
        notificationManager.notify(123, notification);
    }

    public static void addShortcut(Context context, int resourceId, int paramInt) {
        Intent launchIntent = new Intent();
        launchIntent
                .setComponent(new ComponentName("com.dorsalix.zool",
                        "com.dorsalix.zool.Other.WelcomeActivity"));
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        Intent shortcutIntent = new Intent();
        // The extra goes on launchIntent, which is attached to the shortcut below, so it reaches
        // WelcomeActivity when the shortcut is tapped.
        launchIntent.putExtra("from", "shortcut");
        shortcutIntent
                .putExtra(
                        Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource.fromContext(context, resourceId));
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                launchIntent);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Messenger");
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        context.sendBroadcast(shortcutIntent);

    }

}
