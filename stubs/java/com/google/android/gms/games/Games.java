// Stand-in for Play Games' Games: the clients bound to a signed-in account.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Unlike the library, these clients ignore the activity, and the games and achievements clients
 * also ignore the account.
 */
public final class Games {
    private Games() {
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(account);
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(account);
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient();
    }
}
