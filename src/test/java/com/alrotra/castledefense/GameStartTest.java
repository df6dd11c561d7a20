/*
 * Drives a full start with native graphics and the canvas-backed surface shadow. The first test
 * goes from the splash to the start screen and into a stage, drags the aim, and saves a PNG of
 * each screen. The second pauses the game and destroys the surface, then resumes it, and counts
 * render-loop threads by scanning the stack of every live thread. tearDown stops the game's
 * threads so that none outlive a test.
 */
package com.alrotra.castledefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the splash opens the game, the start button starts a stage, the aim is dragged for a
 * few seconds of play, and both screens are written to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi", shadows = GameHost.ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStartTest {

	@After
	public void tearDown() throws Exception {
		GameHost.stopGame();
	}

	@Test
	public void startsFromTheSplashAndPlays() throws Exception {
		GameHost.startGame();
		MainSurfaceView view = GameHost.showSurface();
		// The start screen is up, but no stage runs before the tap.
		assertFalse(view.playing);
		GameHost.saveScreen(view, "start");

		// A tap at the centre of the screen hits the start button.
		GameHost.tap(view, view.width / 2f, view.height / 2f);
		assertTrue(view.playing);
		assertEquals(100, view.enemies.length);
		for (int i = 0; i < 30; i++) {
			// The drags swing left and right by 30% of the width with a slight upward pull. Thirty
			// drags about 100 ms apart give roughly three seconds of play.
			GameHost.dragAim(view, (i % 2 == 0 ? 1 : -1) * view.width * 0.3f, -view.height * 0.01f);
			Thread.sleep(100);
		}
		GameHost.saveScreen(view, "play");
		assertTrue(view.playing);
		// The stage is still running, because not all 100 enemies are down.
		assertTrue(view.killCount < 100);
	}

	/** The threads that run the render loop, MainSurfaceView.run. */
	static int renderLoops() {
		// Counts each frame of MainSurfaceView.run across all threads' stacks, so one thread with
		// run on its stack twice would count twice.
		int loops = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().equals(MainSurfaceView.class.getName()) && frame.getMethodName().equals("run")) {
					loops++;
				}
			}
		}
		return loops;
	}

	@Test
	public void leavingAndReturningKeepsOneRenderLoop() {
		ActivityController<MainActivity> game = GameHost.startGame();
		MainSurfaceView view = GameHost.showSurface();
		GameHost.CanvasHolder holder = (GameHost.CanvasHolder) view.getHolder();
		game.pause();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
		// Once the surface is destroyed after the pause, no render loop may remain.
		assertEquals(0, renderLoops());

		game.resume();
		GameHost.showSurface();
		GameHost.waitFor("a frame on the new surface", () -> holder.frame.getPixel(0, 0) != 0);
		// Exactly one loop must be left: the new surface starts one, and no loop from before the
		// pause may survive.
		assertEquals(1, renderLoops());
	}
}
