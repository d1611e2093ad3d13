/*
 * Connects the MAX SDK to CoreActivity's ad hooks for a banner, an interstitial and a rewarded ad.
 * Ad unit ids come from the string map mParams, and the presence of a "tablet" key picks the
 * tablet or phone id. onCreate starts the SDK only when "ads", "max" and "maxKey" are present. Its
 * completion callback creates the full-screen ad controllers and replays banner or load requests
 * that were recorded in the *WhenReady flags. SDK objects are created and driven inside
 * runOnUiThread tasks, and their listeners store the loaded MaxAd and report events through
 * sendGAEvent.
 */
package com.zenvira.max;

import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdkUtils;
import com.zenvira.library.CoreActivity;
import com.zenvira.library.Logger;

import java.util.Map;

public class MaxAdActivity extends CoreActivity
{
	public static final String TAG = "MaxAdActivity";

	/**
	 * Null until the UI-thread task posted by _initAdInterstitial has run, and set back to null
	 * when a load throws or the activity is destroyed.
	 */
	private MaxInterstitialAd _maxInterstitial;
	private MaxRewardedAd _maxRewarded;
	private MaxAdView _maxAdView;
	/**
	 * The last successfully loaded ad of each format, used only to read a network name; onAdLoaded
	 * sets these and nothing here clears them, so a name can refer to an earlier load after a
	 * later failure.
	 */
	private MaxAd _maxInterstitialAd;
	private MaxAd _maxRewardedAd;
	private MaxAd _maxBannerAd;
	/**
	 * Created on the first banner build and attached to the content view once, then reused; hiding
	 * the banner removes only the ad view, so the container remains.
	 */
	private RelativeLayout _adContainer;
	/**
	 * Only meaningful while _maxAdView exists; _isAdPaused ignores it otherwise.
	 */
	private boolean _maxAdPaused = false;
	/**
	 * Requests made before the SDK is ready; the onCreate init callback replays each flag once and
	 * then clears it.
	 */
	private boolean _showBannerWhenReady = false;
	private boolean _loadInterstitialWhenReady = false;
	private boolean _loadRewardedWhenReady = false;

	/**
	 * Returns "" unless mParams contains "max", and turns a missing id into "" so callers only
	 * need a length check. For example, with {"max", "tablet"} present it reads
	 * "maxInterstitialTabletId", and without "tablet" it reads "maxInterstitialPhoneId".
	 */
	private String getAdInterstitialId()
	{
		String adInterstitialId = "";

		if ( mParams != null && mParams.containsKey( "max" ) )
		{
			boolean isTablet = mParams.get( "tablet" ) != null;

			if ( isTablet )
			{
				adInterstitialId = mParams.get( "maxInterstitialTabletId" );
			}
			else
			{
				adInterstitialId = mParams.get( "maxInterstitialPhoneId" );
			}

			if ( adInterstitialId == null )
			{
				adInterstitialId = "";
			}
		}

		return adInterstitialId;
	}

	/**
	 * The tablet id is the leaderboard unit, which matches the MaxAdFormat.LEADER size chosen in
	 * _showAdBanner for tablets.
	 */
	private String getAdBannerId()
	{
		String adId = "";

		if ( mParams != null && mParams.containsKey( "max" ) )
		{
			boolean isTablet = mParams.get( "tablet" ) != null;

			if ( isTablet )
			{
				adId = mParams.get( "maxLeaderboardId" );
			}
			else
			{
				adId = mParams.get( "maxBannerId" );
			}

			if ( adId == null )
			{
				adId = "";
			}
		}

		return adId;
	}

	/**
	 * Follows the same rules as getAdInterstitialId, using the rewarded keys.
	 */
	private String getAdRewardedId()
	{
		String adRewardedId = "";

		if ( mParams != null && mParams.containsKey( "max" ) )
		{
			boolean isTablet = mParams.get( "tablet" ) != null;

			if ( isTablet )
			{
				adRewardedId = mParams.get( "maxRewardedTabletId" );
			}
			else
			{
				adRewardedId = mParams.get( "maxRewardedPhoneId" );
			}

			if ( adRewardedId == null )
			{
				adRewardedId = "";
			}
		}

		return adRewardedId;
	}

