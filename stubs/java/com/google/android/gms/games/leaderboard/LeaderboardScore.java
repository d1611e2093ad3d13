// Stand-in for Play Games' LeaderboardScore: one player's score on a leaderboard.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
    private final Player scoreHolder;
    private final long rawScore;

    public LeaderboardScore(Player scoreHolder, long rawScore) {
        this.scoreHolder = scoreHolder;
        this.rawScore = rawScore;
    }

    public Player getScoreHolder() {
        return scoreHolder;
    }

    public long getRawScore() {
        return rawScore;
    }
}
