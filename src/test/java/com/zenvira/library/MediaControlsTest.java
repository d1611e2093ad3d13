/*
 * Drives the app's media controls on the Robolectric host through CoreActivity's static calls. It
 * checks two sides: what Android sees (the posted media notification and the audio-focus requests)
 * and what reaches the engine, recorded as callback names in ShadowCoreActivity.events. The
 * helpers below send media-button broadcasts, read the posted notification and its action titles,
 * and assert then clear the recorded engine events, so each check covers only what arrived since
 * the previous one. Each test calls Engine.start before any media call, and initApp("soundmixer")
 * where the mixer is wanted.
 */
package com.zenvira.library;

import static android.media.AudioManager.*;
import static android.view.KeyEvent.*;
import static com.zenvira.library.CoreActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.zenvira.game.Game;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.ShadowCoreActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

@RunWith(RobolectricTestRunner.class)
public class MediaControlsTest {
    /**
     * Sends the broadcast only to the app's own package, then idles so the receiver has run before
     * the caller checks events.
     */
    static void button(int action, int key) {
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(mContext.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key)));
        Engine.idle();
    }

    /**
     * Returns null when nothing is posted under ID 100, which later assertions use to show the
     * controls were taken down.
     */
    static Notification shown() {
        return shadowOf(mContext.getSystemService(NotificationManager.class)).getNotification(100);
    }

    static String actions() {
        List<String> titles = new ArrayList<>();
        for (Notification.Action a : shown().actions) {
            titles.add(a.title.toString());
        }
        // Produces one string such as "[Prev, Pause, Next] ongoing", so a single assertion covers
        // both the buttons and the ongoing flag.
        return titles + ((shown().flags & Notification.FLAG_ONGOING_EVENT) != 0 ? " ongoing" : "");
    }

    /**
     * For example received("Next") expects exactly ["handleRemoteNextEvent"]; received() with no
     * names asserts that nothing arrived.
     */
    static void received(String... names) {
        List<String> events = new ArrayList<>();
        for (String name : names) {
            events.add("handleRemote" + name + "Event");
        }
        assertEquals(events, ShadowCoreActivity.events);
        ShadowCoreActivity.events.clear();
    }

    @Test
    public void controlsShowTheNotificationAndButtonsReachTheEngine() throws Exception {
        Game game = Engine.start("mediaControls").get();
        initApp("soundmixer");
        AudioManager audio = game.getSystemService(AudioManager.class);
        setMediaControlsEnabled(true);
        // Enabling the controls requests audio focus with the activity itself as the focus
        // listener.
        assertSame(game, shadowOf(audio).getLastAudioFocusRequest().listener);
        setMediaInfo("Song", "Artist", "", "");
        assertEquals("Song/Artist", shown().extras.getString(Notification.EXTRA_TITLE) + "/" + shown().extras.getString(Notification.EXTRA_TEXT));
        assertEquals("[Prev, Play, Next]", actions());
        setMediaStatePlaying(true);
        assertEquals("[Prev, Pause, Next] ongoing", actions());

        // Keeps the actions so the same pending intents can be fired again after the controls are
        // disabled.
        Notification.Action[] sent = shown().actions;
        for (Notification.Action action : sent) {
            action.actionIntent.send();
        }
        Engine.idle();
        // Trace of the expected events: the three actions give Prev, Toggle, Next; this key-down
        // adds nothing; the key-ups give Toggle, Play, Pause, Next, Stop, Prev; VOLUME_UP adds
        // nothing.
        button(ACTION_DOWN, KEYCODE_MEDIA_NEXT);
        for (int key : new int[]{KEYCODE_MEDIA_PLAY_PAUSE, KEYCODE_MEDIA_PLAY, KEYCODE_MEDIA_PAUSE,
                KEYCODE_MEDIA_NEXT, KEYCODE_MEDIA_STOP, KEYCODE_MEDIA_PREVIOUS, KEYCODE_VOLUME_UP}) {
            button(ACTION_UP, key);
        }
        received("Prev", "Toggle", "Next", "Toggle", "Play", "Pause", "Next", "Stop", "Prev");

        // Disabling takes down the notification and abandons focus; the saved actions and a later
        // button then reach the engine with nothing.
        setMediaControlsEnabled(false);
        assertNull(shown());
        assertSame(game, shadowOf(audio).getLastAbandonedAudioFocusListener());
        for (Notification.Action action : sent) {
            action.actionIntent.send();
        }
        button(ACTION_UP, KEYCODE_MEDIA_NEXT);
        received();
    }

    @Test
    public void focusLossPausesAndATransientLossResumesOnlyWhatPlayed() {
        // Started without the "mediaControls" define.
        Engine.start("");
        setMediaControlsEnabled(true);
        setMediaInfo("Song", "Artist", "", "");
        button(ACTION_UP, KEYCODE_MEDIA_NEXT);
        assertNull("no controls without the define", shown());
        received();

        // Without initApp("soundmixer"), a transient focus loss still tells the engine to pause.
        Engine.start("mediaControls").get().onAudioFocusChange(AUDIOFOCUS_LOSS_TRANSIENT); // no sound mixer
        received("Pause");

        ActivityController<Game> run = Engine.start("mediaControls");
        Game game = run.get();
        initApp("soundmixer");
        setMediaInfo("Song", "Artist", "", "");
        setMediaStatePlaying(true);
        // A full loss pauses playback, which turns the middle button back to Play. The later
        // transient loss and gain end with no Play, since no mixer sound was playing.
        game.onAudioFocusChange(AUDIOFOCUS_LOSS);
        assertEquals("[Prev, Play, Next]", actions());
        game.onAudioFocusChange(AUDIOFOCUS_LOSS_TRANSIENT);
        game.onAudioFocusChange(AUDIOFOCUS_GAIN);
        received("Pause", "Pause");

        // Makes every source last 60 seconds, so the click is still playing when focus is lost.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));
        playSound("click.wav");
        game.onAudioFocusChange(AUDIOFOCUS_LOSS_TRANSIENT);
        playSound("click.wav"); // the engine pauses its sound
        game.onAudioFocusChange(AUDIOFOCUS_LOSS_TRANSIENT);
        game.onAudioFocusChange(AUDIOFOCUS_GAIN);
        game.onAudioFocusChange(AUDIOFOCUS_GAIN);
        // Two transient losses send two Pauses, but the two gains together send only one Play.
        received("Pause", "Pause", "Play");

        // The engine's calls that arrive once the activity is gone do nothing.
        run.pause().stop().destroy();
        // No assertion follows: the test passes as long as these three calls return without
        // throwing.
        setMediaInfo("Song", "Artist", "", "");
        setMediaStatePlaying(false);
        setMediaControlsEnabled(false);
    }
}
