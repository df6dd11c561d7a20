package com.alrotra.castledefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Enemies at the castle drain its HP; at 0 the stage is lost.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi", shadows = GameHost.ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DefeatTest {

	@After
	public void tearDown() throws Exception {
		GameHost.stopGame();
	}

	@Test
	public void enemiesAtTheCastleDrainItToDefeat() {
		GameHost.startGame();
		MainActivity.savedData.gold = 300;
		MainSurfaceView view = GameHost.startStage(41);

		synchronized (view.getHolder()) {
			view.enemies[view.enemies.length - 1].posY = view.height * 0.7f;
		}
		GameHost.waitFor("the defeat", () -> view.defeatTimer > 0);
		synchronized (view.getHolder()) {
			assertFalse(view.playing);
			assertEquals(300, view.castle.count);
		}
	}
}
