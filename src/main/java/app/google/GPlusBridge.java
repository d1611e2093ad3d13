package app.google;

import com.zenvira.library.GameServiceRegistry;

/**
 * Adapter that exposes GPlusHelper through the GameService interface. Each override forwards to
 * the helper method it calls, not to a helper method of the same name.
 */
public class GPlusBridge extends GameServiceRegistry.GameService {

    @Override
    public boolean isAvailable() {
        return GPlusHelper.getInstance().isSignedIn();
    }

    @Override
    public boolean isConnected() {
        return GPlusHelper.getInstance().isPlayServicesAvailable();
    }

    @Override
    public boolean isConnecting() {
        // This call has a side effect: it consumes and clears the helper's pending-refresh flag. A
        // true result is therefore seen by only one caller.
        return GPlusHelper.getInstance().consumePendingRefresh();
    }

    @Override
    public boolean isSignedIn() {
        return GPlusHelper.getInstance().isConnecting();
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isLoading() {
        // With the shown helper, supportsGameServices always returns false. Every method guarded
        // by isLoading therefore returns its empty value or does nothing.
        return GPlusHelper.getInstance().supportsGameServices();
    }

    @Override
    public boolean isEnabled() {
        return GPlusHelper.getInstance().supportsMultiplayer();
    }

    @Override
    public void connect() {
        GPlusHelper.getInstance().onSetup();
    }

    @Override
    public void disconnect() {
        // Most methods follow the same order: the feature gate first, then sign-in through
        // isAvailable, and only then the call into the helper.
        if (!isLoading()) {
            return;
        }

        if (!isAvailable()) {
            return;
        }

        GPlusHelper.getInstance().onBackground();
    }

    @Override
    public String getId() {
        return "gplus";
    }

    @Override
    public String getName() {
        if (!isLoading()) {
            return "";
        }

        if (!isAvailable()) {
            return "";
        }

        return GPlusHelper.getInstance().getAccountId();
    }

    @Override
    public int getPriority() {
        if (!isLoading()) {
            return 0;
        }

        if (!isAvailable()) {
            return 0;
        }

        return GPlusHelper.getInstance().getPlayerRank();
    }

    @Override
    public boolean isInitialized() {
        if (!isLoading()) {
            return false;
        }

        if (!isAvailable()) {
            return false;
        }

        return GPlusHelper.getInstance().canShowAchievements();
    }

    @Override
    public boolean hasPendingSync() {
        if (!isLoading()) {
            return false;
        }

        if (!isAvailable()) {
            return false;
        }

        return GPlusHelper.getInstance().canShowLeaderboards();
    }

    @Override
    public String getDisplayName() {
        return "Google Play";
    }

    @Override
    public String getDescription() {
        if (!isLoading()) {
            return "";
        }

        if (!isAvailable()) {
            return "";
        }

        return GPlusHelper.getInstance().getAvatarUrl();
    }

    @Override
    public String getIconUrl() {
        if (!isLoading()) {
            return "";
        }

        if (!isAvailable()) {
            return "";
        }

        return GPlusHelper.getInstance().getFriendsData();
    }

    @Override
    public String getToken() {
        // These getters are gated on Play services being present instead of isLoading, so they can
        // return real values once signed in.
        if (!isConnected()) {
            return "";
        }

        if (!isAvailable()) {
            return "";
        }

        return GPlusHelper.getInstance().getPlayerName();
    }

    @Override
    public String getEmail() {
        if (!isConnected()) {
            return "";
        }

        if (!isAvailable()) {
            return "";
        }

        return GPlusHelper.getInstance().getPlayerId();
    }

    @Override
    public void setAutoConnect(boolean value) {
        // A true value lets the helper show the interactive sign-in. A false value only tries a
        // silent sign-in when the user was signed in before.
        GPlusHelper.getInstance().login(value);
    }

    @Override
    public void setDebugMode(boolean value) {
        // This signs the user out whatever the value, and the value is ignored by the helper.
        GPlusHelper.getInstance().logout(value);
    }

    @Override
    public void refresh() {
        if (!isLoading()) {
            return;
        }

        if (!isAvailable()) {
            return;
        }

        GPlusHelper.getInstance().onSessionStart();
    }

    @Override
    public void onAccountChanged(String account) {
        if (!isLoading()) {
            return;
        }

        if (!isAvailable()) {
            return;
        }

        GPlusHelper.getInstance().openProfile(account);
    }

    @Override
    public void signIn() {
        if (!isLoading()) {
            return;
        }

        if (!isAvailable()) {
            return;
        }

        GPlusHelper.getInstance().onSessionChanged();
    }

    @Override
    public void signOut() {
        if (!isSupported()) {
            return;
        }

        if (!isAvailable()) {
            return;
        }

        GPlusHelper.getInstance().showAchievements();
    }

    @Override
    public void setAccountName(String value) {
        if (!isAvailable()) {
            return;
        }

        // The value is used as the leaderboard resource name, so the score refresh runs
        // asynchronously.
        GPlusHelper.getInstance().refreshScores(value);
    }

    @Override
    public String resolveLabel(String label) {
        if (!isAvailable()) {
            return "";
        }

        // The returned text is the cached score-line format built by refreshScores, or "" when
        // nothing is cached.
        return GPlusHelper.getInstance().getScores(label);
    }

    @Override
    public void unlockAchievement(String label) {
        if (!isAvailable()) {
            return;
        }

        GPlusHelper.getInstance().showLeaderboards(label);
    }

    @Override
    public void incrementAchievement(String label) {
        if (!isSupported()) {
            return;
        }

        if (!isAvailable()) {
            return;
        }

        GPlusHelper.getInstance().unlockAward(label);
    }

    @Override
    public void submitScore(String label, int value) {
        if (!isAvailable()) {
            return;
        }

        GPlusHelper.getInstance().submitScore(label, value);
    }

    @Override
    public void configure(String namespace, String category, String event, String label, String value) {
        if (!isEnabled()) {
            return;
        }

        if (!isAvailable()) {
            return;
        }

        GPlusHelper.getInstance().sendEvent(namespace, category, event, label, value);
    }

}
