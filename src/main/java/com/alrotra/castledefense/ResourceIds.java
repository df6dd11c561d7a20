package com.alrotra.castledefense;

/**
 * Drawable ids: enemyIds holds one enemy sprite per world, corpseIds the corpse sprites, and
 * castleIds the castle images by HP band. Positions in enemyIds and castleIds match one to one,
 * and both hold 20 entries, twice the 10 in corpseIds.
 */
public class ResourceIds {
	
	static int[] enemyIds = {
		R.drawable.enemy_0, R.drawable.enemy_1, R.drawable.enemy_2, R.drawable.enemy_3, R.drawable.enemy_4,
		R.drawable.enemy_5, R.drawable.enemy_6, R.drawable.enemy_7, R.drawable.enemy_8, R.drawable.enemy_9,
		R.drawable.enemy_10, R.drawable.enemy_11, R.drawable.enemy_12, R.drawable.enemy_13, R.drawable.enemy_14,
		R.drawable.enemy_15, R.drawable.enemy_16, R.drawable.enemy_17, R.drawable.enemy_18, R.drawable.enemy_19,
	};
	
	static int[] corpseIds = {
		R.drawable.corpse_0, R.drawable.corpse_1, R.drawable.corpse_2, R.drawable.corpse_3, R.drawable.corpse_4,
		R.drawable.corpse_5, R.drawable.corpse_6, R.drawable.corpse_7, R.drawable.corpse_8, R.drawable.corpse_9,
	};
	
	static int[] castleIds = {
		R.drawable.castle_0, R.drawable.castle_1, R.drawable.castle_2, R.drawable.castle_3, R.drawable.castle_4,
		R.drawable.castle_5, R.drawable.castle_6, R.drawable.castle_7, R.drawable.castle_8, R.drawable.castle_9,
		R.drawable.castle_10, R.drawable.castle_11, R.drawable.castle_12, R.drawable.castle_13, R.drawable.castle_14,
		R.drawable.castle_15, R.drawable.castle_16, R.drawable.castle_17, R.drawable.castle_18, R.drawable.castle_19,
	};
}
