// Stand-in for Play Games' PlayersClient: the signed-in account's player. Its image URL (icon and
// hi-res) is the imageUrl setting, which a test sets (null by default).
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.PostedTask;
import com.google.android.gms.tasks.Task;

public class PlayersClient {
    public static String imageUrl = null;

    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        return PostedTask.of(() -> playerOf(account));
    }

    static Player playerOf(GoogleSignInAccount account) {
        return new Player(account.getId(), account.getDisplayName(), imageUrl);
    }
}
