/*
 * Hosts the game screen. onCreate sets running and fullscreen, then StartupTask, on the UI thread,
 * inflates the layout, stores the surface view in a static field, moves the shared top banner into
 * the ad container and loads saved progress. Afterwards two background threads loop while running
 * is true: one saves savedData every 1.5 s, the other re-checks the network every 60 s to show or
 * hide the banner. onPause and onResume toggle the view's paused flag and its music.
 */
package com.alrotra.castledefense;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class MainActivity extends Activity {

	static MainSurfaceView surfaceView;
	static boolean running;
	static SaveData savedData;
	static LinearLayout loadingLayout;
	
	FrameLayout adContainer;
	
	private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager
          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
	
	@Override
	public void onBackPressed() {		
		startActivity(new Intent(this, PauseActivity.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		running = true;
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		new StartupTask().execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Skipped when running is false or no surface view has been stored yet.
		if (running && surfaceView != null) {
			surfaceView.paused = true;
			if(surfaceView.music != null && surfaceView.music.isPlaying()) {
				surfaceView.music.pause();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (running && surfaceView != null) {
			surfaceView.paused = false;
			if(surfaceView.music != null && !surfaceView.music.isPlaying()) {
				surfaceView.music.start();
			}
		}
	}

	public class StartupTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			setContentView(R.layout.main_activity);

			surfaceView = (MainSurfaceView) findViewById(R.id.mainSurfaceView);
			loadingLayout = (LinearLayout) findViewById(R.id.loading);
			
			adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
	        if(IntroActivity.topAdView != null) {
	        	// A View can have only one parent, so the shared banner is detached from any
	        	// earlier container first; adding a view that is still attached throws
	        	// IllegalStateException.
	        	if(IntroActivity.topAdView.getParent() != null) {
	        		((ViewGroup)IntroActivity.topAdView.getParent()).removeView(IntroActivity.topAdView);
	        	}
	        	adContainer.addView(IntroActivity.topAdView);
	        }

			savedData = new SaveData();
			// Defaults stay when neither the save nor its backup exists; if both exist but cannot
			// be read, load returns null.
			if(SaveManager.exists(getBaseContext(), "savedData.dat")) {
				savedData = (SaveData) SaveManager.load(getBaseContext(), "savedData.dat");
			}
		}

		@Override
		protected Void doInBackground(Void... params) {			
			// No background work; the task only runs onPreExecute and then onPostExecute on the UI
			// thread.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// periodically persist the save data
			new Thread(new Runnable() {
				public void run() {
					while (running) {
						if (savedData != null) {
							SaveManager.save(getBaseContext(), "savedData.dat", savedData);
						}

						try {
							Thread.sleep(1500);
						} catch (Exception exception) {
							exception.printStackTrace();
						}
					}
				}
			}).start();
			
			// show the banner only while a network connection is available
			new Thread(new Runnable() {
				public void run() {
					while (running) {
						// Visibility may be changed only on the UI thread, so the check is posted
						// there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(isNetworkConnected()){
									adContainer.setVisibility(View.VISIBLE);
								} else {
									adContainer.setVisibility(View.GONE);
								}
							}
						});
						
						try {
							Thread.sleep(60000);
						} catch (Exception exception) {
							exception.printStackTrace();
						}
					}
				}
			}).start();
		}

	}
}
