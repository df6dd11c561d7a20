package com.alrotra.castledefense;

/**
 * State of one bullet; nextIndex is shared by all instances.
 */
public class Bullet {
	float velX, velY;
	float posX, posY;
	
	int targetIndex = 0;
	int damage;
	
	static int nextIndex;
}
