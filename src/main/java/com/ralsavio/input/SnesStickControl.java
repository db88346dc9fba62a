/*
 * The same stick as the NES one, but wired to SnesInputConfig: the knob follows the finger inside
 * the ring, the angle from the centre picks a direction code, and a release recentres the knob.
 * The down sectors differ, with straight down covering 240 to 300.
 */
package com.ralsavio.input;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.ralsavio.engine.GameEngineConfig;

class SnesStickControl extends Control {

	private int mAngle = -1;
	/**
	 * A copy, so knob movement leaves the centre untouched. mCtrlPoint is the config Point itself,
	 * and setCenter keeps the same split.
	 */
	private Point mRockerPosition = new Point(SnesInputConfig.mWayControlPointer);
	private Point mCtrlPoint = SnesInputConfig.mWayControlPointer;
	private int mWheelRadius = SnesInputConfig.mWayControlDrawRadius;
	private int mTouchRadius = SnesInputConfig.mWayControlTouchRadius;
	private int mRudderRadius = SnesInputConfig.mWayControlRudderRadius;

	private Drawable mOutCircle;
	private Drawable mMovCircle;

	public SnesStickControl(Context context) {
		super(context);


		mOutCircle = GameEngineConfig.loadDrawable(context, "circle_nav");
		mMovCircle = GameEngineConfig.loadDrawable(context, "circle_btn");

	}

	public void setCenter(Point pt) {
		mRockerPosition = new Point(pt);
		mCtrlPoint = pt;
	}

	@Override
	public boolean hit(int x, int y) {
		
		// The hit test uses the centre and the touch radius.
		int len = MathUtils.getLength(mCtrlPoint.x, mCtrlPoint.y, x, y);
		// Touches count within the touch radius, not the drawn wheel radius.
		if (len <= mTouchRadius) {
			
			return true;
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {

		mOutCircle.setBounds(new Rect(mCtrlPoint.x - mWheelRadius,
				mCtrlPoint.y - mWheelRadius, mCtrlPoint.x + mWheelRadius,
				mCtrlPoint.y + mWheelRadius));
		mOutCircle.draw(canvas);

		mMovCircle.setBounds(new Rect(mRockerPosition.x - mRudderRadius,
				mRockerPosition.y - mRudderRadius, mRockerPosition.x
						+ mRudderRadius, mRockerPosition.y + mRudderRadius));
		mMovCircle.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(int action, int x, int y, int pointerId, MotionEvent event) {
		int len = MathUtils.getLength(mCtrlPoint.x, mCtrlPoint.y, x, y);

			if (action == MotionEvent.ACTION_MOVE
					|| action == MotionEvent.ACTION_DOWN
					|| action == MotionEvent.ACTION_POINTER_DOWN
					|| action == MotionEvent.ACTION_POINTER_DOWN
					|| action == MotionEvent.ACTION_POINTER_2_DOWN
					|| action == MotionEvent.ACTION_POINTER_3_DOWN) {
				// Inside the wheel radius minus the knob radius, the knob tracks the finger;
				// farther out, getBorderPoint gives the position using that radius.
				if (len <= mWheelRadius - mRudderRadius) {
					mRockerPosition.set(x, y);
				} else {
					mRockerPosition = MathUtils.getBorderPoint(mCtrlPoint,
							new Point(x, y), mWheelRadius
									- mRudderRadius, 0, mCtrlPoint.y
									- mCtrlPoint.x);
				}
			}

			// The angle updates only at or beyond that radius, so near the centre the previous
			// angle holds, and an angle of -1 keeps isTouched false.
			if (len >= mWheelRadius - mRudderRadius) {
				mAngle = MathUtils.getAngle(MathUtils.getRadian(mCtrlPoint,
						new Point(x, y)));
			}
		// A release clears the angle, pointer and knob, so a later getKeyState with no touch falls
		// through to BTN_RIGHT.
		if (isTouchReleased(action, event)) {
			mAngle = -1;
			mRockerPosition = new Point(mCtrlPoint);
			mPointerId = -1;
		}

		return true;
	}

	public boolean isTouched() {
		return super.isTouched() && (mAngle >= 0);
	}

	public int getKeyState() {
		int value = 0;

		// Diagonals are 45 wide, but DOWN spans 240..300, 60 wide; for example, 245 gives BTN_DOWN
		// here where NesStickControl gives BTN_DOWN_LEFT. An angle of 0, -1, or above 337.5 gives
		// BTN_RIGHT.
		if (22.5 < mAngle && mAngle <= 67.5) {
			value = SnesInputConfig.BTN_UP_RIGHT;
		} else if (67.5 < mAngle && mAngle <= 112.5) {
			value = SnesInputConfig.BTN_UP;
		} else if (112.5 < mAngle && mAngle <= 157.5) {
			value = SnesInputConfig.BTN_UP_LEFT;
		} else if (157.5 < mAngle && mAngle <= 202.5) {
			value = SnesInputConfig.BTN_LEFT;
		} else if (202.5 < mAngle && mAngle <= 240) {
			value = SnesInputConfig.BTN_DOWN_LEFT;
		} else if (240 < mAngle && mAngle <= 300) {
			value = SnesInputConfig.BTN_DOWN;
		} else if (300 < mAngle && mAngle <= 337.5) {
			value = SnesInputConfig.BTN_DOWN_RIGHT;
		} else {
			value = SnesInputConfig.BTN_RIGHT;
		}
		return value;
	}

}
