/*
 * Taps the start screen's three upgrade cards at 20%, 50% and 80% of the width, 23% of the way
 * down. It then checks the kills spent and the level, stage number and gold that were bought, with
 * kills serving as the currency.
 */
package com.alrotra.castledefense;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Taps on the start screen's three upgrade cards spend gold.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi", shadows = GameHost.ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpgradeTest {

	MainSurfaceView view;
	SaveData data;

	@Before
	public void showStartScreen() {
		GameHost.startGame();
		view = GameHost.showSurface();
		data = MainActivity.savedData;
	}

	@After
	public void tearDown() throws Exception {
		GameHost.stopGame();
	}

	void tapCard(float share) {
		GameHost.tap(view, view.width * share, view.height * 0.23f);
	}

	@Test
	public void cardsLevelUpForTheirPrice() {
		data.kills = 1000;
		// Two taps raise the level from 1 to 3: the first costs 1 kill and the second 4, so 1000
		// drops to 995.
		tapCard(0.2f);
		tapCard(0.2f);
		assertEquals(3, data.level);
		assertEquals(1000 - 1 - 4, data.kills);

		// The middle card raises stageNumber to 2 for 1 kill, leaving 994.
		tapCard(0.5f);
		assertEquals(2, data.stageNumber);
		assertEquals(995 - 1, data.kills);

		// The right card costs 300 kills and adds 100 gold, and the castle's count shows the new
		// 3100 as well.
		tapCard(0.8f);
		assertEquals(994 - 300, data.kills);
		assertEquals(3100f, data.gold, 0f);
		assertEquals(3100, view.castle.count);
	}

	@Test
	public void tooLittleGoldChangesNothing() {
		data.level = 3;
		data.stageNumber = 3;
		// Eight kills is below the price of every card at these levels, so none of the three taps
		// may change anything.
		data.kills = 8;
		tapCard(0.2f);
		tapCard(0.5f);
		tapCard(0.8f);
		assertEquals(3, data.level);
		assertEquals(3, data.stageNumber);
		assertEquals(3000f, data.gold, 0f);
		assertEquals(8, data.kills);
	}
}
