/*
 * Plain mutable state of one particle: position, velocity, age and done flag.
 */
package com.alrotra.castledefense;

public class Particle {
	boolean finished; 
	int lifetime = 0;
	float velocityX, velocityY;
	float positionX, positionY;
}
