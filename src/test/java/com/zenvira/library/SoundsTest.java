/*
 * Tests the sound mixer reached through CoreActivity's static calls after initApp("soundmixer").
 * Robolectric's MediaPlayer shadow gives each source a duration, and pass moves the main looper's
 * clock. The Player shadow keeps the headers of the last data source, and made collects every
 * player created, so the test can check all of them end released. Sound status numbers are checked
 * against traced steps: 0 before play and after finishing, 1 playing, 2 after a second playSound
 * holds the position, 3 for a file that is missing, 4 for a URL still preparing.
 */
package com.zenvira.library;

import static com.zenvira.library.CoreActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** The mixer times playback by the wall clock: instrumenting the library puts it on the host's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundsTest.Player.class, instrumentedPackages = "com.zenvira.library")
public class SoundsTest {
    /** The host's media player, keeping the headers it drops. */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        /**
         * Null until a source is set with headers; feedMediaPlayer resets it before each test.
         */
        static Map<String, String> headers;

        @Implementation
        protected void setDataSource(Context c, Uri uri, Map<String, String> h) throws IOException {
            headers = h;
            super.setDataSource(c, uri, h);
        }
    }

    final List<ShadowMediaPlayer> made = new ArrayList<>();

    @Before
    public void feedMediaPlayer() {
        // Every source lasts 3000 ms unless lasts registers another duration, so getSoundDuration
        // reports 3 seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(shadow));
        Player.headers = null;
    }

    static void pass(int ms) {
        // Runs every main-looper task due within the given number of milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void lasts(File file, int ms) throws IOException {
        // The file must exist before the player is given its file URI and duration.
        file.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(file).toString()), new MediaInfo(ms, 0));
    }

    @Test
    public void playPausesResumesSeeksFinishesAndStops() {
        Engine.start("");
        initApp("soundmixer");
        String s = "click.wav";
        assertEquals(0, getSoundStatus(s));
        playSound(s);
        assertEquals(1, getSoundStatus(s));
        assertEquals(3f, getSoundDuration(s), 0.001);
        // Trace: at 1 s the position is 1.0; the second playSound sets status 2 and the position
        // stays 1.0 over another second; a seek to 2.5 plus one more second passes the 3 s end, so
        // the status returns to 0.
        pass(1000);
        assertEquals(1f, getSoundPos(s), 0.001);
        playSound(s);
        assertEquals(2, getSoundStatus(s));
        pass(1000);
        assertEquals(1f, getSoundPos(s), 0.001);
        setSoundPos(s, 2.5f);
        assertEquals(2.5f, getSoundPos(s), 0.001);
        playSound(s);
        assertEquals(1, getSoundStatus(s));
        pass(1000);
        assertEquals("finished", 0, getSoundStatus(s));

        playSound(s);
        stopSound(s);
        playSound(s);
        playSound("other.wav");
        stopSounds();
        // Four players are expected: the first run, the two plays around stopSound, and other.wav;
        // each must have reached END.
        assertEquals(4, made.size());
        for (ShadowMediaPlayer player : made) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
        assertEquals(0, getSoundStatus(s));
        assertEquals(0f, getSoundDuration(s), 0);
    }

    @Test
    public void assetFirstThenUrlWithHeadersThenTheChosenFolder() throws Exception {
        File dir = Files.createTempDirectory("sounds").toFile();
        for (String name : new String[]{"click.wav", "song.mp3", "notes.txt"}) {
            lasts(new File(dir, name), 5000);
        }
        Engine.start("");
        initApp("soundmixer");
        // Points the external media folder at the temp directory; getSounds lists click.wav and
        // song.mp3 from it but not notes.txt.
        preferences.Preferences.getInstance(mContext).putString("external_media_location", dir.getPath());
        String[] listed = getSounds().split(",");
        Arrays.sort(listed);
        assertEquals("[click.wav, song.mp3]", Arrays.toString(listed));

        playSound("click.wav");
        // click.wav exists both as an asset and in the folder; the 3 s duration, not the folder's
        // 5 s, shows the asset wins.
        assertEquals("asset first", 3f, getSoundDuration("click.wav"), 0.001);
        playSound("song.mp3");
        assertEquals(5f, getSoundDuration("song.mp3"), 0.001);
        playSound("later.mp3");
        // later.mp3 is not found anywhere yet, so the status is 3; once its file exists, the same
        // call plays it.
        assertEquals(3, getSoundStatus("later.mp3"));
        lasts(new File(dir, "later.mp3"), 5000);
        playSound("later.mp3");
        assertEquals(1, getSoundStatus("later.mp3"));

        String url = "https://sounds.invalid/a.mp3";
        playSound(url);
        // No headers are sent until a user agent or referer is set; after that the user agent goes
        // out both as User-Agent and as X-App.
        assertNull(Player.headers);
        stopSound(url);
        setUserAgent("Agent/1");
        setReferer("https://game.invalid/");
        playSound(url);
        assertEquals(Map.of("User-Agent", "Agent/1", "X-App", "Agent/1", "Referer", "https://game.invalid/"), Player.headers);
        assertEquals("preparing", 4, getSoundStatus(url));
        Engine.idle();
        // Idling finishes the preparation, after which the status is 0; the next playSound then
        // reports 1.
        assertEquals(0, getSoundStatus(url));
        playSound(url);
        assertEquals(1, getSoundStatus(url));
    }
}
