/*
 * Hosts the Cocos2d-x game activity and exposes many static entry points that native code calls by
 * name. Most of them first check the shared static mContext, which is set at the start of onCreate
 * and cleared in onDestroy, and otherwise return a neutral value such as false, 0 or "".
 * Configuration arrives as a comma-separated key=value string, once from the native getDefines in
 * onCreate and again through initApp. parseParams merges both into mParams, whose keys decide
 * fullscreen mode, which helpers initApp creates, and whether media controls run. Work is
 * forwarded to helpers kept in static fields, and UI work is posted to the UI thread. Media
 * buttons, session callbacks and audio-focus changes flow back to native code through the
 * handleRemote* methods.
 */
package com.zenvira.library;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

import com.zenvira.library.GameServiceRegistry.GameService;

import app.google.PlatformHelper;

@SuppressWarnings("deprecation")
public class CoreActivity extends Cocos2dxActivity implements AudioManager.OnAudioFocusChangeListener {
	private static final String TAG = CoreActivity.class.getSimpleName();
	/**
	 * The single live activity shared by every static entry point. It is assigned first thing in
	 * onCreate so the helpers created afterwards can use it, and nulled in onDestroy so calls that
	 * arrive later fall through to their default results.
	 */
	protected static CoreActivity mContext = null;
	/**
	 * Flags parsed from the define strings. Presence of a key matters more than its value, because
	 * most checks use containsKey or get(...) != null. Entries are only added or overwritten,
	 * never removed, so onCreate and initApp build up one combined map.
	 */
	protected static Map<String, String> mParams = new HashMap<String, String>();
	/**
	 * Full-screen absolute layout laid over the game view in onCreate.
	 */
	private static AbsoluteLayout mAccessoryViewContainer = null;
	private static SoundMixer soundMixer = null;
	private static DownloadManager downloader = null;
    private static LocationTracker gpsTracker = null;
    private static MediaSessionHelper mediaSessionHelper = null;
	/**
	 * Cache for getDeviceID. The empty string means not yet computed, so the hash is built once
	 * per process and reused on later calls.
	 */
	private static String myID = "";
	/**
	 * Counter written into each scheduled notification's extras and then incremented, so
	 * successive notifications carry 1, 2, 3 and so on. It restarts at 1 whenever the process
	 * does.
	 */
	private static int notificationID = 1;
	/**
	 * Set on a transient audio-focus loss when sounds were playing, so the next full focus gain
	 * knows to resume playback. It is cleared once that resume happens.
	 */
	private static boolean mMediaInterrupted = false;
    /**
     * Fixed id for the single media notification, so each update replaces it in place and
     * removeMediaNotification can cancel it.
     */
    public    static final int MEDIA_NOTIFICATION_ID = 100;
    
    /**
     * Optional platform helper. Every call through it is guarded by a null check, so while none is
     * assigned, analytics, licensing, remote config and lifecycle forwarding do nothing.
     */
    protected static PlatformHelper mPlatformHelper;
    /**
     * Created by initGameServices only when the "gameservices" key is present. While it is null,
     * every game-service entry point returns its default.
     */
    protected static GameServiceRegistry gameServices = null;

	
	//-------------------------------------------------------------------------------------------------
	protected static boolean fullscreen = true;
	//Notification helpers
	static void removeNotifications()
	{
		if (mContext == null) {
			return;
		}
		AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Logger.logDebug(TAG, "Java::removeNotifications");
		if( alarmManager != null) {
			// Rebuilds an intent with the same action and request code 0 as addNotification.
			// PendingIntent matching ignores extras, so this matches the scheduled alarm and
			// cancels it.
			Intent myIntent = new Intent(mContext.getPackageName() + ".NOTIFICATION");
			PendingIntent pendingIntent = PendingIntentFactory.getBroadcastWithMutability(mContext, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT, true);
			alarmManager.cancel(pendingIntent);
		}
		if( notificationManager != null) {
			// cancelAll clears every notification this app has posted, including the media
			// notification.
			notificationManager.cancelAll();
		}
	}
	static void addNotification(String message, String sound, int seconds)
	{
		if (mContext == null) {
			return;
		}
		
	    AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);

		if (alarmManager == null) {
			Logger.logError(TAG, "Failed to find AlarmManager");
			return;
		}

		Logger.logDebug(TAG, "Java::addNotification id=" + notificationID + " seconds=" + seconds + " message=" + message + " sound=" + sound);
	    // The broadcast action is scoped to this package. The extras carry the id, message, sound,
	    // delay and app name for whoever receives it.
	    Intent intent = new Intent(mContext.getPackageName() + ".NOTIFICATION");		
		intent.putExtra("notificationID", notificationID);
		intent.putExtra("message", message);
		intent.putExtra("sound", sound);
		intent.putExtra("seconds", seconds);
		intent.putExtra("appName", getAppName());
	    notificationID++;

