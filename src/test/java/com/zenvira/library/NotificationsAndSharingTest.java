/*
 * Tests local notifications, sharing and mail through CoreActivity's static calls, checked against
 * Robolectric's scheduled alarms, posted notifications, started activities and toasts.
 * addNotification schedules an alarm whose broadcast a receiver turns into a posted notification.
 * When the receiver refuses a broadcast it logs the reason under the tag NotificationReceiver.
 * Share and mail calls start a chooser that wraps the real intent, and the Grants shadow records
 * every URI permission granted along the way.
 */
package com.zenvira.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.zenvira.game.Game;
import com.zenvira.game.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Local notifications, sharing and mail. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotificationsAndSharingTest.Grants.class)
public class NotificationsAndSharingTest {
    /**
     * The action the alarm's intent carries; deliver sends it directly, so the receiver can be
     * tested without an alarm.
     */
    private static final String ACTION = "com.zenvira.game.NOTIFICATION";

    /** Records the URI grants made (the host's activity manager drops them). */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class Grants extends ShadowContextImpl {
        /**
         * Static, so grants from every call in the process collect here; the test that reads it
         * clears it first.
         */
        static final List<String> made = new ArrayList<>();

        @Implementation
        protected void grantUriPermission(String pkg, Uri uri, int flags) {
            made.add(pkg + " " + uri + " " + flags);
        }
    }

    @Test
    public void notificationAlarmPostsOnBroadcastAndIsRemoved() throws Exception {
        Game game = Engine.start("").get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        long now = ShadowSystem.currentTimeMillis(); // the host's clock, as the app reads it
        CoreActivity.addNotification("Soon", "", 30);
        CoreActivity.addNotification("Dinner is ready", "", 60);
        // Two calls leave a single alarm, and it is the later one: message "Dinner is ready", 60
        // seconds out.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Allows one second of slack between the clock read above and the one addNotification
        // reads.
        assertEquals(now + 60000, alarm.getTriggerAtMs(), 1000);
        Intent sent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ACTION, sent.getAction());
        assertEquals("Dinner is ready", sent.getStringExtra("message"));
        assertEquals("", sent.getStringExtra("sound"));
        assertEquals("Game", sent.getStringExtra("appName"));
        // The second call carries ID 2, and the posted notification is looked up under that same
        // ID.
        assertEquals(2, sent.getIntExtra("notificationID", 0));

