// Stand-in for the Support Library's MediaControllerCompat: a controller of a session, over android.media.session.MediaController.
package android.support.v4.media.session;

import android.content.Context;
import android.media.session.MediaController;

public final class MediaControllerCompat {
    private final MediaController controller;

    public MediaControllerCompat(Context context, MediaSessionCompat.Token sessionToken) {
        if (sessionToken == null) {
            throw new IllegalArgumentException("sessionToken must not be null");
        }
        controller = new MediaController(context, (android.media.session.MediaSession.Token) sessionToken.getToken());
    }
}
