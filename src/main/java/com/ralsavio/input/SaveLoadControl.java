/*
 * A round button that is drawn pressed while a pointer holds it and whose key value is reported
 * only once per press.
 */
package com.ralsavio.input;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

class SaveLoadControl extends Control {

	private Drawable mPressedBtn;
	private Drawable mNormalBtn;
	private int mButtonValue;
	private boolean mClickEventSpent = false;

	public SaveLoadControl(Context context, Drawable normalBtn, Drawable pressedBtn, int button) {
		super(context);

		mPressedBtn = pressedBtn;
		mNormalBtn = normalBtn;
		mButtonValue = button;
	}
	
	public void draw(Canvas canvas, Paint paint) {
		mPressedBtn.setBounds(mCenter.x - mRadius, mCenter.y
				- mRadius, mCenter.x + mRadius, mCenter.y + mRadius);
		mNormalBtn.setBounds(mCenter.x - mRadius, mCenter.y
				- mRadius, mCenter.x + mRadius, mCenter.y + mRadius);
		
		if (mPointerId != -1) {
			mPressedBtn.draw(canvas);
		} else {
			mNormalBtn.draw(canvas);
		}
	}
	
	public boolean onTouchEvent(int action, int x, int y, int pointerId, MotionEvent event) {
		// Only a release is acted on here: it rearms the one-shot value and frees the pointer.
		if (isTouchReleased(action, event)) {
			
			mClickEventSpent = false;
			mPointerId = -1;
		}
		
		return true;
	}
	
	public int getKeyState() {
		int value = 0;
		// The first call after a release returns mButtonValue and marks it spent. Later calls
		// return 0 until onTouchEvent sees the release and resets the flag.
		if (mClickEventSpent == false) {
			mClickEventSpent = true;
			value = mButtonValue;
		}
		return value;
	}
}