        // Firing the pending intent by hand stands in for the alarm going off; idling lets the
        // receiver post.
        alarm.operation.send();
        Engine.idle();
        ShadowNotificationManager posted = notifications(game);
        Notification note = posted.getNotification(2);
        assertEquals("Game", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Dinner is ready", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_notification, note.getSmallIcon().getResId());
        assertTrue((note.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertTrue(shadowOf(note.contentIntent).isActivityIntent());
        // Tapping the notification opens the Game activity.
        assertEquals(Game.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());

        // Cancels the scheduled alarm as well as the posted notification.
        CoreActivity.removeNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, posted.size());

        CoreActivity.addNotification("Your monthly chest is ready", "", 2592000);
        // 2592000 seconds becomes 2,592,000,000 ms, which is above Integer.MAX_VALUE, so this
        // checks the delay is multiplied out without wrapping.
        assertEquals(now + 2592000000L, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 1000);

        // On Android 6 to 11 the alarm's intent stays mutable, as addNotification asks for.
        int sdk = Build.VERSION.SDK_INT;
        // Forces SDK_INT to R for one call; the finally block restores it so later tests see the
        // real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            CoreActivity.addNotification("Soon", "", 30);
            assertEquals(0, shadowOf(alarms.peekNextScheduledAlarm().operation).getFlags() & PendingIntent.FLAG_IMMUTABLE);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void receiverRefusesBadExtrasAndKeepsNotificationOnBadSound() {
        Game game = Engine.start("").get();
        // Registers an activity named Hidden in the app's package; ActivityInfo leaves exported
        // false by default, which produces the "not exported" refusal.
        ActivityInfo hidden = new ActivityInfo();
        hidden.packageName = game.getPackageName();
        hidden.name = "com.zenvira.game.Hidden";
        shadowOf(game.getPackageManager()).addOrUpdateActivity(hidden);

        // Each row holds a message, an app name and an expected log fragment. "Nope" names no
        // activity in the package, while "Hidden" names one that is not exported.
        String[][] refused = {{null, "Game", "Failed to find message"}, {"Hi", null, "Failed to find app name"},
                {"Hi", "Nope", "Failed to find activity"}, {"Hi", "Hidden", "not exported"}};
        for (String[] c : refused) {
            // Clears the log so lastReceiverLog reads this case's message, not one left over from
            // an earlier case.
            ShadowLog.clear();
            deliver(game, c[0], c[1], "");
            assertEquals(0, notifications(game).size());
            assertTrue(c[2], lastReceiverLog().contains(c[2]));
        }
        // A sound that cannot be played still lets the notification post; only an error is logged.
        deliver(game, "Hi", "Game", "sounds/missing.wav");
        assertEquals(1, notifications(game).size());
        assertTrue(lastReceiverLog().contains("Failed to play notification sound"));
    }

    @Test
    public void shareMessageOffersTextOrPhotoThroughProvider() throws Exception {
        Game game = Engine.start("").get();
        // Drops grants left by earlier tests in the same process.
        Grants.made.clear();
        CoreActivity.shareMessage("Try this", "", "");
        Intent send = chosen(game, "Share to:");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Try this", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Game", send.getStringExtra(Intent.EXTRA_SUBJECT));

        File photo = photo(game);
        String uri = "content://com.zenvira.game.fileprovider/files/shots/photo.png";
        CoreActivity.shareMessage("Try this", photo.getPath(), "");
        send = chosen(game, "Share to:");
        assertEquals("image/*", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // With only the read flag on the intent, no explicit grant is made.
        assertTrue(Grants.made.isEmpty());

        // "amazon": every installed package may read the photo
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        shadowOf(game.getPackageManager()).installPackage(other);
        // After initApp("amazon"), each installed package, the app's own included, gets an
        // explicit read grant on the photo.
        CoreActivity.initApp("amazon");
        CoreActivity.shareMessage("Try this", photo.getPath(), "");
        chosen(game, "Share to:");
        assertTrue(Grants.made.contains("com.other.app " + uri + " 1"));
        assertTrue(Grants.made.contains("com.zenvira.game " + uri + " 1"));

        // a photo outside the provider's paths: nothing starts, the error shows
        CoreActivity.shareMessage("Try this", "/nowhere/photo.png", "");
        // An empty result shows no chooser was started for the bad path.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("Error sharing message", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookAndTwitterGoToFirstListedAppOrToast() {
        Game game = Engine.start("").get();
        CoreActivity.shareMessageToFacebook("Hi", "");
        assertEquals("Facebook app was not found.", ShadowToast.getTextOfLatestToast());
        CoreActivity.shareMessageToTwitter("Hi", "");
        assertEquals("Twitter app not found.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        // Installs hootsuite before twidroid, yet twidroid is the one started for Twitter, so
        // install order does not decide which app is picked.
        for (String pkg : new String[] {"com.hootsuite.droid", "com.twidroid", "com.facebook.katana"}) {
            canSend(game, pkg);
        }
        CoreActivity.shareMessageToFacebook("Hi", "");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals("com.facebook.katana", started.getPackage());
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("Hi", started.getStringExtra(Intent.EXTRA_TEXT));
        CoreActivity.shareMessageToTwitter("Hi", "");
        assertEquals("com.twidroid", shadowOf(game).getNextStartedActivity().getPackage());
    }

    @Test
    public void sendMailOffersMailWithStyledBodyAndPhoto() throws Exception {
        Game game = Engine.start("").get();
        File photo = photo(game);
        // With true, the HTML body arrives as a Spanned: "<b>Body</b>" becomes the text "Body"
        // with one StyleSpan over characters 0 to 4.
        CoreActivity.sendMail("a@b.c", "Subject", "<b>Body</b>", photo.getPath(), true);
        Intent mail = chosen(game, "Send Email");
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {"a@b.c"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Spanned body = (Spanned) mail.getCharSequenceExtra(Intent.EXTRA_TEXT);
        assertEquals("Body", body.toString());
        assertEquals(1, body.getSpans(0, 4, StyleSpan.class).length);
        assertEquals("content://com.zenvira.game.fileprovider/files/shots/photo.png",
                mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // With false and a photo path that does not exist, the body stays the raw HTML string and
        // no stream is attached.
        CoreActivity.sendMail("a@b.c", "Subject", "<b>Body</b>", photo.getPath() + ".gone", false);
        mail = chosen(game, "Send Email");
        assertEquals("<b>Body</b>", mail.getCharSequenceExtra(Intent.EXTRA_TEXT));
        assertFalse(mail.hasExtra(Intent.EXTRA_STREAM));
    }

    private static ShadowNotificationManager notifications(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Uses notificationID 5 and idles so the receiver runs before the caller checks.
     */
    private static void deliver(Context context, String message, String appName, String sound) {
        context.sendBroadcast(new Intent(ACTION).putExtra("message", message).putExtra("appName", appName)
                .putExtra("sound", sound).putExtra("notificationID", 5));
        Engine.idle();
    }

    private static String lastReceiverLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NotificationReceiver");
        // Throws when the receiver logged nothing, which also fails the calling test.
        return logs.get(logs.size() - 1).msg;
    }

    /** The intent inside the chooser that the activity started, checking the chooser's title. */
    private static Intent chosen(Game game, String title) {
        // Consumes the started activity, so the next call sees the one started after it.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static File photo(Context context) throws Exception {
        File photo = new File(context.getFilesDir(), "shots/photo.png");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        return photo;
    }

    /** An installed app whose activity receives ACTION_SEND text/plain. */
    private static void canSend(Context context, String pkg) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ComponentName share = new ComponentName(pkg, pkg + ".Share");
        pm.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType can throw a checked exception; it is rethrown unchecked so callers need
            // no throws clause.
            filter.addDataType("text/plain");
            pm.addIntentFilterForActivity(share, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
