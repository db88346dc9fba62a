/*
 * Integer and angle geometry the touch controls use to turn a finger position into a distance or a
 * direction from a control's centre.
 */
package com.ralsavio.input;

import android.graphics.Point;

/**
 * Screen geometry for the on-screen controls. Screen y points down, angles are counter-clockwise
 * from +x as seen on screen.
 */
public class MathUtils {

	public static int getLength(int x1, int y1, int x2, int y2) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		// Truncates, so (0,0) to (3,4) is 5 but (0,0) to (1,1) is 1.
		return (int) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Angle of b around a in 0..2pi. A point straight above a gives pi/2.
	 */
	public static double getRadian(Point a, Point b) {
		// y is flipped so that up is positive
		double radian = Math.atan2(a.y - b.y, b.x - a.x);
		if (radian < 0) {
			// A point straight below gives -pi/2, which becomes 3pi/2.
			radian += 2 * Math.PI;
		}
		return radian;
	}

	/**
	 * Whole degrees, 0..359.
	 */
	public static int getAngle(double radian) {
		// Rounding can reach 360, as with 359.6 degrees, and % 360 folds it to 0.
		return (int) Math.round(Math.toDegrees(radian)) % 360;
	}

	/**
	 * The point at cutRadius from a toward b. The last two values are not used.
	 */
	public static Point getBorderPoint(Point a, Point b, int cutRadius, int unused1, int unused2) {
		double radian = getRadian(a, b);
		// Example: a (100,100), b (200,100), cutRadius 50 gives (150,100); y is subtracted because
		// the angle counts screen-up as positive.
		return new Point(a.x + (int) Math.round(cutRadius * Math.cos(radian)),
				a.y - (int) Math.round(cutRadius * Math.sin(radian)));
	}
}
