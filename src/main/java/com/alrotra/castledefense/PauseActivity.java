package com.alrotra.castledefense;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Pause screen that Back opens over the game. MainActivity pauses and resumes the game itself as
 * this screen opens and closes.
 */
public class PauseActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which would otherwise throw.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.pause_activity);

		FrameLayout adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
		// The shared banner may still sit in an earlier screen's container.
		if(IntroActivity.bottomAdView != null) {
			// addView throws if the view still has a parent, so the banner is detached first.
			if(IntroActivity.bottomAdView.getParent() != null) {
				((ViewGroup)IntroActivity.bottomAdView.getParent()).removeView(IntroActivity.bottomAdView);
			}
			adContainer.addView(IntroActivity.bottomAdView);
		}

		findViewById(R.id.resume_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Ends every thread that loops on MainActivity.running, then closes the game.
		findViewById(R.id.exit_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MainActivity.running = false;
				// Finishes this screen and the game activity beneath it in the task.
				finishAffinity();
			}
		});
	}
}
