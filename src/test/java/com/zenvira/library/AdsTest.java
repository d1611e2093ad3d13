/*
 * Tests the static ad calls of CoreActivity through the Game activity under Robolectric. Engine
 * helpers start the game with a define string, reset state and pump pending work. The SDK and
 * mediation classes report stub names such as StubNetwork and StubReward. The tests cover SDK
 * start-up, banner placement, height and padding, pausing, interstitial and rewarded loading with
 * their analytics events, the consent dialog and the calls queued behind it, tablet unit ids, and
 * the case where a missing ads, max or maxKey define leaves everything unset.
 */
package com.zenvira.library;

import static com.zenvira.library.CoreActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.zenvira.game.Game;
import com.zenvira.max.MaxUtils;

import java.util.Map;

import org.cocos2dx.lib.ShadowCoreActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import strings.ConsentStrings;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Comma-separated defines: plain flags turn features on and key=value pairs give the SDK key
     * and phone unit ids. The last test strips single parts of this string with replace.
     */
    static final String MAX = "ads,max,maxKey=TESTKEY,interstitial,rewardedInterstitial,maxBannerId=B1,"
            + "maxInterstitialPhoneId=I1,maxRewardedPhoneId=R1";

    /** The banner view in the overlay container, or null. */
    static MaxAdView banner(Game game) {
        // Finds the first RelativeLayout under the content view that has a child and takes that
        // child as the banner; the test returns null when there is no such layout.
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof RelativeLayout && ((ViewGroup) child).getChildCount() > 0) {
                return (MaxAdView) ((ViewGroup) child).getChildAt(0);
            }
        }
        return null;
    }

    static boolean sent(String category, String action, String label) {
        // Scans the hits sent by the tracker UA-1, the analytics id that initApp is given in the
        // first test.
        for (Map<String, String> hit : GoogleAnalytics.getInstance(mContext).getTracker("UA-1").getSentHits()) {
            if (category.equals(hit.get("category")) && action.equals(hit.get("action")) && label.equals(hit.get("label"))) {
                return true;
            }
        }
        return false;
    }

    /** A start where the SDK reports that consent applies (set after the fresh state, before the SDK starts). */
    static ActivityController<Game> startWhereConsentApplies(String defines) {
        // The order matters. The fresh state clears earlier runs, the consent state must be set
        // before the SDK starts, and the defines must be in place before setup reads them.
        Engine.freshProcess();
        AppLovinSdkConfiguration.setConsentDialogState(AppLovinSdkConfiguration.ConsentDialogState.APPLIES);
        ShadowCoreActivity.defines = defines;
        return Robolectric.buildActivity(Game.class).setup();
    }

    @Test
    public void adsWorkThroughTheEngineCalls() {
        Game game = Engine.start(MAX).get();
        // Set before initApp, so the insets are in place when the banner's padding is worked out;
        // the first two values show up as the horizontal and vertical padding below.
        ShadowCoreActivity.safeArea = "10,20,300,400";
        // Turns on analytics with the tracker UA-1, which sent() reads.
        assertTrue(initApp("analytics,analyticsId=UA-1"));
        Engine.idle();
        assertTrue(MaxUtils.isInitialized());
        assertEquals("TESTKEY", MaxUtils.getSdk().getSdkKey());
        // The SDK is started muted.
        assertTrue(MaxUtils.getSdk().getSettings().isMuted());
        assertNull("no consent dialog when consent does not apply", ShadowAlertDialog.getLatestAlertDialog());

        // Before anything loads, the banner name is the unit id B1 and no height is reserved;
        // after a load, the name becomes the network's name.
        assertEquals("B1", getBannerName());
        assertEquals(0f, getAdHeight(), 0f);
        showAdBanner("main");
        Engine.idle();
        MaxAdView view = banner(game);
        assertEquals("StubNetwork", getBannerName());
        // Without adsTop the banner sits at the bottom of the screen.
        assertTrue(((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
        // A phone banner is 50 dp high; the tablet test expects 90 dp.
        assertEquals(AppLovinSdkUtils.dpToPx(game, 50), getAdHeight(), 0f);
        // The extra padding is 5 times the scale halved, truncated to an int. For example, with a
        // scale of 2, pad is 5, so the left padding is 15 and the top padding is 25.
        int pad = (int) (5 * getScale() / 2);
        View container = (View) view.getParent();
        assertEquals(10 + pad, container.getPaddingLeft());
        assertEquals(20 + pad, container.getPaddingTop());
        assertEquals(10 + pad, container.getPaddingRight());
        assertEquals(20 + pad, container.getPaddingBottom());
        // Pausing stops the banner's auto refresh, and unpausing starts it again.
        setAdPaused(true);
        assertTrue(isAdPaused());
        assertFalse(view.isAutoRefreshing());
        setAdPaused(false);
        assertFalse(isAdPaused());
        assertTrue(view.isAutoRefreshing());
        // Hiding destroys the view and gives the reserved height back to 0.
        hideAdBanner();
        assertTrue(view.isDestroyed());
        assertEquals(0f, getAdHeight(), 0f);

        // A rewarded load does not load an interstitial.
        loadRewardedAdInterstitial();
        Engine.idle();
        assertTrue(haveRewardedAdInterstitial());
        assertFalse(haveAdInterstitial());
        assertEquals("a rewarded load leaves the interstitial's name alone", "I1", getInterstitialName());
        showRewardedAdInterstitial();
        Engine.idle();
        // Showing the rewarded ad sends an ad_rewarded/awarded event labelled with the stub
        // reward's name.
        assertTrue(sent("ad_rewarded", "awarded", "StubReward"));

        // With nothing loaded, the call returns false and starts a load. Once loaded, a show
        // returns true and uses the ad up, and hiding it loads the next one.
        assertFalse("not ready: starts a load", showAdInterstitial());
        Engine.idle();
        assertTrue(haveAdInterstitial());
        assertEquals("StubNetwork", getInterstitialName());
        assertTrue(showAdInterstitial());
        assertFalse(haveAdInterstitial());
        Engine.idle();
        assertTrue(sent("ad_interstitial", "impression", "StubNetwork"));
        assertTrue("reloaded once hidden", haveAdInterstitial());

        // Opens the mediation debugger through the SDK.
        showMediationInfo();
        assertTrue(MaxUtils.getSdk().isMediationDebuggerOpened());
    }

    @Test
    public void consentIsAskedOnceAndWhatWasAskedBeforeIsCarriedOut() {
        // The first start shows a dialog, and the activity is then destroyed without an answer.
        ActivityController<Game> unanswered = startWhereConsentApplies(MAX);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        unanswered.pause().stop().destroy();
        Game game = Robolectric.buildActivity(Game.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("destroyed unanswered: the next screen asks", dialog != first && dialog.isShowing());
        // The dialog cannot be dismissed, so the user must pick one of the two buttons.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(ConsentStrings.title, shadowOf(dialog).getTitle().toString());
        assertEquals(ConsentStrings.message, shadowOf(dialog).getMessage().toString());
        assertEquals(ConsentStrings.acceptLabel, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(ConsentStrings.declineLabel, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // Asked while the SDK waits for the answer.
        assertFalse(MaxUtils.isInitialized());
        // These calls come before the SDK has started. Nothing shows yet: no banner view exists
        // and the debugger stays closed.
        showAdBanner("main");
        loadAdInterstitial();
        loadRewardedAdInterstitial();
        showMediationInfo();
        Engine.idle();
        assertNull(banner(game));
        assertFalse(MaxUtils.getSdk().isMediationDebuggerOpened());

        // Accepting records consent, starts the SDK, and then carries out the banner and both
        // loads that were asked for earlier.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Engine.idle();
        assertTrue(AppLovinPrivacySettings.hasUserConsent(game));
        assertTrue(MaxUtils.isInitialized());
        assertTrue("the banner asked for early", banner(game) != null);
        assertEquals("StubNetwork", getBannerName());
        assertTrue(haveAdInterstitial());
        assertTrue(haveRewardedAdInterstitial());

        // After a fresh process, the earlier answer is still seen: the SDK starts at once and no
        // new dialog appears.
        startWhereConsentApplies(MAX);
        assertTrue("answered before: not asked again", MaxUtils.isInitialized());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        // With true, a new dialog shows even though an answer is already stored.
        showConsentFormIfNeeded(true);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void tabletIdsBannerOnTopAndInterstitialMadeByTheEngine() {
        // Phone ids are given as well, so the tablet define has to be what picks L1 and IT1 over
        // B1 and I1.
        Game game = Engine.start("ads,max,maxKey=K,tablet,adsTop,rewardedInterstitial,maxLeaderboardId=L1,"
                + "maxInterstitialTabletId=IT1,maxRewardedTabletId=RT1,maxBannerId=B1,maxInterstitialPhoneId=I1").get();
        Engine.idle();
        assertEquals("L1", getBannerName());
        assertEquals("IT1", getInterstitialName());
        // The rewarded ad loads after activateApp. The interstitial is neither made nor preloaded,
        // because these defines lack the interstitial flag.
        loadRewardedAdInterstitial();
        activateApp();
        Engine.idle();
        assertTrue(haveRewardedAdInterstitial());
        assertFalse("no \"interstitial\": not made, not preloaded", haveAdInterstitial());
        // Adding the flag through initApp, then creating the interstitial and activating the app,
        // is enough for it to preload.
        initApp("interstitial");
        initAdInterstitial("main");
        activateApp();
        Engine.idle();
        assertTrue(haveAdInterstitial());

        showAdBanner("main");
        Engine.idle();
        MaxAdView view = banner(game);
        // adsTop moves the banner to the top, and on a tablet it is 90 dp high.
        assertTrue(((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP] != 0);
        assertEquals(AppLovinSdkUtils.dpToPx(game, 90), getAdHeight(), 0f);
    }

    @Test
    public void withoutAdsMaxOrKeyNothingIsSetUp() {
        // Each variant lacks exactly one of ads, maxKey and max, and each starts a new game.
        for (String defines : new String[] {MAX.replace("ads,", ""), MAX.replace("maxKey=TESTKEY,", ""), MAX.replace("max,", "")}) {
            Game game = Engine.start(defines).get();
            showAdBanner("main");
            loadAdInterstitial();
            loadRewardedAdInterstitial();
            Engine.idle();
            // No SDK instance exists, so every ad call is a no-op that reports nothing loaded,
            // nothing paused and no height.
            assertNull(defines, MaxUtils.getSdk());
            assertNull(banner(game));
            assertFalse(showAdInterstitial());
            assertFalse(haveAdInterstitial());
            assertFalse(haveRewardedAdInterstitial());
            assertFalse(isAdPaused());
            assertEquals(0f, getAdHeight(), 0f);
        }
        // Checked after the loop, where the last variant lacks max, so no unit ids are read and
        // both names stay empty.
        assertEquals("without \"max\" no unit ids", "", getBannerName());
        assertEquals("", getInterstitialName());
    }
}
