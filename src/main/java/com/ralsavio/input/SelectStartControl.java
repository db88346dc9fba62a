/*
 * A rectangular button with a centred text image, drawn pressed while a pointer holds it, that
 * reports its key value for as long as it is polled.
 */
package com.ralsavio.input;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.ralsavio.engine.GameEngineConfig;

class SelectStartControl extends Control {

	private Drawable mPressedBtn;
	private Drawable mNormalBtn;
	private Drawable mTxt;
	private int mButtonValue;
	private int mWidth;
	private int mHeight;

	public SelectStartControl(Context context, Drawable txt,  int button, int width, int height) {
		super(context);

		mPressedBtn = GameEngineConfig.loadDrawable(context, "btn_press");
		mNormalBtn = GameEngineConfig.loadDrawable(context, "btn_normal");
		
		mWidth = width;
		mHeight = height;
		mButtonValue = button;
		mTxt = txt;
	}
	
	public void draw(Canvas canvas, Paint paint) {
		
		// The halves use integer division, so an odd width such as 51 gives 25 on each side and a
		// 50-pixel box.
		mPressedBtn.setBounds(mCenter.x - mWidth / 2,
				mCenter.y - mHeight / 2, mCenter.x + mWidth
						/ 2, mCenter.y + mHeight / 2);
		mNormalBtn.setBounds(mCenter.x - mWidth / 2,
				mCenter.y - mHeight / 2, mCenter.x + mWidth
						/ 2, mCenter.y + mHeight / 2);
		
		if (mPointerId != -1) {
			mPressedBtn.draw(canvas);
		} else {
			mNormalBtn.draw(canvas);
		}
		
		// The text is drawn last, on top, at its intrinsic size and centred on the same point.
		mTxt.setBounds(mCenter.x - mTxt.getIntrinsicWidth() / 2, mCenter.y
				- mTxt.getIntrinsicHeight() / 2, mCenter.x + mTxt.getIntrinsicWidth()
				/ 2, mCenter.y + mTxt.getIntrinsicHeight() / 2);
		mTxt.draw(canvas);
	}
	
	public boolean onTouchEvent(int action, int x, int y, int pointerId, MotionEvent event) {
		if (isTouchReleased(action, event)) {
			mPointerId = -1;
		}
		
		return true;
	}
		
	public int getKeyState() {
		// Unlike SaveLoadControl, there is no one-shot flag: every call returns the same value.
		return mButtonValue;
	}
}
