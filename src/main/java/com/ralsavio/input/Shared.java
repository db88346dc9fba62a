/*
 * Integer power-of-two test and round-up for texture sizes.
 */
package com.ralsavio.input;

/**
 * Power-of-two helpers for texture sizes.
 */
public class Shared {

	public static boolean isPowerOf2(int n) {
		return n > 0 && (n & (n - 1)) == 0;
	}

	/**
	 * Smallest power of two not below n. For example, 100 gives 128.
	 */
	public static int nextPowerOf2(int n) {
		int p = 1;
		// An n of 0 or below returns 1.
		while (p < n) {
			p <<= 1;
		}
		return p;
	}
}
