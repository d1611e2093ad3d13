/*
 * Publishes the current track's title, artist and artwork to the system media controls, and routes
 * their button presses to a caller-supplied MediaCallback. On API 21 and later with the static
 * useMediaSession flag set, it drives a MediaSessionCompat; otherwise it registers a
 * RemoteControlClient through RemoteControlWrapper and RemoteControlHelper. start must come before
 * updateMetadata and setPlaybackState, because those only update a session or client that already
 * exists, and stop undoes what start registered. buildNotification reads the title, artist, large
 * icon path and playback state stored by those calls. It emits broadcasts that the inner
 * MediaButtonReceiver, registered in start, turns back into callback calls.
 */
package com.zenvira.library;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.io.InputStream;

public class MediaSessionHelper {

    /**
     * Every control action arrives here, and all calls are skipped while no callback is set. A
     * session stop maps to pause, and dock or becoming-noisy broadcasts map to onNoisy.
     */
    public static interface MediaCallback {
        void play();
        void skipToNext();
        void onNoisy();
        void pause();
        void rewind();
        void fastForward();
        void playPause();
        void skipToPrevious();
    }

    /**
     * The application context is kept, so the helper does not hold on to the activity or service
     * passed in.
     */
    private Context context;
    /**
     * Set only on the remote-control path, between registerRemoteControl and
     * unregisterRemoteControl.
     */
    private RemoteControlWrapper remoteControl;
    /**
     * Set only on the media-session path, and null again after unregisterMediaSession.
     */
    private MediaSessionCompat mediaSession;
    /**
     * Null when creating it fails, in which case updateMediaSessionMetadata skips metadata.
     */
    private MediaControllerCompat mediaController;
    /**
     * The component passed to start on the remote-control path, kept so the audio manager
     * registration can be undone.
     */
    private ComponentName receiverComponent;
    private String title;
    private String artist;
    private String albumArtPath;
    /**
     * Asset path for the notification's large icon, which is decoded in buildNotification rather
     * than when it is stored.
     */
    private String largeIconPath;
    /**
     * 0 means paused and 1 means playing, and buildNotification treats only 1 as playing.
     */
    private int playbackState;
    private MediaCallback callback;
    /**
     * Non-null exactly while registered with the context, which keeps start from registering it
     * twice.
     */
    private MediaButtonReceiver mediaButtonReceiver;
    /**
     * Selects between the two paths, and shouldUseMediaSession also requires API 21 or later.
     */
    private static boolean useMediaSession = false;

    /**
     * Starts with empty strings and state 0, so buildNotification returns null until
     * updateMetadata supplies a non-empty title and artist.
     */
    public MediaSessionHelper(Context context) {
        this.playbackState = 0;
        this.title = "";
        this.artist = "";
        this.albumArtPath = "";
        this.largeIconPath = "";
        this.context = context.getApplicationContext();
    }

    /**
     * Opens an asset by path and also accepts paths written with an "assets/" prefix. It returns
     * null after logging when the asset cannot be opened or decoded.
     */
    private Bitmap loadAssetBitmap(String name) {
        try {
            String path = "";
            if (name != null) {
                path = name;
            }
            // replace removes every occurrence, so "assets/art/cover.png" becomes "art/cover.png",
            // which is relative to the assets folder as AssetManager.open expects.
            path = path.replace("assets/", "");
            InputStream assetInputStream = context.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(assetInputStream);
            assetInputStream.close();
            return bitmap;
        }catch (Exception e){
            Logger.logError("MediaSessionHelper", "Failed to load bitmap: " + e.getMessage());
            return null;
        }
    }

