/*
 * Runs the main screen: its buttons open calling and texting screens as fragments in one
 * container, while ads, a one-off purchase that removes them, consent, dialogs and a seasonal
 * countdown run around them. Shared state lives in the MyPreferences file. isPurchaseMade gates
 * banner and interstitial loading, non_personalized (written by the consent callback) adds the npa
 * extra to ad requests, and IsFirstGo, isRated and the fairy keys decide which dialog appears.
 * onCreate sets up the views and billing and schedules the intro dialog; onStart requests consent,
 * which loads the banner; onResume re-queries purchases once billing is connected. Closing a
 * fragment re-applies the purchase state and may show the interstitial that began loading when the
 * fragment opened.
 */
package com.synolio.basevoicemail.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.synolio.fart_sound_board.R;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ads.AdError;
import ads.AdRequest;
import ads.AdSize;
import ads.AdView;
import ads.BannerAdView;
import ads.FullScreenContentCallback;
import ads.LoadAdError;

import billing.AcknowledgeParams;
import billing.BillingSetupListener;
import billing.PurchaseAcknowledgeListener;

import util.CountdownCalculator;
import util.DeviceHelper;
import util.NetworkUtils;

import launcher.ActivityLauncher;

import dialogs.ExitRatePromptDialog;
import dialogs.FairyChoiceDialog;
import dialogs.InfoDialog;
import dialogs.InstallPromptDialog;
import dialogs.RatePromptDialog;

import interstitial.InterstitialAd;
import interstitial.InterstitialAdLoadCallback;

import app.dialer.DialerFragment;
import app.dialer.MakeCallFragment;
import app.dialer.TextingFragment;

