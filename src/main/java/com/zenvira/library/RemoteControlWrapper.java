package com.zenvira.library;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * Holds the platform remote control client for a media button PendingIntent; RemoteControlHelper
 * registers it with the AudioManager by reflection.
 */
@SuppressWarnings("deprecation")
public class RemoteControlWrapper {

    private final RemoteControlClient client;

    public RemoteControlWrapper(PendingIntent mediaButtonIntent) {
        client = new RemoteControlClient(mediaButtonIntent);
    }

    /**
     * The platform client class, looked up by name so a missing class shows as
     * ClassNotFoundException.
     */
    public static Class<?> getClientClass(ClassLoader classLoader) throws ClassNotFoundException {
        return classLoader.loadClass("android.media.RemoteControlClient");
    }

    /**
     * Typed as Object so code that registers it by reflection need not name the platform class.
     */
    public Object getClient() {
        return client;
    }

    public void setTransportControlFlags(int flags) {
        client.setTransportControlFlags(flags);
    }

    public void setPlaybackState(int state) {
        client.setPlaybackState(state);
    }

    /**
     * Starts a metadata edit; nothing reaches the client until apply() is called.
     */
    public RemoteControlMetadataEditor editMetadata(boolean startEmpty) {
        // With startEmpty true the existing metadata is dropped. With false the edit starts from
        // what is already set.
        return new RemoteControlMetadataEditor(client.editMetadata(startEmpty));
    }

    /**
     * Each put returns this so calls can chain before apply().
     */
    public static class RemoteControlMetadataEditor {

        private final RemoteControlClient.MetadataEditor editor;

        /**
         * Private: only editMetadata makes one, so every editor wraps an edit of this wrapper's
         * client.
         */
        private RemoteControlMetadataEditor(RemoteControlClient.MetadataEditor editor) {
            this.editor = editor;
        }

        public RemoteControlMetadataEditor putString(int key, String value) {
            editor.putString(key, value);
            return this;
        }

        public RemoteControlMetadataEditor putBitmap(int key, Bitmap bitmap) {
            editor.putBitmap(key, bitmap);
            return this;
        }

        public void apply() {
            editor.apply();
        }
    }

}