	/**
	 * Returns 0 when no banner view exists, which includes after _hideAdBanner because that method
	 * nulls the view. It also returns 0 before Android has laid the view out.
	 */
	@Override
	protected float _getAdHeight()
	{
		float height = 0;

		if ( _maxAdView != null )
		{
			// The shown banner's height in pixels
			height = _maxAdView.getHeight();
		}

		return height;
	}

	/**
	 * Prefers the network of the last loaded banner and falls back to the configured unit id; the
	 * banner's load-failure handler also uses this as the event label.
	 */
	@Override
	protected String _getBannerName()
	{
		if ( _maxBannerAd != null )
		{
			return _maxBannerAd.getNetworkName();
		}
		else
		{
			return getAdBannerId();
		}
	}

	@Override
	protected String _getInterstitialName()
	{
		if ( _maxInterstitialAd != null )
		{
			return _maxInterstitialAd.getNetworkName();
		}
		else
		{
			return getAdInterstitialId();
		}
	}

	/**
	 * Returns false until the controller exists, that is, until the SDK is initialized and the
	 * UI-thread creation task has run.
	 */
	@Override
	protected boolean _haveAdInterstitial()
	{
		if ( _maxInterstitial == null )
		{
			Logger.logDebug( TAG, "Java::MAX::haveRewardedAdInterstitial - not configured" );
			return false;
		}

		return _maxInterstitial.isReady();
	}

	@Override
	protected boolean _haveRewardedAdInterstitial()
	{
		if ( _maxRewarded == null )
		{
			Logger.logDebug( TAG, "Java::MAX::haveRewardedAdInterstitial - not configured" );
			return false;
		}

		return _maxRewarded.isReady();
	}

	/**
	 * Destroys and detaches the view instead of making it invisible, so the next _showAdBanner
	 * builds a new view and loads a new ad.
	 */
	@Override
	protected void _hideAdBanner()
	{
		Logger.logDebug( TAG, "Java::MAX::hideBanner" );

		if ( _maxAdView == null )
		{
			return; //not shown yet
		}

		runOnUiThread( () ->
		{
			try
			{
				// The field is checked again inside the task because it may have been cleared
				// between posting and running, for example by an earlier hide.
				if ( _maxAdView != null )
				{
					_maxAdView.destroy();
					_adContainer.removeView( _maxAdView );
					_maxAdView = null;
				}
			}
			catch ( Exception e )
			{
				Logger.logError( TAG, "Java::MAX::Exception making ad banner invisible: " + e.getMessage() );
			}
		} );
	}

