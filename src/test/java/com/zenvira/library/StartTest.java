package com.zenvira.library;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.zenvira.game.Game;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherStartsAndInitAppTurnsPartsOn() {
        Game game = Engine.start("soundmixer,downloader").get();

        ViewGroup content = game.findViewById(android.R.id.content);
        boolean overlay = false;
        for (int i = 0; i < content.getChildCount(); i++) {
            overlay |= content.getChildAt(i) instanceof AbsoluteLayout;
        }
        assertTrue("overlay container", overlay);
        int flags = game.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        File dataDir = game.getExternalFilesDir(null) != null ? game.getExternalFilesDir(null) : game.getFilesDir();
        assertTrue(new File(dataDir, ".nomedia").exists());
        assertTrue(CoreActivity.initApp("soundmixer,downloader"));
        assertTrue(Engine.staticOf("soundMixer") instanceof SoundMixer);
        assertTrue(Engine.staticOf("downloader") instanceof DownloadManager);
    }
}
