/*
 * Checks the progress the game loads at start: the defaults when there is no file, the saved
 * values when savedData.dat holds a save, and the earlier save when the file is corrupt. Saves are
 * written with SaveManager before startGame so that MainActivity loads them, and the periodic save
 * is checked by polling the file. tearDown stops the game's save thread after each test.
 */
package com.alrotra.castledefense;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The game loads its progress from savedData.dat (or its old_ backup) and saves it back while it
 * runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class SaveDataTest {

	Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() throws Exception {
		GameHost.stopGame();
	}

	/**
	 * Sets only towerLevel and kills; every other field keeps its SaveData default.
	 */
	static SaveData progress(int towerLevel, int kills) {
		SaveData data = new SaveData();
		data.towerLevel = towerLevel;
		data.kills = kills;
		return data;
	}

	@Test
	public void startsFromDefaultsWithoutASave() {
		GameHost.startGame();
		// The defaults are tower level 1, no kills and 3000 gold.
		assertEquals(1, MainActivity.savedData.towerLevel);
		assertEquals(0, MainActivity.savedData.kills);
		assertEquals(3000f, MainActivity.savedData.gold, 0f);
	}

	@Test
	public void loadsTheSaveAndWritesItBackWhileRunning() {
		SaveManager.save(context, "savedData.dat", progress(7, 42));
		GameHost.startGame();
		assertEquals(7, MainActivity.savedData.towerLevel);
		assertEquals(42, MainActivity.savedData.kills);

		// This change is made after the load, so the wait passes only once a later write by the
		// running game puts 99 in the file.
		MainActivity.savedData.kills = 99;
		GameHost.waitFor("the periodic save", () -> {
			SaveData saved = (SaveData) SaveManager.load(context, "savedData.dat");
			return saved != null && saved.kills == 99;
		});
	}

	@Test
	public void fallsBackToTheBackupWhenTheSaveIsCorrupt() throws Exception {
		// The second save leaves the first one, level 3 with 10 kills, as the backup. The main
		// file is then overwritten with bytes that are not a save, so the load has to fall back.
		SaveManager.save(context, "savedData.dat", progress(3, 10));
		SaveManager.save(context, "savedData.dat", progress(4, 20));
		try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "savedData.dat"))) {
			out.write("not a save".getBytes());
		}
		GameHost.startGame();
		assertEquals(3, MainActivity.savedData.towerLevel);
		assertEquals(10, MainActivity.savedData.kills);
	}
}
