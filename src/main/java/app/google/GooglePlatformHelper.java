/*
 * Adds Google services to the base platform helper, each switched on by a key in the tags map
 * given to the constructor: "gplus" for the shared GPlusHelper, "firebase" for remote config, and
 * "ads" and "store" for analytics. Analytics goes through a Tracker that initAnalytics creates,
 * and each send method skips its Google work while that tracker is null. An UpdateManager, created
 * once by initUpdateManager, drives the disabled-app check: each resume asks it for access, and
 * its callback moves to the UI thread to show a resolution and close the activity when the last
 * policy marks the app disabled. Lifecycle and activity-result calls run the base behaviour and
 * also reach GPlusHelper when "gplus" is set.
 */
package app.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenvira.library.GameServiceRegistry;
import com.zenvira.library.Logger;

import java.util.Map;

public class GooglePlatformHelper extends PlatformHelper {
   private String trackingId = "";

   private Tracker tracker = null;
   /**
    * Affiliation reported with purchase transactions; it stays "iap" unless initAnalytics finds a
    * "store" tag.
    */
   private String storeName = "iap";

   /**
    * Null until initUpdateManager runs; while null, checkAppStatus does nothing and isAppDisabled
    * uses the base answer.
    */
   private UpdateManager updateManager = null;

   public GooglePlatformHelper(Activity activity, Map<String, String> tags) {
      super(activity, tags);

      // The shared GPlusHelper is configured only with the "gplus" tag; a missing "appStoreUrl"
      // tag leaves the static URL null.
      if (this.tags.containsKey("gplus")) {
         GPlusHelper.appStoreUrl = this.tags.get("appStoreUrl");
         GPlusHelper.getInstance().setup(activity);
      }
   }

   private void checkDisabled(final Activity activity) {
      handleAppDisabled(activity);
   }

   /**
    * Posts the disabled check to the activity's UI thread, where the resolution is shown and the
    * activity finished.
    */
   private void runOnUi(final Activity activity, final int retryCount) {
      activity.runOnUiThread(() -> checkDisabled(activity));
   }

   @Override
   public void handleAppDisabled(final Activity activity) {
      // The resolution is shown before finish() is called, and neither step runs unless
      // isAppDisabled reports true.
      if (isAppDisabled()) {
         Logger.logDebug("GooglePlatformHelper", "App has been disabled. Redirecting to play store...");
         updateManager.showResolution(activity);
         activity.finish();
      }
   }

   @Override
   public void checkAppStatus(final Activity activity) {
      if (updateManager == null) {
         return;
      }

      // The access result arrives through a callback, and each report schedules handleAppDisabled
      // on the UI thread instead of running it here.
      updateManager.checkAccess((retry) -> runOnUi(activity, retry));
   }

   @Override
   public String getRemoteConfigString(Context context, String key) {
      String result = "";
      // Without the "firebase" tag the result is the empty string; otherwise it is the config's
      // value, with "" as the default.
      if (this.tags.containsKey("firebase")) {
         RemoteConfig config = RemoteConfig.getInstance(context);
         result = config.getString(key, "");
      }
      return result;
   }

