/*
 * A virtual direction stick: a knob moves inside a fixed ring, and the finger's angle from the
 * centre picks one of eight NesInputConfig direction codes. onTouchEvent updates the knob position
 * and angle, and draw paints the ring and the knob. getKeyState turns the angle into a BTN_ value,
 * and a release resets all of it. The layout comes from NesInputConfig static fields that are read
 * when the object is built.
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

class NesStickControl extends Control {

	private int mAngle = -1;
	/**
	 * Copied so the knob can move without changing the centre, which is the config Point itself;
	 * that field must be set before construction, because the copy reads it.
	 */
	private Point mRockerPosition = new Point(NesInputConfig.mWayControlPointer);
	private Point mCtrlPoint = NesInputConfig.mWayControlPointer;
	private int mWheelRadius = NesInputConfig.mWayControlDrawRadius;
	private int mTouchRadius = NesInputConfig.mWayControlTouchRadius;
	private int mRudderRadius = NesInputConfig.mWayControlRudderRadius;

	private Drawable mOutCircle;
	private Drawable mMovCircle;

	public NesStickControl(Context context) {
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
		// Uses the touch radius rather than the drawn wheel radius, so the accepted area can
		// differ from the visible ring.
		if (len <= mTouchRadius) {
			
			return true;
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {

		mOutCircle
		.setBounds(new Rect(mCtrlPoint.x - mWheelRadius, mCtrlPoint.y
				- mWheelRadius, mCtrlPoint.x + mWheelRadius, mCtrlPoint.y
				+ mWheelRadius));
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
				// Within the wheel radius minus the knob radius, the knob follows the finger;
				// beyond that, MathUtils.getBorderPoint supplies the position using that same
				// radius.
				if (len <= mWheelRadius - mRudderRadius) {
					mRockerPosition.set(x, y);
				} else {
					mRockerPosition = MathUtils.getBorderPoint(mCtrlPoint,
							new Point(x, y), mWheelRadius
									- mRudderRadius, 0, mCtrlPoint.y
									- mCtrlPoint.x);
				}
			}

			// The angle changes only once the finger reaches that radius, so inside it the last
			// angle is kept. Because the angle starts at -1, isTouched stays false until then.
			if (len >= mWheelRadius - mRudderRadius) {
				mAngle = MathUtils.getAngle(MathUtils.getRadian(mCtrlPoint,
						new Point(x, y)));
			}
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
		int value;

		// Sectors are 45 wide around each direction; for example, 90 gives BTN_UP and 245 gives
		// BTN_DOWN_LEFT. Anything else, including -1 when untouched, 0, or above 337.5, yields
		// BTN_RIGHT.
		if (22.5 < mAngle && mAngle <= 67.5) {
			value = NesInputConfig.BTN_UP_RIGHT;
		} else if (67.5 < mAngle && mAngle <= 112.5) {
			value = NesInputConfig.BTN_UP;
		} else if (112.5 < mAngle && mAngle <= 157.5) {
			value = NesInputConfig.BTN_UP_LEFT;
		} else if (157.5 < mAngle && mAngle <= 202.5) {
			value = NesInputConfig.BTN_LEFT;
		} else if (202.5 < mAngle && mAngle <= 247.5) {
			value = NesInputConfig.BTN_DOWN_LEFT;
		} else if (247.5 < mAngle && mAngle <= 292.5) {
			value = NesInputConfig.BTN_DOWN;
		} else if (292.5 < mAngle && mAngle <= 337.5) {
			value = NesInputConfig.BTN_DOWN_RIGHT;
		} else {
			value = NesInputConfig.BTN_RIGHT;
		}
		return value;
	}
}
