// Stand-in for Play Games' ScoreSubmissionData: the answer to a submitted score (the app reads none
// of its members).
package com.google.android.gms.games.leaderboard;

public class ScoreSubmissionData {
}
