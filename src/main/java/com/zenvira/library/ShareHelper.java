package com.zenvira.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.util.List;

/**
 * Process-wide singleton; the Activity it holds is set via setActivity and must be set before any
 * share call, or context is null and the share methods throw.
 */
public class ShareHelper {

	private Context context;
	
	private static ShareHelper instance = null;
	protected ShareHelper() {
	}
	public static synchronized ShareHelper getInstance() {
		if(instance == null) {
			instance = new ShareHelper();
		}
		return instance;
	}
	
	/**
	 * Sets the activity context which is used to locate and launch the apps.
	 * @param context Activity used to query and start share targets
	 */
	public void setActivity(Activity context) {
		this.context = context;
	}
	
	/**
	 * Locates the Facebook app and sends share request directly to it if possible.
	 * @param message Message to share
	 * @param url Optional local url to an image file to attach.
	 * @return true indicates success. false indicates application was not found.
	 */
	public boolean shareToFacebook(String message, String url) {
		final String[] PKGS = {"com.facebook.katana"};
		// When an image is attached the message is left off the intent, so only the file is
		// offered; with no image the message goes as plain text.
		Intent intent = findShareIntent(PKGS, (url==null||url.length()==0)?message:null, url);
		if(intent != null) {
			if(url != null && url.length() > 0) {
				intent.setType("image/png");
			}
			context.startActivity(intent);
			return true;
		}
		Logger.logDebug("ShareHelper", "Facebook App not found.");
		return false;
	}
	
	/**
	 * Locates a compatible Twitter app and sends share request directly to it if possible.
	 * @param message Message to share
	 * @param url Optional url to image file to attach.
	 * @return true indicates success. false indicates application was not found.
	 */
	public boolean shareToTwitter(String message, String url) {
		// Order is preference: the first listed package that has a matching activity wins.
		final String[] PKGS = {"com.twitter.android", "com.handmark.tweetcaster", "com.twidroid", "com.seesmic", "com.levelup.touiteur", "com.hootsuite.droid"};
		Intent intent = findShareIntent(PKGS, message, url);
		if(intent != null) {
			context.startActivity(intent);
			return true;
		}
		Logger.logDebug("ShareHelper", "Twitter App not found.");
		return false;
	}
	
	/**
	 * Returns an ACTION_SEND intent pinned to the first installed package whose name starts with
	 * an entry of pkgs, checked in pkgs order, or null if none matches. A prefix match means
	 * "com.seesmic" also accepts any package name that begins with it.
	 */
	private Intent findShareIntent(String[] pkgs, String message, String fileUrl) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		
		if(fileUrl != null && fileUrl.length() > 0) {
			Uri uri = Uri.fromFile(new File(fileUrl));
			
			// The type is set before querying so only activities accepting a file stream are
			// returned.
			intent.setType("*/*");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		else {
			intent.setType("text/plain");
		}
		
		if(message != null && message.length() > 0) {
			intent.putExtra(Intent.EXTRA_TEXT, message);
		}
		
		PackageManager manager = context.getPackageManager();
		List<ResolveInfo> launchables = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		
		for(int pos = 0; pos < pkgs.length; ++pos) {
			for(ResolveInfo info : launchables) {
				String pkgName = info.activityInfo.packageName;
				// Outer loop over pkgs decides priority; the order of launchables does not matter.
				if(pkgName != null && pkgName.startsWith(pkgs[pos])) {
					intent.setPackage(pkgName);
					return intent;
				}
			}
		}
		return null;
	}
	
}