		// Every call uses request code 0 and the same action, so FLAG_UPDATE_CURRENT rewrites the
		// extras of the one existing PendingIntent. Setting an alarm with it then replaces any
		// earlier alarm, which leaves only the most recently scheduled notification pending.
		PendingIntent pendingIntent = PendingIntentFactory.getBroadcastWithMutability(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT, true);
	    // The delay is computed in long milliseconds. For example, 60 gives now + 60,000 ms.
	    // RTC_WAKEUP wakes the device at that wall-clock time.
	    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (seconds * 1000L), pendingIntent);
	}
	//-------------------------------------------------------------------------------------------------
	//Analytics
	private void initLog()
	{
		if (mContext == null) {
			return;
		}
		// The flag passed is true whenever a "log" key was parsed, whatever its value, so "log"
		// and "log=0" both give true. Only the onCreate defines count here, because initLog runs
		// before any initApp call.
		Logger.init(mContext, (mParams.get("log") != null));
	}	
	
	private void initGTagManager()
	{
	}

	private void initFirebase() {
		if (mPlatformHelper != null)
			mPlatformHelper.initFirebase(mContext);
	}	

	/**
	 * Called from initApp when an "analytics" key is present. The id comes from "analyticsId" and
	 * is null if that key is absent; it is handed to the helper unchanged.
	 */
	protected static void initAnalytics(final String id)
	{
		if (mContext == null) {
			return;
		}

		Logger.logDebug(TAG, "Java::initAnalytics - id:" + id);
		if(mPlatformHelper != null)
			mPlatformHelper.initAnalytics(mContext, id);
	}

	public static void sendGAView(final String name)
	{
		if(mPlatformHelper != null)
			mPlatformHelper.sendView(mContext, name);
	}
	
	public static void sendGAEvent(String category, String action, String label)
	{
		// Delegates with value 0, so only the four-argument form talks to the helper.
		sendGAEvent(category, action, label, 0);
	}
	
	public static void sendGAEvent(final String category, final String action, final String label, final long value)
	{
		if(mPlatformHelper != null)
			mPlatformHelper.sendEvent(mContext, category, action, label, value);
	}	
	
	public static void sendGAMetric(final int metric, final String value)
	{
		if(mPlatformHelper != null)
			mPlatformHelper.sendMetric(mContext, metric, value);
	}	

	public static void sendGAMarketPurchase(final String transactionId, final String affiliation, final String sku, final String currency, final double price)
	{
		if(mPlatformHelper != null)
			mPlatformHelper.sendMarketPurchase(mContext, transactionId, affiliation, sku, currency, price);
	}

	public static void addAppStoreProduct(final String name)
	{
	}
	
	public static boolean isAppStoreAvailable()
	{
		return false;
	}	

	public static boolean isAppStoreBusy()
	{
		return false;
	}	
	
	public static void requestAppStoreInfo()
	{
	}		
	
	public static boolean isAppStoreUpdated()
	{
		return false;
	}

	public static void cacheMoreApps()
	{
	}

	public static void showMoreApps()
	{
	}

    public static native void dispatchPushNotification(final String message);
    public static native void dispatchCustomEvent(final String event);

    public static void activateApp() {
        Logger.logDebug(TAG, "Java::activateApp");
        // Preloads an interstitial when the "interstitial" key is set. The load goes through the
        // _loadAdInterstitial hook, which does nothing unless a subclass overrides it.
        if (mParams.containsKey("interstitial")) {
            loadAdInterstitial();
        }
    }

	//-------------------------------------------------------------------------------------------------
	public static native String getDefines();
	
	//-------------------------------------------------------------------------------------------------
	private void initFacebook(Bundle savedInstanceState)
	{
	}
	
	//-------------------------------------------------------------------------------------------------
	protected static void initGPS()
	{
		if (mContext == null) {
			return;
		}
		Logger.logDebug(TAG, "Java::initGPS");
		// Creates the tracker without starting updates. onResume starts them, and gps("start")
		// also creates a tracker if this was never called.
		gpsTracker = new LocationTracker(mContext);
	}
	
	//-------------------------------------------------------------------------------------------------
	public static boolean fileExists(final String path) {
		Logger.logDebug(TAG, "Java::fileExists for path: " + path);
		// Needs no activity. A relative path is resolved by java.io.File against the process
		// working directory.
		File file = new File(path);
		return file.exists();
	}

	//-------------------------------------------------------------------------------------------------
	protected void checkLicense()
	{
		if(mPlatformHelper != null)
			mPlatformHelper.checkAppStatus(mContext);
	}

	protected void initLicensing(String banner, byte[] salt)
	{
		if(mPlatformHelper != null)
			mPlatformHelper.initUpdateManager(mContext, banner, salt);
	}

	protected void checkAppDisabled()
	{
		if(mPlatformHelper != null)
			mPlatformHelper.handleAppDisabled(mContext);
	}

	protected boolean isAppDisabled()
	{
		// Reports not disabled when there is no helper.
		if(mPlatformHelper != null)
			return mPlatformHelper.isAppDisabled();
		return false;
	}
	
	//-------------------------------------------------------------------------------------------------
	public static String copyFileToPublic(final String from) {
		// Returns "" for a null or empty path or when there is no activity. In every other failure
		// case, such as missing permission, unusable storage or a failed copy, it returns the
		// original path, so callers can still use some copy of the file.
		if (mContext == null || from == null || from.isEmpty()) {
			return "";
		}
		
		if (mContext.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
			Logger.logError(TAG, "Unable to copy file to public directory: Need permission " + Manifest.permission.WRITE_EXTERNAL_STORAGE);
	        return from;
		}
		
		String[] values = from.split("/");
		// The file name is the last path segment, so "/data/x/shot.png" gives "shot.png". A path
		// with no slash is used whole.
		String filename = values[values.length - 1];
		
		File externalStorage = Environment.getExternalStorageDirectory();
		if (externalStorage.exists() && externalStorage.canWrite()) {
			// The target folder is <external root>/Android/data/<package>/, created if missing. A
			// file of the same name already there is overwritten by performCopy.
			String path = externalStorage.getAbsolutePath() + File.separator + "Android" + File.separator + "data" + File.separator + mContext.getPackageName() + File.separator;
			File file = new File(path);
			if (file.exists() && file.canWrite()) {
				return performCopy(from, path + filename);
			} else {
				boolean bCreated = file.mkdirs();
				// mkdirs returns false if the folder already existed, but that case was handled by
				// the exists check above. Reaching here with false means creation failed, and the
				// original path is returned.
				if (bCreated == true && file.canWrite()) {
					return performCopy(from, path + filename);
				}
			}
		}
		
		return from;
	}
	
	/**
	 * Returns the shared Pictures directory with a trailing separator, creating it if needed. It
	 * returns "" when external storage is missing or unwritable, or when the folder cannot be
	 * made. Unlike copyFileToPublic, it does not check the write permission first.
	 */
	public static String getPublicSavePath() {
		File externalStorage = Environment.getExternalStorageDirectory();
		if (externalStorage.exists() && externalStorage.canWrite()) {
			File file = new File(externalStorage.getAbsolutePath() + File.separator + Environment.DIRECTORY_PICTURES + File.separator);
			if (file.exists() && file.canWrite()) {
				return file.getAbsolutePath() + File.separator;
			} else {
				boolean bCreated = file.mkdirs();
				if (bCreated == true && file.canWrite()) {
					return file.getAbsolutePath() + File.separator;
				}
			}
		}
		
		return "";
	}

	public static String performCopy(String from, String to) {
		// try-with-resources closes both streams even when a read or write throws. If opening the
		// output fails, the already-opened input is still closed.
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			byte[] buffer = new byte[1024];
			int read;
			// read returns -1 only at end of file. Writing just the count read keeps the last,
			// shorter chunk free of stale bytes: a 2500-byte file is written as 1024 + 1024 + 452.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (Exception e) {
			Logger.logError(TAG, "Failed to copy from " + from + " to " + to + " :" + e.getMessage());
			// On any failure it returns the source path instead of the target, so callers carry on
			// with the original file.
			return from;
		}
		return to;
	}
	
	//-------------------------------------------------------------------------------------------------
	public static void shareMessage(final String msg, final String photo, final String url)
	{
		if (mContext == null) {
			return;
		}
		
		Logger.logDebug(TAG, "Java::shareMessage=" + msg + " photo=" + photo + " url=" + url);
        // Posted to the UI thread, so the chooser and any error Toast are created there whichever
        // thread called.
        mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try
				{
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, getAppName());
					
					if(photo != null && photo.length() > 0) {
						String authority = mContext.getPackageName() + ".fileprovider";
						// getUriForFile throws IllegalArgumentException for a file outside the
						// provider's configured roots. That exception reaches the catch below,
						// which shows the generic error Toast.
						Uri photoUri = FileProvider.getUriForFile(mContext, authority, new File(photo));
						if(photoUri != null) {
							Logger.logDebug(TAG, "Attempting to share photo with uri: " + photoUri);
							if (mParams.containsKey("amazon")) {
								Logger.logDebug(TAG, "Applying amazon file sharing workaround.");
								// With the "amazon" key set, read access to the URI is granted to
								// every installed package up front, not only to the app picked in
								// the chooser.
								grantAllAppsReadPermission(mContext, photoUri);
							}
							sendIntent.setType("image/*");
							sendIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
							// Lets whichever app receives the intent read the content URI.
							sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						}
						else {
							Toast.makeText(mContext, "Error attaching photo to send: Permission Denied.", Toast.LENGTH_SHORT).show();
							Logger.logError(TAG, "Failed to resolve share uri for file: " + photo);
						}
					}
					
					Intent myShareSocial = createCustomChooser(sendIntent, url);
					mContext.startActivity(myShareSocial);
				} 
				catch (Exception e) {
		           Logger.logError(TAG, "Java::Exception sharing message " + e.getMessage());
		           Toast.makeText(mContext, "Error sharing message", Toast.LENGTH_LONG).show();
		        }
		    }
		});
	}
	
	public static void shareMessageToFacebook(final String msg, final String path)
	{
		if (mContext == null) {
			return;
		}
		
		Logger.logDebug(TAG, "Java::shareMessageToFacebook: " + msg + " with photo: " + path);
        mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// ShareHelper receives the shared-storage copy. It gets the original path when
					// copyFileToPublic cannot copy, and "" when path is empty or null.
					String file = copyFileToPublic(path);
					// The singleton is pointed at the current activity before each share, because
					// the activity instance can change when it is recreated.
					ShareHelper.getInstance().setActivity(mContext);
					boolean bResult = ShareHelper.getInstance().shareToFacebook(msg, file);
					if (bResult == false) {
						Toast.makeText(mContext, "Facebook app was not found.", Toast.LENGTH_LONG).show();
					}
				}
				catch (Exception e) {
		           Logger.logError(TAG, "Java::Exception opening url " + e.getMessage());
		           Toast.makeText(mContext, "Error sharing with facebook", Toast.LENGTH_LONG).show();
		        }
		    }
		});
	}
	
	public static void shareMessageToTwitter(final String msg, final String path)
	{
		if (mContext == null) {
			return;
		}
		
		Logger.logDebug(TAG, "Java::shareMessageToTwitter: " + msg + " with photo: " + path);
        mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Same flow as the Facebook share: copy the photo to shared storage, rebind
					// the singleton to this activity, and report a false result as a missing app.
					String file = copyFileToPublic(path);
					ShareHelper.getInstance().setActivity(mContext);
					boolean bResult = ShareHelper.getInstance().shareToTwitter(msg, file);
					if (bResult == false) {
						Toast.makeText(mContext, "Twitter app not found.", Toast.LENGTH_LONG).show();
					}
				}
				catch (Exception e) {
		           Logger.logError(TAG, "Java::Exception opening url " + e.getMessage());
		           Toast.makeText(mContext, "Error sharing with twitter", Toast.LENGTH_LONG).show();
		        }
		    }
		});
	}

	protected static void initSocialPhotos()
	{
		if (mPlatformHelper != null)
			mPlatformHelper.configureImageSizes();
	}
	
	private static void grantAllAppsReadPermission(Context context, Uri uri)
	{
	    if (context == null || uri == null) {
	        return;
	    }
	    
	    PackageManager pm = context.getPackageManager();
	    if (pm == null) {
	    		return;
	    }
	    
	    // Grants read access to each package the package manager lists, one grantUriPermission
	    // call per app. On newer Android versions, package-visibility rules can shorten that list.
	    List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
	    for (ApplicationInfo app : apps) {
	        context.grantUriPermission(app.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    }
	}
	
	public static void sendMail(final String to, final String subject, final String body, final String photo, final boolean html)
	{
		if (mContext == null) {
			return;
		}
		
		Logger.logDebug(TAG, "Java::sendMail to=" + to + " attachment=" + photo + " html=" + html);
        mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try
				{
					Intent email = new Intent(Intent.ACTION_SEND);
				    // message/rfc822 narrows the chooser toward mail apps, unlike the text/plain
				    // type used by shareMessage.
				    email.setType("message/rfc822");
				    if(to != null && to.length() > 0) {
				    	email.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
				    }
				    String path = "";
				    // An attachment is added only when the file exists. A missing file is skipped,
				    // and the mail is sent without it.
				    if(photo != null && photo.length() > 0) {
				    		File attachment = new File(photo);
				    		if(attachment.exists()) {
								String authority = mContext.getPackageName() + ".fileprovider";
								Uri photoUri = FileProvider.getUriForFile(mContext, authority, attachment);
								if (photoUri == null) {
									path = copyFileToPublic(photo);
									photoUri = Uri.fromFile(new File(path));
								}
								if(photoUri != null) {
									if (mParams.containsKey("amazon")) {
										Logger.logDebug(TAG, "Applying amazon file sharing workaround.");
										grantAllAppsReadPermission(mContext, photoUri);
									}
									email.putExtra(Intent.EXTRA_STREAM, photoUri);
								}
				    		}
					}
					email.putExtra(Intent.EXTRA_SUBJECT, subject);
					if(html) {
						// With html true, the body goes through Html.fromHtml, so "<b>Hi</b>"
						// arrives as bold "Hi". Otherwise the raw string is sent, tags included.
						email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
					}
					else {
						email.putExtra(Intent.EXTRA_TEXT, body);
					}
					mContext.startActivity(Intent.createChooser(email, "Send Email"));
				}
			    catch (Exception e) {
		            Logger.logError(TAG, "Java::Exception creating email " + e.getMessage());
		            Toast.makeText(mContext, "Error creating email", Toast.LENGTH_LONG).show();
			    }
		    }
		});
	}
	
	public static Intent createCustomChooser(Intent target, String title)
	{
		if (mContext == null) {
			return null;
		}
		Intent chooserIntent = Intent.createChooser(target, "Share to:");
		return chooserIntent;
	}
	
	//-------------------------------------------------------------------------------------------------
	protected static void initDownloader()
	{
		if (mContext == null) {
			return;
		}

		Logger.logDebug(TAG, "Java::initDownloader");
		// Created only when initApp sees a "downloader" key. Until then the downloader entry
		// points below return false or "", or do nothing.
		downloader = new DownloadManager(mContext);
	}
	
	public static boolean isDownloading()
	{
		if(downloader == null) return false;
		return downloader.isDownloading();
	}
	
	public static boolean isDownloadUpdated()
	{
		if(downloader == null) return false;
		return downloader.isDownloadUpdated();
	}
	
	public static void requestDownload(String url, String localPath)
	{
		if(downloader == null) return;
		
		downloader.requestDownload(url, localPath);
	}

	public static void resetDownload(String url)
	{
		if(downloader == null) return;
		
		downloader.resetDownload(url);
	}
	
	public static String getDownloads()
	{
		if(downloader == null) return "";
		return downloader.getDownloads();
	}
	
	public static void cleanupCookies()
	{
		if(downloader == null) return;
		downloader.clearCookies();
	}
	
	//-------------------------------------------------------------------------------------------------
	public static void initIAP()
	{
	}
	
	//-------------------------------------------------------------------------------------------------
	public static String getDeviceVersion()
	{
		try {
			return Build.VERSION.RELEASE;
		}
		catch(Exception e) {
			return "";
		}   
	}
	
	public static String getDeviceModel()
	{
		try {
			return Build.MODEL;
		}
		catch(Exception e) {
			return "";
		}   
	}

	public static boolean isTablet() {
		if (mContext == null) {
			return false;
		}

		DisplayMetrics metrics = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// diagonal screen size in inches
		float heightInches = metrics.heightPixels / metrics.ydpi;
		// xdpi and ydpi are physical pixels per inch along each axis, so dividing pixel counts by
		// them gives inches. For example, 1080 px at 420 dpi is about 2.57 in wide, and 2340 px at
		// 420 dpi is about 5.57 in tall.
		float widthInches = metrics.widthPixels / metrics.xdpi;
		double diagonalInches = Math.sqrt((widthInches *widthInches) + (heightInches * heightInches));
		// The example above gives sqrt(2.57² + 5.57²) ≈ 6.13 in, which reaches the 6-inch cutoff
		// and counts as a tablet. A 1080x1920 screen at 480 dpi gives about 4.6 in and does not.
		if (diagonalInches >= 6) {
			Logger.logDebug(TAG, "Java::isTablet - inches: " + diagonalInches + " = true");
			return true;
		}
		
		Logger.logDebug(TAG, "Java::isTablet - inches: " + diagonalInches + " = false");
		return false;
	}

    public static boolean isPhoneAvailable(){
		if (mContext == null) {
			return false;
		}

		TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// PHONE_TYPE_NONE marks devices without a voice radio, such as Wi-Fi-only tablets. The
		// GSM, CDMA and SIP types all count as available.
		return manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

	public static int getWidthInPixels() {
		if (mContext == null) {
			return 0;
		}
		return mContext.getResources().getDisplayMetrics().widthPixels;
	}
	public static int getHeightInPixels() {
		if (mContext == null) {
			return 0;
		}
		return mContext.getResources().getDisplayMetrics().heightPixels;
	}
	public static float getScale() {
		if (mContext == null) {
			return 0.0f;
		}
		// density is the dp-to-pixel scale, for example 3.0 on a 480 dpi screen, where 16 dp is 48
		// px.
		return mContext.getResources().getDisplayMetrics().density;
	}
	public static void openURL(final String url) {
		if (mContext == null) {
			return;
		}
		Logger.logDebug(TAG, "Java::openURL " + url);
        // Null or empty URLs are ignored. Other URLs go out as ACTION_VIEW, so the system picks a
        // handler by scheme. A URL with no handler throws ActivityNotFoundException, which is
        // caught below.
        if (null != url && url.length() > 0) {
    	   mContext.runOnUiThread(new Runnable() {
    	   		   public void run() {
    				   try
    				   {
    					   Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    					   mContext.startActivity(urlIntent);
    				   }
    				   catch (Exception e) {
    			            Logger.logError(TAG, "Java::Exception opening url " + e.getMessage());
    			            Toast.makeText(mContext, "Error opening browser", Toast.LENGTH_LONG).show();
    			        }					   
    			   	}
    		});
        }
	}

	public static void onCustomCommand(String command) {
		// Only the "setting-external-media" command is recognised, and anything else, null
		// included, is ignored. The dialog is posted to the main looper so it is built on the UI
		// thread.
		if (command != null && command.length() != 0 && command.equals("setting-external-media")) {
			new Handler(Looper.getMainLooper()).post(() -> ExternalMediaHelper.showExternalMediaDialog(mContext));
		}
	}

	static void openAppSettings() {
		if (mContext == null) {
			return;
		}
		Logger.logDebug(TAG, "Java::openAppSettings");
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The "package:" data URI selects this app's own details page. The three flags open that
		// page in its own task, which is kept out of the back stack and recents.
		intent.setData(Uri.parse("package:" + mContext.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		mContext.startActivity(intent);
	}
	
    public static void setReferer(String referer) {
    	// The referer and user agent are set on SoundMixer itself, not on an instance, so they can
    	// be set before initSoundMixer runs.
    	SoundMixer.setReferer(referer);
    }

    public static void setUserAgent(String agent) {
    	SoundMixer.setUserAgent(agent);
    }
    
    public static void setupSound(String url) {
    	// The sound entry points use the sound's URL as its key. Until initSoundMixer has run,
    	// they do nothing or return 0, 0.0 or "".
    	if(soundMixer == null) return;
    	
    	soundMixer.setupSound(url);
    }
    
    public static void playSound(String url) {
    	if(soundMixer == null) return;
    	
    	soundMixer.playSound(url);
    }

    public static void stopSound(String url) {
    	if(soundMixer == null) return;
    	
    	soundMixer.stopSound(url);
    }

    public static void stopSounds() {
    	if(soundMixer == null) return;
    	
    	soundMixer.stopSounds();
    }
    
    public static int getSoundStatus(String url) {
    	if(soundMixer == null) return 0;
    	return soundMixer.getPlayerState(url);
    }
    
    public static String getSounds() {
    	if(soundMixer == null) return "";
    	return soundMixer.getSoundList();
    }
    
    public static float getSoundDuration(String url) {
    	if(soundMixer == null) return 0.0f;
    	return soundMixer.getDuration(url);
    }

    public static void setSoundPos(String url, float seconds) {
    	if(soundMixer == null) return;
    	soundMixer.seekSound(url, seconds);
    }
    
    public static float getSoundPos(String url) {
    	if(soundMixer == null) return 0.0f;
    	return soundMixer.getPlayPosition(url);
    }
    
    protected static void initSoundMixer()
	{
		if (mContext == null) {
			return;
		}

		Logger.logDebug(TAG, "Java::initSoundMixer");
		soundMixer = new SoundMixer(mContext);

		// Only below Lollipop is READ_EXTERNAL_STORAGE requested here, from the UI thread, with a
		// title and message from string resources. The result is only logged, in
		// onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(!PermissionUtils.hasPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
						Logger.logDebug(TAG, "Requesting READ_EXTERNAL_STORAGE permission for SoundMixer...");
						String title = mContext.getString(StringResources.permissionTitle);
						String message = mContext.getString(StringResources.permissionMessage);
						PermissionUtils.requestPermissionWithMessage(mContext, Manifest.permission.READ_EXTERNAL_STORAGE, 1, title, message);
					} else {
						Logger.logDebug(TAG, "SoundMixer has permission to READ_EXTERNAL_STORAGE.");
					}
				}
			});
		}
	}
	
    //game services
    public static boolean canGameMatch(String gameName) {
		// Every game-service entry point below has the same shape. It returns its default when the
		// activity or registry is missing, looks the service up by gameName, returns the default
		// when none is found, and otherwise delegates.
		if (mContext == null || gameServices == null) {
			return false;
		}

		Logger.logDebug(TAG, "Java::canGameMatch - " + gameName);
		GameService service = gameServices.getService(gameName);
    	if(service == null) return false;
    	
		return service.canMatch();
    }
    
    public static boolean canGameAward(String gameName) {
		if (mContext == null || gameServices == null) {
			return false;
		}

		GameService service = gameServices.getService(gameName);
		if(service == null) return false;
		return service.canAward();
    }
    
    public static boolean canGameMessage(String gameName) {
		if (mContext == null || gameServices == null) {
			return false;
		}

		GameService service = gameServices.getService(gameName);
		if(service == null) return false;
    	return service.canMessage();
    }
    
    public static boolean canInvite(String gameName) {
		if (mContext == null || gameServices == null) {
			return false;
		}

		Logger.logDebug(TAG, "Java::canInvite - " + gameName);
		GameService service = gameServices.getService(gameName);
		if(service == null) return false;
		return service.canInvite();
    }

    public static void deleteGameTurnNotification(String gameName) {
		if (mContext == null || gameServices == null) {
			return;
		}

		Logger.logDebug(TAG, "Java::deleteGameTurnNotification - " + gameName);
		GameService service = gameServices.getService(gameName);
		if(service == null) return;
		service.deleteTurnNotification();
    }
    
    public static void findGameMatch(String gameName) {
		if (mContext == null || gameServices == null) {
			return;
		}

		Logger.logDebug(TAG, "Java::findGameMatch - " + gameName);
		GameService service = gameServices.getService(gameName);
		if(service == null) return;
		service.findMatch();
    }
    
    public static String getGameMatch(String gameName) {
		if (mContext == null || gameServices == null) {
			return "";
		}

		Logger.logDebug(TAG, "Java::getGameMatch - " + gameName);
		GameService service = gameServices.getService(gameName);
    	if(service == null) return "";
    	
		return service.getMatch();
    }

    public static String getGameTurnDescription(String gameName) {
		if (mContext == null || gameServices == null) {
			return "";
		}

		Logger.logDebug(TAG, "Java::getGameTurnDescription - " + gameName);
		GameService service = gameServices.getService(gameName);
    	if(service == null) return "";
    	
		return service.getTurnDescription();
    }

    public static String getGameScores(String gameName, String leaderboardId) {
		if (mContext == null || gameServices == null) {
			return "";
		}

		Logger.logDebug(TAG, "Java::getGameScores - " + gameName);
		GameService service = gameServices.getService(gameName);
    	if(service == null) return "";
    	
		return service.getScores(leaderboardId);
    }
    
    public static String getGameNotificationId(String gameName) {
		if (mContext == null || gameServices == null) {
			return "";
		}

		Logger.logDebug(TAG, "Java::getNotificationId - " + gameName);
		GameService service = gameServices.getService(gameName);
    	if(service == null) return "";
		return service.getNotificationId();
    }
    
    public static String getGameUser(String gameName) {
		if (mContext == null || gameServices == null) {
			return "";
		}

		Logger.logDebug(TAG, "Java::getGameUser - " + gameName);
		GameService service = gameServices.getService(gameName);
    	if(service == null) return "";
    	
		return service.getUser();
    }
    
    public static String getGameUserId(String gameName) {
		if (mContext == null || gameServices == null) {
			return "";
		}

		Logger.logDebug(TAG, "Java::getGameUserId - " + gameName);
		GameService service = gameServices.getService(gameName);
    	if(service == null) return "";
    	
		return service.getUserId();
    }

    public static int getGameMatchCount(String gameName) {
		if (mContext == null || gameServices == null) {
			return 0;
		}

		Logger.logDebug(TAG, "Java::getGameMatchCount - " + gameName);
		GameService service = gameServices.getService(gameName);
    	if(service == null) return 0;
    	
		return service.getMatchCount();
    }

    public static int sentInvites(String gameName) {
		if (mContext == null || gameServices == null) {
			return 0;
		}

		Logger.logDebug(TAG, "Java::sentInvites - " + gameName);
		GameService service = gameServices.getService(gameName);
    	if(service == null) return 0;
		return service.sentInvites();
    }

    public static boolean haveGameMatch(String gameName) {
		if (mContext == null || gameServices == null) {
			return false;
		}

		Logger.logDebug(TAG, "Java::haveGameMatch - " + gameName);
		GameService service = gameServices.getService(gameName);
    	if(service == null) return false;
		return service.haveMatch();
    }
    
    public static void newGameMatch(String gameName) {
		if (mContext == null || gameServices == null) {
			return;
		}

		Logger.logDebug(TAG, "Java::newGameMatch - " + gameName);
		GameService service = gameServices.getService(gameName);
    	if(service == null) return;
		service.newMatch();
    }
        
    public static boolean isGameAuthenticated(String gameName) {
		if (mContext == null || gameServices == null) {
			return false;
		}

		Logger.logDebug(TAG, "Java::isGameAuthenticated - " + gameName);
		GameService service = gameServices.getService(gameName);
    	if(service == null) return false;
		return service.isAuthenticated();
    }

    public static boolean haveGameTurnNotification(String gameName) {
		if (mContext == null || gameServices == null) {
			return false;
		}

		GameService service = gameServices.getService(gameName);
    	if(service == null) return false;
    	return service.haveTurnNotification();
    }

	public static boolean isGameAvailable(String gameName) {
		if (mContext == null || gameServices == null) {
			return false;
		}

		GameService service = gameServices.getService(gameName);
		// Unlike the methods around it, this one logs its result on every call, including false
		// when no service is found.
		boolean ret = false;
		if(service != null) {
			ret = service.isAvailable();
		}
		Logger.logDebug(TAG, "Java::isGameAvailable - " + gameName + " = " + ret);
		return ret;
	}
    
    public static boolean isGameBusy(String gameName) {
		if (mContext == null || gameServices == null) {
			return false;
		}

		GameService service = gameServices.getService(gameName);
    	if(service == null) return false;
    	
		boolean busy = service.isBusy();
		if(busy == true) {
			Logger.logDebug(TAG, "Java::isGameBusy - YES");
		}
		return busy;
    }
	
	public static boolean isGameUpdated(String gameName) {
		if (mContext == null || gameServices == null) {
			return false;
		}

		GameService service = gameServices.getService(gameName);
    	if(service == null) return false;
    	
		boolean updated = service.isUpdated();
		if(updated == true) {
			Logger.logDebug(TAG, "Java::isGameUpdated - YES");
		}
		return updated;
	}
	
	public static void loginGame(String gameName, boolean show) {
		if (mContext == null || gameServices == null) {
			return;
		}

		Logger.logDebug(TAG, "Java::loginGame - " + gameName);
		GameService service = gameServices.getService(gameName);
		if(service == null) return;
		service.login(show);
	}

	public static void logoffGame(String gameName, boolean clearAccounts) {
		if (mContext == null || gameServices == null) {
			return;
		}

		Logger.logDebug(TAG, "Java::logoffGame - " + gameName);
		GameService service = gameServices.getService(gameName);
		if(service == null) return;
		service.logoff(clearAccounts);
	}
	
	public static void submitGameScore(String gameName, String leaderboardId, int score) {
		if (mContext == null || gameServices == null) {
			return;
		}

		Logger.logDebug(TAG, "Java::submitScore - " + gameName + " score: " + score);
		GameService service = gameServices.getService(gameName);
		if(service == null) return;
		service.submitScore(leaderboardId, score);
	}
	
    public static void submitGameAward(String gameName, String achievementId) {
		if (mContext == null || gameServices == null) {
			return;
		}

		Logger.logDebug(TAG, "Java::submitGameAward - " + gameName + " award: " + achievementId);
		GameService service = gameServices.getService(gameName);
    	if(service == null) return;
		service.submitAward(achievementId);
    }
    
	public static void showGameScores(String gameName, String leaderboardId) {
		if (mContext == null || gameServices == null) {
			return;
		}

		Logger.logDebug(TAG, "Java::showGameScores - " + gameName);
		GameService service = gameServices.getService(gameName);
		if(service == null) return;
		service.showScores(leaderboardId);
	}

	public static void setGameMatch(String gameName, String state) {
		if (mContext == null || gameServices == null) {
			return;
		}

		// The logged "bytes" figure is the string's char count. state must be non-null, because
		// length() is called before the service lookup.
		Logger.logDebug(TAG, "Java::setGameMatch - " + gameName + " bytes: " + state.length());
		GameService service = gameServices.getService(gameName);
		if(service == null) return;
		service.setMatch(state);
	}

	public static void showGameAwards(String gameName) {
		if (mContext == null ||gameServices == null) {
			return;
		}

		Logger.logDebug(TAG, "Java::showGameAwards - " + gameName);
		GameService service = gameServices.getService(gameName);
		if(service == null) return;
		service.showAwards();
	}

	public static void sendGameMessage(String gameName, String recipient, String subject, String message, String photo) {
		if (mContext == null || gameServices == null) {
			return;
		}

		GameService service = gameServices.getService(gameName);
		if(service == null) return;
		// The app name fills the second argument and subject goes fourth, so the argument order
		// differs from this method's own parameter order.
		service.sendMessage(recipient, getAppName(), message, subject, photo);
	}

	public static void reloadGameScores(String gameName, String leaderboardId) {
		if (mContext == null || gameServices == null) {
			return;
		}

		Logger.logDebug(TAG, "Java::reloadGameScores - " + gameName);
		GameService service = gameServices.getService(gameName);
		if(service == null) return;
		service.reloadScores(leaderboardId);
	}
   
	public static void sendInvites(String gameName, String emails) {
		if (mContext == null || gameServices == null) {
			return;
		}

		Logger.logDebug(TAG, "Java::sendInvites - " + gameName);
		GameService service = gameServices.getService(gameName);
		if(service == null) return;
		service.sendInvites(emails);
	}

	public static void setupGameNotificationMatch(String gameName) {
		if (mContext == null || gameServices == null) {
			return;
		}

		Logger.logDebug(TAG, "Java::setupGameNotificationMatch - " + gameName);
		GameService service = gameServices.getService(gameName);
		if(service == null) return;
		service.setupNotificationMatch();
	}
	
	//-------------------------------------------------------------------------------------------------
	protected static void initGameServices()
	{
		if (mContext == null) {
			return;
		}

		Logger.logDebug(TAG, "Java::initGameServices");
		// The registry is created here and then handed to the platform helper, when one exists, to
		// register services into.
		gameServices = new GameServiceRegistry(mContext);
		if (mPlatformHelper != null)
			mPlatformHelper.registerServices(mContext, gameServices);
	}	
	
	//-------------------------------------------------------------------------------------------------
	static boolean haveGpsPermission()
	{
		// Below M the permission is granted at install, which the check reports as well.
		return PermissionUtils.hasPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/**
	 * One string selects the action, and control must be non-null. "device" and "permission"
	 * return 1 or 0, and "get" returns the tracked distance in meters, or -1 without a tracker.
	 * "reset", "start", "stop" and any other string return 0. "start" and "stop" run later on the
	 * UI thread, so their effect is not yet visible when this returns.
	 */
	public static float gps(final String control)
	{
	    if(control.equals("device"))
	    {
	    	//if we have hardware GPS
	    		if(mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION)){
	    			Logger.logDebug(TAG, "Java::gps device available");
	    			return 1.0f;
	    		}
    			Logger.logDebug(TAG, "Java::gps device NOT available");
	        return 0.0f;
	    }
	    else if(control.equals("get")) {
	        if(gpsTracker == null) {
	            return -1f;
	        }
	        return gpsTracker.getDistanceMeters();
	    }
	    else if(control.equals("reset")) {
	        Logger.logDebug(TAG, "Java::gps " + control);
	        if(gpsTracker != null){
	            gpsTracker.resetDistance();
	        }
	    }
	    else if(control.equals("permission")) {
	    		Logger.logDebug(TAG, "Java::gps checking gps permissions");
			if (haveGpsPermission() == false) {
				return 0;
			}
	    		return 1;
	    }
		else {
	        mContext.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                try { 
	                    if(control.equals("start")) {
	                        Logger.logDebug(TAG, "Java::gps " + control);
						   
	                        if(gpsTracker == null) {
	                        		// Creates the tracker on demand, so "start" works even when
	                        		// initApp never saw a "gps" key.
	                        		gpsTracker = new LocationTracker(mContext);
	                        }
						   
							if (haveGpsPermission() == false) {
								Logger.logDebug(TAG, "Java::gps start requesting gps permissions");
								// Returns right after requesting. The permission dialog pauses the
								// activity, and onResume then calls startLocationUpdates on the
								// tracker created above; the settings-dialog check below is
								// skipped on that path.
								PermissionUtils.requestPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION, 1, 0, 0);
								return;
							}

	                        gpsTracker.startLocationUpdates();
						   
	                        // Updates are started first, and if no location provider is enabled
	                        // the user is then offered the settings screen.
	                        if (!gpsTracker.isLocationAvailable()) {
	                            gpsTracker.showGpsSettingsDialog();
	                        }
	                    }
	                    else if(control.equals("stop")) {
	                        Logger.logDebug(TAG, "Java::gps " + control);
	                        if(gpsTracker != null){
	                            gpsTracker.stopLocationUpdates();
	                        }
	                    }
	                } catch (Exception e) {
	                    Logger.logError(TAG, "Java::Exception gps " + e.getMessage());
	                    Toast.makeText(mContext, "GPS Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
	                }                
	            }
	        });
	    }
	    return 0.0f;
	}

	//-------------------------------------------------------------------------------------------------
	public static void initTracking()
	{
		if (mContext == null) {
			return;
		}
		// Each static ad or tracking call forwards to the matching underscore hook on the live
		// activity, so a subclass's overrides receive it. The defaults here return 0, "" or false
		// and do nothing else.
		mContext._initTracking();
	}

	//Ads
	public static void initAdInterstitial(String interstitialName)
	{
		if (mContext == null) {
			return;
		}
		mContext._initAdInterstitial(interstitialName);
	}
	
	public static boolean showAdInterstitial()
	{
		if (mContext == null) {
			return false;
		}
		return mContext._showAdInterstitial();
	}
	
	public static void loadAdInterstitial()
	{
		if (mContext == null) {
			return;
		}
		mContext._loadAdInterstitial();
	}
	
	public static float getAdHeight()
	{
		if (mContext == null) {
			return 0.0f;
		}
		return mContext._getAdHeight();
	}
	
	public static boolean haveAdInterstitial()
	{
		if (mContext == null) {
			return false;
		}
		return mContext._haveAdInterstitial();
	}	

	public static boolean haveRewardedAdInterstitial()
	{
		if (mContext == null) {
			return false;
		}
		return mContext._haveRewardedAdInterstitial();
	}

	public static void loadRewardedAdInterstitial()
	{
		if (mContext == null) {
			return;
		}
		mContext._loadRewardedAdInterstitial();
	}

	public static void showRewardedAdInterstitial()
	{
		if (mContext == null) {
			return;
		}
		mContext._showRewardedAdInterstitial();
	}
	
	public static boolean isAdPaused()
	{
		if (mContext == null) {
			return false;
		}
		return mContext._isAdPaused();
	}
	
	public static void setAdPaused(boolean pause)
	{
		if (mContext == null) {
			return;
		}
		mContext._setAdPaused(pause);
	}
	
	public static void showAdBanner(String bannerName)
	{
		if (mContext == null) {
			return;
		}
		mContext._showAdBanner(bannerName);
	}

	public static void hideAdBanner()
	{
		if (mContext == null) {
			return;
		}
		mContext._hideAdBanner();
	}
	
	public static String getBannerName()
	{
		if (mContext == null) {
			return "";
		}
		return mContext._getBannerName();
	}
	
	public static String getInterstitialName()
	{
		if (mContext == null) {
			return "";
		}
		return mContext._getInterstitialName();
	}

	public static void showConsentFormIfNeeded(boolean force)
	{
		if (mContext == null) {
			return;
		}
		mContext._showConsentFormIfNeeded(force);
	}

	public static void showMediationInfo()
	{
		if (mContext == null) {
			return;
		}
		mContext._showMediationInfo();
	}

	// Ad hooks, overridden by subclasses that provide ads
	protected float _getAdHeight() {
		return 0.0f;
	}

	protected String _getBannerName() {
		return "";
	}

	protected String _getInterstitialName() {
		return "";
	}

	protected boolean _haveAdInterstitial() {
		return false;
	}

	protected boolean _haveRewardedAdInterstitial() {
		return false;
	}

	protected void _hideAdBanner() {
	}

	protected void _initAdInterstitial(String interstitialName) {
	}

	protected void _initTracking() {
	}

	protected boolean _isAdPaused() {
		return false;
	}

	protected void _loadAdInterstitial() {
	}

	protected void _loadRewardedAdInterstitial() {
	}

	protected void _setAdPaused(boolean pause) {
	}

	protected void _showAdBanner(String bannerName) {
	}

	protected boolean _showAdInterstitial() {
		return false;
	}

	protected void _showConsentFormIfNeeded(boolean force) {
	}

	protected void _showMediationInfo() {
	}

	protected void _showRewardedAdInterstitial() {
	}
	
	//-------------------------------------------------------------------------------------------------
	//facebook/google plus
	public static void showFBLikeButton(final String url, final float w, final float h)
	{		
	}
	
	public static void hideFBLikeButton()
	{
	}	

	private static void parseParams(String in)
	{
		// Splits on commas, then each entry on "=". For example, "log,gps=1,analyticsId=abc"
		// stores log→"", gps→"1" and analyticsId→"abc". An entry such as "a=b=c" keeps only the
		// second piece, storing a→"b". An entry of just "=" splits to nothing and is skipped. An
		// empty entry, as in "a,,b", stores the key "". A later duplicate key overwrites the
		// earlier value, and a null input throws.
		String[] params = in.split(",");
		for(int i = 0; i < params.length; i++) {
			String[] pair = params[i].split("=");
			String value = "";
			if(pair.length < 2) {
				if(pair.length == 1) {
					value = "";
					mParams.put(pair[0], value);
				    Logger.logVerbose(TAG, "Java::initApp param: " + pair[0]);
				}
				else {
					continue;
				}
			}
			else {
				value = pair[1];
				mParams.put(pair[0], value);
				Logger.logVerbose(TAG, "Java::initApp param: " + pair[0] + " = " + value);
			}
		}
	}
	
	//-------------------------------------------------------------------------------------------------
	public static String containerStringForKey(String key)
	{
		if (mPlatformHelper == null) {
			return "";
		}

		return mPlatformHelper.getRemoteConfigString(mContext, key);
	}
	
	//-------------------------------------------------------------------------------------------------
	public static boolean initApp(String paramString)
	{
		Logger.logDebug(TAG, "Java::initApp - " + paramString);
		// Merges into the map that onCreate already filled, so a key from the native defines
		// starts its subsystem here even if paramString leaves it out. Calling initApp twice
		// creates those helpers again.
		parseParams(paramString);
		
		// Any exception stops the remaining steps and returns false, leaving the later subsystems
		// uninitialised.
		try
		{
			if(mParams.get("soundmixer") != null) {
				initSoundMixer();
			}		
			
			if(mParams.get("downloader") != null) {
				initDownloader();
			}
			
			if(mParams.get("gps") != null) {
				initGPS();
			}
			
			if(mParams.get("gameservices") != null) {
				initGameServices();
			}

			if((mParams.get("facebook") != null) || (mParams.get("gplus") != null)) {
				initSocialPhotos();
			}
			
			if(mParams.get("tracking") != null) {
				initTracking();
			}
			
			if(mParams.get("analytics") != null) {
				initAnalytics(mParams.get("analyticsId"));
			}
			
			if(mParams.get("screenlockDisabled") != null) {
				Logger.logDebug(TAG, "Disabling screen lock");
				// FLAG_DISMISS_KEYGUARD lets the activity show over a non-secure lock screen.
				mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			}
		}
		catch (Exception e) {
			Logger.logError(TAG, "Java::initApp failed - " + e.getMessage());
			return false;
		}

		return true;
	}
	
	public static String getCachePath()
	{
		if (mContext == null) {
			return "";
		}

		File f = mContext.getCacheDir();
		if(f == null) return "";
		// Paths end with a separator, so native code can append a file name directly.
		return f.getAbsolutePath() + File.separatorChar;
	}
	
	public static String getWritePath()
	{
		if (mContext == null) {
			return "";
		}

		File f = mContext.getFilesDir();
		if(f == null) return "";
		return f.getAbsolutePath() + File.separatorChar;
	}
	
	public static native String getSafeArea();

	public static RectF getSafeAreaRectF(){
		RectF safeAreaRect = new RectF();				// Default is too conserve most area
		try {
			String values = getSafeArea();
			if (values == null) {
				return safeAreaRect;
			}
			// Expects exactly four numbers, left, top, width and height. "0,44,390,800" gives left
			// 0, top 44, right 390 and bottom 844. A wrong count returns the empty rect. A parse
			// error part-way keeps the fields already set.
			String[] parsed = values.split(",");
			if (parsed.length != 4) {
				return safeAreaRect;
			}
			safeAreaRect.left = Float.parseFloat(parsed[0]);
			safeAreaRect.top = Float.parseFloat(parsed[1]);
			safeAreaRect.right = safeAreaRect.left + Float.parseFloat(parsed[2]);			// Incoming data is an offset, not a bottom right cord
			safeAreaRect.bottom = safeAreaRect.top + Float.parseFloat(parsed[3]);
		} catch (Exception e) {
			Logger.logError(TAG, "Failed to parse rect: " + e.getMessage());
		}
		return safeAreaRect;
	}

	// Media Controls
	public static void setMediaControlsEnabled(boolean enabled){
		// Every media-control entry point is a no-op unless "mediaControls" was configured; this
		// one also once the activity is gone.
		if(!mParams.containsKey("mediaControls") || mContext == null){
			return;
		}
		Logger.logDebug(TAG, "java::setMediaControlsEnabled:" + enabled);
		// Enabling takes audio focus before creating the session. Disabling first clears metadata
		// and state, which rebuilds the notification empty, then cancels the notification, tears
		// down the session and abandons focus.
		if(enabled) {
			requestAudioFocus();
			registerRemoteControls();
		} else {
			setMediaInfo("","","","");
			setMediaStatePlaying(false);
			removeMediaNotification();
			unregisterRemoteControls();
			releaseAudioFocus();
		}
	}
	public static void setMediaInfo(final String title, final String artist, final String albumArt, final String largeImage ){
		if(!mParams.containsKey("mediaControls")){
			return;
		}
		Logger.logDebug(TAG, "java::setMediaInfo title:" + title + " artist:" + artist + " albumArt: " + albumArt + " largeArt: " + largeImage);
		if(mediaSessionHelper != null){
			// Null fields become "" before reaching the session. The notification refresh runs
			// even without a session, and updateMediaNotification then returns early.
			mediaSessionHelper.updateMetadata(title != null ? title : "", artist != null ? artist : "", albumArt != null ? albumArt : "", largeImage != null ? largeImage : "");
		}
		updateMediaNotification();
	}

	public static void setMediaStatePlaying(boolean isPlaying){
		if(!mParams.containsKey("mediaControls")){
			return;
		}
		Logger.logDebug(TAG, "java::setMediaStatePlaying: " + isPlaying);

		if(mediaSessionHelper != null){
			// Playback state is passed as 1 for playing and 0 otherwise.
			mediaSessionHelper.setPlaybackState(isPlaying ? 1 : 0);
		}
		updateMediaNotification();
	}

	public static boolean requestAudioFocus(){
		if(!mParams.containsKey("mediaControls")){
			return false;
		}
		Logger.logDebug(TAG, "java::Requesting Audio focus");
		// Needs a live activity, because unlike setMediaControlsEnabled this method does not check
		// mContext.
		AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		// The activity itself is the focus listener, so changes arrive in onAudioFocusChange.
		// AUDIOFOCUS_GAIN asks for long-term focus on the music stream.
		boolean result = audioManager.requestAudioFocus(mContext, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		Logger.logDebug(TAG, "java::Audio Focus Granted: " + result);
		return result;
	}
	public static boolean releaseAudioFocus() {
		if(!mParams.containsKey("mediaControls")){
			return false;
		}
		Logger.logDebug(TAG, "java::Releasing Audio Focus");
		AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		// Abandons focus with the same listener object that requested it, which is how the system
		// matches the two.
		boolean result = audioManager.abandonAudioFocus(mContext) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		Logger.logDebug(TAG, "java::Audio Focus Released: " + result);
		return result;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		String result;
		switch (focusChange){
			case AudioManager.AUDIOFOCUS_GAIN:
				result = "AUDIOFOCUS_GAIN";
				break;
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
				result = "AUDIOFOCUS_GAIN_TRANSIENT";
				break;
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
				result = "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK";
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				result = "AUDIOFOCUS_LOSS";
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				result = "AUDIOFOCUS_LOSS_TRANSIENT";
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				result = "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
				break;
			default:
				result = "Unknown";
				break;
		}
		Logger.logDebug(TAG, "java::AudioFocus changed to " + result + "(" + focusChange + ")");
		// A permanent loss pauses native playback and marks the session stopped. A transient loss
		// only pauses and records whether to resume. Ducking losses and transient gains are only
		// logged.
		if(focusChange == AudioManager.AUDIOFOCUS_LOSS){
			handleRemotePauseEvent();
			setMediaStatePlaying(false);
		}
		else if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
			// Record whether sounds were playing only on the first transient loss. A second loss
			// while already paused would otherwise overwrite true with false and prevent the
			// resume below. Without the sound mixer no sound was playing.
			if(!mMediaInterrupted) {
				mMediaInterrupted = soundMixer != null && soundMixer.areSoundsPlaying();
			}
			Logger.logDebug(TAG, "java::Pausing audio for loss transient. Interrupted=" + mMediaInterrupted);
			handleRemotePauseEvent();
		}
		else if(focusChange == AudioManager.AUDIOFOCUS_GAIN && mMediaInterrupted){
			Logger.logDebug(TAG, "java::Resuming audio from interruption.");
			handleRemotePlayEvent();
			mMediaInterrupted = false;
		}
	}

	private static void updateMediaNotification(){

		if(mediaSessionHelper == null || mContext == null){
			return;
		}
		String name = null;
		if(mContext != null){
			// The runtime class's simple name is passed, so a subclass passes its own name to
			// buildNotification.
			name = mContext.getClass().getSimpleName();
		}
		Notification notification = mediaSessionHelper.buildNotification(name);

		NotificationManager manager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// A null result from buildNotification cancels the notification instead of posting one.
		if(notification != null) {
			manager.notify(MEDIA_NOTIFICATION_ID, notification);
		} else {
			manager.cancel(MEDIA_NOTIFICATION_ID);
		}
	}

	private static void removeMediaNotification(){
		// No mContext check here, so callers need a live activity, which setMediaControlsEnabled
		// ensures.
		NotificationManager manager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(MEDIA_NOTIFICATION_ID);
	}

	private static void registerRemoteControls() {
		if(!mParams.containsKey("mediaControls")){
			return;
		}

		Logger.logDebug(TAG, "java::registerRemoteControls");
		// Media keys are accepted from this point even when a session already exists. The session
		// and its callbacks are created only once and kept until unregisterRemoteControls.
		RemoteControlReceiver.ignoreMediaKeys = false;
		if(mediaSessionHelper == null){
			ComponentName controlReceiver = new ComponentName(mContext.getPackageName(), RemoteControlReceiver.class.getName());
			mediaSessionHelper = new MediaSessionHelper(mContext);
			mediaSessionHelper.start(controlReceiver);
			// Session callbacks map onto the native handlers. pause goes to the stop handler, a
			// noisy-output event goes to the pause handler, and fast-forward and rewind are only
			// logged.
			mediaSessionHelper.setCallback(new MediaSessionHelper.MediaCallback() {
				@Override
				public void fastForward() {
					Logger.logDebug(TAG, "onSessionSeekForward");
				}

				@Override
				public void play() {
					Logger.logDebug(TAG, "OnSessionPlay");
					handleRemotePlayEvent();
				}

				@Override
				public void onNoisy() {
					Logger.logDebug(TAG, "onSessionPause");
					handleRemotePauseEvent();
				}

				@Override
				public void rewind() {
					Logger.logDebug(TAG, "onSessionSeekBackward");
				}

				@Override
				public void pause() {
					Logger.logDebug(TAG, "onSessionStop");
					handleRemoteStopEvent();
				}

				@Override
				public void skipToNext() {
					Logger.logDebug(TAG, "onSessionNext");
					handleRemoteNextEvent();
				}

				@Override
				public void playPause() {
					Logger.logDebug(TAG, "onSessionTogglePlay");
					handleRemoteToggleEvent();
				}

				@Override
				public void skipToPrevious() {
					Logger.logDebug(TAG, "onSessionPrevious");
					handleRemotePrevEvent();
				}
			});
		}
	}

	private static void unregisterRemoteControls() {
		if(!mParams.containsKey("mediaControls")){
			return;
		}

		Logger.logDebug(TAG, "java::unregisterRemoteControls");
		// From here on the receiver drops media button broadcasts, even before the session has
		// stopped.
		RemoteControlReceiver.ignoreMediaKeys = true;
		if(mediaSessionHelper != null){
			mediaSessionHelper.stop();
			mediaSessionHelper.setCallback(null);
			mediaSessionHelper = null;
		}
	}

	public static class RemoteControlReceiver extends BroadcastReceiver {
		/**
		 * Static gate shared with the activity. It is true until media controls are registered and
		 * set back to true when they are unregistered.
		 */
		public static boolean ignoreMediaKeys = true;
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action == null){
				return;
			}

			if(action.equals(Intent.ACTION_MEDIA_BUTTON)){
				KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				if(event == null){
					return;
				}
				// Each press delivers a DOWN and an UP event. Acting only on UP keeps one press
				// from firing twice.
				if(event.getAction() != KeyEvent.ACTION_UP){
					return;
				}
				int key = event.getKeyCode();
				// The name is looked up before the ignore check, so ignored presses are still
				// logged by name.
				String name = keyName(key);
				if(ignoreMediaKeys) {
					Logger.logDebug("CoreActivity.RemoteControlReceiver", "Ignoring remote media button event with name: " + name);
					return;
				}
				Logger.logDebug("CoreActivity.RemoteControlReceiver", "Received remote media button event with name: " + name);

				try {
					// Keys outside these six, such as a headset hook, fall through with no action.
					switch (key) {
						case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
							handleRemoteToggleEvent();
							break;
						case KeyEvent.KEYCODE_MEDIA_PLAY:
							handleRemotePlayEvent();
							break;
						case KeyEvent.KEYCODE_MEDIA_PAUSE:
							handleRemotePauseEvent();
							break;
						case KeyEvent.KEYCODE_MEDIA_NEXT:
							handleRemoteNextEvent();
							break;
						case KeyEvent.KEYCODE_MEDIA_STOP:
							handleRemoteStopEvent();
							break;
						case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
							handleRemotePrevEvent();
							break;
					}
				} catch (Exception e) {
					Logger.logError("CoreActivity.RemoteControlReceiver", "Error handling remote media button event: " + e.getMessage());
				}
			}
		}
		private String keyName(int key){
			String result;
			switch (key){
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					result = "PLAY_PAUSE";
					break;
				case KeyEvent.KEYCODE_MEDIA_PLAY:
					result = "PLAY";
					break;
				case KeyEvent.KEYCODE_MEDIA_PAUSE:
					result = "PAUSE";
					break;
				case KeyEvent.KEYCODE_MEDIA_NEXT:
					result = "NEXT";
					break;
				case KeyEvent.KEYCODE_MEDIA_STOP:
					result = "STOP";
					break;
				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					result = "PREVIOUS";
					break;
				default:
					result = "UNKNOWN";
					break;
			}
			return result;
		}
	}

	/**
	 * Native handlers that the receiver, the session callbacks and the focus listener all call to
	 * pass media actions to the game.
	 */
	public static native void handleRemotePlayEvent();
	public static native void handleRemotePauseEvent();
	public static native void handleRemoteStopEvent();
	public static native void handleRemoteNextEvent();
	public static native void handleRemotePrevEvent();
	public static native void handleRemoteToggleEvent();

	/**
	 * Forward to Logger at debug, error, warning, info and verbose level, matching each method's
	 * letter.
	 */
	public static void d(String tag, String text) { Logger.logDebug(tag, text); }
	public static void e(String tag, String text) { Logger.logError(tag, text); }
	public static void w(String tag, String text) { Logger.logWarning(tag, text); }
	public static void i(String tag, String text) { Logger.logInfo(tag, text); }
	public static void v(String tag, String text) { Logger.logVerbose(tag, text); }

	//-------------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState){

 		// Set first, because helpers later in this method, such as getWidthInPixels, initLog and
 		// initFirebase, read it.
 		mContext = this;

 		Logger.logDebug(TAG, "Java::onCreate getDefines querying");
		
		// A native call made before super.onCreate, so the native library must already be loaded
		// at this point.
		String paramString = getDefines();
		
		Logger.logDebug(TAG, "Java::onCreate getDefines = " + paramString);
		parseParams(paramString);

		// The status bar stays visible only when "statusBar" is present. This is decided, and
		// immersive mode applied, before super.onCreate.
		if(mParams.containsKey("statusBar")){
			fullscreen = false;
		} else {
			fullscreen = true;
		}

		if(fullscreen) {
			setImmersiveMode(true);
		}

		super.onCreate(savedInstanceState);
		AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0);
		mAccessoryViewContainer = new AbsoluteLayout(this);
		// addContentView layers the container over the content that super.onCreate set, rather
		// than replacing it.
		addContentView(mAccessoryViewContainer, param);
		
		Logger.logDebug(TAG, "Java::onCreate " + getWidthInPixels() + " x " + getHeightInPixels());

		// Keeps the display awake while this window is visible.
		mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//log
	    initLog();

		//facebook
	    initFacebook(savedInstanceState);

	    //gtm
	    initGTagManager();
		
	    //firebase
	    initFirebase();

		createAppDataDirectory(this);
	}

	@Override
	protected void onDestroy() {
		Logger.logDebug(TAG, "Java::onDestroy");
		// Dropping these helpers and mContext makes the static entry points fall back to their
		// defaults until a new activity runs onCreate. gameServices, mediaSessionHelper and
		// mParams are kept.
		if( soundMixer != null) {
			soundMixer = null;
		}
		if( downloader != null) {
			downloader = null;
		}
		if( gpsTracker != null) {
			gpsTracker = null;
		}
		
		mContext = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Logger.logDebug(TAG, "Java::onBackPressed");
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		Logger.logDebug(TAG, "Java::onPause");
		// Location updates follow visibility: they stop here and restart in onResume whenever a
		// tracker exists.
		if(gpsTracker != null) {
			gpsTracker.stopLocationUpdates();
		}
		super.onPause();
	}

	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Whatever was requested, only the storage permission state is checked and logged, and
        // nothing else is done with the result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Report the storage permission state used by the SoundMixer
        if(PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Logger.logDebug(TAG, "READ_EXTERNAL_STORAGE permission granted for SoundMixer.");
        } else {
            Logger.logError(TAG, "READ_EXTERNAL_STORAGE permission denied for SoundMixer.");
        }
    }

	@Override
	protected void onResume() {
		Logger.logDebug(TAG, "Java::onResume");
		if(gpsTracker != null){
			gpsTracker.startLocationUpdates();
		}
		if (mPlatformHelper != null)
			mPlatformHelper.onActivityResume(this);
		// Media controls are enabled again on every resume, which requests audio focus again.
		// registerRemoteControls reuses an existing session.
		if(mParams.containsKey("mediaControls")){
			setMediaControlsEnabled(true);
		}
		if(fullscreen) {
			setImmersiveMode(true);
		}
		super.onResume();
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }    

    @Override
    protected void onStart() {
        Logger.logDebug(TAG, "Java::onStart");
        super.onStart();
        // The helper's pause callback is driven from onStop rather than onPause, so it fires only
        // once the activity is no longer visible.
        if (mPlatformHelper != null)
			mPlatformHelper.onActivityStart(this);
    }

    @Override
    protected void onStop() {
		Logger.logDebug(TAG, "Java::onStop");
		super.onStop();
		if (mPlatformHelper != null)
			mPlatformHelper.onActivityPause(this);
    }

	@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
			Logger.logDebug(TAG, "Java::onActivityResult - " + requestCode);
			// Every request code goes to both the platform helper and ExternalMediaHelper.
			// Immersive mode is reapplied after another activity has been in front.
			if (mPlatformHelper != null)
				mPlatformHelper.onActivityResult(this, requestCode, resultCode, intent);
			if(fullscreen){
				Logger.logDebug(TAG, "onActivityResult called setImmersiveMode");
				setImmersiveMode(true);
			}
			ExternalMediaHelper.handleActivityResult(this, requestCode, resultCode, intent);
		}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Logger.logDebug(TAG, "Window Changed Focus = " + hasFocus);
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus && fullscreen) {
			setImmersiveMode(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys bring up the system volume panel, so immersive mode is reapplied. The key is
		// still passed on, so the volume changes.
		if((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				&& fullscreen) {
			setImmersiveMode(true);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Flags accumulate by API level. On KitKat and above, the only level setImmersiveMode applies
	 * them at, all five are set, and IMMERSIVE_STICKY lets a swipe show the bars briefly before
	 * they hide again.
	 */
	private int getImmersiveUiFlags() {
		int flags = 0;
		int sdkVer = Build.VERSION.SDK_INT;

		if (sdkVer >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		if(sdkVer >= Build.VERSION_CODES.JELLY_BEAN) {
			flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
			flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		}
		if (sdkVer >= Build.VERSION_CODES.KITKAT) {
			flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
	return flags;
}

	private void setImmersiveMode(boolean enabled) {
		try {
			// Below KitKat nothing changes, so the bars stay as the theme sets them.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Logger.logDebug(TAG, "Java::setImmersiveMode = " + enabled);
				Window window = getWindow();
				View view = window.getDecorView();
				if (enabled) {
					view.setSystemUiVisibility(getImmersiveUiFlags());
				} else {
					view.setSystemUiVisibility(0);
				}
			}
		} catch (Exception e) {
			Logger.logError(TAG, "Failed to set immersive mode: " + e.getMessage());
		}
	}

	private void createAppDataDirectory(Context context) {
		// Prefers app-specific external storage and falls back to internal files when it is
		// missing or unwritable. It then makes sure a .nomedia file exists there, so media
		// scanners skip the folder's contents.
		File appDataDirectory = context.getExternalFilesDir(null);
		if( appDataDirectory == null || (appDataDirectory != null && !appDataDirectory.canWrite())){
			appDataDirectory = context.getFilesDir();
		}
		try {
			if(!appDataDirectory.exists()){
				Logger.logDebug(TAG, "Creating app data directory at path: " + appDataDirectory.getAbsolutePath());
				if(!appDataDirectory.mkdirs()){
					Logger.logError(TAG, "Failed to create app data directory at path: " + appDataDirectory.getAbsolutePath());
					return;
				}
			}
			File noMediaFile = new File(appDataDirectory, ".nomedia");
			if(!noMediaFile.exists()){
				Logger.logDebug(TAG, "Creating .nomedia file at path: " + noMediaFile.getAbsolutePath());
				if(!noMediaFile.createNewFile()){
					Logger.logError(TAG, "Failed to create .nomedia file at path: " + noMediaFile.getAbsolutePath());
				}
			}
		} catch (Exception e){
			Logger.logError(TAG, "Failed to register app data directory: " + e.getMessage());
		}
	}

	public static String getAppVersion() {
		if (mContext == null) {
			return "";
		}

		try {
			String packageName = mContext.getPackageName();
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
			// versionName from the manifest, or "" on lookup failure.
			return pInfo.versionName;
		}
		catch(Exception e) {
		}
		return "";
	}

	public static String getAppName() {
		if (mContext == null) {
			return "";
		}

		try {
			String packageName = mContext.getPackageName();
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
			// The label is read through its resource id. A label given as a literal string has
			// labelRes 0, getString then throws, and the method returns "".
			return mContext.getString(pInfo.applicationInfo.labelRes);
		}
		catch(Exception e) {
		}
		return "";
	}

	public static String getCustomURLData() {
		if(mContext == null || mContext.getIntent() == null || mContext.getIntent().getData() == null){
			return "";
		}
		// Consumes the launch data: the URI is returned once, then cleared along with the action,
		// so later calls return "" until a new intent is set on the activity.
		String data = mContext.getIntent().getDataString();
		mContext.getIntent().setData(null);
		mContext.getIntent().setAction("");
		return data;
	}

	public static String getDeviceID()
	{
		//return cached device id, or build a hashed one
		String ret = "";
		// Later calls return the cached hash without touching mContext. The first call needs a
		// live activity.
		if(myID.length() > 0) {
			return myID;
		}
		
		ret += Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		ret += wm.getConnectionInfo().getMacAddress();
		// Build fields are joined with "-", except between CPU_ABI and DEVICE. The exact
		// concatenation, and so the hash, depends on this order.
		ret += Build.BOARD + "-" + Build.BRAND + "-" + Build.CPU_ABI +
		Build.DEVICE + "-" + Build.DISPLAY + "-" +
		Build.HOST + "-" + Build.ID + "-" +
		Build.MANUFACTURER + "-" + Build.MODEL + "-" +
		Build.PRODUCT + "-" + Build.TAGS + "-" +
		Build.TYPE + "-" + Build.USER;
		
		ret = getMd5(ret);
		Logger.logDebug(TAG, "Java::getDeviceID hashed=" + ret);
		myID = ret;
		return ret;
	}
	
	//-------------------------------------------------------------------------------------------------
	//Helper Methods
	private final static String getMd5(final String s) {
	        try {
	            // Create MD5 Hash
	            MessageDigest digest = MessageDigest.getInstance("MD5");
	            // getBytes uses the default charset, so the hash is of those bytes.
	            digest.update(s.getBytes());
	            byte messageDigest[] = digest.digest();
	            
	            // Create Hex String
	            StringBuffer hexString = new StringBuffer();
	            for (int i=0; i<messageDigest.length; i++) {
	                // Masking with 0xFF maps a negative byte into 0–255, so (byte)-1 becomes 255,
	                // "ff". The loop pads one-digit values such as 0x0a from "a" to "0a", so each
	                // of the 16 bytes adds two characters, 32 in all.
	                String h = Integer.toHexString(0xFF & messageDigest[i]);
	                while (h.length() < 2)
	                    h = "0" + h;
	                hexString.append(h);
	            }
	            
	            return hexString.toString();
	        } catch (Exception nsae) {
	        		Logger.logError(TAG, "MD5 is not available for hashing");
	        }
	        
            // An empty result leaves myID looking uncomputed, so getDeviceID tries again on its
            // next call.
            return "";
    }
}
