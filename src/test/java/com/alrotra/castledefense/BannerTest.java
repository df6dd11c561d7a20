/*
 * Starts the game through GameHost and checks where the shared top banner lands and whether it
 * shows: once with Robolectric's default network, and once with the active network cleared before
 * the start. startedContainer does the common start for both tests, and tearDown stops the game's
 * threads after each test so that none run on into the next.
 */
package com.alrotra.castledefense;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The top banner sits in the game's banner container, shown only with a network.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class BannerTest {

	Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() throws Exception {
		GameHost.stopGame();
	}

	View startedContainer() {
		MainActivity game = GameHost.startGame().get();
		View container = game.findViewById(R.id.ad_view_container);
		// Fails at once if the banner was left in another screen's container instead of being
		// moved into the game's.
		assertEquals(container, IntroActivity.topAdView.getParent());
		// The save thread starts beside the banner thread.
		GameHost.waitFor("the game's threads", () -> new File(context.getFilesDir(), "savedData.dat").exists());
		return container;
	}

	@Test
	public void shownWithANetwork() {
		View container = startedContainer();
		// Runs any posted work on the main looper first, so a pending visibility change would show
		// up before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, container.getVisibility());
	}

	@Test
	public void goneWithoutOne() {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Set before startGame so that the game sees no active network from its start.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		View container = startedContainer();
		// This is polled rather than asserted at once, since the container is hidden only after
		// the game's threads run; waitFor fails after 20 s.
		GameHost.waitFor("the banner to go", () -> container.getVisibility() == View.GONE);
	}
}
