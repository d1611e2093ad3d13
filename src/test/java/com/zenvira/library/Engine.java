package com.zenvira.library;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenvira.game.Game;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.cocos2dx.lib.ShadowCoreActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the host's and the engine's part: starts the launcher activity as Android does when the
 * player opens the app, with the defines the engine answers. Each start begins from a fresh
 * process's static state, since the host keeps classes loaded between tests.
 */
public final class Engine {
    private Engine() {
    }

    public static ActivityController<Game> start(String defines) {
        // Statics are restored before the launch, so setup() runs against a new process's state
        // and not what earlier tests left.
        freshProcess();
        ShadowCoreActivity.defines = defines;
        return Robolectric.buildActivity(Game.class).setup();
    }

    public static void idle() {
        // Runs the tasks posted to the main looper, which callbacks posted through a handler need
        // before their effects can be asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The parameters that took effect (protected in CoreActivity, readable from this package). */
    public static Map<String, String> params() {
        // This is the field's own map, so later changes to the parameters show through here.
        return CoreActivity.mParams;
    }

    static void freshProcess() {
        // The shadow's fields are reset by hand because only classes under target/classes are
        // snapshotted below.
        ShadowCoreActivity.events.clear();
        ShadowCoreActivity.safeArea = "";
        try {
            // The snapshot is taken once, on the first call, so it must happen before any test
            // changes a static.
            if (initial.isEmpty()) {
                Path classes = Paths.get(System.getProperty("user.dir"), "target", "classes");
                try (Stream<Path> files = Files.walk(classes)) {
                    // The cast lets the stream feed a for-each loop; the try closes the walk.
                    for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                        // For example, com/zenvira/library/CoreActivity.class becomes
                        // com.zenvira.library.CoreActivity once the suffix is cut.
                        String name = classes.relativize(file).toString().replace(File.separatorChar, '.');
                        remember(Class.forName(name.substring(0, name.length() - ".class".length())));
                    }
                }
            }
            for (Map.Entry<Field, Object> entry : initial.entrySet()) {
                Object now = entry.getKey().get(null);
                // A map or collection that is still the snapshot's own instance only had its
                // contents changed, so it is emptied in place. Any other value is set back.
                if (now instanceof Map && now == entry.getValue()) {
                    ((Map<?, ?>) now).clear();
                } else if (now instanceof Collection && now == entry.getValue()) {
                    ((Collection<?>) now).clear();
                } else {
                    entry.getKey().set(null, entry.getValue());
                }
            }
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every class's static state as a new process has it, taken before the first start. */
    private static final Map<Field, Object> initial = new HashMap<>();

    private static void remember(Class<?> type) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            int mod = field.getModifiers();
            // Final fields are left out because they could not be set back. Synthetic fields are
            // also skipped.
            if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.isSynthetic()) {
                field.setAccessible(true);
                // Class.forName has already initialized the class, so this reads the value its
                // static initializer left.
                initial.put(field, field.get(null));
            }
        }
    }

    /** A private static field of CoreActivity, such as the parts that initApp turns on. */
    public static Object staticOf(String name) {
        try {
            // Only fields declared on CoreActivity itself are found. An unknown name ends in
            // IllegalStateException.
            Field field = CoreActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
