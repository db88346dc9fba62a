/*
 * Virtual analog stick drawn in GL. setStickData loads the ring and knob textures. setPosition
 * fixes the touch circle, the knob's start point and both radii; mRockerPosition stays null until
 * it runs. onTouchEvent moves the knob, keeps it within the ring's inner travel, and records the
 * finger's angle. getKeyState turns that angle through getDirection into a generic direction code,
 * and a release resets the angle, the knob and the pointer id together.
 */
package com.ralsavio.input;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;

import com.ralsavio.engine.GameEngineConfig;

import javax.microedition.khronos.opengles.GL10;

/**
 * GL stick: a ring and a knob that follows the finger inside it. It gives the generic direction
 * code (1..8) of the finger's angle around the centre.
 */
public class VStickControl extends VControl {

	/**
	 * -1 means no direction. While it holds, isTouched reports false.
	 */
	private int mAngle = -1;

	/**
	 * The knob's drawn centre. It moves with the finger and snaps back to a copy of mCenter on
	 * release, so mCenter itself is never moved.
	 */
	private Point mRockerPosition;

	/**
	 * Radius of the ring; it is drawn 2 * mDrawRadius wide and high.
	 */
	private int mDrawRadius;

	/**
	 * Radius of the knob. The knob's centre may travel up to mDrawRadius - mRudderRadius from the
	 * centre, so its edge stays on the ring.
	 */
	private int mRudderRadius;

	public VStickControl(Context ctx) {
		super(ctx);
	}

	/**
	 * The ring and the knob take the normal and pressed slots, so VControl.clear frees them.
	 */
	public void setStickData(String ring, String knob) {
		mNormalTexture = new ControlTexture2D(ring, GameEngineConfig.loadBitmap(mContext, ring));
		mPressedTexture = new ControlTexture2D(knob, GameEngineConfig.loadBitmap(mContext, knob));
	}

	/**
	 * The touch circle is touchRadius around centre; Control.hit tests it.
	 */
	public void setPosition(Point centre, int drawRadius, int rudderRadius, int touchRadius) {
		setTouchCircle(centre, touchRadius);
		mRockerPosition = new Point(centre);
		mDrawRadius = drawRadius;
		mRudderRadius = rudderRadius;
	}

	@Override
	public void drawGL(GL10 gl) {
		drawTexture(gl, mNormalTexture, mCenter, 2 * mDrawRadius, 2 * mDrawRadius);
		drawTexture(gl, mPressedTexture, mRockerPosition, 2 * mRudderRadius, 2 * mRudderRadius);
	}

	@Override
	public boolean onTouchEvent(int action, int x, int y, int pointerId, MotionEvent event) {
		// Distance in pixels from the stick's centre to the finger, used for both the knob clamp
		// and the angle threshold.
		int len = MathUtils.getLength(mCenter.x, mCenter.y, x, y);

		// Only press and move actions move the knob. With draw radius 90 and knob radius 30 the
		// travel is 60: a finger 40 px out puts the knob under the finger, and one 100 px out puts
		// it 60 px out along the same line.
		if (action == MotionEvent.ACTION_MOVE
				|| action == MotionEvent.ACTION_DOWN
				|| action == MotionEvent.ACTION_POINTER_DOWN
				|| action == MotionEvent.ACTION_POINTER_2_DOWN
				|| action == MotionEvent.ACTION_POINTER_3_DOWN) {
			// the knob stays inside the ring
			if (len <= mDrawRadius - mRudderRadius) {
				mRockerPosition.set(x, y);
			} else {
				mRockerPosition = MathUtils.getBorderPoint(mCenter, new Point(x, y),
						mDrawRadius - mRudderRadius, 0, mCenter.y - mCenter.x);
			}
		}

		// nearer the centre the last angle is kept
		if (len >= mDrawRadius - mRudderRadius) {
			mAngle = MathUtils.getAngle(MathUtils.getRadian(mCenter, new Point(x, y)));
		}

		// Release clears the direction, recentres the knob and frees the pointer in one step, so
		// the next frame sees the stick as untouched.
		if (isTouchReleased(action, event)) {
			mAngle = -1;
			mRockerPosition = new Point(mCenter);
			mPointerId = -1;
		}
		// Every event is reported as consumed, whether or not it moved the knob.
		return true;
	}

	@Override
	public boolean isTouched() {
		// A touch on the stick counts only once it has a direction; a finger resting near the
		// centre sends nothing.
		return super.isTouched() && (mAngle >= 0);
	}

	@Override
	public int getKeyState() {
		return getDirection(mAngle);
	}

	/**
	 * Generic code of the 45-degree sector of an angle in degrees; outside 22.5..337.5 (and -1)
	 * is right. VDpadControl uses it for eight ways.
	 */
	static int getDirection(int angle) {
		// Since angle is an int, the half-degree bounds are never hit exactly: 67 gives 6 and 68
		// gives 3. A finger 30 degrees above the +x axis gives 6; at 0 or 350 degrees it gives 2.
		if (22.5 < angle && angle <= 67.5) {
			return 6; // up-right
		} else if (67.5 < angle && angle <= 112.5) {
			return 3; // up
		} else if (112.5 < angle && angle <= 157.5) {
			return 5; // up-left
		} else if (157.5 < angle && angle <= 202.5) {
			return 1; // left
		} else if (202.5 < angle && angle <= 247.5) {
			return 7; // down-left
		} else if (247.5 < angle && angle <= 292.5) {
			return 4; // down
		} else if (292.5 < angle && angle <= 337.5) {
			return 8; // down-right
		}
		return 2; // right
	}
}
