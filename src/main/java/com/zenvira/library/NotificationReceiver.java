/*
 * Turns a broadcast into a posted notification, optionally followed by a one-shot sound. The
 * receiver checks the action and reads the ID, message, app name and sound extras. It stops with a
 * logged error if the manager, message, app name or target activity is missing, then builds a
 * notification that opens an exported activity of this package when tapped. The notification is
 * posted before the sound asset is opened, so a sound failure never prevents it from appearing.
 */
package com.zenvira.library;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;

import androidx.core.app.NotificationCompat;

/**
 * Builds and posts a notification from a broadcast whose action is "<package>.NOTIFICATION"; an
 * action differing only in case from that is handled the same way, and other actions are ignored.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if(action == null)
        {
            return;
        }

        String packageName = context.getPackageName();

        if(action.equalsIgnoreCase(packageName + ".NOTIFICATION")) {
            Logger.logDebug("NotificationReceiver", "Received intent for NOTIFICATION");

            NotificationManager mgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(mgr == null) {
                Logger.logError("NotificationReceiver", "Failed to find notification manager");
                return;
            }

            // A missing extra and an explicit 0 both end up as ID 1, and posting again under an ID
            // already shown replaces that notification.
            int notificationID = intent.getIntExtra("notificationID", 1);
            if(notificationID == 0) {
                notificationID = 1;
            }

            String msg = intent.getStringExtra("message");
            String sound = intent.getStringExtra("sound");
            String appName = intent.getStringExtra("appName");

            // Only the message and app name are required; a null sound just skips playback further
            // down.
            if(msg == null) {
                Logger.logError("NotificationReceiver", "Failed to find message for notification");
                return;
            }

            if(appName == null) {
                Logger.logError("NotificationReceiver", "Failed to find app name for notification");
                return;
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(appName);
            builder.setContentText(msg);
            builder.setAutoCancel(true);

            Resources res = context.getResources();

            // Resources are looked up by name, preferring ic_notification and falling back to
            // icon; if neither exists, no small icon is set.
            int icon = res.getIdentifier("ic_notification", "drawable", packageName);

            if(icon == 0) {
                icon = res.getIdentifier("icon", "drawable", packageName);
            }

            if(icon != 0) {
                builder.setSmallIcon(icon);
            }

            // The activity to open is named after the app name extra
            String className = packageName + "." + appName;

            ActivityInfo activityInfo;
            try {
                // For package com.example.game and app name MainActivity, this resolves
                // com.example.game.MainActivity; a component the package does not declare throws
                // NameNotFoundException.
                activityInfo = context.getPackageManager().getActivityInfo(new ComponentName(packageName, className), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.logError("NotificationReceiver", "Failed to find activity for notification: " + className);
                return;
            }

            // A declared but non-exported activity is refused, and nothing is posted.
            if(!activityInfo.exported) {
                Logger.logError("NotificationReceiver", "Activity for notification is not exported: " + className);
                return;
            }

            // Every call uses request code 0, so notifications targeting the same activity share
            // one PendingIntent, which this flag updates in place.
            int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;

            Intent appIntent = new Intent();
            appIntent.setClassName(context.getPackageName(), className);
            // NEW_TASK is needed to start an activity from a receiver's context, and CLEAR_TOP
            // with SINGLE_TOP reuses an existing instance instead of stacking a new one.
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent contentIntent = PendingIntentFactory.getActivity(context, 0, appIntent, pendingIntentFlags);
            builder.setContentIntent(contentIntent);

            Notification notification = builder.build();

            mgr.notify(notificationID, notification);

            // A null or empty sound name creates no player.
            if(sound != null && sound.length() > 0)
            {
                MediaPlayer player = new MediaPlayer();
                // The name is a path inside the app's assets, and the descriptor is closed when
                // this block exits, after prepare has read it.
                try (AssetFileDescriptor afd = context.getAssets().openFd(sound))
                {
                    // The asset is a slice of a larger file, so the player needs its start offset
                    // and length, not just the descriptor.
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    player.setLooping(false);
                    // Preparation is synchronous here and throws on unreadable data, which the
                    // catch below handles.
                    player.prepare();
                    // The player is released on completion, or below when it cannot be set up or
                    // started.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    player.start();
                }
                catch(Exception exception)
                {
                    Logger.logError("NotificationReceiver", "Failed to play notification sound: " + exception.getMessage());
                    // Any failure from opening the asset through start releases the player, so no
                    // instance outlives an error.
                    player.release();
                }
            }
            return;
        }
    }
}
