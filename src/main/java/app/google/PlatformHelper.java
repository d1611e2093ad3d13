/*
 * Supplies the default for every platform hook. Each method does nothing, returns false or returns
 * an empty string, so a caller can call any hook on any helper without checking which platform it
 * runs on. A subclass overrides only the hooks its platform supports. The constructor keeps the
 * tag map for subclasses and does not use the activity.
 */
package app.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenvira.library.GameServiceRegistry;

import java.util.Map;

/**
 * Base of the platform helpers: keeps the start tags; every hook does nothing, so a platform
 * overrides only what it offers.
 */
public class PlatformHelper {
	/**
	 * The same map the caller passed in, not a copy, so later changes to it are seen here.
	 */
	protected Map<String, String> tags;

	public PlatformHelper(Activity activity, Map<String, String> tags) {
		this.tags = tags;
	}

	public void initFirebase(Context context) {
	}

	public void initAnalytics(Context context, String appId) {
	}

	public void sendView(Context context, String view) {
	}

	public void sendEvent(Context context, String category, String action,
			String label, long value) {
	}

	public void sendMetric(Context context, int metricId, String metricValue) {
	}

	public void sendMarketPurchase(Context context, String category, String purchaseId, String sku,
			String productName, double price) {
	}

	public void initUpdateManager(Context context, String apkHash, byte[] publicKey) {
	}

	public void checkAppStatus(Activity activity) {
	}

	public void handleAppDisabled(Activity activity) {
	}

	/**
	 * Reports the app as enabled unless a subclass overrides this, so the disabled path is never
	 * taken with the base helper.
	 */
	public boolean isAppDisabled() {
		return false;
	}

	public void configureImageSizes() {
	}

	public void registerServices(Activity activity, GameServiceRegistry registry) {
	}

	/**
	 * Returns an empty string rather than null for every key, so a caller can use the result
	 * without a null check.
	 */
	public String getRemoteConfigString(Context context, String key) {
		return "";
	}

	/**
	 * Returning false reports that this helper did not handle the result.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void onActivityStart(Activity activity) {
	}

	public void onActivityResume(Activity activity) {
	}

	public void onActivityPause(Activity activity) {
	}
}
