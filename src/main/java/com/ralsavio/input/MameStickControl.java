/*
 * A virtual eight-way stick. It draws a fixed outer ring at the control point and a knob that
 * follows the finger, limited to a circle of wheel radius minus rudder radius. Once a touch is at
 * least that far from the centre, its angle is stored, and getKeyState maps the angle to one of
 * eight direction codes. Within that distance the stored angle keeps its last value, so a touch
 * that starts near the centre reports no angle. Release puts the knob back at the centre and sets
 * the angle to -1. isTouched requires a held pointer and a stored angle, which keeps idle states
 * from reading as a direction.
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

class MameStickControl extends Control {
	private Point mRockerPosition;

	private Point mCtrlPoint;

	private int mAngle;

	private int mWheelRadius;

	private int mTouchRadius;

	private int mRudderRadius;

	private Drawable mOutCircle;

	private Drawable mMovCircle;

	public MameStickControl(Context context) {
		super(context);
		mAngle = -1;
		mRockerPosition = new Point(MameInputConfig.mWayControlPointer);
		// mCtrlPoint is the config's own Point object, while mRockerPosition gets a new Point, so
		// moving the knob never alters the shared config point.
		mCtrlPoint = MameInputConfig.mWayControlPointer;
		mWheelRadius = MameInputConfig.mWayControlDrawRadius;
		mTouchRadius = MameInputConfig.mWayControlTouchRadius;
		mRudderRadius = MameInputConfig.mWayControlRudderRadius;
		mOutCircle = GameEngineConfig.loadDrawable(context, "circle_nav");
		mMovCircle = GameEngineConfig.loadDrawable(context, "circle_btn");
	}

	public boolean hit(int x, int y) {
		// Hits are tested against the touch radius, which is a separate value from the drawn wheel
		// radius.
		int len = MathUtils.getLength(mCtrlPoint.x, mCtrlPoint.y, x, y);
		if (len <= mTouchRadius)
			return true;
		return false;
	}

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
	public boolean onTouchEvent(int action, int x, int y, int id,
			MotionEvent event) {
		int len = MathUtils.getLength(mCtrlPoint.x, mCtrlPoint.y, x, y);
		if (action == MotionEvent.ACTION_MOVE
				|| action == MotionEvent.ACTION_DOWN
				|| action == MotionEvent.ACTION_POINTER_DOWN
				|| action == MotionEvent.ACTION_POINTER_DOWN
				|| action == MotionEvent.ACTION_POINTER_2_DOWN
				|| action == MotionEvent.ACTION_POINTER_3_DOWN) {
			// For example, with wheel radius 100 and rudder radius 30, a finger within 70 px of
			// the centre places the knob exactly under it. Farther out, getBorderPoint supplies a
			// point for the 70 px limit instead.
			if (len <= mWheelRadius - mRudderRadius) {
				mRockerPosition.set(x, y);
			} else {
				mRockerPosition = MathUtils.getBorderPoint(mCtrlPoint,
						new Point(x, y), mWheelRadius - mRudderRadius, 0,
						mCtrlPoint.y - mCtrlPoint.x);
			}
		}

		// The angle is recomputed for any action, release included, whenever the touch is at or
		// beyond the knob limit. Inside that limit the previous angle is kept.
		if (len >= mWheelRadius - mRudderRadius) {
			mAngle = MathUtils.getAngle(MathUtils.getRadian(
					mCtrlPoint, new Point(x, y)));
		}

		// should reset the center of the rudder ,
		if (isTouchReleased(action, event)) {
			mAngle = -1;
			mRockerPosition = new Point(mCtrlPoint);
			mPointerId = -1;
		}
		return true;
	}

	public boolean isTouched() {
		if (super.isTouched() && mAngle >= 0) {
			return true;
		}
		return false;
	}

	public void setCenter(Point pPoint) {
		// Unlike the other controls, this does not call super.setCenter. It copies the point for
		// the knob and keeps the caller's Point as the centre.
		mRockerPosition = new Point(pPoint);
		mCtrlPoint = pPoint;
	}

	@Override
	public int getKeyState() {
		int v = 0;

		// The sectors are 45 degrees wide up to 202.5, then 37.5, 60 and 37.5 for down-left, down
		// and down-right. For example, an angle of 90 gives BTN_UP (1) and 250 gives BTN_DOWN
		// (16). Angles up to 22.5, above 337.5, and the idle -1 all fall through to BTN_RIGHT.
		if (22.5 < mAngle && mAngle <= 67.5) {
			v = MameInputConfig.BTN_UP_RIGHT;
		} else if (67.5 < mAngle && mAngle <= 112.5) {
			v = MameInputConfig.BTN_UP;
		} else if (112.5 < mAngle && mAngle <= 157.5) {
			v = MameInputConfig.BTN_UP_LEFT;
		} else if (157.5 < mAngle && mAngle <= 202.5) {
			v = MameInputConfig.BTN_LEFT;
		} else if (202.5 < mAngle && mAngle <= 240) {
			v = MameInputConfig.BTN_DOWN_LEFT;
		} else if (240 < mAngle && mAngle <= 300) {
			v = MameInputConfig.BTN_DOWN;
		} else if (300 < mAngle && mAngle <= 337.5) {
			v = MameInputConfig.BTN_DOWN_RIGHT;
		} else {
			v = MameInputConfig.BTN_RIGHT;
		}
		return v;
	}

}
