/*
 * Handles Google Play Games sign-in, leaderboards and achievements for one activity. init must
 * come first: it stores the activity and callback and builds the sign-in client. Sign-in then runs
 * either silently or through a popup whose result comes back via onActivityResult, and both paths
 * meet in onSignInResult, which builds the games clients and loads the current player. Only once
 * that player is known does isSignedIn hold, and the callback hears the outcome. The pending flag
 * marks an operation in flight, and task failures go to handleException, which retries sign-in,
 * starts a resolution or shows at most one error dialog at a time.
 */
package app.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.zenvira.library.Logger;
import com.zenvira.library.AsciiUtils;

/**
 * Helper for Google Play Games sign in, leaderboards and achievements.
 */
public class GooglePlayHelper {

    // Request codes used with startActivityForResult
    private static final int SIGNIN_ACHIEVEMENTS = 1002;
    private static final int SIGNIN_LEADERBOARDS = 1003;
    private static final int SIGNIN_POPUP = 1005;
    /**
     * Request code for resolutions started by resolveApiError; onActivityResult returns false for
     * it unless the result asks for a reconnect.
     */
    private static final int GPG_ERROR_RESOLUTION = 1006;

    /**
     * Set by init and used for every popup, client and dialog.
     */
    private Activity activity = null;
    /**
     * Cleared by signOut and by a failed sign-in; isSignedIn also needs player, so an account
     * alone is not enough.
     */
    private GoogleSignInAccount account = null;
    private GoogleSignInClient signInClient = null;
    private GamesClient gamesClient = null;
    private PlayersClient playersClient = null;
    private LeaderboardsClient leaderboardsClient = null;
    private AchievementsClient achievementsClient = null;
    /**
     * Set only when getCurrentPlayer succeeds, which is the last condition isSignedIn checks.
     */
    private Player player = null;

    private SignInCallback callback = null;

    /**
     * Counts popup retries after sign-in-required errors; reset to zero whenever a player lookup
     * completes, good or bad.
     */
    private int retryCount = 0;
    /**
     * Non-null while an error dialog is shown; showError drops new errors until OK or cancel
     * clears it.
     */
    private AlertDialog errorDialog = null;
    /**
     * True from the start of a popup sign-in, unlock, score submission or score load until its
     * task ends; silent sign-in does not set it.
     */
    private boolean pending = false;

    /**
     * Hears the outcome of each sign-in: onSuccess only after the player is loaded, onFailure for
     * a cancel, a failed sign-in or a missing player.
     */
    public interface SignInCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * Must run before any other method, because it sets the activity and the sign-in client the
     * rest rely on. A cached account is picked up here, but isSignedIn stays false until a sign-in
     * loads the player; cb may be null, and outcomes then go unreported.
     */
    public void init(Activity context, SignInCallback cb) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        this.activity = context;
        this.callback = cb;

