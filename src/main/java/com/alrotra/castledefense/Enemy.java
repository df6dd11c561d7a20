/*
 * Holds one enemy's mutable state and orders enemies by posY ascending, so a sort puts smaller
 * posY first and equal posY values compare as equal.
 */
package com.alrotra.castledefense;

public class Enemy implements Comparable<Enemy> {
	boolean killed;
	float speed;
	float maxHealth;
	float fallSpeed;
	float posX, posY; 

	int health;
	int moveCount;

	float frame = 0;

	boolean movingLeft = true;
	
	/**
	 * Ten damage label slots, which start as null.
	 */
	Bullet[] bullets = new Bullet[10];

	int staggerTimer = 0;
	int goldLabelTimer = 0;
	
	@Override
	public int compareTo(Enemy enemy) {
		if(this.posY > enemy.posY) {
			return 1;
		} else if(this.posY < enemy.posY) {
			return -1;
		} else {
			return 0;
		}
	}
}
