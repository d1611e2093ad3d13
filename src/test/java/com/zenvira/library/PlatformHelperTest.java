/*
 * Tests analytics, remote config, the licence check and lifecycle forwarding through CoreActivity
 * and the Game activity. The tracker here exposes the hits it sent as maps of fields. Remote
 * config values come from a properties file named by the remoteconfig.values system property. The
 * licence tests pass a key that fails and expect the app to disable itself, open its store page
 * and finish. restore runs after every test and resets the process-wide exception handler and the
 * property, so no test leaks state into the next.
 */
package com.zenvira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.zenvira.game.Game;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.ShadowCoreActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Analytics, remote config and the licence check through the platform helper. */
@RunWith(RobolectricTestRunner.class)
public class PlatformHelperTest {
    /**
     * Any non-empty salt will do; the empty salt in the loop below is a case where the check is
     * expected not to run.
     */
    private static final byte[] SALT = {1, 2, 3, 4};
    /**
     * Captured before each test because initApp with "analytics" installs an ExceptionReporter as
     * the default handler.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
        System.clearProperty("remoteconfig.values");
    }

    private static List<Map<String, String>> hits() {
        Tracker tracker = GoogleAnalytics.getInstance(null).getTracker("UA-TEST-1");
        return tracker.getSentHits();
    }

    @Test
    public void analyticsSendsViewEventAndPurchaseHits() {
        Engine.start("");
        // A view sent before initApp creates no tracker and is not recorded.
        CoreActivity.sendGAView("early");
        assertNull(GoogleAnalytics.getInstance(null).getTracker("UA-TEST-1"));
        assertTrue(CoreActivity.initApp("analytics,analyticsId=UA-TEST-1"));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionReporter);

        CoreActivity.sendGAView("menu");
        CoreActivity.sendGAEvent("level", "start", "forest", 3);
        CoreActivity.sendGAMarketPurchase("t-1", "shop", "gold", "USD", 0.99);

        List<Map<String, String>> hits = hits();
        // Four hits: the screen view, the event, and the purchase split into a transaction hit
        // plus an item hit that share a transaction ID.
        assertEquals(4, hits.size());
        assertEquals("screenview", hits.get(0).get("type"));
        assertEquals("menu", hits.get(0).get("screenName"));
        Map<String, String> event = hits.get(1);
        assertEquals("event", event.get("type"));
        assertEquals("level", event.get("category"));
        assertEquals("start", event.get("action"));
        assertEquals("forest", event.get("label"));
        assertEquals("3", event.get("value"));
        Map<String, String> transaction = hits.get(2);
        Map<String, String> item = hits.get(3);
        assertEquals("transaction", transaction.get("type"));
        assertEquals("item", item.get("type"));
        assertTrue(transaction.get("transactionId") != null);
        assertEquals(transaction.get("transactionId"), item.get("transactionId"));
        // Without a store define the affiliation is "iap"; the next test shows store=amazon
        // replaces it.
        assertEquals("iap", transaction.get("affiliation"));
        assertEquals("0.99", transaction.get("revenue"));
        assertEquals("gold", item.get("sku"));
        // Advertising ID collection stays off without the "ads" define.
        assertFalse(GoogleAnalytics.getInstance(null).getTracker("UA-TEST-1").isAdvertisingIdCollectionEnabled());
    }

    @Test
    public void analyticsAdsCollectAdvertisingIdAndStoreNamesAffiliation() {
        Engine.start("ads,store=amazon");
        CoreActivity.initApp("analytics,analyticsId=UA-TEST-1");
        CoreActivity.sendGAMarketPurchase("t-2", "shop", "gems", "USD", 1.99);
        assertTrue(GoogleAnalytics.getInstance(null).getTracker("UA-TEST-1").isAdvertisingIdCollectionEnabled());
        assertEquals("amazon", hits().get(0).get("affiliation"));
    }

    private static void values(String text) throws Exception {
        // The file is deleted when the JVM exits; the property points remote config at it.
        File file = File.createTempFile("remote", ".properties");
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        System.setProperty("remoteconfig.values", file.getPath());
    }

    @Test
    public void remoteConfigGivesFetchedThenDefaultValues() throws Exception {
        values("greeting=Hi there\nmotd=Welcome\n");
        Engine.start("firebase");
        assertEquals("Hi there", CoreActivity.containerStringForKey("greeting"));
        assertEquals("Welcome", CoreActivity.containerStringForKey("motd"));
        // "level_count" is missing from the file, so its default "10" is returned; an unknown key
        // gives "".
        assertEquals("10", CoreActivity.containerStringForKey("level_count"));
        assertEquals("", CoreActivity.containerStringForKey("unknown"));

        // A server with nothing new to activate: the fetch still opens the config.
        values("");
        Engine.start("firebase");
        assertEquals("Hello", CoreActivity.containerStringForKey("greeting"));
    }

    @Test
    public void remoteConfigEmptyWithoutFirebaseOrActivatedFetch() throws Exception {
        // Without the "firebase" define, nothing is read even though values exist.
        values("greeting=Hi there\n");
        Engine.start("");
        assertEquals("", CoreActivity.containerStringForKey("greeting"));

        // With no values file, the fetch does not activate, and even defaults come back as "".
        System.clearProperty("remoteconfig.values");
        Engine.start("firebase");
        assertEquals("", CoreActivity.containerStringForKey("greeting"));
        assertEquals("", CoreActivity.containerStringForKey("level_count"));
    }

    private static void assertStorePageAndFinished(Game game) {
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + game.getPackageName(),
                store.getDataString());
        assertTrue(game.isFinishing());
    }

    @Test
    public void refusedLicenceDisablesOpensStoreAndFinishes() {
        Game game = Engine.start("").get();
        game.initLicensing("not-a-key", SALT);
        // Setting up the licence alone does not disable the app; only checkLicense does.
        assertFalse(game.isAppDisabled());
        game.checkLicense();
        assertTrue(game.isAppDisabled());
        assertStorePageAndFinished(game);
    }

    @Test
    public void licenceCheckNeedsKeyAndSaltAndCheckAppDisabledActsOnlyWhenDisabled() {
        // Three cases, none of which disables the app: initLicensing never called, an empty key,
        // and an empty salt.
        String[] keys = {null, "", "not-a-key"};
        byte[][] salts = {SALT, SALT, {}};
        for (int i = 0; i < keys.length; i++) {
            Game game = Engine.start("").get();
            if (keys[i] != null) {
                game.initLicensing(keys[i], salts[i]);
            }
            game.checkLicense();
            game.checkAppDisabled();
            assertFalse(game.isAppDisabled());
            assertNull(shadowOf(game).getNextStartedActivity());
            assertFalse(game.isFinishing());
        }

        // Started again in the same process after a refusal: disabled at once, and checkAppDisabled
        // sends the player to the store page.
        Game refused = Engine.start("").get();
        refused.initLicensing("not-a-key", SALT);
        refused.checkLicense();
        // Built without Engine.start; initLicensing alone disables it at once because of the
        // refusal above, but it only finishes once checkAppDisabled runs.
        Game again = Robolectric.buildActivity(Game.class).setup().get();
        again.initLicensing("not-a-key", SALT);
        assertTrue(again.isAppDisabled());
        assertFalse(again.isFinishing());
        again.checkAppDisabled();
        assertStorePageAndFinished(again);
    }

    @Test
    public void lifecycleReachesHelper() {
        // onResume re-checks the licence once it was set up.
        ActivityController<Game> controller = Engine.start("");
        Game game = controller.get();
        game.initLicensing("not-a-key", SALT);
        assertFalse(game.isAppDisabled());
        // Pausing and resuming runs the licence check that licence setup made possible.
        controller.pause().resume();
        assertTrue(game.isAppDisabled());
        assertStorePageAndFinished(game);

        // With Play Games: onActivityResult carries the sign-in, onStop and onStart follow it.
        controller = Engine.start("gplus,gameservices");
        game = controller.get();
        CoreActivity.initApp("gplus,gameservices");
        CoreActivity.loginGame("gplus", true);
        Engine.idle();
        // loginGame starts a sign-in activity for a result; returning RESULT_OK completes the
        // login and reaches the engine as a custom event.
        Intent signIn = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(signIn, Activity.RESULT_OK, GoogleSignIn.resultFor("Ann", "p1"));
        Engine.idle();
        assertTrue(ShadowCoreActivity.events.contains("dispatchCustomEvent GameServices::notificationLogin"));
        assertTrue(CoreActivity.isGameAuthenticated("gplus"));
        // Stopping the activity drops authentication, and restarting restores it.
        controller.pause().stop();
        assertFalse(CoreActivity.isGameAuthenticated("gplus"));
        controller.restart();
        assertTrue(CoreActivity.isGameAuthenticated("gplus"));
    }
}
