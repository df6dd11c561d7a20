/*
 * Loads and shows one Google Mobile Ads interstitial at a time, keeping the loaded ad in
 * interstitialAd, or null when none is ready. The constructor starts SDK initialization and the
 * first load together. loadAd's callbacks set or clear the field, and dismissing a shown ad starts
 * the next load. showAd displays the ready ad or, if none is ready, only requests one, so that
 * call shows nothing.
 */
package com.alrotra.castledefense;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialManager {

	Context context;
	InterstitialAd interstitialAd;
	
	public InterstitialManager(Context context) {
		this.context = context;
		
		MobileAds.initialize(context, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus status) {
			}
		});
		
		loadAd();
	}
	
	private void loadAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		InterstitialAd.load(context, context.getString(R.string.interstitial_id), adRequest, new InterstitialAdLoadCallback() {
			@Override
			public void onAdFailedToLoad(LoadAdError error) {
				interstitialAd = null;
			}
			
			@Override
			public void onAdLoaded(InterstitialAd ad) {
				interstitialAd = ad;
				ad.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdDismissedFullScreenContent() {
						interstitialAd = null;
						// Reload right away so an ad can be ready for the next showAd.
						loadAd();
					}
					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
						interstitialAd = null;
					}
				});
			}
		});
	}
	
	public void showAd(Activity activity) {
		if(interstitialAd != null) {
			interstitialAd.show(activity);
		} else {
			loadAd();
		}
	}
}
