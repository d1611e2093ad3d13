/*
 * Calls AudioManager's registerRemoteControlClient and unregisterRemoteControlClient through
 * reflection, looking both methods up once when the class loads. The parameter type comes from
 * RemoteControlWrapper.getClientClass. If either lookup fails, available stays false and both
 * calls return without doing anything. Failures while invoking are logged and not thrown.
 */
package com.zenvira.library;

import android.media.AudioManager;
import android.util.Log;

import java.lang.reflect.Method;

public class RemoteControlHelper {

    private static Method registerClientMethod;
    private static Method unregisterClientMethod;

    /**
     * True only when both methods were found.
     */
    private static boolean available;

    static {

        available = false;

        try {
            Class<?> audioManagerClass = AudioManager.class;
            Class<?> rccClass = RemoteControlWrapper.getClientClass(RemoteControlHelper.class.getClassLoader());
            registerClientMethod = audioManagerClass.getMethod("registerRemoteControlClient",
                    rccClass);
            unregisterClientMethod = AudioManager.class.getMethod(
                    "unregisterRemoteControlClient",
                    rccClass);
            // Set last, so a failure in either lookup leaves it false.
            available = true;
        } catch (ClassNotFoundException ignored) {
        } catch (final NoSuchMethodException ignored) {
        } catch (final IllegalArgumentException ignored) {
        } catch (final SecurityException ignored) {
        }

    }

    public static void registerClient(AudioManager audioManager, RemoteControlWrapper remoteControl) {
        if (!available) {
            return;
        }

        try {
            // Passes the wrapped client object rather than the wrapper.
            registerClientMethod.invoke(audioManager, remoteControl.getClient());
        } catch (Exception e) {
            Log.e("RemoteControlHelper", e.getMessage(), e);
        }
    }

    public static void unregisterClient(AudioManager audioManager, RemoteControlWrapper remoteControl) {
        if (!available) {
            return;
        }

        try {
            unregisterClientMethod.invoke(audioManager, remoteControl.getClient());
        } catch (Exception e) {
            Log.e("RemoteControlHelper", e.getMessage(), e);
        }
    }

}
