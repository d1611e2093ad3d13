// Stand-in for Play Games' GamesClient: the general games client (the app calls none of its
// members).
package com.google.android.gms.games;

public class GamesClient {
    GamesClient() {
    }
}
