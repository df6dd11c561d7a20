package com.alrotra.castledefense;

/**
 * Orders enemies by posY ascending; equal posY compares as 0.
 */
public class Enemy implements Comparable<Enemy> {
	boolean alive;
	float speed;
	float maxHealth;
	float health;
	float posX, posY; 

	int killCount;
	int moveCount;

	float frame = 0;

	boolean visible = true;
	
	/**
	 * Ten bullet slots, which start as null.
	 */
	Bullet[] bullets = new Bullet[10];

	int pathIndex = 0;
	int stage = 0;
	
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