	/**
	 * Returns silently unless both "max" and "interstitial" are configured, and it needs an
	 * initialized SDK and a non-empty id. The controller is created on the UI thread, so
	 * _maxInterstitial is still null when this method returns. No load is started here; loading
	 * comes from _loadAdInterstitial or from the reload after a dismissal.
	 */
	protected void _initAdInterstitial()
	{
		if ( mParams == null )
		{
			Logger.logError( TAG, "Java::initAdInterstitial - App params are null!" );
			return;
		}

		if ( !mParams.containsKey( "max" ) )
		{
			return;
		}

		if ( !mParams.containsKey( "interstitial" ) )
		{
			return;
		}

		if ( !MaxUtils.isInitialized() )
		{
			Logger.logError( TAG, "Java::MAX::initAdInterstitial - SDK not yet initialized." );
			return;
		}

		String ADUNIT_ID = getAdInterstitialId();

		if ( ADUNIT_ID == null || ADUNIT_ID.length() == 0 )
		{
			Logger.logError( TAG, "Java::MAX::initAdInterstitial - No interstitial id provided. isTablet: " + mParams.containsKey( "tablet" ) );
			return;
		}

		Logger.logDebug( TAG, "Java::MAX::initAdInterstitial: " + ADUNIT_ID );

		runOnUiThread( () ->
		{
			try
			{
				// Each call builds a new controller and replaces the field.
				_maxInterstitial = new MaxInterstitialAd( ADUNIT_ID, MaxUtils.getSdk(), this );

				_maxInterstitial.setListener( new MaxAdListener()
				{
					@Override
					public void onAdLoaded( MaxAd maxAd )
					{
						Logger.logDebug( TAG, ("Java::MAX::onInterstitialLoaded") );
						_maxInterstitialAd = maxAd;
						sendGAEvent( "ad_interstitial", "loaded", maxAd.getNetworkName() );
					}

					@Override
					public void onAdLoadFailed( String adUnitId, MaxError maxError )
					{
						// When the name lookup gives null or empty, the unit id reported by the
						// SDK labels the failure event.
						String name = getInterstitialName();

						if ( name == null || name.length() == 0 )
						{
							name = adUnitId;
						}

						Logger.logDebug( TAG, ("Java::MAX::onInterstitialFailed") );
						sendGAEvent( "ad_interstitial", "failure", name );
					}

					@Override
					public void onAdDisplayed( MaxAd maxAd )
					{
						Logger.logDebug( TAG, ("Java::MAX::onInterstitialDisplayed") );
						sendGAEvent( "ad_interstitial", "impression", maxAd.getNetworkName() );
					}

					@Override
					public void onAdClicked( MaxAd maxAd )
					{
						Logger.logDebug( TAG, ("Java::MAX::onInterstitialClicked") );
						sendGAEvent( "ad_interstitial", "click", maxAd.getNetworkName() );
					}

					@Override
					public void onAdHidden( MaxAd maxAd )
					{
						Logger.logDebug( TAG, ("Java::MAX::onInterstitialDismissed - Reloading") );

						//reload ad
						if ( _maxInterstitial != null )
						{
							// Loading again after a dismissal lets isReady become true before the
							// next _showAdInterstitial. The null check skips this once onDestroy
							// has cleared the field.
							_maxInterstitial.loadAd();
						}
					}

					@Override
					public void onAdDisplayFailed( MaxAd maxAd, MaxError maxError )
					{
						Logger.logError( TAG, ("Java::MAX::onInterstitialDisplayFailed: " + maxError.getMessage()) );
					}
				} );
			}
			catch ( Exception e )
			{
				Logger.logError( TAG, "Java::Exception creating Ad Interstitial: " + e.getMessage() );
			}
		} );
	}

