/*
 * Each test starts the game, presses Back and checks that the recorded intent names PauseActivity.
 * Robolectric records that start without performing it, so setup pauses the game itself and opens
 * the pause screen with GameHost.open, which also adds it to the task list. The ShadowTaskActivity
 * shadow makes finishAffinity finish every activity in that list, and the exit test depends on
 * this.
 */
package com.alrotra.castledefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Back opens the pause screen, which resumes the game or leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi", shadows = GameHost.ShadowTaskActivity.class)
public class PauseTest {

	ActivityController<MainActivity> game;
	PauseActivity pause;

	/** Back in the game, and the pause screen covering it. */
	@Before
	public void openPause() {
		game = GameHost.startGame();
		game.get().onBackPressed();
		Intent next = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(PauseActivity.class.getName(), next.getComponent().getClassName());
		// Pausing before opening the screen matches a device, where the game gets onPause as the
		// pause screen covers it.
		game.pause();
		pause = GameHost.open(PauseActivity.class, next).get();
	}

	@After
	public void tearDown() throws Exception {
		GameHost.stopGame();
	}

	@Test
	public void pausesTheGameUntilResume() {
		assertTrue(MainActivity.surfaceView.paused);
		assertFalse(MainActivity.surfaceView.music.isPlaying());
		// The pause screen has taken the bottom banner into its own container.
		assertEquals(pause.findViewById(R.id.ad_view_container), IntroActivity.bottomAdView.getParent());

		pause.findViewById(R.id.resume_button).performClick();
		assertTrue(pause.isFinishing());
		// Resume is driven by hand, because finishing the pause screen does not resume the game
		// here.
		game.resume();
		assertFalse(MainActivity.surfaceView.paused);
		assertTrue(MainActivity.surfaceView.music.isPlaying());
		assertTrue(MainActivity.running);
	}

	@Test
	public void exitStopsAndClosesTheGame() {
		pause.findViewById(R.id.exit_button).performClick();
		assertFalse(MainActivity.running);
		assertTrue(pause.isFinishing());
		// The game finishes as well, because GameHost.open put both activities in the task list
		// that finishAffinity walks.
		assertTrue(game.get().isFinishing());
	}
}