    /**
     * Creates and activates the session with receiver as its media button target, and forwards the
     * transport callbacks to the MediaCallback.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void registerMediaSession(ComponentName receiver) {

        Logger.logDebug("MediaSessionHelper", "Registering Media Session");

        mediaSession = new MediaSessionCompat(context, "MediaSessionHelper", receiver, null);
        // Asks to handle both media buttons and transport controls, so presses arrive through the
        // callback set below.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Playback volume is tied to the music stream.
        mediaSession.setPlaybackToLocal(AudioManager.STREAM_MUSIC);
        mediaSession.setActive(true);
        mediaSession.setCallback(new MediaSessionCompat.Callback() {

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                Logger.logDebug("MediaSessionHelper", "Session Skip to Previous");
                if ( callback != null ){
                    callback.skipToPrevious();
                }
            }

            @Override
            public void onStop() {
                // Stop is treated as pause, because MediaCallback has no separate stop.
                super.onStop();
                Logger.logDebug("MediaSessionHelper", "Session Stop");
                if ( callback != null ){
                    callback.pause();
                }
            }

            @Override
            public void onCommand(String command, Bundle args, ResultReceiver cb) {
                super.onCommand(command, args, cb);
                Logger.logDebug("MediaSessionHelper", "Received command: "+command);
            }

            @Override
            public void onFastForward() {
                super.onFastForward();
                Logger.logDebug("MediaSessionHelper", "Session Fast Forward");
                if ( callback != null ){
                    callback.fastForward();
                }
            }

            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                return super.onMediaButtonEvent(mediaButtonEvent);
            }

            @Override
            public void onPause() {
                super.onPause();
                Logger.logDebug("MediaSessionHelper", "Session Pause");
                if ( callback != null ){
                    callback.pause();
                }
            }

            @Override
            public void onPlay() {
                super.onPlay();
                Logger.logDebug("MediaSessionHelper", "Session Play");
                if ( callback != null ){
                    callback.play();
                }
            }

            @Override
            public void onRewind() {
                super.onRewind();
                Logger.logDebug("MediaSessionHelper", "Session Rewind");
                if ( callback != null ){
                    callback.rewind();
                }
            }

            @Override
            public void onSeekTo(long pos) {
                super.onSeekTo(pos);
            }

            @Override
            public void onSetRating(RatingCompat rating) {
                super.onSetRating(rating);
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                Logger.logDebug("MediaSessionHelper", "Session Skip to Next");
                if ( callback != null ){
                    callback.skipToNext();
                }
            }
        });

        // The controller serves only as a presence check in updateMediaSessionMetadata. If
        // creating it fails, metadata updates are skipped while state updates still go through
        // setMediaSessionState.
        try {
            mediaController = new MediaControllerCompat(context, mediaSession.getSessionToken());
        }catch (Exception e){
            Logger.logError("MediaSessionHelper", "Failed to create media controller: "+e.getMessage());
            mediaController = null;
        }
    }

    /**
     * Registers receiver for media button events with the audio manager, and sets up a
     * RemoteControlClient whose button intent is sent to that same component.
     */
    @SuppressWarnings("deprecation")
    private void registerRemoteControl(ComponentName receiver) {

        Logger.logDebug("MediaSessionHelper", "Registering remote control client and receiver with component: " + receiver);

        // A client registered by an earlier start is released first.
        unregisterRemoteControl();

        // Store the receiver
        receiverComponent = receiver;

        // Register with the Audio Manager
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.registerMediaButtonEventReceiver(receiverComponent);

        // Construct an intent that will be sent by the media button. This navigates to a broadcast
        // receiver with with KeyEvent
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(receiverComponent);
        // Uses request code 0 and no flags, and PendingIntentFactory adds FLAG_IMMUTABLE on API 23
        // and later.
        PendingIntent mediaPending = PendingIntentFactory.getBroadcast(context, 0, mediaButtonIntent, 0);

        // register the remoteControl component
        remoteControl = new RemoteControlWrapper(mediaPending);
        // Only the previous, play/pause and next buttons are advertised.
        remoteControl.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                | RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
        // Does nothing when RemoteControlHelper could not find the register method.
        RemoteControlHelper.registerClient(audioManager, remoteControl);

    }

