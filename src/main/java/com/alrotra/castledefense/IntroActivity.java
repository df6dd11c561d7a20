/*
 * Splash screen that prepares app-wide objects in static fields, then hands off to MainActivity
 * after one second. onCreate loads the font, creates the interstitial manager and two banners, one
 * adaptive to the screen width and one fixed size, and posts startMainTask on the handler. A back
 * press removes that task, so the main screen does not open after the user leaves. MainActivity
 * later reads topAdView from here.
 */
package com.alrotra.castledefense;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class IntroActivity extends Activity {

	static InterstitialManager adManager;
	static AdView topAdView, bottomAdView;
	static Typeface font;

	Handler handler = new Handler();
	Runnable startMainTask = new Runnable() {
		public void run() {
			Intent intent = new Intent(IntroActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	};

	private AdSize createAdSize() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		int widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;
		// Adaptive banners take their width in dp, so the pixel width is divided by density; for
		// example 1080 px at density 3.0 gives 360 dp.
		int adWidth = (int) (widthPixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(IntroActivity.this, adWidth);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		handler.removeCallbacks(startMainTask);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.intro_activity);

		font = Typeface.createFromAsset(getAssets(), "NanumBarunGothicBold.ttf");
		adManager = new InterstitialManager(getApplicationContext());
		
		// Built on the application context, so the static views keep no reference to this
		// short-lived activity.
		topAdView = new AdView(getApplicationContext());
		topAdView.setAdUnitId(getString(R.string.banner_id));
		topAdView.setAdSize(createAdSize());
		topAdView.loadAd(new AdRequest.Builder().build());
		
		bottomAdView = new AdView(getApplicationContext());
		bottomAdView.setAdUnitId(getString(R.string.banner_id));
		bottomAdView.setAdSize(AdSize.BANNER);
		bottomAdView.loadAd(new AdRequest.Builder().build());
		
		handler = new Handler();
		handler.postDelayed(startMainTask, 1000);	
	}
}
