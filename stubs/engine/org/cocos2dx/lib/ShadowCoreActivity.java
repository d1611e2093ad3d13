// Stand-in for the cocos2d-x engine's native half: a Robolectric shadow that supplies
// CoreActivity's native methods on the JVM. getDefines and getSafeArea answer what this run was
// given; the engine's handlers only record what reaches them, in order.
package org.cocos2dx.lib;

import com.zenvira.library.CoreActivity;
import com.zenvira.library.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(CoreActivity.class)
public class ShadowCoreActivity extends ShadowActivity {
    public static String defines = System.getProperty("defines", "");
    public static String safeArea = System.getProperty("safeArea", "");
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    protected static String getDefines() {
        return defines;
    }

    @Implementation
    protected static String getSafeArea() {
        return safeArea;
    }

    @Implementation
    protected static void dispatchCustomEvent(String event) {
        record("dispatchCustomEvent " + event);
    }

    @Implementation
    protected static void dispatchPushNotification(String message) {
        record("dispatchPushNotification " + message);
    }

    @Implementation
    protected static void handleRemotePlayEvent() {
        record("handleRemotePlayEvent");
    }

    @Implementation
    protected static void handleRemotePauseEvent() {
        record("handleRemotePauseEvent");
    }

    @Implementation
    protected static void handleRemoteStopEvent() {
        record("handleRemoteStopEvent");
    }

    @Implementation
    protected static void handleRemoteNextEvent() {
        record("handleRemoteNextEvent");
    }

    @Implementation
    protected static void handleRemotePrevEvent() {
        record("handleRemotePrevEvent");
    }

    @Implementation
    protected static void handleRemoteToggleEvent() {
        record("handleRemoteToggleEvent");
    }

    private static void record(String event) {
        Logger.logDebug("Engine", event);
        events.add(event);
    }
}
