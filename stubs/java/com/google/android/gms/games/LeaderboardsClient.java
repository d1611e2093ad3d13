// Stand-in for Play Games' LeaderboardsClient: keeps the submitted scores in memory (per
// leaderboard id, the best score of each player), loads them best first, and gives the
// leaderboard screens' intents.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.PostedTask;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient {
    public static final String ACTION_VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";
    public static final String ACTION_VIEW_LEADERBOARD_SCORES = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";
    /** Leaderboard id to (player id to that player's best score); a test may read or clear it. */
    public static final Map<String, Map<String, LeaderboardScore>> boards = new HashMap<>();

    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return PostedTask.of(() -> new Intent(ACTION_VIEW_LEADERBOARDS));
    }

    public Task<Intent> getLeaderboardIntent(final String leaderboardId) {
        return PostedTask.of(() -> new Intent(ACTION_VIEW_LEADERBOARD_SCORES)
                .putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(final String leaderboardId, final long score) {
        return PostedTask.of(() -> {
            Player player = PlayersClient.playerOf(account);
            synchronized (boards) {
                Map<String, LeaderboardScore> board = boards.computeIfAbsent(leaderboardId, k -> new LinkedHashMap<>());
                LeaderboardScore best = board.get(player.getPlayerId());
                if (best == null || score > best.getRawScore()) {
                    board.put(player.getPlayerId(), new LeaderboardScore(player, score));
                }
            }
            return new ScoreSubmissionData();
        });
    }

    /**
     * Up to maxResults scores, best first, in a window around the signed-in player's score (the
     * top of the board when the player has none). Every score is kept for all time and in public,
     * so the time span and collection choose nothing; a load always reads the kept scores.
     */
    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(final String leaderboardId,
            int timeSpan, int collection, final int maxResults, boolean forceReload) {
        return PostedTask.of(() -> {
            List<LeaderboardScore> sorted;
            synchronized (boards) {
                Map<String, LeaderboardScore> board = boards.get(leaderboardId);
                sorted = board == null ? new ArrayList<>() : new ArrayList<>(board.values());
            }
            sorted.sort((a, b) -> Long.compare(b.getRawScore(), a.getRawScore()));
            int at = 0;
            for (int i = 0; i < sorted.size(); i++) {
                if (sorted.get(i).getScoreHolder().getPlayerId().equals(account.getId())) {
                    at = i;
                }
            }
            int from = Math.max(0, Math.min(at - maxResults / 2, sorted.size() - maxResults));
            int to = Math.min(sorted.size(), from + maxResults);
            return new AnnotatedData<>(new LeaderboardScores(new ArrayList<>(sorted.subList(from, to))));
        });
    }

    /** The loaded scores; release empties their buffer. */
    public static class LeaderboardScores {
        private final List<LeaderboardScore> scores;

        LeaderboardScores(List<LeaderboardScore> scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return new LeaderboardScoreBuffer(scores);
        }

        public void release() {
            scores.clear();
        }
    }
}
