package com.alrotra.castledefense;

/**
 * State of one shot of the hero or a soldier: its velocity; the aim point it flies to, in fireRate
 * and cooldown; and its burst, where upgradeLevels holds each particle's speed and shotCount the
 * countdown.
 */
public class Tower {
	float posX, posY;
	float velocityY;
	float fireRate, cooldown;
	float velocityX;
	
	int[] upgradeLevels;
	
	boolean spent;
	int shotCount = 0;
}
