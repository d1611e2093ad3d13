/*
 * Gives MediaSessionHelper one notification-building interface over two implementations, picked
 * once in the constructor by API level. On API 21 and later it uses the platform
 * Notification.Builder with a MediaStyle attached; otherwise it uses NotificationCompat.Builder.
 * Each setter forwards its argument unchanged to the chosen builder, and build returns that
 * builder's Notification. MediaSessionHelper creates a new wrapper for each notification, so
 * settings do not carry over between builds.
 */
package com.zenvira.library;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotificationBuilderWrapper {

    /**
     * Setters can be called in any order before build, which creates the Notification from
     * whatever was set.
     */
    public interface NotificationBuilder {

        void setWhen(long when);
        void setContentText(String text);
        void setLargeIcon(Bitmap bitmap);
        void setVisibility(int visibility);
        void setOngoing(boolean ongoing);
        void setContentTitle(String title);
        void setContentIntent(PendingIntent intent);
        void setContentInfo(String info);
        void setSmallIcon(int id);
        /**
         * Indices refer to actions in the order addAction was called.
         */
        void setShowActionsInCompactView(int... actions);
        void addAction(int id, String title, PendingIntent intent);
        void setPriority(int priority);

        Notification build();
    }

    /**
     * A non-static inner class, used only on API 21 and later as the constructor checks.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class LollipopNotificationBuilder implements NotificationBuilder {

        private Notification.Builder builder;
        /**
         * Kept because compact-view indices are set on the style after it has been attached to the
         * builder.
         */
        private Notification.MediaStyle mediaStyle;

        public LollipopNotificationBuilder(Context context){
            builder = new Notification.Builder(context);
            mediaStyle = new Notification.MediaStyle();
            // The style is attached at construction, so every notification built here uses
            // MediaStyle.
            builder.setStyle(mediaStyle);
        }

        @Override
        public Notification build() {
            return builder.build();
        }

        @Override
        public void setWhen(long when) {
            builder.setWhen(when);
        }

        @Override
        public void setContentText(String text) {
            builder.setContentText(text);
        }

        @Override
        public void setLargeIcon(Bitmap bitmap) {
            builder.setLargeIcon(bitmap);
        }

        @Override
        public void setOngoing(boolean ongoing) {
            builder.setOngoing(ongoing);
        }

        @Override
        public void setContentTitle(String title) {
            builder.setContentTitle(title);
        }

        @Override
        public void setVisibility(int vis) {
            builder.setVisibility(vis);
        }

        @Override
        public void setContentIntent(PendingIntent pendingIntent) {
            builder.setContentIntent(pendingIntent);
        }

        @Override
        public void setContentInfo(String contentInfo) {
            builder.setContentInfo(contentInfo);
        }

        @Override
        public void setSmallIcon(int id) {
            builder.setSmallIcon(id);
        }

        /**
         * Changes the already attached style object, and the change takes effect at build.
         */
        @Override
        public void setShowActionsInCompactView(int... actions) {
            mediaStyle.setShowActionsInCompactView(actions);
        }

        @Override
        public void addAction(int id, String title, PendingIntent intent) {
            builder.addAction(id, title, intent);
        }

        @Override
        public void setPriority(int priority) {
            builder.setPriority(priority);
        }
    }

    /**
     * Used below API 21, where no style is attached.
     */
    private class CompatNotificationBuilder implements NotificationBuilder {

        private NotificationCompat.Builder compatBuilder;

        public CompatNotificationBuilder(Context context){
            // Uses the constructor without a channel id.
            compatBuilder = new NotificationCompat.Builder(context);
        }

        @Override
        public Notification build() {
            return compatBuilder.build();
        }

        @Override
        public void setWhen(long when) {
            compatBuilder.setWhen(when);
        }

        @Override
        public void setContentText(String text) {
            compatBuilder.setContentText(text);
        }

        @Override
        public void setLargeIcon(Bitmap bitmap) {
            compatBuilder.setLargeIcon(bitmap);
        }

        @Override
        public void setVisibility(int vis) {
            compatBuilder.setVisibility(vis);
        }

        @Override
        public void setOngoing(boolean ongoing) {
            compatBuilder.setOngoing(ongoing);
        }

        @Override
        public void setContentTitle(String title) {
            compatBuilder.setContentTitle(title);
        }

        @Override
        public void setContentIntent(PendingIntent pendingIntent) {
            compatBuilder.setContentIntent(pendingIntent);
        }

        @Override
        public void setContentInfo(String contentInfo) {
            compatBuilder.setContentInfo(contentInfo);
        }

        @Override
        public void setSmallIcon(int id) {
            compatBuilder.setSmallIcon(id);
        }

        @Override
        public void setShowActionsInCompactView(int... actions) {

        }

        @Override
        public void addAction(int id, String title, PendingIntent intent) {
            compatBuilder.addAction(id, title, intent);
        }

        @Override
        public void setPriority(int priority) {
            compatBuilder.setPriority(priority);
        }
    }

    /**
     * Fixed at construction, and getBuilder returns this same instance each time.
     */
    private NotificationBuilder builder;

    /**
     * LOLLIPOP is API 21.
     */
    public NotificationBuilderWrapper(Context context){
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
            builder = new LollipopNotificationBuilder(context);
        } else {
            builder = new CompatNotificationBuilder(context);
        }
    }

    public NotificationBuilder getBuilder(){
        return builder;
    }

}
