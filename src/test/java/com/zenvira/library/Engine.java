package com.zenvira.library;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenvira.game.Game;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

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
        freshProcess();
        ShadowCoreActivity.defines = defines;
        return Robolectric.buildActivity(Game.class).setup();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The parameters that took effect (protected in CoreActivity, readable from this package). */
    public static java.util.Map<String, String> params() {
        return CoreActivity.mParams;
    }

    static void freshProcess() {
        ShadowCoreActivity.events.clear();
        ShadowCoreActivity.safeArea = "";
        for (String name : new String[] {"com.zenvira.library.CoreActivity", "com.zenvira.library.Logger",
                "com.zenvira.library.ShareHelper", "com.zenvira.max.MaxAdActivity", "com.zenvira.max.MaxUtils",
                "app.google.GPlusHelper", "app.google.RemoteConfig"}) {
            zeroStatics(name);
        }
        CoreActivity.fullscreen = true;
        CoreActivity.RemoteControlReceiver.ignoreMediaKeys = true;
        setStatic(CoreActivity.class, "myID", "");
        setStatic(CoreActivity.class, "notificationID", 1);
    }

    private static void zeroStatics(String className) {
        try {
            for (Field field : Class.forName(className).getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    Object value = field.get(null);
                    if (value instanceof java.util.Map) {
                        ((java.util.Map<?, ?>) value).clear();
                    } else if (value instanceof java.util.Collection) {
                        ((java.util.Collection<?>) value).clear();
                    } else {
                        field.set(null, zero(field.getType()));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A private static field of CoreActivity, such as the parts that initApp turns on. */
    public static Object staticOf(String name) {
        try {
            Field field = CoreActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object zero(Class<?> type) {
        if (!type.isPrimitive()) {
            return null;
        }
        if (type == boolean.class) {
            return false;
        }
        return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0);
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
