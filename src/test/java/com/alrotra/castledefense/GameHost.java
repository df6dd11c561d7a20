package com.alrotra.castledefense;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part that a device does and Robolectric does not: media info for every sound, the
 * surface callbacks, a canvas over a bitmap for the render loop, and the game's task.
 */
final class GameHost {

	/** The activities opened in the game's task, oldest first. */
	static final List<Activity> task = new ArrayList<>();

	/**
	 * finishAffinity finishes every activity of the task, as the system does.
	 */
	@Implements(Activity.class)
	public static class ShadowTaskActivity extends ShadowActivity {
		@Implementation
		@Override
		protected void finishAffinity() {
			// Only activities added through open are finished; activities built any other way stay
			// open.
			for (Activity activity : task) {
				activity.finish();
			}
		}
	}

	/**
	 * A SurfaceView whose holder hands the render loop a canvas over a bitmap of the view's size.
	 */
	@Implements(SurfaceView.class)
	public static class ShadowGameSurface extends ShadowSurfaceView {
		/**
		 * One holder per view, so the game's callbacks and the frame that showSurface sets stay
		 * with it across getHolder calls.
		 */
		final CanvasHolder holder = new CanvasHolder();

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	static class CanvasHolder extends ShadowSurfaceView.FakeSurfaceHolder {
		Bitmap frame;

		@Override
		public Canvas lockHardwareCanvas() {
			// Each lock gives a fresh canvas over the same frame, which showSurface must set
			// first.
			return new Canvas(frame);
		}

		/**
		 * Nothing is posted; the frame bitmap itself is what saveScreen reads.
		 */
		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
		}
	}

	private GameHost() {
	}

	/** Opens an activity in the game's task. */
	static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		// setup takes the activity through create, start, resume and visible.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		// Recorded so that ShadowTaskActivity can finish it.
		task.add(controller.get());
		return controller;
	}

	/** Starts the splash, lets its second pass and starts the game from the intent it sent. */
	static ActivityController<MainActivity> startGame() {
		// Every sound plays as one second of media.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Cleared so that finishAffinity never reaches an earlier test's activities.
		task.clear();
		IntroActivity intro = open(IntroActivity.class, null).get();
		// The splash starts the game after 1 s of looper time, and idleFor moves the clock that
		// far.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertTrue("the splash started nothing", next != null && intro.isFinishing());
		// The game is opened with the splash's own intent, so anything the splash put in it is
		// kept.
		return open(MainActivity.class, next);
	}

	/** Creates the surface as a device's window does, then waits for the start screen. */
	static MainSurfaceView showSurface() {
		MainSurfaceView view = MainActivity.surfaceView;
		// The view has no size until layout, and the bitmap needs one.
		waitFor("layout", () -> view.getWidth() > 0);
		CanvasHolder holder = (CanvasHolder) view.getHolder();
		holder.frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// surfaceCreated comes before surfaceChanged, in the same order as a device.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		}
		waitFor("the start screen", () -> view.surfaceReady);
		return view;
	}

	/** Shows the start screen of the given stage and taps its start button. */
	static MainSurfaceView startStage(int towerLevel) {
		// Set before the start screen is drawn, so the screen and the stage both use this level.
		MainActivity.savedData.towerLevel = towerLevel;
		MainSurfaceView view = showSurface();
		// The start button covers the centre of the screen.
		tap(view, view.width / 2f, view.height / 2f);
		return view;
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	static void waitFor(String what, BooleanSupplier condition) {
		// Wall-clock time, because the game's threads run in real time.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			// A real pause: Robolectric's SystemClock.sleep only moves its clock on.
			LockSupport.parkNanos(5_000_000);
		}
	}

	static void touch(MainSurfaceView view, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static void tap(MainSurfaceView view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	/** Drags the aim by (dx, dy) screen pixels of aim motion, in small finger steps. */
	static void dragAim(MainSurfaceView view, float dx, float dy) {
		float x = view.width / 2f, y = view.height / 2f;
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++) {
			// The aim moves 1.8 times the finger's motion, so the finger moves dx / 1.8. For
			// example, dx = 180 is a 100 px drag in ten 10 px steps.
			touch(view, MotionEvent.ACTION_MOVE, x + dx / 1.8f * i / 10, y + dy / 1.8f * i / 10);
		}
		touch(view, MotionEvent.ACTION_UP, x + dx / 1.8f, y + dy / 1.8f);
	}

	/** Writes the last drawn frame to target/screens/NAME.png. */
	static void saveScreen(MainSurfaceView view, String name) throws Exception {
		CanvasHolder holder = (CanvasHolder) view.getHolder();
		// A new bitmap is all zero, so a non-zero corner pixel means a frame has been drawn.
		waitFor("a drawn frame", () -> holder.frame.getPixel(0, 0) != 0);
		Bitmap copy;
		// Copied under the holder's lock, the same lock the stage tests hold while they read game
		// state.
		synchronized (holder) {
			copy = holder.frame.copy(Bitmap.Config.ARGB_8888, false);
		}
		File dir = new File("target/screens");
		// This path is relative to the working directory of the test run.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			copy.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Ends the game's threads, which all loop on MainActivity.running. */
	static void stopGame() throws InterruptedException {
		MainActivity.running = false;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// A thread that joined itself would only wait out the full 5 s.
			if (thread == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement frame : thread.getStackTrace()) {
				// interrupt wakes a game thread out of sleep, and join waits up to 5 s for each
				// thread.
				if (frame.getClassName().startsWith("com.alrotra.castledefense")) {
					thread.interrupt();
					thread.join(5000);
					break;
				}
			}
		}
	}
}
