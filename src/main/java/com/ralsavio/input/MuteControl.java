/*
 * An on-screen mute button whose image follows the global sound flag rather than the touch: the
 * pressed image shows while GameEngineConfig.mHasSound is false. Its button value is a one-shot
 * click. getKeyState returns the value once, and only a release or reset() clears the spent flag.
 */
package com.ralsavio.input;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.ralsavio.engine.GameEngineConfig;

public class MuteControl extends Control {

	private Drawable mPressedBtn;

	private Drawable mNormalBtn;

	private int mButtonValue;

	private boolean mClickEventSpent = false;

	public MuteControl(Context context, Drawable normal, Drawable pressed,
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
		// The drawn state mirrors whether sound is off, so the image stays correct no matter how
		// the sound flag was changed.
		if (!GameEngineConfig.mHasSound) {
			mPressedBtn.draw(canvas);
		} else {
			mNormalBtn.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(int action, int x, int y, int id,
			MotionEvent event) {

		// When release event happen, we should set the pointer id to -1
		if (isTouchReleased(action, event)) {
			// Unlike KeyboardControl, a touch-down does not clear the flag here; only a release
			// does.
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

		// Returns the value on the first call after the flag is cleared and 0 on every later call,
		// so one press is reported once.
		if (!mClickEventSpent) {
			mClickEventSpent = true;
			v = mButtonValue;
		}
		return v;
	}
}