	/**
	 * Mirrors _initAdInterstitial but is gated on the "rewardedInterstitial" key and uses the
	 * rewarded unit id.
	 */
	protected void _initRewardedAdInterstitial()
	{
		if ( mParams == null )
		{
			Logger.logError( TAG, "Java::MAX::initRewardedAdInterstitial - App params are null!" );
			return;
		}

		if ( !mParams.containsKey( "max" ) )
		{
			return;
		}

		if ( !mParams.containsKey( "rewardedInterstitial" ) )
		{
			return;
		}

		if ( !MaxUtils.isInitialized() )
		{
			Logger.logError( TAG, "Java::MAX::initRewardedInterstitial - SDK not yet initialized." );
			return;
		}

		String ADUNIT_ID = getAdRewardedId();

		if ( ADUNIT_ID == null || ADUNIT_ID.length() == 0 )
		{
			Logger.logError( TAG, "Java::MAX::initRewardedInterstitial - No interstitial id provided. isTablet: " + mParams.containsKey( "tablet" ) );
			return;
		}

		Logger.logDebug( TAG, "Java::MAX::initRewardedInterstitial: " + ADUNIT_ID );

		runOnUiThread( () ->
		{
			try
			{
				_maxRewarded = MaxRewardedAd.getInstance( ADUNIT_ID, MaxUtils.getSdk(), this );

				_maxRewarded.setListener( new MaxRewardedAdListener()
				{
					@Override
					public void onAdLoaded( MaxAd maxAd )
					{
						_maxRewardedAd = maxAd;
						Logger.logDebug( TAG, ("Java::MAX::onRewardedInterstitialLoaded") );
						sendGAEvent( "ad_rewarded", "loaded", maxAd.getNetworkName() );
					}

					@Override
					public void onAdLoadFailed( String adUnitId, MaxError maxError )
					{
						String name = getRewardedName();

						if ( name == null || name.length() == 0 )
						{
							name = adUnitId;
						}

						Logger.logDebug( TAG, ("Java::MAX::onRewardedInterstitialFailed") );
						sendGAEvent( "ad_rewarded", "failure", name );
					}

					@Override
					public void onAdDisplayed( MaxAd maxAd )
					{
						Logger.logDebug( TAG, ("Java::MAX::onRewardedInterstitialDisplayed") );
						sendGAEvent( "ad_rewarded", "impression", maxAd.getNetworkName() );
					}

					@Override
					public void onAdClicked( MaxAd maxAd )
					{
						Logger.logDebug( TAG, ("Java::MAX::onRewardedInterstitialClicked") );
						sendGAEvent( "ad_rewarded", "click", maxAd.getNetworkName() );
					}

					@Override
					public void onAdHidden( MaxAd maxAd )
					{
						Logger.logDebug( TAG, ("Java::MAX::onRewardedInterstitialDismissed - Reloading") );

						//reload ad
						if ( _maxRewarded != null )
						{
							_maxRewarded.loadAd();
						}
					}

					@Override
					public void onAdDisplayFailed( MaxAd maxAd, MaxError maxError )
					{
						Logger.logDebug( TAG, ("Java::MAX::onRewardedInterstitialDisplayFailed: " + maxError.getMessage()) );
						// Unlike the interstitial listener, a display failure here is also
						// reported as a "failure" event, labelled with the ad's network.
						sendGAEvent( "ad_rewarded", "failure", maxAd.getNetworkName() );
					}

					@Override
					public void onUserRewarded( MaxAd maxAd, MaxReward maxReward )
					{
						Logger.logDebug( TAG, ("Java::MAX::onRewardedInterstitialReward: " + maxReward.getLabel()) );

						// The reward label, not the network name, labels the "awarded" event.
						sendGAEvent( "ad_rewarded", "awarded", maxReward.getLabel() );
					}

					@Override
					public void onRewardedVideoStarted( MaxAd maxAd )
					{
						Logger.logDebug( TAG, ("Java::MAX::onRewardedInterstitialVideoStarted") );

					}

					@Override
					public void onRewardedVideoCompleted( MaxAd maxAd )
					{
						Logger.logDebug( TAG, ("Java::MAX::onRewardedInterstitialVideoStopped") );

					}
				} );
			}
			catch ( Exception e )
			{
				Logger.logError( TAG, "Java::MAX::Exception creating Ad Interstitial: " + e.getMessage() );
			}
		} );
	}

	/**
	 * Reports false whenever no banner view exists, whatever value _maxAdPaused holds.
	 */
	@Override
	protected boolean _isAdPaused()
	{
		Logger.logDebug( TAG, "Java::MAX::isAdPaused" );

		if ( _maxAdView == null )
		{
			return false;
		}

		return _maxAdPaused;
	}

	/**
	 * When the SDK or the controller is missing, the request is only recorded; the flag is read
	 * only in the onCreate init callback. An ad that is already ready is not reloaded.
	 */
	@Override
	protected void _loadAdInterstitial()
	{
		if ( !MaxUtils.isInitialized() )
		{
			Logger.logError( TAG, "Java::MAX::loadAdInterstitial - SDK not yet initialized" );
			_loadInterstitialWhenReady = true;
			return;
		}

		if ( _maxInterstitial == null )
		{
			Logger.logError( TAG, "Java::MAX::loadAdInterstitial - not configured" );
			_loadInterstitialWhenReady = true;
			return;
		}

		if ( _maxInterstitial.isReady() )
		{
			Logger.logDebug( TAG, "Java::MAX::loadAdInterstitial - already loaded" );
			return;
		}

		runOnUiThread( () ->
		{
			try
			{
				// Load the ad
				_maxInterstitial.loadAd();
			}
			catch ( Exception e )
			{
				Logger.logError( TAG, "Java::MAX::Exception creating Ad Interstitial: " + e.getMessage() );
				// Dropping the controller after a failed load makes later show and load calls
				// report "not configured" instead of calling it again.
				_maxInterstitial = null;
			}
		} );
	}

