// Stand-in for Play Games' GamesActivityResultCodes: the result code of a games screen that needs
// the player to sign in again.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    private GamesActivityResultCodes() {
    }
}
