// Stand-in for the Support Library's MediaSessionCompat: a media session and its Callback, over android.media.session.MediaSession.
package android.support.v4.media.session;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.Rating;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;

public class MediaSessionCompat {
    public static final int FLAG_HANDLES_MEDIA_BUTTONS = 1;
    public static final int FLAG_HANDLES_TRANSPORT_CONTROLS = 2;

    private final MediaSession session;
    private final Token token;

    /** Media buttons go to the given PendingIntent or, without one, as broadcasts to the receiver component. */
    public MediaSessionCompat(Context context, String tag, ComponentName mediaButtonReceiver, PendingIntent mediaButtonIntent) {
        session = new MediaSession(context, tag);
        if (mediaButtonIntent != null) {
            session.setMediaButtonReceiver(mediaButtonIntent);
        } else if (mediaButtonReceiver != null) {
            session.setMediaButtonBroadcastReceiver(mediaButtonReceiver);
        }
        token = new Token(session.getSessionToken());
    }

    @SuppressWarnings("deprecation")
    public void setFlags(int flags) {
        session.setFlags(flags);
    }

    public void setPlaybackToLocal(int stream) {
        session.setPlaybackToLocal(new AudioAttributes.Builder().setLegacyStreamType(stream).build());
    }

    public void setActive(boolean active) {
        session.setActive(active);
    }

    public void setCallback(Callback callback) {
        session.setCallback(callback == null ? null : callback.platformCallback);
    }

    public void setMetadata(MediaMetadataCompat metadata) {
        session.setMetadata(metadata == null ? null : (android.media.MediaMetadata) metadata.getMediaMetadata());
    }

    public void setPlaybackState(PlaybackStateCompat state) {
        session.setPlaybackState(state == null ? null : (android.media.session.PlaybackState) state.getPlaybackState());
    }

    public Token getSessionToken() {
        return token;
    }

    public void release() {
        session.release();
    }

    public static final class Token {
        private final MediaSession.Token token;

        Token(MediaSession.Token token) {
            this.token = token;
        }

        public Object getToken() {
            return token;
        }
    }

    /** Receives the session's transport controls; every method does nothing unless overridden. */
    public abstract static class Callback {
        /**
         * Only the calls that PlatformCallback overrides reach this Callback in this stub. Calls
         * such as onPlayFromMediaId, onCustomAction or onSkipToQueueItem, which the AndroidX
         * Callback also receives, end in MediaSession.Callback's empty defaults here.
         */
        final PlatformCallback platformCallback = new PlatformCallback();

        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
        }

        /** By default a media button key is turned into the matching call below (onPlay, onPause ...). */
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            return platformCallback.handleMediaButton(mediaButtonEvent);
        }

        public void onPlay() {
        }

        public void onPause() {
        }

        public void onStop() {
        }

        public void onSkipToNext() {
        }

        public void onSkipToPrevious() {
        }

        public void onFastForward() {
        }

        public void onRewind() {
        }

        public void onSeekTo(long pos) {
        }

        public void onSetRating(RatingCompat rating) {
        }

        /** The platform session's callback, handing each call on to this Callback. */
        final class PlatformCallback extends MediaSession.Callback {
            boolean handleMediaButton(Intent mediaButtonEvent) {
                return super.onMediaButtonEvent(mediaButtonEvent);
            }

            @Override
            public void onCommand(String command, Bundle extras, ResultReceiver cb) {
                Callback.this.onCommand(command, extras, cb);
            }

            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                return Callback.this.onMediaButtonEvent(mediaButtonEvent);
            }

            @Override
            public void onPlay() {
                Callback.this.onPlay();
            }

            @Override
            public void onPause() {
                Callback.this.onPause();
            }

            @Override
            public void onStop() {
                Callback.this.onStop();
            }

            @Override
            public void onSkipToNext() {
                Callback.this.onSkipToNext();
            }

            @Override
            public void onSkipToPrevious() {
                Callback.this.onSkipToPrevious();
            }

            @Override
            public void onFastForward() {
                Callback.this.onFastForward();
            }

            @Override
            public void onRewind() {
                Callback.this.onRewind();
            }

            @Override
            public void onSeekTo(long pos) {
                Callback.this.onSeekTo(pos);
            }

            @Override
            public void onSetRating(Rating rating) {
                Callback.this.onSetRating(RatingCompat.fromRating(rating));
            }
        }
    }
}