	/**
	 * Uses the same deferral and already-loaded rules as _loadAdInterstitial, applied to the
	 * rewarded controller and flag.
	 */
	@Override
	protected void _loadRewardedAdInterstitial()
	{
		if ( !MaxUtils.isInitialized() )
		{
			Logger.logError( TAG, "Java::MAX::loadRewardedAdInterstitial - SDK not yet initialized" );
			_loadRewardedWhenReady = true;
			return;
		}

		if ( _maxRewarded == null )
		{
			Logger.logError( TAG, "Java::MAX::loadRewardedAdInterstitial - not configured" );
			_loadRewardedWhenReady = true;
			return;
		}

		if ( _maxRewarded.isReady() )
		{
			Logger.logDebug( TAG, "Java::MAX::loadRewardedAdInterstitial - already loaded" );
			return;
		}

		runOnUiThread( () ->
		{
			try
			{
				// Load the ad
				_maxRewarded.loadAd();
			}
			catch ( Exception e )
			{
				Logger.logError( TAG, "Java::MAX::Exception creating Rewarded Ad Interstitial: " + e.getMessage() );
				_maxRewarded = null;
			}
		} );
	}

	/**
	 * Does nothing without a banner view, so a pause requested before the banner exists is not
	 * remembered.
	 */
	@Override
	protected void _setAdPaused( boolean paused )
	{
		Logger.logDebug( TAG, "Java::MAX::setAdPaused - " + paused );

		if ( _maxAdView != null )
		{
			if ( paused )
			{
				_maxAdPaused = true;

				_maxAdView.stopAutoRefresh();
			}
			else
			{
				_maxAdPaused = false;

				_maxAdView.startAutoRefresh();
			}
		}
	}

