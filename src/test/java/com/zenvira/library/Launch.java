package com.zenvira.library;

import com.zenvira.game.Game;

import java.io.File;

import org.cocos2dx.lib.ShadowCoreActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under the host with the defines given as -Ddefines=..., as the README shows:
 * the launcher activity is created, started and resumed, then the engine's first frame calls
 * initApp with the same defines. Prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() {
        // An empty default starts with no defines. The same string goes to both Engine.start and
        // initApp, so the first frame and this call see the same defines.
        String defines = System.getProperty("defines", "");
        Game game = Engine.start(defines).get();
        boolean result = CoreActivity.initApp(defines);
        // Lets queued main-looper work run before params, fullscreen and engine events are read.
        Engine.idle();
        System.out.println("initApp(\"" + defines + "\") = " + result);
        System.out.println("params: " + Engine.params());
        System.out.println("fullscreen: " + CoreActivity.fullscreen);
        System.out.println("engine events: " + ShadowCoreActivity.events);
        File log = new File(game.getFilesDir(), "log.txt");
        // The log file is reported only when a "log" param was parsed; "(not written)" means the
        // file does not exist.
        if (Engine.params().containsKey("log")) {
            System.out.println("log file: " + log.getAbsolutePath() + (log.exists() ? "" : " (not written)"));
        }
    }
}