    /**
     * Does nothing before registerRemoteControl or after unregisterRemoteControl, and the three
     * values are committed together by apply.
     */
    @SuppressWarnings("deprecation")
    private void updateRemoteControl(String title, String artist, Bitmap icon) {

        // Update the content
        if ( remoteControl != null ) {
            RemoteControlWrapper.RemoteControlMetadataEditor editor = remoteControl.editMetadata(false);
            editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
            editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, title);
            editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, icon);
            editor.apply();
        }

    }

    /**
     * Any state other than 0 is reported as playing, so a state of 2 shows as playing here.
     */
    @SuppressWarnings("deprecation")
    private void setRemoteControlState(int state){

        if ( remoteControl != null ) {
            // Update the state
            remoteControl.setPlaybackState(state == 0 ? RemoteControlClient.PLAYSTATE_PAUSED : RemoteControlClient.PLAYSTATE_PLAYING);
        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateMediaSessionMetadata(String title, String artist, Bitmap icon){

        // Skips when either is missing, including when creating the controller failed in
        // registerMediaSession.
        if ( mediaController != null && mediaSession != null ) {

            MediaMetadataCompat.Builder bob = new MediaMetadataCompat.Builder();
            bob.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist);
            bob.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
            // A null bitmap from loadAssetBitmap is passed through unchanged.
            bob.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, icon);
            MediaMetadataCompat metadata = bob.build();
            mediaSession.setMetadata(metadata);

        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setMediaSessionState(int state){

        if ( mediaSession != null ) {

            float playbackSpeed = 0.0f;

            PlaybackStateCompat.Builder bob = new PlaybackStateCompat.Builder();
            // 0 gives paused at speed 0, 1 gives playing at speed 1, and any other value gives
            // STATE_NONE at speed 0. A state of 2 therefore differs from setRemoteControlState,
            // which reports it as playing.
            int nativeState = PlaybackStateCompat.STATE_NONE;
            if (state == 0) {
                nativeState = PlaybackStateCompat.STATE_PAUSED;
            } else if (state == 1) {
                nativeState = PlaybackStateCompat.STATE_PLAYING;
                playbackSpeed = 1.0f;
            }
            // The position is always reported as unknown.
            bob.setState(nativeState, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, playbackSpeed);
            mediaSession.setPlaybackState(bob.build());

        }

    }

    private void unregisterMediaSession() {

        if (mediaSession != null) {
            Logger.logDebug("MediaSessionHelper", "Unregistering Media Session");
            // Deactivated before release, and the field is cleared so a second call does nothing.
            mediaSession.setActive(false);
            mediaSession.release();
            mediaSession = null;
        }

    }

    @SuppressWarnings("deprecation")
    private void unregisterRemoteControl() {

        // The client and the receiver are undone independently, so a partly registered state or a
        // repeated call only undoes what is still set.
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // unregister the remote control
        if (remoteControl != null) {
            Logger.logDebug("MediaSessionHelper", "Unregistering remote control client");
            RemoteControlHelper.unregisterClient(audioManager, remoteControl);
            remoteControl = null;
        }
        if (receiverComponent != null) {
            Logger.logDebug("MediaSessionHelper", "Unregistering remote control receiver");
            audioManager.unregisterMediaButtonEventReceiver(receiverComponent);
            receiverComponent = null;
        }

    }

    /**
     * Being an inner class, it reads the helper's current callback at the moment each broadcast
     * arrives.
     */
    public class MediaButtonReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Get the action
            final String action = intent.getAction();
            // Broadcasts without an action are ignored.
            if (action == null) {
                return;
            }

            Logger.logDebug("MediaSessionHelper", "Received media notification action: " + action);

            // Actions are the package name plus a suffix, matching both the filter built in start
            // and the intents from buildNotification. For package com.example.player, next arrives
            // as com.example.player.ACTION_NEXT.
            String prefix = context.getPackageName();
            if (action.equals(prefix + ".ACTION_PLAYPAUSE")) {
                if (callback != null) {
                    callback.playPause();
                }
            } else if (action.equals(prefix + ".ACTION_NEXT")) {
                if (callback != null) {
                    callback.skipToNext();
                }
            } else if (action.equals(prefix + ".ACTION_PREV")) {
                if (callback != null) {
                    callback.skipToPrevious();
                }
            } else if (action.equals("android.intent.action.DOCK_EVENT") ||
                    action.equals("android.media.AUDIO_BECOMING_NOISY")) {
                if (callback != null) {
                    callback.onNoisy();
                }
            }

        }

    }

    /**
     * True only on API 21 or later with useMediaSession set. start, updateMetadata,
     * setPlaybackState and stop all branch on this, so if it changed between start and stop, stop
     * would undo the other path.
     */
    private boolean shouldUseMediaSession(){
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
            return useMediaSession;
        }
        return false;
    }

    /**
     * componentName is the media button receiver for either path. Calling start again re-registers
     * the session or client, but the existing broadcast receiver is reused.
     */
    public void start(ComponentName componentName){

        // Start the appropriate media session.
        if ( shouldUseMediaSession() ) {
            registerMediaSession(componentName);
        } else {
            registerRemoteControl(componentName);
        }

        // The receiver is created and registered once, and stays that way until stop clears it.
        if ( mediaButtonReceiver == null ) {
            mediaButtonReceiver = new MediaButtonReceiver();

            // Register the appropriate intent filters.
            String prefix = context.getPackageName();

            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(prefix + ".ACTION_PLAYPAUSE");
            mFilter.addAction(prefix + ".ACTION_NEXT");
            mFilter.addAction(prefix + ".ACTION_PREV");
            mFilter.addAction("android.intent.action.DOCK_EVENT");
            mFilter.addAction("android.media.AUDIO_BECOMING_NOISY");

            context.registerReceiver(mediaButtonReceiver, mFilter);

        }

    }

    /**
     * All four values are stored as given, including null. Only albumArt is decoded here, while
     * largeArt is decoded later by buildNotification.
     */
    public void updateMetadata(String title, String artist, String albumArt, String largeArt){

        // Store the metadata
        this.title = title;
        this.artist = artist;
        this.albumArtPath = albumArt;
        this.largeIconPath = largeArt;

        // Load the album art bitmap;
        Bitmap thumb = loadAssetBitmap(albumArt);

        // Update the data
        if ( shouldUseMediaSession() ) {
            updateMediaSessionMetadata(title, artist, thumb);
        } else {
            updateRemoteControl(title, artist, thumb);
        }

    }

    public void setCallback(MediaCallback _cb){
        this.callback = _cb;
    }

    /**
     * Stored for buildNotification even when no session or client exists yet.
     */
    public void setPlaybackState(int state){
        playbackState = state;
        if ( shouldUseMediaSession() ) {
            setMediaSessionState(state);
        } else {
            setRemoteControlState(state);
        }
    }

    /**
     * Returns null when title or artist is null or empty. appName, if non-empty, replaces the
     * app_name string resource when naming the activity the notification opens.
     */
    public Notification buildNotification(String appName){

        if ( (title == null) || (artist == null) || (title.length() <= 0) || (artist.length() <= 0) ){
            return null;
        }

        String applicationName = "";
        Resources resources = context.getResources();
        String packageName = context.getPackageName();

        NotificationBuilderWrapper.NotificationBuilder notifyBuilder = new NotificationBuilderWrapper(context).getBuilder();

        notifyBuilder.setWhen(0);
        notifyBuilder.setContentInfo("");
        notifyBuilder.setContentTitle(title);
        notifyBuilder.setContentText(artist);
        notifyBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        notifyBuilder.setPriority(Notification.PRIORITY_HIGH);

        // getIdentifier returns 0 for a missing drawable, so the small icon is set only when
        // ic_notification exists.
        int iconId = resources.getIdentifier("ic_notification", "drawable", packageName);

        if ( iconId != 0 ) {
            notifyBuilder.setSmallIcon(iconId);
        }

        Bitmap bitmap = loadAssetBitmap(largeIconPath);
        if (bitmap != null ) {
            notifyBuilder.setLargeIcon(bitmap);
        }

        int appNameId = resources.getIdentifier("app_name", "string", packageName);
        if ( appNameId != 0 ) {
            applicationName = resources.getString(appNameId);

        }

        // The argument wins over the resource: with app_name found and appName "Player",
        // applicationName ends up as "Player".
        if ((appName != null) && (appName.length() > 0) ) {
            applicationName = appName;
            Logger.logDebug("MediaSessionHelper", "Overriding App Name with " + applicationName);
        }

        Intent resultIntent = new Intent();
        // The target class is the package name, a dot, then applicationName. Package
        // com.example.player with appName "MainActivity" opens com.example.player.MainActivity.
        resultIntent.setClassName(context.getPackageName(), context.getPackageName() + "." + applicationName);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT reuses a matching pending intent with the new extras, and the
        // factory adds immutability.
        PendingIntent resultPendingIntent = PendingIntentFactory.getActivity(context, 0, resultIntent,  PendingIntent.FLAG_UPDATE_CURRENT);
        notifyBuilder.setContentIntent(resultPendingIntent);

        boolean isPlaying = playbackState == 1;
        // Marked ongoing only while playing, so a paused notification can be dismissed.
        notifyBuilder.setOngoing(isPlaying);

        // These are implicit broadcasts with the same package-prefixed actions registered in
        // start, so taps reach MediaButtonReceiver while it is registered.
        Intent prevIntent = new Intent(context.getPackageName() + ".ACTION_PREV");
        Intent nextIntent = new Intent(context.getPackageName() + ".ACTION_NEXT");
        Intent playpauseIntent = new Intent(context.getPackageName() + ".ACTION_PLAYPAUSE");

        // All three use request code 0, but their distinct actions keep them separate.
        // FLAG_CANCEL_CURRENT replaces any earlier one with the same action.
        PendingIntent prevPendingIntent =  PendingIntentFactory.getBroadcast(context, 0, prevIntent,  PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent nextPendingIntent =  PendingIntentFactory.getBroadcast(context, 0, nextIntent,  PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent playpausePendingIntent =  PendingIntentFactory.getBroadcast(context, 0, playpauseIntent,  PendingIntent.FLAG_CANCEL_CURRENT);

        // The label shows what a tap will do: "Play" while not playing, "Pause" while playing.
        String playLabel = "Pause";
        int playIcon;
        if (!isPlaying) {
            playIcon = resources.getIdentifier("ic_action_play", "drawable", packageName);
            playLabel = "Play";
        } else {
            playIcon = resources.getIdentifier("ic_action_pause", "drawable", packageName);
        }

        // A missing icon resource gives id 0.
        int rewIcon = resources.getIdentifier("ic_action_rewind", "drawable", packageName);
        int ffIcon = resources.getIdentifier("ic_action_ff", "drawable", packageName);

        // Build the notification
        notifyBuilder.addAction(rewIcon, "Prev", prevPendingIntent);
        // The order matters, because indices 0, 1 and 2 passed to setShowActionsInCompactView
        // refer to prev, play/pause and next in that order.
        notifyBuilder.addAction(playIcon, playLabel, playpausePendingIntent);
        notifyBuilder.addAction(ffIcon, "Next", nextPendingIntent);
        // Takes effect through MediaStyle on API 21 and later.
        notifyBuilder.setShowActionsInCompactView(0, 1, 2);

        return notifyBuilder.build();
    }

    /**
     * Which path is undone depends on shouldUseMediaSession at this moment. The broadcast receiver
     * is unregistered and cleared so start can register it again.
     */
    public void stop(){

        if ( shouldUseMediaSession() ) {
            unregisterMediaSession();
        } else {
            unregisterRemoteControl();
        }

        if ( mediaButtonReceiver != null ) {
            context.unregisterReceiver(mediaButtonReceiver);
            mediaButtonReceiver = null;
        }

    }

}
