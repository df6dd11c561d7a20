package com.alrotra.castledefense;

import java.io.Serializable;

/**
 * Serialized with SaveManager; changing its fields can break reading saves written before.
 */
public class SaveData implements Serializable {

	int kills = 0;
	
	int stageNumber = 1;
	int level = 1;
	int towerLevel = 1;

	/**
	 * The castle's maximum HP, 3000 at the start.
	 */
	float gold = 3000;
}
