// Stand-in for Play Games' LeaderboardScoreBuffer: the loaded scores, in order; empty once the
// LeaderboardScores holding them is released.
package com.google.android.gms.games.leaderboard;

import java.util.Iterator;
import java.util.List;

/**
 * The library's buffer also has getCount, get and release.
 */
public class LeaderboardScoreBuffer implements Iterable<LeaderboardScore> {
    private final List<LeaderboardScore> scores;

    public LeaderboardScoreBuffer(List<LeaderboardScore> scores) {
        this.scores = scores;
    }

    @Override
    public Iterator<LeaderboardScore> iterator() {
        return scores.iterator();
    }
}