	/**
	 * Before initialization it only sets _showBannerWhenReady. If a view already exists, the view
	 * is made visible and auto refresh restarts. Otherwise a view is built, placed in the shared
	 * container and asked to load.
	 */
	protected void _showAdBanner()
	{
		if ( !MaxUtils.isInitialized() )
		{
			_showBannerWhenReady = true;

			return; //not initialized yet
		}

		runOnUiThread( () ->
		{
			try
			{
				if ( _maxAdView != null )
				{
					Logger.logDebug( TAG, "Java::MAX::showBannerAd - Making banner ad visible" );

					_maxAdView.setVisibility( View.VISIBLE );

					_maxAdView.startAutoRefresh();

					_maxAdPaused = false;
				}
				else
				{
					boolean isTablet = mParams.get( "tablet" ) != null;
					boolean isTesting = mParams.get( "testing" ) != null;
					boolean isAdsOnTop = mParams.get( "adsTop" ) != null;

					String ADUNIT_ID = getAdBannerId();

					Logger.logDebug( TAG, "Java::MAX::showBannerAd - Adding new ad banner for: " + ADUNIT_ID + " tablet: " + isTablet + " testing: " + isTesting );

					_maxAdView = new MaxAdView( ADUNIT_ID, MaxUtils.getSdk(), this );
					_maxAdView.setBackgroundColor( Color.TRANSPARENT );

					// Format sizes are in dp and are converted to pixels for the display. At a
					// density of 2.0, BANNER's 50 dp height gives a 100 px layout height; the
					// width is worked out only for the log, because the view spans the parent and
					// is centred.
					MaxAdFormat adFormat = isTablet ? MaxAdFormat.LEADER : MaxAdFormat.BANNER;
					AppLovinSdkUtils.Size adSize = adFormat.getSize();

					int width = AppLovinSdkUtils.dpToPx( this, adSize.getWidth() );
					int height = AppLovinSdkUtils.dpToPx( this, adSize.getHeight() );

					float scale = CoreActivity.getScale();

					Logger.logDebug( TAG, "Java::MAX::showBannerAd - Ad Banners of " + adSize.getWidth() + "x" + adSize.getHeight() + " with scale of " + scale + " calculate to layout of " + width + "x" + height );

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, height );

					if ( isAdsOnTop )
					{
						params.addRule( RelativeLayout.ALIGN_PARENT_TOP );
					}
					else
					{
						params.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
					}

					params.addRule( RelativeLayout.CENTER_HORIZONTAL );

					_maxAdView.setLayoutParams( params );

					if ( _adContainer == null )
					{
						_adContainer = new RelativeLayout( this );

						RectF safeArea = getSafeAreaRectF();

						// Padding is the safe-area inset plus half of 5 × scale. For example, with
						// scale 2.0 and a left inset of 0, padX = (int)(0 + 10 / 2) = 5. The left
						// and top insets are applied to both sides of each axis.
						int padX = (int) (safeArea.left + (5 * scale) / 2);
						int padY = (int) (safeArea.top + (5 * scale) / 2);

						_adContainer.setPadding( padX, padY, padX, padY );

						ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );

						// addContentView places the container over the activity's existing content
						// rather than replacing it.
						mContext.addContentView( _adContainer, containerParams );
					}

					_adContainer.addView( _maxAdView );

					// The listener is attached before loadAd so that the first load callbacks
					// reach it.
					_maxAdView.setListener( new MaxAdViewAdListener()
					{
						@Override
						public void onAdExpanded( MaxAd maxAd )
						{
							Logger.logDebug( TAG, ("Java::MAX::onBannerExpanded") );
						}

						@Override
						public void onAdCollapsed( MaxAd maxAd )
						{
							Logger.logDebug( TAG, ("Java::MAX::onBannerCollapsed") );
						}

						@Override
						public void onAdLoaded( MaxAd maxAd )
						{
							_maxBannerAd = maxAd;
							sendGAEvent( "ad_banner", "loaded", maxAd.getNetworkName() );
						}

						@Override
						public void onAdDisplayed( MaxAd maxAd )
						{
							Logger.logDebug( TAG, ("Java::MAX::onBannerDisplayed.") );
							sendGAEvent( "ad_banner", "impression", maxAd.getNetworkName() );
						}

						@Override
						public void onAdHidden( MaxAd maxAd )
						{
							Logger.logDebug( TAG, ("Java::MAX::onBannerHidden") );
						}

						@Override
						public void onAdClicked( MaxAd maxAd )
						{
							Logger.logDebug( TAG, ("Java::MAX::onBannerClicked") );
							sendGAEvent( "ad_banner", "click", maxAd.getNetworkName() );
						}

						@Override
						public void onAdLoadFailed( String adUnitId, MaxError maxError )
						{
							// Uses the same fallback as the full-screen listeners: the unit id
							// labels the event when no name is available.
							String name = _getBannerName();

							if ( name == null || name.length() == 0 )
							{
								name = adUnitId;
							}

							sendGAEvent( "ad_banner", "failure", name );
						}

						@Override
						public void onAdDisplayFailed( MaxAd maxAd, MaxError maxError )
						{
							Logger.logDebug( TAG, ("Java::MAX::onBannerDisplayFailed: " + maxError.getMessage()) );
						}
					} );

					_maxAdView.loadAd();
				}
			}
			catch ( Exception e )
			{
				Logger.logError( TAG, "Java::MAX::Exception showing ad banner " + e.getMessage() );
			}
		} );
	}

	/**
	 * The interstitial name is ignored; the id always comes from mParams.
	 */
	@Override
	protected void _initAdInterstitial( String interstitialName )
	{
		_initAdInterstitial();
	}

	/**
	 * The placement is ignored; every call shows the same banner.
	 */
	@Override
	protected void _showAdBanner( String placement )
	{
		_showAdBanner();
	}

	/**
	 * Returns true once the show is posted to the UI thread, not once it has been displayed. When
	 * no ad is ready, it requests a load through CoreActivity and returns false.
	 */
	@Override
	protected boolean _showAdInterstitial()
	{
		if ( _maxInterstitial == null )
		{
			Logger.logDebug( TAG, "Java::MAX::showAdInterstitial - not configured" );
			return false;
		}

		if ( !_maxInterstitial.isReady() )
		{
			Logger.logDebug( TAG, "Java::MAX::showAdInterstitial - Ad not ready so reloading" );

			CoreActivity.loadAdInterstitial();

			return false;
		}

		runOnUiThread( () ->
		{
			try
			{
				Logger.logDebug( TAG, "Java::MAX::showAdInterstitial - Showing Ad" );
				_maxInterstitial.showAd();
			}
			catch ( Exception e )
			{
				Logger.logError( TAG, "Java::MAX::Exception showing Ad Interstitial: " + e.getMessage() );
			}
		} );

		return true;
	}

	@Override
	protected void _showConsentFormIfNeeded( boolean force )
	{
		// The force argument is not used; the consent dialog is requested on every call.
		runOnUiThread( () -> MaxUtils.showConsentDialog( this, null ) );
	}

	@Override
	protected void _showMediationInfo()
	{
		runOnUiThread( () -> MaxUtils.showMediationDebugger() );
	}

	/**
	 * Follows the same rules as _showAdInterstitial but returns nothing, so callers cannot tell
	 * whether a show was posted.
	 */
	@Override
	protected void _showRewardedAdInterstitial()
	{
		if ( _maxRewarded == null )
		{
			Logger.logDebug( TAG, "Java::MAX::showAdInterstitial - not configured" );
			return;
		}

		if ( !_maxRewarded.isReady() )
		{
			Logger.logDebug( TAG, "Java::MAX::showRewardedAdInterstitial - Ad not ready so reloading" );

			CoreActivity.loadRewardedAdInterstitial();

			return;
		}

		runOnUiThread( () ->
		{
			try
			{
				Logger.logDebug( TAG, "Java::MAX::showRewardedAdInterstitial - Showing Ad" );
				_maxRewarded.showAd();
			}
			catch ( Exception e )
			{
				Logger.logError( TAG, "Java::MAX::Exception showing Rewarded Ad Interstitial: " + e.getMessage() );
			}
		} );
	}

	/**
	 * Used as the label for rewarded load failures, falling back to the configured rewarded id.
	 */
	protected String getRewardedName()
	{
		if ( _maxRewardedAd != null )
		{
			return _maxRewardedAd.getNetworkName();
		}
		else
		{
			return getAdRewardedId();
		}
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// The SDK is started only when "ads", "max" and "maxKey" are all present; otherwise every
		// ad hook stays unconfigured and reports not ready.
		if ( mParams == null || !mParams.containsKey( "ads" ) )
		{
			return;
		}

		if ( !mParams.containsKey( "max" ) )
		{
			return;
		}

		if ( !mParams.containsKey( "maxKey" ) )
		{
			return;
		}

		String sdkKey = mParams.get( "maxKey" );
		if ( sdkKey == null )
		{
			sdkKey = "";
		}

		boolean verboseLogging = false;
		boolean forceGdpr = true;

		// Inside the callback, each init call comes before its matching deferred load, because the
		// load methods check for a controller. Each flag is cleared after its replay.
		MaxUtils.initialize( this, sdkKey, verboseLogging, forceGdpr, () ->
		{
			if ( _showBannerWhenReady )
			{
				_showAdBanner();
				_showBannerWhenReady = false;
			}

			_initAdInterstitial();

			if ( _loadInterstitialWhenReady )
			{
				_loadAdInterstitial();
				_loadInterstitialWhenReady = false;
			}

			_initRewardedAdInterstitial();

			if ( _loadRewardedWhenReady )
			{
				_loadRewardedAdInterstitial();
				_loadRewardedWhenReady = false;
			}
		} );
	}

	@Override
	protected void onDestroy()
	{
		// The banner and the interstitials are destroyed before the base class tears down the
		// activity.
		if ( _maxAdView != null )
		{
			_maxAdView.destroy();
			_maxAdView = null;
		}

		// Nulling the fields means listener callbacks that arrive after teardown skip the reload
		// in onAdHidden.
		if ( _maxInterstitial != null )
		{
			_maxInterstitial.destroy();
			_maxInterstitial = null;
		}

		if ( _maxRewarded != null )
		{
			_maxRewarded.destroy();
			_maxRewarded = null;
		}

		super.onDestroy();
	}
}
