/*
 * Holds one mutable int, count, with no methods of its own.
 */
package com.alrotra.castledefense;

public class Counter {
	int count;
}
