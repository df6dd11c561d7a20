package com.alrotra.castledefense;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.l;
import com.google.android.gms.ads.m;
import com.google.android.gms.ads.o;

/**
 * Keeps at most one interstitial loaded and loads the next one after each is dismissed.
 */
public class InterstitialManager {

	Context context;
	com.google.android.gms.ads.b0.a_2 interstitialAd;
	
	public InterstitialManager(Context context) {
		this.context = context;
		
		o.a(context, new com.google.android.gms.ads.a0.c_2() {
			@Override
			public void a(com.google.android.gms.ads.a0.b_2 bean) {
			}
		});
		
		loadAd();
	}
	
	private void loadAd() {
		com.google.android.gms.ads.f adRequest = new com.google.android.gms.ads.f.a_2().c();
		com.google.android.gms.ads.b0.a_2.a(context, context.getString(R.string.interstitial_id), adRequest, new com.google.android.gms.ads.b0.b_2() {
			@Override
			public void a(m bean) {
				// Failure leaves no ad; the next showAd call retries the load.
				interstitialAd = null;
			}
			
			@Override
			public void b(com.google.android.gms.ads.b0.a_2 ad) {
				interstitialAd = ad;
				ad.b(new l() {
					@Override
					public void b() {
						interstitialAd = null;
						loadAd();
					}
					@Override
					public void c(com.google.android.gms.ads.a_2 adError) {
						interstitialAd = null;
					}
				});
			}
		});
	}
	
	public void showAd(Activity activity) {
		if(interstitialAd != null) {
			interstitialAd.d(activity);
		} else {
			loadAd();
		}
	}
}
