package com.alrotra.castledefense;

/**
 * State and upgrade levels of one tower.
 */
public class Tower {
	float posX, posY;
	float damage;
	float fireRate, cooldown;
	float range;
	
	int[] upgradeLevels;
	
	boolean spent;
	int shotCount = 0;
}