   @Override
   public void initAnalytics(Context context, String appId) {
      super.initAnalytics(context, appId);

      Logger.logDebug("GooglePlatformHelper", "Java::initAnalytics - id:" + appId);
      trackingId = appId;

      // Each call builds a new tracker and wraps the current default handler again, so calling
      // initAnalytics twice chains two crash reporters.
      tracker = GoogleAnalytics.getInstance(context).newTracker(trackingId);

      if (this.tags.containsKey("ads")) {
         tracker.enableAdvertisingIdCollection(true);
      }

      if (tags.containsKey("store")) {
         storeName = tags.get("store");
      }

      // Set exception handler to capture and upload crashes
      ExceptionReporter reporter = new ExceptionReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), context);
      // The reporter is built around the previous default handler and installed in its place, so
      // uncaught exceptions go to the tracker and then on to that handler.
      Thread.setDefaultUncaughtExceptionHandler(reporter);
   }

   @Override
   public void initFirebase(Context context) {
      // Checks the value, not just the key: a "firebase" key mapped to null skips setup here,
      // while getRemoteConfigString only checks containsKey.
      if (tags != null && tags.get("firebase") != null) {
         FirebaseSetup.initialize(context, false);

         RemoteConfig config = RemoteConfig.getInstance(context);
         config.initialize(false);
         // The listener only logs when loading finishes; nothing here waits for it, so
         // getRemoteConfigString can run before the load completes.
         config.loadConfig(new RemoteConfig.RemoteConfigListener() {
            @Override
            public void onComplete() {
               Logger.logDebug("GooglePlatformHelper", "Firebase - Remote Config container opened.");
            }
         });
      }
   }

   @Override
   public void registerServices(Activity activity, GameServiceRegistry registry) {
      super.registerServices(activity, registry);

      // Integer.parseInt throws NumberFormatException on a null or non-numeric "gameMatchProtocol"
      // value, and the bridge below is then never registered.
      if (tags.containsKey("gameMatchProtocol")) {
         GPlusHelper.setMatchProtocol(Integer.parseInt(tags.get("gameMatchProtocol")));
      }

      registry.addService(new GPlusBridge());
   }

   @Override
   public void initUpdateManager(Context context, String apkHash, byte[] publicKey) {
      // Only the first call has an effect; later calls keep the existing manager even with a
      // different hash or key. setup receives them before getInstance is asked for the instance.
      if (updateManager == null) {
         UpdateManager.setup(apkHash, publicKey);
         updateManager = UpdateManager.getInstance(context);
         updateManager.setEnabled(true);
         updateManager.setDebugLogging(false);
      }
   }

   @Override
   public void configureImageSizes() {
      super.configureImageSizes();

      int resSize;

      // "small" wins over "tablet" or "large", and with none of these the sizes are 64 and 512;
      // for example tags {small, tablet} give a 32 px thumbnail and 256 hi-res.
      if (tags.containsKey("small")) {
         GPlusHelper.thumbSize = 32;
         resSize = 256;
      } else if (tags.containsKey("tablet") || tags.containsKey("large")) {
         GPlusHelper.thumbSize = 128;
         resSize = 1024;
      } else {
         GPlusHelper.thumbSize = 64;
         resSize = 512;
      }

      GPlusHelper.hiResSize = resSize;
   }

   @Override
   public boolean isAppDisabled() {
      if (updateManager == null) {
         return super.isAppDisabled();
      }

      // With a manager, the app counts as disabled only when the last policy equals 561.
      return updateManager.getLastPolicy() == 561;
   }

   @Override
   public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
      // GPlusHelper gets the first look, and the base handler runs only when it did not consume
      // the result.
      if (tags.containsKey("gplus")) {
         if (GPlusHelper.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            Logger.logDebug("GooglePlatformHelper", "Activity result handled by GPlusHelper.");
            return true;
         }
      }

      return super.onActivityResult(activity, requestCode, resultCode, data);
   }

   @Override
   public void onActivityStart(Activity activity) {
      super.onActivityStart(activity);

      if (tags.containsKey("gplus")) {
         // Start forwards to GPlusHelper's resume hook, the same call that onActivityResume makes.
         GPlusHelper.getInstance().onActivityResume(activity);
      }
   }

   @Override
   public void onActivityResume(Activity activity) {
      super.onActivityResume(activity);

      if (tags.containsKey("gplus")) {
         GPlusHelper.getInstance().onActivityResume(activity);
      }

      // Each resume repeats the access check once an update manager exists.
      if (updateManager != null) {
         checkAppStatus(activity);
      }
   }

   @Override
   public void onActivityPause(Activity activity) {
      super.onActivityPause(activity);

      if (tags.containsKey("gplus")) {
         GPlusHelper.getInstance().onActivityPause();
      }
   }

   @Override
   public void sendEvent(Context context, String category, String action,
                 String label, long value) {
      // The base event goes out first, even when context or tracker is null.
      super.sendEvent(context, category, action, label, value);

      if (context == null || tracker == null) {
         return;
      }

      // Build and send an Event.
      Logger.logDebug("GooglePlatformHelper", "Java::sendEvent - category=" + category + " action=" + action + " label=" + label + " value=" + value);
      Map<String, String> event = new HitBuilders.EventBuilder()
              .setCategory(category)
              .setAction(action)
              .setLabel(label)
              .setValue(value)
              .build();
      tracker.send(event);
   }

   @Override
   public void sendMarketPurchase(Context context, String category, String purchaseId, String sku, String productName, double price) {
      super.sendMarketPurchase(context, category, purchaseId, sku, productName, price);

      if (tracker == null) {
         return;
      }

      // Send purchase event
      Logger.logDebug("GooglePlatformHelper", "Java::sendMarketPurchase - id=" + purchaseId + " sku=" + sku + " name=" + productName + " category=" + category + " price=" + price);

      // The whole price is reported as revenue, with zero tax and shipping and an empty currency
      // code; the item below carries quantity 1 and links to the transaction through purchaseId.
      double revenue = price;
      double shipping = 0.;
      double tax = 0.;
      String currency = "";

      Map<String, String> transaction = new HitBuilders.TransactionBuilder()
              .setTransactionId(purchaseId)
              .setAffiliation(storeName)
              .setRevenue(revenue)
              .setTax(tax)
              .setShipping(shipping)
              .setCurrencyCode(currency)
              .build();

      Map<String, String> item = new HitBuilders.ItemBuilder()
              .setTransactionId(purchaseId)
              .setName(productName)
              .setSku(sku)
              .setCategory(category)
              .setPrice(price)
              .setQuantity(1)
              .setCurrencyCode(currency)
              .build();

      // The transaction hit is sent before its item hit.
      tracker.send(transaction);
      tracker.send(item);
   }

   @Override
   public void sendMetric(Context context, int metricId, String metricValue) {
      super.sendMetric(context, metricId, metricValue);

      if (context == null || tracker == null) {
         return;
      }

      Logger.logError("GooglePlatformHelper", "sendMetric - custom metric sending not yet implemented.");
   }

   @Override
   public void sendView(Context context, String view) {
      // Unlike the other send methods, this one makes no base call.
      if (context == null || tracker == null) {
         return;
      }

      Logger.logDebug("GooglePlatformHelper", "Java::sendView - " + view);
      // The screen name stays set on the tracker, and the screen-view hit built next is sent under
      // it.
      tracker.setScreenName(view);
      tracker.send(new HitBuilders.ScreenViewBuilder().build());
   }
}
