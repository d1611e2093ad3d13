/*
 * Robolectric tests that start the game through Engine.start with a comma-separated option string,
 * then check the activity's window flags, views, files and the parts registered under static
 * names. The first test expects an AbsoluteLayout overlay, keep-screen-on, a .nomedia marker,
 * immersive system UI and no log file. The second expects statusBar to leave the bars visible and
 * log to write log.txt. The third starts with no options, passes several to CoreActivity.initApp
 * directly, and expects false for an option value that the assertion message says makes game
 * services throw.
 */
package com.zenvira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.zenvira.game.Game;

import java.io.File;

import app.google.GPlusHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherStartsAndInitAppTurnsPartsOn() {
        Game game = Engine.start("soundmixer,downloader").get();

        // android.R.id.content is the activity's content frame; the loop ORs over every child, so
        // the AbsoluteLayout may sit at any index.
        ViewGroup content = game.findViewById(android.R.id.content);
        boolean overlay = false;
        for (int i = 0; i < content.getChildCount(); i++) {
            overlay |= content.getChildAt(i) instanceof AbsoluteLayout;
        }
        assertTrue("overlay container", overlay);
        int flags = game.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The .nomedia marker is looked for in the external files dir when Robolectric gives one,
        // and otherwise in the internal files dir.
        File dataDir = game.getExternalFilesDir(null) != null ? game.getExternalFilesDir(null) : game.getFilesDir();
        assertTrue(new File(dataDir, ".nomedia").exists());
        // initApp runs again with the same options on an already started game and must still
        // return true; note that the lookup key soundMixer differs in case from the option
        // soundmixer.
        assertTrue(CoreActivity.initApp("soundmixer,downloader"));
        assertTrue(Engine.staticOf("soundMixer") instanceof SoundMixer);
        assertTrue(Engine.staticOf("downloader") instanceof DownloadManager);

        // assertEquals needs exactly these five flags, so an extra flag fails the test as surely
        // as a missing one.
        int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(immersive, game.getWindow().getDecorView().getSystemUiVisibility());
        assertFalse("no file log without \"log\"", new File(game.getFilesDir(), "log.txt").exists());
    }

    @Test
    public void statusBarKeepsBarsAndLogWritesTheFile() {
        Game game = Engine.start("statusBar,log").get();
        assertFalse(CoreActivity.fullscreen);
        // statusBar must leave every system UI flag clear, not only those that hide the status
        // bar.
        assertEquals(0, game.getWindow().getDecorView().getSystemUiVisibility());
        assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // File.length() is 0 for a missing file, so this check also proves that log.txt exists.
        assertTrue(new File(game.getFilesDir(), "log.txt").length() > 0);
    }

    @Test
    public void initAppTurnsEachPartOnAndFailsWhenOneThrows() {
        // The JVM-wide default handler is saved and restored in finally, so that whatever this
        // test's calls install does not carry over into later tests in the same JVM.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // Empty options at start; every option under test is passed to initApp instead.
            Game game = Engine.start("").get();
            // An option may carry a value after '=', as in analyticsId=UA-1, and that value is the
            // tracker id checked below.
            assertTrue(CoreActivity.initApp("gps,gameservices,small,gplus,analytics,analyticsId=UA-1,screenlockDisabled"));
            assertTrue(Engine.staticOf("gpsTracker") instanceof LocationTracker);
            assertNotNull(CoreActivity.gameServices);
            // The option small is expected to give a thumbnail size of 32 and a hi-res size of
            // 256.
            assertEquals(32, GPlusHelper.thumbSize);
            assertEquals(256, GPlusHelper.hiResSize);
            assertNotNull(GoogleAnalytics.getInstance(game).getTracker("UA-1"));
            int flags = game.getWindow().getAttributes().flags;
            // screenlockDisabled is expected to show up as FLAG_DISMISS_KEYGUARD on the window.
            assertTrue((flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0);

            assertFalse("gameservices throws on a bad protocol", CoreActivity.initApp("gameMatchProtocol=x"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
