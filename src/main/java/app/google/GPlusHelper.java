/*
 * Wraps a GooglePlayHelper for sign-in, achievements, leaderboards and profile photos behind a
 * lazily created singleton. setup(activity) must run first: it stores the activity and creates the
 * Google helper, and most methods log and return an empty value until then. Sign-in is tracked
 * twice, as a "logged_in" flag in the "gplus" shared preferences and as the Google helper's own
 * state, and isSignedIn needs both. Score loads, sign-in callbacks, logout and photo downloads all
 * raise one needsRefresh flag that consumePendingRefresh reads and clears. onActivityResume and
 * onActivityPause swap the activity reference, so preference- and activity-based checks fail while
 * paused.
 */
package app.google;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.zenvira.library.CoreActivity;
import com.zenvira.library.DownloadManager;
import com.zenvira.library.Logger;
import com.zenvira.library.AsciiUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GPlusHelper {
	/**
	 * Appended as the "sz" parameter of the large photo URL; read at each fetch, so a change
	 * applies to later downloads.
	 */
	public static int hiResSize = 512;
	/**
	 * Passed to the download manager with the small photo path on each photo request.
	 */
	public static int thumbSize = 64;

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static GPlusHelper instance = null;

	/**
	 * Null until setup; each setup call replaces it with a new helper.
	 */
	private GooglePlayHelper googleHelper;
	
	/**
	 * Set by setup and onActivityResume, cleared by onActivityPause.
	 */
	private Activity activity;

	/**
	 * Keyed by leaderboard resource name, not by resolved id, with the formatted score lines as
	 * value.
	 */
	private Map<String, String> leaderboardScores = null;

	/**
	 * Maps player id to the name written in the score lines, including "Friend N" substitutes;
	 * cleared at logout.
	 */
	private Map<String, String> playerNames = new HashMap<String, String>();
	/**
	 * Created on the first photo request that has a usable URL.
	 */
	private DownloadManager photoFetcher;

	/**
	 * Set by sign-in callbacks, finished score loads, submitted scores and logout; cleared only by
	 * consumePendingRefresh.
	 */
	private boolean needsRefresh = false;

	public static String appStoreUrl;

    /**
     * Constructs a new GPlusHelper instance
     *
     */
    public GPlusHelper() {
        leaderboardScores = new HashMap<String, String>();
    }

    /**
     * Checks if there is a user logged in
     *
     * @return true if a user is logged in, false otherwise
     */
    private boolean isLoggedIn() {
        // With no activity the preferences can't be read, so this and isSignedIn report false
        // while the activity is paused.
        if (activity == null) {
            return false;
        }

        SharedPreferences prefs = activity.getSharedPreferences("gplus", Activity.MODE_PRIVATE);
        // The flag persists across restarts, which is what lets login(false) reconnect without UI.
        return prefs.getBoolean("logged_in", false);
    }
    
    /**
     * Set to true whenever a user logs in and false when he/she logs off.
     *
     * @param loggedIn Whether or not a user is currently logged in
     */
    private void setLoggedIn(boolean loggedIn) {
    	if (activity == null) {
    		return;
    	}
    	
    	SharedPreferences prefs = activity.getSharedPreferences("gplus", Activity.MODE_PRIVATE);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // an isLoggedIn call right after sees the new value.
        prefs.edit().putBoolean("logged_in", loggedIn).apply();
    }
    
    public static void setMatchProtocol(int protocol) {
    }
    
    /**
     * Returns the singleton instance for the GPlusHelper
     *
     * @return The GPlusHelper instance
     */
    public static synchronized GPlusHelper getInstance() {
    	// synchronized so two threads calling at once can't each create an instance.
    	if (instance == null) {
    		instance = new GPlusHelper();
    	}
        return instance;
    }
    
    /**
     * Looks up the leaderboard id stored in the string resource with the given name
     *
     * @return the id string
     */
    private String getLeaderboardId(String leaderboardName) {
    	String result = null;
    	if (activity != null) {
	    	try {
		    	Resources res = activity.getResources();
		    	// getIdentifier returns 0 for an unknown name and getString(0) then throws, which
		    	// the catch turns into a null result; callers treat null or empty as failure.
		    	int id = res.getIdentifier(leaderboardName, "string", activity.getPackageName());
		    	result = res.getString(id);
	    	} catch (Exception ex) {
	    		Logger.logError("GPlusHelper", "Failed to look up leaderboard id: " + ex.getMessage());
	    	}
		} else {
			Logger.logError("GPlusHelper", "Activity context is null, unable to fetch leaderboard id. Did you set the activity context?");
		}
    	
    	return result;
    }

	private String getLargePhotoPath(String playerId) {
		// For player id "abc" this gives the cache directory followed by "gplus-abc-large.png".
		String cacheDir = activity.getCacheDir().getAbsolutePath() + File.separator;
		return cacheDir + "gplus-" + playerId + "-large.png";
	}

	private String getSmallPhotoPath(String playerId) {
		if (activity == null) {
			return "";
		}
		String cacheDir = activity.getCacheDir().getAbsolutePath() + File.separator;
		return cacheDir + "gplus-" + playerId + "-small.png";
	}

	/**
     * Checks if the user is signed into google play
     *
     * @return true if signed in, false otherwise
     */
    public boolean isSignedIn() {
    	if (googleHelper == null) {
        	Logger.logError("GPlusHelper", "Google Helper is not configured, did you call setup?");
        	return false;
        }
    	
    	// Both must hold: a stale preference flag alone, or a live session after logout cleared
    	// the flag, still counts as signed out.
    	return (isLoggedIn() && googleHelper.isSignedIn());
    }
    
    /**
     * Checks if Google Play services are available on this device
     *
     * @return true if available, false otherwise
     */
    public boolean isPlayServicesAvailable() {
    	if (activity == null) {
    		Logger.logError("GPlusHelper", "Activity context is null, did you call setup?");
    		return false;
    	}
    	
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        // Any status other than SUCCESS, such as a required update, counts as unavailable.
        return (status == ConnectionResult.SUCCESS);
    }

	public boolean isBusy() {
		return googleHelper != null && googleHelper.isPending();
	}

	public boolean consumePendingRefresh() {
		// A finished photo download is folded into the same flag and the fetcher's own marker is
		// cleared, so one poll reports either kind of change once.
		if (photoFetcher != null && photoFetcher.isDownloadUpdated()) {
			needsRefresh = true;
			photoFetcher.clearUpdated();
		}
		// Read then reset, so each refresh is reported to a single caller.
		boolean result = needsRefresh;
		needsRefresh = false;
		return result;
	}

    public void login(boolean allowUI) {
    	if (googleHelper == null) {
        	Logger.logError("GPlusHelper", "Google Helper is not configured, did you call setup?");
        	return;
        }
    	
    	Logger.logDebug("GPlusHelper", "Login - allowUI = " + allowUI);
    	
    	if (allowUI) {
    		CoreActivity.sendGAEvent("social", "gplus", "login: auth started");
    		// The interactive sign-in is posted to the UI thread; any exception it throws is
    		// logged there instead of reaching the caller.
    		activity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				try {
    					googleHelper.signIn(false);
    				} catch (Exception ex) {
    					Logger.logError("GPlusHelper", "Java::Exception Google Login: " + ex.getMessage());
    				}
    			}
    		});
    	} else {
    		// If we were previously logged in, sign in again without UI
    		if (isLoggedIn()) {
    			googleHelper.signIn(true);
    		}
    	}
    }
    
    public void logout(boolean allowUI) {
    	if (googleHelper == null) {
        	Logger.logError("GPlusHelper", "Google Helper is not configured, did you call setup?");
        	return;
        }
    	
    	CoreActivity.sendGAEvent("social", "gplus", "logout");

		// The preference flag is cleared after sign-out so a later login(false) won't try to
		// reconnect.
		googleHelper.signOut();
		setLoggedIn(false);

		// Cached scores and names are dropped and needsRefresh set, so the next poll sees the
		// change and getScores returns empty.
		leaderboardScores.clear();
		playerNames.clear();
		needsRefresh = true;
    }
    
    public void newMatch() {

    }
    
    public void refreshScores(final String leaderboardName) {
		if (!isSignedIn()) {
			return;
		}

    	// Resolved before the helper check; a null activity makes getLeaderboardId log and return
    	// null, which stops here.
    	String leaderboardId = getLeaderboardId(leaderboardName);
    	if (leaderboardId == null || leaderboardId.length() <= 0) {
    		Logger.logError("GPlusHelper", "Failed to retrieve leaderboard id");
    		return;
    	}

    	if (googleHelper == null) {
    		Logger.logError("GPlusHelper", "Google Helper is not configured, did you call setup?");
    		return;
    	}

		Logger.logDebug("GPlusHelper", "Refreshing scores for " + leaderboardName + " id: " + leaderboardId);
    	// Only a success listener is attached, so a failed load leaves any previously cached text
    	// for this name in place.
    	Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task = googleHelper.loadLeaderboardScores(leaderboardId, 2, 3, 25, true);
    	if (task != null) {
    		task.addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
				@Override
				public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> scoresByType) {
					LeaderboardsClient.LeaderboardScores scores = scoresByType.get();
					LeaderboardScoreBuffer allScores = scores.getScores();
					StringBuilder builder = new StringBuilder("");

					// Numbers substitute names in row order: the first unprintable name becomes
					// "Friend 1", the second "Friend 2"; printable names don't advance the count.
					int friendCount = 1;
					String localPlayerId = googleHelper.getPlayerId();
					for (LeaderboardScore score : allScores) {
						Player player = score.getScoreHolder();
						String id = player.getPlayerId();
						String name = player.getDisplayName();

						if (!AsciiUtils.isPrintableString(name)) {
							name = "Friend " + friendCount;
							friendCount++;
						}

						// Case-insensitive match against the signed-in player's id sets the last
						// field to 1 for that player's own row.
						boolean isLocalPlayer = localPlayerId.equalsIgnoreCase(id);
						// Each score becomes one line of seven comma-separated fields:
						// score,name,0,gplus,id,0,isLocal. For example, "1200,Friend
						// 1,0,gplus,abc,0,1\n". A comma inside a printable name becomes a
						// space, so it adds no field.
						builder.append(score.getRawScore());
						builder.append(",");
						builder.append(name.replace(',', ' ') + ",");
						builder.append(0);
						builder.append(",");
						builder.append("gplus,");
						builder.append(id + ",");
						builder.append(0);
						builder.append(",");
						builder.append((isLocalPlayer ? 1 : 0));
						builder.append("\n");

						playerNames.put(id, name);

						// Requested per row; fetchPlayerPhoto returns early when both cached files
						// for that player already exist.
						fetchPlayerPhoto(player);
					}

					String data = builder.toString();
					Logger.logDebug("GPlusHelper", "Retrieved scores for " + leaderboardName + ": " + data);
					// Stored under the name used by callers so getScores finds it; the buffer is
					// released only after all rows are copied into the string.
					leaderboardScores.put(leaderboardName, data);
					scores.release();
					needsRefresh = true;
					// needsRefresh is set before the event is dispatched, so a poll triggered by
					// the event sees true.
					CoreActivity.dispatchCustomEvent("GameServices::notificationScores");
				}
			});
    	}
    }

    public void sendMessage(String recipient, String appName, String message, String subject, String photo) {

    }

    public void setMatch(String state) {

    }
    
    /**
     * Must be called before any other method that needs the activity or Google helper.
     */
    public void setup(final Activity ctx) {
    	activity = ctx;
        googleHelper = new GooglePlayHelper();
        googleHelper.init(activity, new GooglePlayHelper.SignInCallback() {

			@Override
			public void onSuccess() {
				CoreActivity.sendGAEvent("social", "gplus", "login: auth succeeded");

				Logger.logDebug("GPlusHelper", "Sign in succeeded.");
				// On success the flag is persisted, the player's own photo is requested, and
				// needsRefresh is set before the login event is dispatched.
				setLoggedIn(true);

				Player player = googleHelper.getPlayer();
				if (player != null) {
					fetchPlayerPhoto(player);
				}
				needsRefresh = true;
				CoreActivity.dispatchCustomEvent("GameServices::notificationLogin");
			}

			@Override
			public void onFailure() {
				CoreActivity.sendGAEvent("social", "gplus", "login: auth failed");

				Logger.logDebug("GPlusHelper", "Sign in failed.");
				// Clearing the flag on failure means the next login(false) makes no silent
				// attempt.
				setLoggedIn(false);
				needsRefresh = true;
			}
		});
    }

    public void setupNotificationMatch() {

    }
    
    public boolean haveMatch() {
    	return false;
    }
    
    /**
     * Shows the achievements UI
     */
    public void showAchievements() {
    	if (!isSignedIn()) {
    		return;
    	}

    	// Checks sign-in, then activity, then helper, returning at the first one missing.
    	if (activity == null) {
    		Logger.logError("GPlusHelper", "Activity context is null, unable show awards UI. Did you set the activity context?");
    		return;
    	}
    	
    	if (googleHelper == null) {
        	Logger.logError("GPlusHelper", "Google Helper is not configured, did you call setup?");
        	return;
        }
    	
    	googleHelper.showAchievements();
    }
    
    public boolean haveTurnNotification() {
    	return false;
    }
    

	/**
     * Starts the dialog for user to choose a leaderboard
     */
    public void showLeaderboards(String label) {
    	if (!isSignedIn()) {
    		return;
    	}
    	
    	if (activity == null) {
			Logger.logError("GPlusHelper", "Activity context is null, unable show awards UI. Did you set the activity context?");
    		return;  		
    	}
    	
    	if (googleHelper == null) {
        	Logger.logError("GPlusHelper", "Google Helper is not configured, did you call setup?");
        	return;
        }

		// Stays null for an empty label, and also when the resource lookup fails, so both cases
		// pass null to showLeaderboard.
		String leaderboardId = null;
    	if (label != null && label.length() > 0) {
    		leaderboardId = getLeaderboardId(label);
			Logger.logDebug("GPlusHelper", "Showing scores for leaderboard: " + label);
    	} else {
			Logger.logDebug("GPlusHelper", "Showing all available leaderboards");
		}

		googleHelper.showLeaderboard(leaderboardId);
    }
    
    public boolean canMatch() {
    	return false;
    }
    
    public boolean canMessage() {
    	return false;
    }
    
    public void deleteTurnNotification() {

    }
    
    /**
     * Starts trying to fetch the player's photo. If a small and large version of their
     * profile photo doesnt exist in the cache directory it will try to download it.
     * Once both files exist in the cache no further download is started.
     *
     * @param player the player to fetch photos for
     */
    public void fetchPlayerPhoto(Player player) {
    	if (activity == null) {
    		Logger.logError("GPlusHelper", "GPlus: unable to fetch user's photo, activitycontext is null. Are you calling setup?");
    		return;
    	}
    	
    	if (player == null) {
    		Logger.logError("GPlusHelper", "GPlus: unable to fetch user's photo. player is null.");
    		return;
    	}
    	
    	String playerId = player.getPlayerId();
    	if (playerId == null) {
    		Logger.logError("GPlusHelper", "GPlus: unable to fetch user's photo, user id is null.");
    		return;      		
    	}
    	
    	String largeUrl = null;
    	
    	String largePhotoPath = getLargePhotoPath(playerId);
    	String smallPhotoPath = getSmallPhotoPath(playerId);
    	
    	File largeFile = new File(largePhotoPath);
    	File smallFile = new File(smallPhotoPath);
    	
    	// Download is skipped only when both sizes exist; if either is missing both are requested
    	// again.
    	if (largeFile.exists() && smallFile.exists()) {
    		return;
    	}
    	
    	// The high-resolution URL is preferred, with the icon URL as fallback when it is null or
    	// empty.
    	largeUrl = player.getHiResImageUrl();     	
    	if (largeUrl == null || largeUrl.length() == 0) {
    		largeUrl = player.getIconImageUrl();
    	}

		if (largeUrl != null) {
			// Strip any size parameter so the requested size can be appended
			int sizeIdx = largeUrl.indexOf("?sz=");
			if (sizeIdx >= 0) {
				largeUrl = largeUrl.substring(0, sizeIdx);
			}

	    	if (photoFetcher == null) {
	    		photoFetcher = new DownloadManager(activity);
	    		photoFetcher.resetFinished = true;
	    	}

			largeUrl += "?sz=" + hiResSize;
			Logger.logDebug("GPlusHelper", "GPlus: Fetching photo for user: " + playerId + " from url: " + largeUrl);
	    	// The event name passed here is the one the fetcher is given for a finished photo; its
	    	// updated marker is what consumePendingRefresh picks up.
	    	photoFetcher.requestImage(largeUrl, largePhotoPath, smallPhotoPath, thumbSize, "GameServices::notificationPhoto");
    	}
    }
    
    public void findMatch() {

    }
    
    /**
     * Looks up the achievement id stored in the string resource named achievement_<label>
     *
     * @param label the label of the achievement
     * @return the id string
     */
    public String getAchievementId(String label) {
    	String result = null;
    	if (activity != null) {
	    	try {
		    	Resources res = activity.getResources();
		    	String packageName = activity.getPackageName();
		    	// A label "first_win" looks up the string resource "achievement_first_win".
		    	String achievementId = "achievement_" + label;
		    	int id = res.getIdentifier(achievementId, "string", packageName);
		    	result = res.getString(id);
	    	} catch (Exception ex) {
				Logger.logError("GPlusHelper", "Failed to look up achievement id: " + ex.getMessage());
			}
    	} else {
			Logger.logError("GPlusHelper", "Activity context is null, unable to fetch award id for " + label + ". Did you set the activity context?");
    	}
    	
    	return result;
    }
    
    public void unlockAward(String label) {
    	if (!isSignedIn()) {
    		return;
    	}

    	String achievementId = getAchievementId(label);
    	if (achievementId == null || achievementId.length() <= 0) {
    		Logger.logError("GPlusHelper", "Failed to retrieve id for award: " + label);
    		return;
    	}

    	if (googleHelper == null) {
    		Logger.logError("GPlusHelper", "Google Helper is not configured, did you call setup?");
    		return;
    	}
    	
    	Logger.logDebug("GPlusHelper", "Unlocking achievement for award: " + achievementId);

		googleHelper.unlockAchievement(achievementId);
    }

    public void submitScore(final String leaderboardName, int score) {
		if (!isSignedIn()) {
			return;
		}

    	String leaderboardId = getLeaderboardId(leaderboardName);
    	if (leaderboardId == null || leaderboardId.length() <= 0) {
    		Logger.logError("GPlusHelper", "Failed to retrieve leaderboard id for " + leaderboardName);
    		return;
    	}

    	if (googleHelper == null) {
    		Logger.logError("GPlusHelper", "Google Helper is not configured, did you call setup?");
    		return;
    	}

		Logger.logDebug("GPlusHelper", "Submitting score of " + score + " to " + leaderboardName + ": " + leaderboardId);
		// The int is widened to long for submission; the analytics event below is sent right away,
		// whether or not the submission later succeeds.
		long value = score;
		googleHelper.submitScore(leaderboardId, value).addOnSuccessListener(new OnSuccessListener<ScoreSubmissionData>() {
			@Override
			public void onSuccess(ScoreSubmissionData data) {
				// After a successful submission the board is reloaded so the cached lines include
				// the new score.
				needsRefresh = true;
				refreshScores(leaderboardName);
			}
		});
		CoreActivity.sendGAEvent("social", "gplus", "score", value);
    }
    
    public String getMatch() {
        return "";
    }
    
    public int getMatchCount() {
        return 0;
    }
    
    public String getNotificationId() {
        return "";
    }
    
    public String getScores(String label) {
    	Logger.logDebug("GPlusHelper", "Getting scores for leaderboard: " + label);

		// Keyed by the same leaderboard name refreshScores stored; a name never loaded, or cleared
		// by logout, gives "".
		String data = leaderboardScores.get(label);
    	if (data == null) {
			Logger.logWarning("GPlusHelper", "Scores not found for leaderboard " + label);
            return "";
        }

        Logger.logDebug("GPlusHelper", "Retrieved scores for leaderboard: " + label + " data: " + data);
        return data;
    }
    
    public String getTurnDescription() {
        return "";
    }
    
    // Returns the account name of the logged user
    public String getPlayerName() {
    	// Returns "" whenever isSignedIn is false, including before setup or while the activity is
    	// paused.
    	if (!isSignedIn()) {
    		return "";
    	}
    	
    	if (googleHelper == null) {
        	Logger.logError("GPlusHelper", "Google Helper is not configured, did you call setup?");
        	return "";
        }
    	
        return googleHelper.getDisplayName();
    }

	// Returns the account id of the logged user
	public String getPlayerId() {
		if (!isSignedIn()) {
			return "";
		}

		if (googleHelper == null) {
			Logger.logError("GPlusHelper", "Google Helper is not configured, did you call setup?");
			return "";
		}

		return googleHelper.getPlayerId();
	}
    
    /**
     * Returns false before setup; otherwise returns whatever the Google helper's onActivityResult
     * reports for this request.
     */
    public boolean handleActivityResult(int request, int response, Intent data) {
    	Logger.logDebug("GPlusHelper", "handleOnActivityResult reqCode = " + request + " resultCode = " + response + " data = " + data);
    	
    	if (googleHelper == null) {
        	Logger.logError("GPlusHelper", "Google Helper is not configured, did you call setup?");
        	return false;
        }
    	
    	return googleHelper.onActivityResult(request, response, data);
    }
    
    public void onActivityResume(Activity ctx) {
    	// The activity is stored before the helper check so preference and resource lookups work
    	// again even if setup never ran.
    	activity = ctx;
    	if (googleHelper == null) {
        	Logger.logError("GPlusHelper", "Google Helper is not configured, did you call setup?");
        	return;
        }

        googleHelper.onStart();
    }
    
    public void onActivityPause() {
    	// Nulling the activity here makes isLoggedIn, isPlayServicesAvailable and resource lookups
    	// fail until the next resume.
    	activity = null;
    	if (googleHelper == null) {
        	Logger.logError("GPlusHelper", "Google Helper is not configured, did you call setup?");
        	return;
        }

        googleHelper.onStop();
    }
}
