package com.alrotra.castledefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The 100th kill, or the boss, clears the stage; a boss clear also shows an interstitial.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi", shadows = GameHost.ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StageClearTest {

	ActivityController<MainActivity> game;
	SaveData data;
	MainSurfaceView view;

	@Before
	public void openGame() {
		game = GameHost.startGame();
		data = MainActivity.savedData;
	}

	@After
	public void tearDown() throws Exception {
		GameHost.stopGame();
	}

	@Test
	public void theHundredthKillClearsTheStageIntoABossStage() {
		data.level = 100;
		data.stageNumber = 100;
		view = GameHost.startStage(4);
		synchronized (view.getHolder()) {
			view.killCount = 99;
		}
		GameHost.waitFor("the stage clear", () -> data.towerLevel == 5);
		synchronized (view.getHolder()) {
			assertFalse(view.playing);
			assertTrue(view.victoryTimer > 0);
			assertTrue(view.bossLevel);
		}

		// The sprites are reloaded at the boss's size, corpses keeping their art's aspect ratio.
		int bossWidth = view.width / 6 + (int) (view.width * 0.2f);
		Bitmap corpseArt = BitmapFactory.decodeResource(game.get().getResources(), ResourceIds.labelIds[9]);
		GameHost.waitFor("the boss sprites", () -> view.deadEnemyFrames[9].getWidth() == bossWidth);
		assertEquals(bossWidth, view.enemyFrames[3].getWidth());
		assertEquals((int) (corpseArt.getHeight() / (corpseArt.getWidth() / (float) bossWidth)), view.deadEnemyFrames[9].getHeight());

		GameHost.waitFor("the start screen", () -> view.victoryTimer == 0);
		assertFalse(view.playing);
		assertTrue(view.music.isPlaying());
	}

	@Test
	public void aBossClearShowsAnInterstitial() {
		Object loadedAd = IntroActivity.adManager.interstitialAd;
		data.stageNumber = 5000;
		view = GameHost.startStage(5);
		GameHost.waitFor("the boss clear", () -> data.towerLevel == 6);
		synchronized (view.getHolder()) {
			assertFalse(view.bossLevel);
			assertTrue(view.victoryTimer > 0);
			assertTrue(data.kills >= 500);
		}
		GameHost.waitFor("the next interstitial", () -> IntroActivity.adManager.interstitialAd != loadedAd
				&& IntroActivity.adManager.interstitialAd != null);
	}
}
