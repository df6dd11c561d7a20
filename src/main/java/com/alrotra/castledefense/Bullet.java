package com.alrotra.castledefense;

/**
 * State of one floating damage label; nextIndex is shared by all instances.
 */
public class Bullet {
	float velX, velY;
	float posX, posY;
	
	int lifetime = 0;
	int damage;
	
	static int nextIndex;
}
