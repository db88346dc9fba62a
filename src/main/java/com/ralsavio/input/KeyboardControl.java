/*
 * An on-screen button that shows its pressed image while a pointer holds it and reports its value
 * as a one-shot click. getKeyState returns the button value once and then 0, until a touch-down, a
 * release or reset() clears the spent flag.
 */
package com.ralsavio.input;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

public class KeyboardControl extends Control {

	private Drawable mPressedBtn;

	private Drawable mNormalBtn;

	private int mButtonValue;

	/**
	 * True once the current click has been reported. This makes repeated getKeyState calls yield
	 * the value only once per press.
	 */
	private boolean mClickEventSpent = false;

	public KeyboardControl(Context context, Drawable normal, Drawable pressed,
			int pButtonValue) {
		super(context);
		mPressedBtn = pressed;
		mNormalBtn = normal;
		mButtonValue = pButtonValue;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		mPressedBtn.setBounds(mCenter.x - mRadius, mCenter.y - mRadius,
				mCenter.x + mRadius, mCenter.y + mRadius);
		mNormalBtn.setBounds(mCenter.x - mRadius, mCenter.y - mRadius,
				mCenter.x + mRadius, mCenter.y + mRadius);
		// A pointer id of -1 means no finger holds the button, so the normal image is drawn.
		if (mPointerId != -1) {
			mPressedBtn.draw(canvas);
		} else {
			mNormalBtn.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(int action, int x, int y, int id,
			MotionEvent event) {
		if (action == MotionEvent.ACTION_DOWN) {
			mClickEventSpent = false;
		}
		// When release event happen, we should set the pointer id to -1
		if (isTouchReleased(action, event)) {
			mClickEventSpent = false;
			mPointerId = -1;
		}
		return true;
	}

	public void setCenter(Point pPoint) {
		super.setCenter(pPoint);
	}

	public void reset() {
		mClickEventSpent = false;
	}

	@Override
	public int getKeyState() {
		int v = 0;

		// On the first call after the flag is cleared, the button value is returned and the flag
		// is set. Every later call returns 0 until the flag is cleared again.
		if (!mClickEventSpent) {
			mClickEventSpent = true;
			v = mButtonValue;
		}
		return v;
	}
}
