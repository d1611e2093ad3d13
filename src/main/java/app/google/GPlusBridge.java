/*
 * Exposes the Google Play games helper to the game's service registry as a GameService subclass,
 * forwarding each query or action to the GPlusHelper singleton. Every method fetches the singleton
 * afresh, so all calls share its sign-in state, cached scores and refresh flag. Match,
 * notification and message calls are gated on a feature check and then on sign-in; award calls use
 * canAward; leaderboard calls check sign-in only; the profile getters check Play services and then
 * sign-in. Nothing is gated by construction order here, but the helper's setup must have run for
 * any real result.
 */
package app.google;

import com.zenvira.library.GameServiceRegistry;

/**
 * Adapter that exposes GPlusHelper through the GameService interface.
 */
public class GPlusBridge extends GameServiceRegistry.GameService {

    @Override
    public boolean isAuthenticated() {
        return GPlusHelper.getInstance().isSignedIn();
    }

    @Override
    public boolean isAvailable() {
        return GPlusHelper.getInstance().isPlayServicesAvailable();
    }

    @Override
    public boolean isUpdated() {
        // This is not a pure query: consumePendingRefresh clears the helper's flag, so a second
        // call right after a true returns false unless a new sign-in, score load or photo download
        // landed in between.
        return GPlusHelper.getInstance().consumePendingRefresh();
    }

    @Override
    public boolean isBusy() {
        return GPlusHelper.getInstance().isBusy();
    }

    @Override
    public boolean canAward() {
        // Hard-coded true, so showAwards and submitAward are gated only by isAuthenticated.
        return true;
    }

    @Override
    public boolean canMatch() {
        // With the shown helper, canMatch always returns false. Every method guarded by canMatch
        // therefore returns its empty value or does nothing.
        return GPlusHelper.getInstance().canMatch();
    }

    @Override
    public boolean canMessage() {
        // The shown helper returns false here, so sendMessage stops at its first check.
        return GPlusHelper.getInstance().canMessage();
    }

    @Override
    public void deleteTurnNotification() {
        // Unlike the other match calls this one has no gate; the helper method it reaches has an
        // empty body.
        GPlusHelper.getInstance().deleteTurnNotification();
    }

    @Override
    public void findMatch() {
        // Most methods follow the same order: the feature gate first, then sign-in through
        // isAuthenticated, and only then the call into the helper.
        if (!canMatch()) {
            return;
        }

        if (!isAuthenticated()) {
            return;
        }

        GPlusHelper.getInstance().findMatch();
    }

    @Override
    public String getId() {
        // The same "gplus" text is written as the source field of every score line the helper
        // builds in refreshScores.
        return "gplus";
    }

    @Override
    public String getMatch() {
        if (!canMatch()) {
            return "";
        }

        if (!isAuthenticated()) {
            return "";
        }

        return GPlusHelper.getInstance().getMatch();
    }

    @Override
    public int getMatchCount() {
        if (!canMatch()) {
            return 0;
        }

        if (!isAuthenticated()) {
            return 0;
        }

        return GPlusHelper.getInstance().getMatchCount();
    }

    @Override
    public boolean haveMatch() {
        if (!canMatch()) {
            return false;
        }

        if (!isAuthenticated()) {
            return false;
        }

        return GPlusHelper.getInstance().haveMatch();
    }

    @Override
    public boolean haveTurnNotification() {
        if (!canMatch()) {
            return false;
        }

        if (!isAuthenticated()) {
            return false;
        }

        return GPlusHelper.getInstance().haveTurnNotification();
    }

    @Override
    public String getDisplayName() {
        return "Google Play";
    }

    @Override
    public String getNotificationId() {
        if (!canMatch()) {
            return "";
        }

        if (!isAuthenticated()) {
            return "";
        }

        return GPlusHelper.getInstance().getNotificationId();
    }

    @Override
    public String getTurnDescription() {
        if (!canMatch()) {
            return "";
        }

        if (!isAuthenticated()) {
            return "";
        }

        return GPlusHelper.getInstance().getTurnDescription();
    }

    @Override
    public String getUser() {
        // These getters are gated on Play services being present instead of canMatch, so they can
        // return real values once signed in.
        if (!isAvailable()) {
            return "";
        }

        if (!isAuthenticated()) {
            return "";
        }

        return GPlusHelper.getInstance().getPlayerName();
    }

    @Override
    public String getUserId() {
        if (!isAvailable()) {
            return "";
        }

        if (!isAuthenticated()) {
            return "";
        }

        return GPlusHelper.getInstance().getPlayerId();
    }

    @Override
    public void login(boolean show) {
        // show becomes the helper's allowUI flag: true posts an interactive sign-in to the UI
        // thread, false signs in again only if a previous login was recorded in preferences.
        GPlusHelper.getInstance().login(show);
    }

    @Override
    public void logoff(boolean clearAccounts) {
        // clearAccounts is passed as the helper's allowUI argument, which logout never reads;
        // every call signs out, clears the stored login flag and drops cached scores and names.
        GPlusHelper.getInstance().logout(clearAccounts);
    }

    @Override
    public void newMatch() {
        if (!canMatch()) {
            return;
        }

        if (!isAuthenticated()) {
            return;
        }

        GPlusHelper.getInstance().newMatch();
    }

    @Override
    public void setMatch(String state) {
        if (!canMatch()) {
            return;
        }

        if (!isAuthenticated()) {
            return;
        }

        GPlusHelper.getInstance().setMatch(state);
    }

    @Override
    public void setupNotificationMatch() {
        if (!canMatch()) {
            return;
        }

        if (!isAuthenticated()) {
            return;
        }

        GPlusHelper.getInstance().setupNotificationMatch();
    }

    @Override
    public void showAwards() {
        if (!canAward()) {
            return;
        }

        if (!isAuthenticated()) {
            return;
        }

        GPlusHelper.getInstance().showAchievements();
    }

    @Override
    public void reloadScores(String leaderboardId) {
        // Leaderboard calls have no feature gate, only the sign-in check.
        if (!isAuthenticated()) {
            return;
        }

        // The score refresh runs asynchronously.
        GPlusHelper.getInstance().refreshScores(leaderboardId);
    }

    @Override
    public String getScores(String leaderboardId) {
        // Returns the text cached by the last completed reloadScores for this name; call
        // reloadScores and wait for isUpdated to report true before reading fresh data.
        if (!isAuthenticated()) {
            return "";
        }

        return GPlusHelper.getInstance().getScores(leaderboardId);
    }

    @Override
    public void showScores(String leaderboardId) {
        if (!isAuthenticated()) {
            return;
        }

        // The argument is a string-resource name, not a raw id; null or empty asks the helper to
        // show all leaderboards.
        GPlusHelper.getInstance().showLeaderboards(leaderboardId);
    }

    @Override
    public void submitAward(String achievementId) {
        if (!canAward()) {
            return;
        }

        if (!isAuthenticated()) {
            return;
        }

        // achievementId is a label; the helper prefixes it with "achievement_" to find the string
        // resource holding the real id.
        GPlusHelper.getInstance().unlockAward(achievementId);
    }

    @Override
    public void submitScore(String leaderboardId, int score) {
        if (!isAuthenticated()) {
            return;
        }

        // The int score is widened to long inside the helper before submission.
        GPlusHelper.getInstance().submitScore(leaderboardId, score);
    }

    @Override
    public void sendMessage(String recipient, String appName, String message, String subject, String photo) {
        if (!canMessage()) {
            return;
        }

        if (!isAuthenticated()) {
            return;
        }

        GPlusHelper.getInstance().sendMessage(recipient, appName, message, subject, photo);
    }

}