public class MainActivity extends AppCompatActivity implements
		DialerFragment.NavigationListener,
		TextingFragment.TextingListener,
		RatePromptDialog.RateListener,
		MakeCallFragment.CallEventListener,
		ExitRatePromptDialog.CloseAppListener,
		InstallPromptDialog.InstallListener {
	private View dateLayout;
	private ImageView frameImage;
	private TextView dateMessage;
	/**
	 * Guards against overlapping interstitial loads. It is set before a load and cleared on load
	 * failure, show failure or dismissal, so a loaded but unshown ad keeps it true.
	 */
	private boolean interstitialLoading = false;
	private SharedPreferences prefs;
	private FrameLayout adContainer;
	private InterstitialAd mInterstitialAd;
	private TextView daysText;
	private TextView hoursText;
	private TextView minutesText;
	private TextView secondsText;
	private BillingClient billingClient;
	/**
	 * Target instants in epoch milliseconds, in ascending order; the countdown uses the first one
	 * that has not yet passed.
	 */
	private static final long[] christmasDates = new long[] {
			1671926400000L, // 25th Dec 22
			1703462400000L,
			1735084800000L,
			1766620800000L,
			1798156800000L,
			1829692800000L,
	};
	/**
	 * Same form as christmasDates; used whenever DeviceHelper.isChristmas() is false.
	 */
	private static final long[] easterDates = new long[] {
			1650150000000L,
			1680994800000L,
			1711843200000L,
			1745103600000L,
			1775343600000L,
			1806192000000L,
	};
	/**
	 * Set in onStart and onResume and cleared in onPause; dialogs and fragment removals check it
	 * so they do not run while the activity is paused.
	 */
	private boolean isResumed;
	/**
	 * Becomes true once billing setup finishes; queryInAppPurchases does nothing before then.
	 */
	private boolean billingReady;
	/**
	 * Allows only one consent request at a time; it is reset on failure, or when the activity was
	 * finishing, so a later onStart tries again.
	 */
	private boolean consentRequested;
	/**
	 * Records a successful acknowledgement so that acknowledgePurchases skips later attempts;
	 * setPurchaseMade(false) clears the flag again.
	 */
	PurchaseAcknowledgeListener acknowledgeListener = new PurchaseAcknowledgeListener() {
		@Override
		public void onPurchaseAcknowledged(BillingResult billingResult) {
			if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("isPurchaseAcknowledged", true);
				editor.apply();
			}
		}
	};

	/**
	 * Each tick picks the current target date and renders one of three states: finished, counting
	 * down, or hidden.
	 */
	private final Handler countdownHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Date targetDate;
			CountdownCalculator.CountdownResult result = CountdownCalculator.calculate(new Date(DeviceHelper.isChristmas() ? christmasDates[0] : easterDates[0]));
			int index = 0;

			// Example: if the first two dates have passed and the third has not, the loop computes
			// the first, then the second, then the third, and exits with the third's result. If
			// every date has passed, the loop stops at the end of the array with negative days,
			// and the last branch hides the countdown.
			while(result.getDays() < 0 && index < (DeviceHelper.isChristmas() ? christmasDates.length : easterDates.length)) {
				// Advance through the list until a date that has not yet passed is found:
				targetDate = DeviceHelper.isChristmas() ? new Date(christmasDates[index]) : new Date(easterDates[index]);
				result = CountdownCalculator.calculate(targetDate);
				index ++;
			}

			// Zero days with no hours, minutes or seconds left counts as reached, so the finished
			// message is shown with all fields at zero.
			if(result.getDays() == 0 && result.getHours() <= 0
					&& result.getMinutes() <= 0
					&& result.getSeconds() <= 0) {
				frameImage.setImageResource(R.drawable.frame_dark);
				dateLayout.setVisibility(View.VISIBLE);
				dateMessage.setText(getString(R.string.count_down_over_msg));
				daysText.setText("0" + "\n" + "Days");
				hoursText.setText("0" + "\n" + "Hours");
				minutesText.setText("0" + "\n" + "Minutes");
				secondsText.setText("0" + "\n" + "Seconds");
			} else if(result.getDays() >= 0) {
				frameImage.setImageResource(R.drawable.frame_dark);
				dateLayout.setVisibility(View.VISIBLE);
				dateMessage.setText(getString(R.string.count_down_msg));
				daysText.setText(result.getDays()+ "\n" + "Days");
				hoursText.setText(result.getHours()+ "\n" + "Hours");
				minutesText.setText(result.getMinutes()+ "\n" + "Minutes");
				secondsText.setText(result.getSeconds()+ "\n" + "Seconds");
			} else {
				frameImage.setImageResource(R.drawable.frame);
				dateLayout.setVisibility(View.GONE);
			}

			// Reschedules itself every second, so one message from startCountdown keeps the
			// ticking going until onDestroy removes it.
			countdownHandler.sendMessageDelayed(new Message(), 1000);
			return false;
		}
	});

	/**
	 * True only for a fragment that is found by its tag and is visible; an unknown tag gives
	 * false.
	 */
	private boolean isFragmentShown(String tag) {
		Fragment frag = getSupportFragmentManager().findFragmentByTag(tag);
		return (frag != null && frag.isVisible());
	}

	/**
	 * Both this method and onMakeCallClicked open the same DialerFragment under tag FRAG_IN_CALL.
	 * The interstitial load starts first so an ad can be ready when the screen is closed.
	 */
	private void onCallClicked(View v) {
		loadInterstitialAd();

		getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.slide_in_bottom, R.anim.stationary)
				.replace(R.id.frag_container, DialerFragment.newInstance(), "FRAG_IN_CALL")
				.commit();
	}

	private void onMakeCallClicked(View v) {
		loadInterstitialAd();

		getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.slide_in_bottom, R.anim.stationary)
				.replace(R.id.frag_container, DialerFragment.newInstance(), "FRAG_IN_CALL")
				.commit();
	}

	private void onGetCallClicked(View v) {
		loadInterstitialAd();

		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.slide_in_bottom, R.anim.stationary)
				.replace(R.id.frag_container, MakeCallFragment.newInstance(), "FRAG_GET_CALL")
				.commit();
	}

	/**
	 * Texting needs the companion game; without it, an install prompt is shown and no ad is
	 * loaded.
	 */
	private void onTextClicked(View v) {
		if(!DeviceHelper.isGameInstalled(this)) {
			new InstallPromptDialog(this, "To use the text feature please install the game!");
			return;
		}

		loadInterstitialAd();

		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.slide_in_bottom, R.anim.stationary)
				.replace(R.id.frag_container, TextingFragment.newInstance(), "FRAG_TEXT")
				.commit();
	}

	/**
	 * Only the first purchase in the list is checked. If any of its SKUs matches item_sku and it
	 * is in the PURCHASED state, ads are removed and acknowledgement starts. In every other case,
	 * including an empty list, the purchase flag is cleared and the ad container is shown again.
	 */
	private void handleInAppPurchases(BillingResult billingResult, List<Purchase> purchases) {
		boolean purchasesFound = false;

		if(!purchases.isEmpty()) {
			Purchase purchase = purchases.get(0);
			List<String> skus = purchase.getSkus();

			for(String sku : skus) {
				if(getString(R.string.item_sku).equals(sku) && isCompletedPurchase(purchase)) {
					purchasesFound = true;
					setPurchaseMade(true);
					acknowledgePurchases(purchases);
					break;
				}
			}
		}

		if(!purchasesFound) {
			setPurchaseMade(false);
		}
	}

	/**
	 * First launch shows the intro dialog (the fairy variant when fairies are enabled) and sets
	 * IsFirstGo. Later launches show the fairy choice while FAIRY_CHOSEN is false. Otherwise the
	 * rate prompt appears, but only when the app is not rated, the device is online and the game
	 * is not installed.
	 */
	private void showIntroDialog() {
		if(isResumed && !isFinishing()) {
			if(!prefs.getBoolean("IsFirstGo", false)) {
				if(DeviceHelper.isFairyEnabled()) {
					new FairyChoiceDialog(this, getString(R.string.intro_msg_fairy), this::updateFairyImage);
				} else {
					new InfoDialog(this, getString(R.string.intro_msg));
				}

				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("IsFirstGo", true);
				editor.apply();
			} else if(DeviceHelper.isFairyEnabled() && !prefs.getBoolean("FAIRY_CHOSEN", false)) {
				new FairyChoiceDialog(this, getString(R.string.choose_your_fairy), this::updateFairyImage);
			} else {
				if(!prefs.getBoolean("isRated", false)) {
					if (NetworkUtils.isConnected(this) && !DeviceHelper.isGameInstalled(this)) {
						new RatePromptDialog(this);
					}
				}
			}
		}
	}

	private void initAnalytics() {
		FirebaseAnalytics.getInstance(this);
	}

	/**
	 * Skipped once a purchase is recorded. The npa extra on AdMobAdapter asks for non-personalized
	 * ads whenever consent set non_personalized.
	 */
	private void loadBannerAd() {
		if(!prefs.getBoolean("isPurchaseMade", false)) {
			BannerAdView adView = new AdView(this);
			adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			adContainer.addView(adView);

			AdRequest adRequest;

			if(prefs.getBoolean("non_personalized", false)) {
				Bundle extras = new Bundle();
				extras.putString("npa", "1");

				adRequest = new AdRequest.AdRequestBuilder()
						.addNetworkExtrasBundle(AdMobAdapter.class, extras)
						.build();
			} else {
				adRequest = new AdRequest.AdRequestBuilder().build();
			}

			adView.setAdSize(getBannerAdSize());
			adView.loadAd(adRequest);
		}
	}

	private void loadInterstitialAd() {
		// After an ad loads, interstitialLoading stays true until the ad is dismissed or fails to
		// show, so opening more fragments does not start new loads while an ad is waiting.
		if(!interstitialLoading && !prefs.getBoolean("isPurchaseMade", false)) {
			AdRequest adRequest;

			if(prefs.getBoolean("non_personalized", false)) {
				Bundle extras = new Bundle();
				extras.putString("npa", "1");

				adRequest = new AdRequest.AdRequestBuilder()
						.addNetworkExtrasBundle(AdMobAdapter.class, extras)
						.build();
			} else {
				adRequest = new AdRequest.AdRequestBuilder().build();
			}

			interstitialLoading = true;

			InterstitialAd.load(this,
					"YOUR_INTERSTITIAL_AD_UNIT_ID",
					adRequest,
					new InterstitialAdLoadCallback() {
						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							mInterstitialAd = null;
							interstitialLoading = false;
						}

						@Override
						public void onAdLoaded(InterstitialAd interstitialAd) {
							mInterstitialAd = interstitialAd;

							mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
								@Override
								public void onAdShown() {
									// Called when the ad is shown.
								}

								@Override
								public void onAdFailedToShow(AdError adError) {
									// Called when the ad failed to show full screen content.
									mInterstitialAd = null;
									interstitialLoading = false;
								}

								@Override
								public void onAdDismissed() {
									// Called when fullscreen content is dismissed.
									mInterstitialAd = null;
									interstitialLoading = false;
								}
							});
						}
					});
		}
	}

	/**
	 * Only an OK result with a non-empty list launches the purchase flow, using the first details
	 * entry; a non-OK result or a null list ends without a message.
	 */
	private void onSkuDetailsLoaded(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
		if((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && (skuDetailsList != null)) {
			if(skuDetailsList.isEmpty()) {
				new InfoDialog(this, "Error - please try again.");
				return;
			}

			SkuDetails skuDetails = skuDetailsList.get(0);
			BillingFlowParams params = BillingFlowParams.newBuilder()
					.setSkuDetails(skuDetails)
					.build();
			billingClient.launchBillingFlow(this, params);
		}
	}

	/**
	 * Called from billing setup and from onResume. Before setup finishes it returns at once, and
	 * setup calls it again when done. Any exception from the query is swallowed.
	 */
	private void queryInAppPurchases() {
		if(!billingReady) {
			return;
		}

		try {
			billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this::handleInAppPurchases);

		} catch (Exception e) {
			// NO-OP
		}
	}

	/**
	 * Removal is skipped while paused or finishing, because a fragment commit after the state has
	 * been saved throws.
	 */
	private void hideFragment(String tag) {
		if(isResumed && !isFinishing()) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);

			if(fragment != null) {
				getSupportFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.anim.stationary, R.anim.slide_out_bottom)
						.remove(fragment)
						.commit();
			}
		}
	}

	/**
	 * Values 1 and 2 look up drawables by name at run time; any other stored value, including the
	 * default 0, gives the plain frame.
	 */
	private void updateFairyImage() {
		switch (prefs.getInt("FAIRY_NUMBER", 0)) {
			case 1:
				frameImage.setImageResource(getDrawableId("frame_1"));
				break;
			case 2:
				frameImage.setImageResource(getDrawableId("frame_2"));
				break;
			default:
				frameImage.setImageResource(R.drawable.frame);
				break;
		}
	}

	/**
	 * A purchase hides the ad container. No purchase shows the container and clears the
	 * acknowledgement flag, so a later purchase is acknowledged again.
	 */
	private void setPurchaseMade(boolean hasPurchase) {
		SharedPreferences.Editor editor = prefs.edit();

		if(hasPurchase) {
			adContainer.setVisibility(View.GONE);
		} else {
			adContainer.setVisibility(View.VISIBLE);
			editor.putBoolean("isPurchaseAcknowledged", false);
		}

		editor.putBoolean("isPurchaseMade", hasPurchase);
		editor.apply();
	}

	/**
	 * This sends only the first message; handleMessage schedules every later tick.
	 */
	private void startCountdown() {
		countdownHandler.sendMessageDelayed(new Message(), 1000);
	}

	/**
	 * Shows only an ad that has already loaded; nothing is loaded here.
	 */
	private void showInterstitial() {
		if(!prefs.getBoolean("isPurchaseMade", false)) {
			if (mInterstitialAd != null) {
				mInterstitialAd.show(this);
			}
		}
	}

	private void scheduleIntroDialog() {
		try {
			// Posted one second later on the current thread's looper, so the dialog runs after
			// onStart has set isResumed.
			new Handler().postDelayed(this::showIntroDialog, 1000);
		} catch(Exception e) {
			// NO-OP
		}
	}

	private void startBillingConnection() {
		// Finishing setup marks billing as ready whatever the response code is, and immediately
		// syncs existing purchases.
		billingClient.startConnection(new BillingSetupListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				billingReady = true;
				queryInAppPurchases();
			}

			@Override
			public void onBillingServiceDisconnected() {

			}
		});
	}

	/**
	 * After a purchase update, a visible texting screen is told to start texting again.
	 */
	private void refreshTextFragment() {
		if(isFragmentShown("FRAG_TEXT")) {
			TextingFragment frag = (TextingFragment) getSupportFragmentManager().findFragmentByTag("FRAG_TEXT");

			if(frag != null) {
				frag.startTexting();
			}
		}
	}

	/**
	 * Skipped once an acknowledgement has succeeded, or when offline. Each PURCHASED entry in the
	 * list gets its own acknowledge call, and all of them report to acknowledgeListener.
	 */
	private void acknowledgePurchases(List<Purchase> purchases) {
		if (!prefs.getBoolean("isPurchaseAcknowledged", false) && NetworkUtils.isConnected(this)) {
			for(Purchase purchase : purchases) {
				if(!isCompletedPurchase(purchase)) {
					continue;
				}
				AcknowledgeParams params = AcknowledgeParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();
				billingClient.acknowledgePurchase(params, acknowledgeListener);
			}
		}
	}

	private boolean isCompletedPurchase(Purchase purchase) {
		return purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
	}

	private boolean checkInternet() {
		boolean connected = NetworkUtils.isConnected(this);

		if(!connected) {
			new InfoDialog(this, "Please connect to the internet to perform this action");
		}

		return connected;
	}

	/**
	 * EEA or unknown locations store non_personalized=true and load only the banner. Other
	 * locations store personalized settings and also start analytics. Both paths write inEU before
	 * loading the banner, and apply() updates the in-memory values at once, so the banner reads
	 * the flags just written.
	 */
	private void requestConsent() {
		if(consentRequested) {
			return;
		}

		consentRequested = true;

		String publisherId = getString(R.string.gdpr_id);
		ConsentInformation consentInformation = ConsentInformation.getInstance(this);
		String[] publisherIds = {publisherId};

		consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
			@Override
			public void onFailedToUpdateConsentInfo(String reason) {
				consentRequested = false;
			}

			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				// When the activity is finishing, nothing is stored and the flag is reset for a
				// later attempt.
				if(!isFinishing()) {
					if (consentInformation.isRequestLocationInEeaOrUnknown()) {
						// EU consent required

						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("inEU", true);
						editor.putBoolean("non_personalized", true);
						editor.apply();

						loadBannerAd();
					} else {
						// Non EU:

						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("inEU", false);
						editor.putBoolean("non_personalized", false);
						editor.apply();

						loadBannerAd();
						initAnalytics();
					}
				} else {
					consentRequested = false;
				}
			}
		});
	}

	/**
	 * Purchase results from the billing flow arrive in onPurchasesUpdated; the builder also
	 * enables pending purchases. The connection starts right away.
	 */
	private void initBillingClient() {
		billingClient = BillingClient.newBuilder(this)
				.enablePendingPurchases()
				.setListener(this::onPurchasesUpdated)
				.build();
		startBillingConnection();
	}

	/**
	 * Converts the display width from pixels to dp for the adaptive size. For example, 1080 px at
	 * density 2.75 gives 392.7, which truncates to 392 dp.
	 */
	private AdSize getBannerAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = outMetrics.density;

		float adWidthPixels = outMetrics.widthPixels;

		return AdSize.getAdaptiveBannerSize(this, (int)(adWidthPixels / density));
	}

	/**
	 * getIdentifier returns 0 when no drawable with that name exists.
	 */
	private int getDrawableId(String drawableLabel) {
		return getResources().getIdentifier(drawableLabel, "drawable", getPackageName());
	}

	private void initViews() {
		frameImage = findViewById(R.id.imgFrame);
		adContainer = findViewById(R.id.adContainerView);
		View btnCall = findViewById(R.id.btnCall);

		// During Christmas or New Year, the call button is hidden and gets no listener, and the
		// santa group is shown instead.
		if(DeviceHelper.isChristmas() || DeviceHelper.isNewYear()) {
			btnCall.setVisibility(View.GONE);
			findViewById(R.id.santa_group).setVisibility(View.VISIBLE);
		} else {
			btnCall.setOnClickListener(this::onCallClicked);
		}

		findViewById(R.id.btnMakeCall).setOnClickListener(this::onMakeCallClicked);
		findViewById(R.id.btnGetCall).setOnClickListener(this::onGetCallClicked);
		findViewById(R.id.btnText).setOnClickListener(this::onTextClicked);

		dateLayout = findViewById(R.id.dateLayout);
		dateMessage = dateLayout.findViewById(R.id.txtDateMessage);
		daysText = dateLayout.findViewById(R.id.txtDays);
		hoursText = dateLayout.findViewById(R.id.txtHours);
		minutesText = dateLayout.findViewById(R.id.txtMinutes);
		secondsText = dateLayout.findViewById(R.id.txtSeconds);

		if(DeviceHelper.isChristmas()) {
			DeviceHelper.applyGradient(findViewById(R.id.rootLayout), new int[]{0xFF800000, 0xFFFF0000});
		}
	}

	/**
	 * An OK result with at least one PURCHASED entry removes ads and starts acknowledgement; an OK
	 * result with only pending entries returns without any change. ITEM_ALREADY_OWNED re-syncs
	 * from the store. Cancellation and other errors return before the texting refresh at the end.
	 */
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
		if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && (list != null)) {
			// Handle successful purchases
			boolean completed = false;

			for(Purchase purchase : list) {
				if(isCompletedPurchase(purchase)) {
					completed = true;
					break;
				}
			}

			if(!completed) {
				return;
			}

			setPurchaseMade(true);
			acknowledgePurchases(list);
		} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
			// Handle an error caused by a user cancelling the purchase flow:
			return;
		} else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

			queryInAppPurchases();

			new InfoDialog(this, getString(R.string.already_purchased));
		} else {
			// Handle any other error codes:
			new InfoDialog(this, getString(R.string.error_please_try_again));
			return;
		}

		refreshTextFragment();
	}

	/**
	 * Re-applying the stored flag restores the ad container's visibility after the fragment
	 * closes; the interstitial appears only when no purchase is recorded.
	 */
	@Override
	public void endFragment(String callingFragment) {
		hideFragment(callingFragment);
		boolean purchaseMade = prefs.getBoolean("isPurchaseMade", false);
		setPurchaseMade(purchaseMade);

		if(!purchaseMade) {
			showInterstitial();
		}
	}

	/**
	 * When billing is not connected, the user is asked to retry, and a new client is built and
	 * connected.
	 */
	@Override
	public void startPurchase() {
		if(billingClient.isReady()) {
			List<String> skuList = new ArrayList<>();
			skuList.add(getString(R.string.item_sku));
			SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
			params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
			billingClient.querySkuDetailsAsync(params.build(), this::onSkuDetailsLoaded);
		} else {
			new InfoDialog(this, getString(R.string.unable_to_perfom_action_please_try_again));
			initBillingClient();
		}
	}

	/**
	 * Runs the platform back handling directly, skipping this class's fragment and rate-prompt
	 * logic.
	 */
	@Override
	public void finishBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onRateAppClicked() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isRated", true);
		editor.apply();

		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(getString(R.string.rate_address)));
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			Toast toast = Toast.makeText(getApplicationContext(),
					"Unable to open", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	@Override
	public void onInstallGameClicked() {
		if (!NetworkUtils.isConnected(this)) {
			new InfoDialog(this, getString(R.string.no_internet_msg));
			return;
		}
		Intent installIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://promo.example/tryfartphonecall"))
				.addCategory(Intent.CATEGORY_BROWSABLE);
		ActivityLauncher.launch(this, installIntent, 7, "InstallApiActivity");
	}

	@Override
	public void onBackPressed() {
		String[] callingFragments = new String[] {
				"FRAG_IN_CALL",
				"FRAG_TEXT",
				"FRAG_GET_CALL"
		};
		boolean fragmentClosed = false;

		// Back closes any open calling screen in place of the activity; endFragment may then show
		// an interstitial.
		for(String callingFragment: callingFragments) {
			// The loop does not stop at the first match, so every visible calling fragment is
			// ended.
			if(isFragmentShown(callingFragment)) {
				fragmentClosed = true;
				endFragment(callingFragment);
			}
		}

		if(!fragmentClosed) {
			// The activity closes directly when offline, when already rated, or when the game is
			// installed; otherwise the exit rate prompt appears.
			if (!NetworkUtils.isConnected(this) || prefs.getBoolean("isRated", false) || DeviceHelper.isGameInstalled(this)) {
				super.onBackPressed();
			} else {
				new ExitRatePromptDialog(this);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);

		initViews();

		updateFairyImage();

		initBillingClient();

		scheduleIntroDialog();

		// The countdown runs only during the Christmas or Easter period.
		if(DeviceHelper.isChristmas() || DeviceHelper.isEaster()) {
			startCountdown();
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the pending tick, which stops the self-rescheduling handler from updating the
		// views after destruction.
		countdownHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if(id == R.id.install_this_game) {
			if (checkInternet()) {
				onInstallGameClicked();
			}
		} else if(id == R.id.privacy_policy) {
			if(checkInternet()) {
				try {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(getString(R.string.privacy_policy_url)));
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"Unable to open", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		} else if(id == R.id.share_this_app) {
			if(checkInternet()) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				intent.putExtra(Intent.EXTRA_SUBJECT, "Try '" + getString(R.string.app_name) + "' Android app.");
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.store_address) + " ");
				startActivity(Intent.createChooser(intent, "Share this app!"));
			}
		} else if(id == R.id.remove_the_adverts) {
			// Removing adverts starts the same purchase as the texting setup's purchase button.
			if(checkInternet()) {
				// Removing adverts starts the same purchase flow that the texting screen triggers
				// through startPurchase.
				startPurchase();
			}
		} else if(id == R.id.disclaimer) {
			new InfoDialog(this, getString(R.string.intro_msg));
		} else if(id == R.id.choose_fairy) {
			new FairyChoiceDialog(this, getString(R.string.choose_your_fairy), this::updateFairyImage);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		isResumed = false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The install item is hidden once the game is present, and the fairy item appears only
		// when fairies are enabled.
		menu.findItem(R.id.install_this_game).setVisible(!DeviceHelper.isGameInstalled(this));
		menu.findItem(R.id.choose_fairy).setVisible(DeviceHelper.isFairyEnabled());

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		isResumed = true;
		// Re-syncs purchases on every resume so the ad state follows the store's current list;
		// before billing is ready, this returns at once.
		queryInAppPurchases();
	}

	@Override
	public void onStart() {
		super.onStart();
		isResumed = true;
		// Runs on every start, but returns early while an earlier request has succeeded or is
		// still in flight.
		requestConsent();
	}

	@Override
	public void onRateAppWithNetworkCheck() {
		// Unlike onRateAppClicked, this checks the network first and marks the app as rated only
		// when it is online.
		if(NetworkUtils.isConnected(this)) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("isRated", true);
			editor.apply();

			try {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(getString(R.string.rate_address)));
				startActivity(i);
			} catch (ActivityNotFoundException e) {
				Toast toast = Toast.makeText(this,
						"Unable to open", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else {
			new InfoDialog(this, getString(R.string.no_internet_msg));
		}
	}
}
