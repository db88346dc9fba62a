/*
 * Touch dpad built on VControl: each down or move event turns the finger's angle around the centre
 * into a generic direction code, drawGL shows the pad with the matching arrows lit, and
 * getKeyState returns that code until release sets it to 0. Unlike VControl it has no one-shot
 * triggering.
 */
package com.ralsavio.input;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;

import com.ralsavio.engine.GameEngineConfig;

import javax.microedition.khronos.opengles.GL10;

/**
 * GL dpad: the held direction is the generic code of the finger's angle around the centre, in
 * eight or four sectors after GameEngineConfig.DPAD_OPTION.
 */
public class VDpadControl extends VControl {

	/**
	 * Generic direction code held, 0 for none.
	 */
	private int mDirection = 0;

	/**
	 * Half the drawn pad's size, separate from the touch radius given to setTouchCircle.
	 */
	private int mDrawRadius;

	private ControlTexture2D mUpTexture;
	private ControlTexture2D mLeftTexture;
	private ControlTexture2D mDownTexture;
	private ControlTexture2D mRightTexture;

	public VDpadControl(Context ctx) {
		super(ctx);
	}

	/**
	 * The pad images take the normal and pressed slots.
	 */
	public void setDpadData(String up, String left, String down, String right,
			String unselected, String selected) {
		mUpTexture = new ControlTexture2D(up, GameEngineConfig.loadBitmap(mContext, up));
		mLeftTexture = new ControlTexture2D(left, GameEngineConfig.loadBitmap(mContext, left));
		mDownTexture = new ControlTexture2D(down, GameEngineConfig.loadBitmap(mContext, down));
		mRightTexture = new ControlTexture2D(right, GameEngineConfig.loadBitmap(mContext, right));
		mNormalTexture = new ControlTexture2D(unselected,
				GameEngineConfig.loadBitmap(mContext, unselected));
		mPressedTexture = new ControlTexture2D(selected,
				GameEngineConfig.loadBitmap(mContext, selected));
	}

	/**
	 * The touch circle is touchRadius around centre; Control.hit tests it.
	 */
	public void setPosition(Point centre, int drawRadius, int touchRadius) {
		// Touch and draw radii are kept apart, so the sensitive circle can be larger or smaller
		// than the image.
		setTouchCircle(centre, touchRadius);
		mDrawRadius = drawRadius;
	}

	@Override
	public void clear(GL10 gl) {
		super.clear(gl);
		// The four arrow textures are set together in setDpadData, so one null check covers all.
		if (mUpTexture != null) {
			mUpTexture.clear(gl);
			mLeftTexture.clear(gl);
			mDownTexture.clear(gl);
			mRightTexture.clear(gl);
		}
	}

	@Override
	public void drawGL(GL10 gl) {
		drawTexture(gl, mDirection != 0 ? mPressedTexture : mNormalTexture, mCenter,
				2 * mDrawRadius, 2 * mDrawRadius);

		// Each arrow is a drawRadius square halfway between the centre and the pad's edge; a
		// diagonal lights both of its arrows.
		int r = mDrawRadius;
		// Example: drawRadius 100 at (200,300) draws the pad 200 x 200 and the up arrow 100 x 100
		// centred at (200,250).
		int d = mDrawRadius / 2;
		if (mDirection == 3 || mDirection == 5 || mDirection == 6) {
			drawTexture(gl, mUpTexture, new Point(mCenter.x, mCenter.y - d), r, r);
		}
		if (mDirection == 4 || mDirection == 7 || mDirection == 8) {
			drawTexture(gl, mDownTexture, new Point(mCenter.x, mCenter.y + d), r, r);
		}
		if (mDirection == 1 || mDirection == 5 || mDirection == 7) {
			drawTexture(gl, mLeftTexture, new Point(mCenter.x - d, mCenter.y), r, r);
		}
		if (mDirection == 2 || mDirection == 6 || mDirection == 8) {
			drawTexture(gl, mRightTexture, new Point(mCenter.x + d, mCenter.y), r, r);
		}
	}

	@Override
	public boolean onTouchEvent(int action, int x, int y, int pointerId, MotionEvent event) {
		if (action == MotionEvent.ACTION_MOVE
				|| action == MotionEvent.ACTION_DOWN
				|| action == MotionEvent.ACTION_POINTER_DOWN
				|| action == MotionEvent.ACTION_POINTER_2_DOWN
				|| action == MotionEvent.ACTION_POINTER_3_DOWN) {
			// A finger straight above the centre gives pi/2, so 90 degrees, and the four-way split
			// then returns 3, up.
			int angle = MathUtils.getAngle(MathUtils.getRadian(mCenter, new Point(x, y)));
			// If DPAD_OPTION matches neither setting, the previous direction is kept.
			if (GameEngineConfig.DPAD_OPTION.equals(GameEngineConfig.DPAD_OPTION_DPAD_EIGHTWAYS)) {
				mDirection = VStickControl.getDirection(angle);
			} else if (GameEngineConfig.DPAD_OPTION.equals(GameEngineConfig.DPAD_OPTION_DPAD_FOURWAYS)) {
				mDirection = getFourWays(angle);
			}
		}

		if (isTouchReleased(action, event)) {
			mDirection = 0;
			mPointerId = -1;
		}
		return true;
	}

	private static int getFourWays(int angle) {
		// Each sector excludes its lower edge: 45 goes right, 135 up, 225 left, 315 down, and 0 or
		// anything above 315 goes right.
		if (45 < angle && angle <= 135) {
			return 3; // up
		} else if (135 < angle && angle <= 225) {
			return 1; // left
		} else if (225 < angle && angle <= 315) {
			return 4; // down
		}
		return 2; // right
	}

	@Override
	public boolean isTouched() {
		// A touch counts only once a direction is held.
		return super.isTouched() && mDirection != 0;
	}

	@Override
	public int getKeyState() {
		// The generic code 1 to 8, not an engine mask.
		return mDirection;
	}
}
