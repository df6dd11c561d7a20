package com.alrotra.castledefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.util.DataSource;

/**
 * A stage: start spawns it; the hero's and the soldiers' shots hit; kills and the falling coin pay;
 * the 100th kill or the boss clears it, a boss clear with an interstitial; enemies at the castle
 * drain it to defeat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi", shadows = GameHost.ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StageTest {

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

	DataSource sourceOf(int rawId) {
		// MediaPlayer.create sets the data source the way the game does, so the two can be
		// compared.
		return shadowOf(MediaPlayer.create(game.get(), rawId)).getDataSource();
	}

	@Test
	public void startSpawnsAHundredEnemiesToStageMusic() {
		// At stage 3 every enemy has 15 health.
		view = GameHost.startStage(3);
		assertTrue(view.playing);
		assertEquals(100, view.enemies.length);
		for (Enemy enemy : view.enemies) {
			assertEquals(15f, enemy.maxHealth, 0f);
		}
		assertEquals(sourceOf(R.raw.waterford), shadowOf(view.music).getDataSource());

		// The highest enemy is above the screen, out of reach of shots, and animates all the same.
		Enemy highest = view.enemies[0];
		float frame = highest.frame;
		GameHost.waitFor("the enemies to animate", () -> highest.frame != frame);
	}

	@Test
	public void everyFifthStageIsOneBoss() {
		// Stage 5 is a single boss with 2500 health and its own music.
		view = GameHost.startStage(5);
		assertEquals(1, view.enemies.length);
		assertEquals(2500f, view.enemies[0].maxHealth, 0f);
		assertEquals(sourceOf(R.raw.asking_questions), shadowOf(view.music).getDataSource());
	}

	boolean hitFor(int damage) {
		for (Enemy enemy : view.enemies) {
			for (Bullet label : enemy.bullets) {
				if (label.damage == damage) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void shotsHitAndKillsPay() {
		// The hero's shots deal the level, 2 here, and the soldiers' shots deal stageNumber, 3
		// here, so a damage label shows who hit.
		data.level = 2;
		data.stageNumber = 3;
		view = GameHost.startStage(2);
		synchronized (view.getHolder()) {
			// The coin is held far above the screen, so that only kills pay here.
			view.coinDrop.positionY = -1e9f;
		}
		// Aims upward by 40% of the height, into the enemies.
		GameHost.dragAim(view, 0, -view.height * 0.4f);
		GameHost.waitFor("hits by the hero and the soldiers, and kills", () -> {
			synchronized (view.getHolder()) {
				return hitFor(2) && hitFor(3) && view.killCount >= 3;
			}
		});
		synchronized (view.getHolder()) {
			// Each kill pays the stage, 2 here, so the balance is twice the kill count.
			assertEquals(2 * view.killCount, data.kills);
		}
	}

	@Test
	public void theCoinPaysOnceWhenTheCrosshairCoversIt() {
		// At stage 41 the coin pays 41.
		view = GameHost.startStage(41);
		Particle coin = view.coinDrop;
		// The coin is caught a third of the way down or lower, far below where the next coin drops
		// in, so that the next coin cannot reach the crosshair while the label rises.
		GameHost.waitFor("the coin to fall", () -> coin.positionY > view.height / 3f);
		// The game is paused so the coin holds still between reading its place and the drag.
		game.pause();
		float dx, dy;
		synchronized (view.getHolder()) {
			dx = coin.positionX - view.touchTarget.x;
			dy = coin.positionY - view.touchTarget.y;
		}
		GameHost.dragAim(view, dx, dy);
		game.resume();
		GameHost.waitFor("the catch", () -> data.kills > 0);
		// The check waits until the label has risen, so a second payment would already show.
		GameHost.waitFor("the label to rise", () -> coin.lifetime <= 50);
		synchronized (view.getHolder()) {
			// Exactly one payment of 41.
			assertEquals(41, data.kills);
		}
	}

	/** Waits for the corpse reload at the given width, then checks it keeps the art's aspect ratio. */
	void assertCorpsesReloadedAt(int enemyWidth) {
		Bitmap corpseArt = BitmapFactory.decodeResource(game.get().getResources(), ResourceIds.corpseIds[9]);
		GameHost.waitFor("the sprites at width " + enemyWidth, () -> view.deadEnemyFrames[9].getWidth() == enemyWidth);
		// The height is scaled by the same factor as the width. For example, 200 × 300 art at
		// width 100 gives a height of 150.
		assertEquals((int) (corpseArt.getHeight() / (corpseArt.getWidth() / (float) enemyWidth)), view.deadEnemyFrames[9].getHeight());
	}

	@Test
	public void theHundredthKillClearsTheStageIntoABossStage() {
		data.level = 100;
		data.stageNumber = 100;
		view = GameHost.startStage(4);
		synchronized (view.getHolder()) {
			// One more kill makes the 100th.
			view.killCount = 99;
		}
		// A clear raises towerLevel from 4 to 5.
		GameHost.waitFor("the stage clear", () -> data.towerLevel == 5);
		synchronized (view.getHolder()) {
			assertFalse(view.playing);
			assertTrue(view.victoryTimer > 0);
			assertTrue(view.bossLevel);
		}

		// The sprites are reloaded at the boss's size, corpses keeping their art's aspect ratio.
		int bossWidth = view.width / 6 + (int) (view.width * 0.2f);
		assertCorpsesReloadedAt(bossWidth);
		assertEquals(bossWidth, view.enemyFrames[3].getWidth());

		// When victoryTimer runs down to 0, the start screen returns with its music.
		GameHost.waitFor("the start screen", () -> view.victoryTimer == 0);
		assertFalse(view.playing);
		assertTrue(view.music.isPlaying());
	}

	@Test
	public void aSecondKillInTheClearingFrameNeitherPaysNorClearsAgain() {
		view = GameHost.startStage(4);
		int paid;
		synchronized (view.getHolder()) {
			view.killCount = 99;
			view.enemies[0].health = 0;
			// Two enemies die in the same frame as the 99th kill.
			view.enemies[1].health = 0;
			paid = data.kills;
		}
		GameHost.waitFor("the stage clear", () -> data.towerLevel == 5);
		synchronized (view.getHolder()) {
			// Only one kill pays: 4 at stage 4, not 8. The clear resets killCount.
			assertEquals(paid + 4, data.kills);
			assertEquals(0, view.killCount);
		}
	}

	@Test
	public void aBossClearShowsAnInterstitial() {
		// Kept so that a newly loaded interstitial can be told apart from this one.
		Object loadedAd = IntroActivity.adManager.interstitialAd;
		// Soldier shots deal 5000, more than the boss's 2500 health.
		data.stageNumber = 5000;
		view = GameHost.startStage(5);
		GameHost.waitFor("the boss clear", () -> data.towerLevel == 6);
		synchronized (view.getHolder()) {
			assertFalse(view.bossLevel);
			assertTrue(view.victoryTimer > 0);
			assertTrue(data.kills >= 500);
		}

		// The sprites are reloaded at stage 1's size, corpses keeping their art's aspect ratio.
		assertCorpsesReloadedAt(view.width / 12 + (int) (view.width * 0.02f));

		// A new interstitial is loaded after the shown one.
		GameHost.waitFor("the next interstitial", () -> IntroActivity.adManager.interstitialAd != loadedAd
				&& IntroActivity.adManager.interstitialAd != null);
	}

	@Test
	public void enemiesAtTheCastleDrainItToDefeat() {
		data.gold = 300;
		view = GameHost.startStage(41);

		synchronized (view.getHolder()) {
			// The last enemy is moved down to 70% of the height, at the castle.
			view.enemies[view.enemies.length - 1].posY = view.height * 0.7f;
		}
		GameHost.waitFor("the defeat", () -> view.defeatTimer > 0);
		synchronized (view.getHolder()) {
			assertFalse(view.playing);
			assertEquals(300, view.castle.count);
		}
	}
}