        // Create the client used to sign in to Google services.
        this.signInClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        this.account = GoogleSignIn.getLastSignedInAccount(activity);
    }

    public void onStart() {
    }

    public void onStop() {

    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK falls through to the request-code switch; a reconnect result restarts
        // interactive sign in, and any other result counts as a cancel: a cancelled sign in popup
        // clears pending, is reported as failed and consumed; other codes are passed on.
        switch (resultCode) {
            case GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED:
                Logger.logDebug("GoogleGameHelper2", "Forcing sign out and reconnecting play games services because result code is RECONNECT_REQUIRED.");
                signOut();
                signIn(false);
                return true;
            case Activity.RESULT_OK:
                break;
            default:
                Logger.logDebug("GoogleGameHelper2", "User canceled activity with request code: " + requestCode);
                if (requestCode != SIGNIN_POPUP) {
                    return false;
                }
                pending = false;
                notifyCallback(false);
                return true;
        }

        // On success only the sign-in popup is handled; leaderboard, achievement and resolution
        // request codes return false.
        switch (requestCode) {
            case SIGNIN_POPUP:
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // The complete listener runs on failure as well: onSignInResult reports a failed
                // popup sign in, and the failure listener only handles the error.
                task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        onSignInResult(task);
                    }
                })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Logger.logError("GoogleGameHelper2", "Sign in failed: " + e.getMessage());
                                pending = false;
                                // true because this failure came from the popup, so a
                                // sign-in-required status reopens the popup rather than signing
                                // out.
                                handleException(e, true);
                            }
                        })
                        .addOnCanceledListener(new OnCanceledListener() {
                            @Override
                            public void onCanceled() {
                                Logger.logError("GoogleGameHelper2", "Sign in failed: Canceled.");
                                pending = false;
                                notifyCallback(false);
                            }
                        });
                return true;
            default:
                return false;
        }
    }

    /**
     * silent=false sets pending and opens the popup, whose outcome arrives in onActivityResult
     * under SIGNIN_POPUP; silent=true shows no UI and reports straight to onSignInResult. Either
     * way the callback is told the result.
     */
    public void signIn(boolean silent) {
        if (!silent) {
            pending = true;

            // Start the sign in process
            final Intent intent = signInClient.getSignInIntent();
            activity.startActivityForResult(intent, SIGNIN_POPUP);
        }
        else {
            // Silently attempt to sign in the user
            signInClient.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    onSignInResult(task);
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Logger.logError("GoogleGameHelper2", "Silent sign in failed: " + e.getMessage());
                    // false because no popup was tried, so a sign-in-required status here signs
                    // out instead of opening one.
                    handleException(e, false);
                }
            })
            .addOnCanceledListener(new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    Logger.logError("GoogleGameHelper2", "Silent sign in failed: Canceled.");
                    notifyCallback(false);
                }
            });
        }
    }

    public void signOut() {
        // An account whose player lookup failed is signed out too.
        if (account == null) {
            return;
        }

        // Clearing account and player makes isSignedIn false at once, so every game method returns
        // early after this.
        signInClient.signOut();
        account = null;
        player = null;
        achievementsClient = null;
        leaderboardsClient = null;
    }

    public void showLeaderboard(final String leaderboardId) {

        if (!isSignedIn()) {
            Logger.logError("GoogleGameHelper2", "Failed to show leaderboard: Not signed in.");
            return;
        }

        // A null or empty id opens the list of all leaderboards; any other id opens that single
        // board.
        final Task<Intent> task = leaderboardId == null || leaderboardId.length() == 0 ?
                leaderboardsClient.getAllLeaderboardsIntent() :
                leaderboardsClient.getLeaderboardIntent(leaderboardId);

        if (task != null) {
            task.addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    Logger.logDebug("GoogleGameHelper2", "Retrieved leaderboard intent successfully. Starting leaderboard.");
                    activity.startActivityForResult(intent, SIGNIN_LEADERBOARDS);
                }
            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Logger.logError("GoogleGameHelper2", "Failed to retrieve leaderboard intent: " + e.getMessage());
                            handleException(e, true);
                        }
                    })
                    .addOnCanceledListener(new OnCanceledListener() {
                        @Override
                        public void onCanceled() {
                            Logger.logDebug("GoogleGameHelper2", "Failed to retrieve leaderboard intent: Canceled.");
                        }
                    });
        }
    }

    public void showAchievements() {

        if (!isSignedIn()) {
            Logger.logError("GoogleGameHelper2", "Failed to show achievements: Not signed in.");
            return;
        }

        final Task<Intent> task = achievementsClient.getAchievementsIntent();
        task.addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                Logger.logDebug("GoogleGameHelper2", "Retrieved achievement intent successfully. Starting achievements.");
                activity.startActivityForResult(intent, SIGNIN_ACHIEVEMENTS);
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.logError("GoogleGameHelper2", "Failed to retrieve achievement intent: " + e.getMessage());
                        handleException(e, true);
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        Logger.logDebug("GoogleGameHelper2", "Failed to retrieve achievement intent: Canceled.");
                    }
                });
    }

    public void unlockAchievement(final String achievementId) {
        if (!isSignedIn()) {
            Logger.logError("GoogleGameHelper2", "Failed to submit achievement: Not signed in.");
            return;
        }

        pending = true;
        // pending is cleared on success, failure or cancel, and a failure also passes through
        // handleException with true, so a sign-in-required status reopens the popup.
        final Task<Void> task = achievementsClient.unlockImmediate(achievementId);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.logDebug("GoogleGameHelper2", "Successfully unlocked achievement: " + achievementId);
                pending = false;
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.logError("GoogleGameHelper2", "Failed to unlock achievement: " + e.getMessage());
                handleException(e, true);
                pending = false;
            }
        })
        .addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                Logger.logDebug("GoogleGameHelper2", "Failed to unlock achievement: Canceled");
                pending = false;
            }
        });
    }

    /**
     * Returns null, leaving pending untouched, when not signed in or when
     * AsciiUtils.isPrintableString rejects the id; otherwise it returns the live submission task
     * so the caller can add listeners.
     */
    public Task<ScoreSubmissionData> submitScore(final String leaderboardId, final long score) {
        if (!isSignedIn()) {
            Logger.logError("GoogleGameHelper2", "Submit score failed: Not signed in.");
            return null;
        }

        if (!AsciiUtils.isPrintableString(leaderboardId)) {
            Logger.logError("GoogleGameHelper2", "Submit score failed: Invalid leaderboard id (" + leaderboardId + ")");
            return null;
        }

        pending = true;
        final Task<ScoreSubmissionData> task = leaderboardsClient.submitScoreImmediate(leaderboardId, score);
        task.addOnSuccessListener(new OnSuccessListener<ScoreSubmissionData>() {
            @Override
            public void onSuccess(ScoreSubmissionData scoreSubmissionData) {
                Logger.logDebug("GoogleGameHelper2", "Submit score success.");
                pending = false;
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.logError("GoogleGameHelper2", "Submit score failed: " + e.getMessage());
                handleException(e, true);
                pending = false;
            }
        })
        .addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                Logger.logDebug("GoogleGameHelper2", "Submit score failed: Canceled.");
                pending = false;
            }
        });

        return task;
    }

    /**
     * Same guards and null returns as submitScore; timeSpan, collection, maxResults and
     * forceReload go to the player-centred score load unchanged.
     */
    public Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> loadLeaderboardScores(final String leaderboardId,
                                                                                           final int timeSpan,
                                                                                           final int collection,
                                                                                           final int maxResults,
                                                                                           final boolean forceReload) {
        if (!isSignedIn()) {
            Logger.logError("GoogleGameHelper2", "Failed to get leaderboard scores: Not signed in.");
            return null;
        }

        if (!AsciiUtils.isPrintableString(leaderboardId)) {
            Logger.logError("GoogleGameHelper2", "Refresh leaderboard scores failed: Invalid leaderboard id (" + leaderboardId + ")");
            return null;
        }

        pending = true;
        final Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task = leaderboardsClient.loadPlayerCenteredScores(leaderboardId, timeSpan, collection, maxResults, forceReload);
        task.addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> scores) {
                Logger.logDebug("GoogleGameHelper2", "Successfully loaded leaderboard scores.");
                pending = false;
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.logError("GoogleGameHelper2", "Failed to load leaderboard scores: " + e.getMessage());
                handleException(e, true);
                pending = false;
            }
        })
        .addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                Logger.logDebug("GoogleGameHelper2", "Failed to load leaderboard scores: Canceled.");
                pending = false;
            }
        });

        return task;
    }

    public Player getPlayer() {
        return player;
    }

    public String getDisplayName() {
        final String name = isSignedIn() ? player.getDisplayName() : "";
        // A null name, or one AsciiUtils.isPrintableString rejects, becomes "Me"; when not signed
        // in the empty string goes through the same check.
        return name == null || !AsciiUtils.isPrintableString(name) ? "Me" : name;
    }

    public String getPlayerId() {
        final String id = isSignedIn() ? player.getPlayerId() : "";
        // Never returns null: not being signed in and a null id both give the empty string.
        return id == null ? "" : id;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isSignedIn() {
        // All three are needed: an account, its granted permissions and a player loaded by
        // onSignInResult, so a cached account from init alone does not count.
        return account != null && GoogleSignIn.hasPermissions(account) && player != null;
    }

    /**
     * Status 0 is the only success. Any other code puts up a dialog and returns false, so
     * handleException's follow-up "Unknown Error" finds a dialog already open and is only logged.
     */
    private boolean handleStatusCode(int code) {
        switch (code) {
            case 0:
                return true;
            case 26561:
                showError("Warning", "Failed to unlock achievement (Status: Unknown Achievement).");
                break;
            case 8:
                showError("Error", "Play Games has experienced an internal error.");
                break;
            case 26506:
            case 26504:
                showError("Warning", "Network error: Operation failed.");
                break;
            case 26560:
                showError("Warning", "Failed to unlock achievement (Status: Failed).");
                // falls through: the status is also reported as unhandled
            default:
                // Status 26560 also lands here, so its warning appears first and the generic
                // message is dropped, since a dialog is already up.
                Logger.logError("GoogleGameHelper2", "Unhandled status code: " + code);
                showError("Error", "Play Games experienced an error. Please try again later. (Code: " + code + ")");
                break;
        }

        return false;
    }

    /**
     * Shared end of both sign-in paths. A failed task gives a null account and an immediate
     * failure report; a good one builds all four games clients and then asks for the current
     * player, and the callback waits for that lookup.
     */
    private void onSignInResult(final Task<GoogleSignInAccount> task) {
        account = task.isSuccessful() ? task.getResult() : null;
        if (account != null) {
            Logger.logDebug("GoogleGameHelper2", "Sign in successful. Retrieving player information...");
            gamesClient = Games.getGamesClient(activity, account);
            playersClient = Games.getPlayersClient(activity, account);
            leaderboardsClient = Games.getLeaderboardsClient(activity, account);
            achievementsClient = Games.getAchievementsClient(activity, account);
            playersClient.getCurrentPlayer()
                    .addOnCompleteListener(new OnCompleteListener<Player>() {
                        @Override
                        public void onComplete(Task<Player> task) {
                            // The complete listener also runs on failure, so a failed lookup still
                            // reports failure, clears pending and resets retryCount here.
                            player = task.isSuccessful() ? task.getResult() : null;
                            if (player != null) {
                                Logger.logDebug("GoogleGameHelper2", "Successfully retrieved player information.");
                                notifyCallback(true);
                            } else {
                                Logger.logDebug("GoogleGameHelper2", "Failed to retrieve player information: null.");
                                notifyCallback(false);
                            }
                            pending = false;
                            retryCount = 0;
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Logger.logError("GoogleGameHelper2", "Failed to retrieve player info: " + e.getMessage());
                            pending = false;
                            // true, so a sign-in-required status during the player lookup reopens
                            // the popup while retries remain.
                            handleException(e, true);
                        }
                    })
                    .addOnCanceledListener(new OnCanceledListener() {
                        @Override
                        public void onCanceled() {
                            Logger.logError("GoogleGameHelper2", "Failed to retrieve player info: Cancelled.");
                            pending = false;
                            notifyCallback(false);
                        }
                    });
        } else {
            Logger.logDebug("GoogleGameHelper2", "Sign in failed.");
            pending = false;
            notifyCallback(false);
        }
    }

    private void notifyCallback(boolean success) {
        // With no callback the outcome is dropped.
        if (callback != null) {
            if (success) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
    }

    /**
     * hasAttemptedSignInResolution decides what a sign-in-required status (4) does: true reopens
     * the popup while retries remain, false signs out. Other API errors try a resolution first;
     * anything still unhandled goes to handleStatusCode, and a generic dialog follows if that
     * returns false.
     */
    private void handleException(Exception exception, final boolean hasAttemptedSignInResolution) {

        if (exception == null) {
            return;
        }

        boolean handled = false;
        int status = 0;

        if (exception instanceof ApiException) {
            final ApiException apiException = (ApiException)exception;
            status = apiException.getStatusCode();

            if (apiException.getStatusCode() == 4) {
                if (hasAttemptedSignInResolution) {
                    // Pre-increment: the first two such errors give retryCount 1 and 2 and retry,
                    // and the third makes it 3 and stops retrying until a player lookup resets the
                    // count.
                    if (++retryCount < 3) {
                        Logger.logDebug("GoogleGameHelper2", "Received sign in required error. Retry " + retryCount + " of 3");
                        signIn(false);
                    }
                } else {
                    signOut();
                }
                handled = true;
            } else if (resolveApiError(apiException)) {
                Logger.logDebug("GoogleGameHelper2", "Started resolution for api error.");
                handled = true;
            } else {
                Logger.logError("GoogleGameHelper2", "Unhandled API Exception: " + apiException.getMessage());
            }
        }

        // Exceptions that are not ApiException keep status 0, which handleStatusCode accepts, so
        // they show no dialog.
        if (!handled && !handleStatusCode(status)) {
            showError("Unknown Error", "An unknown error occurred with Play Games. Please try again later.");
        }
    }

    /**
     * Starts the exception's own resolution under GPG_ERROR_RESOLUTION when it has one; an
     * exception while reading or starting it is logged and counts as not resolved.
     */
    private boolean resolveApiError(ApiException e) {
        if (e == null) {
            return false;
        }

        try {
            if (e instanceof ResolvableApiException) {
                final ResolvableApiException resolvable = (ResolvableApiException)e;
                if (resolvable.getResolution() != null) {
                    resolvable.startResolutionForResult(activity, GPG_ERROR_RESOLUTION);
                    return true;
                }
            }
        } catch (Exception ex) {
            Logger.logError("GoogleGameHelper2", "Error reading resolvable exception: " + ex.getMessage());
        }

        return false;
    }

    private void showError(final String title, final String message) {
        // Title and message must pass AsciiUtils.isPrintableString; a null activity or an open
        // dialog means the error is only logged, so at most one dialog shows at a time.
        if (!AsciiUtils.isPrintableString(title) || !AsciiUtils.isPrintableString(message)) {
            return;
        }

        if (activity == null) {
            Logger.logError("GoogleGameHelper2", "Failed to show error with null context. Error: " + message);
            return;
        }

        if (errorDialog != null) {
            Logger.logError("GoogleGameHelper2", "Failed to show error while already presenting a previous error. New error: " + message);
            return;
        }

        // Both OK and cancel clear errorDialog so the next error can be shown.
        errorDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        errorDialog = null;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        errorDialog = null;
                    }
                })
                .show();
    }
}
