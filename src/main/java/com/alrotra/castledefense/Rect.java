/*
 * Plain holder of a left, top and right edge plus a scale factor.
 */
package com.alrotra.castledefense;

public class Rect {
	float left, top;
	float right;

	double scale;
}
