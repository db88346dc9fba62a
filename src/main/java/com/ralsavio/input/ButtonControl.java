/*
 * Draws a round on-screen button: a pressed or normal circle image, depending on whether a pointer
 * holds it, with a label centred on top. It reports a fixed key value and, by default, accepts
 * touches in a tall strip rather than the circle. The owner sets the pointer id to press the
 * button, and this class clears it when that pointer lifts.
 */
package com.ralsavio.input;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.ralsavio.engine.GameEngineConfig;

class ButtonControl extends Control {
	private Drawable mTxt;
	private int mButtonValue;
	private Drawable mPressedBtn;
	private Drawable mNormalBtn;

	public ButtonControl(Context ctx, Drawable txt, int buttonValue) {
		super(ctx);
		mTxt = txt;
		mPressedBtn = GameEngineConfig.loadDrawable(ctx,"circle_press");
		mNormalBtn = GameEngineConfig.loadDrawable(ctx, "circle_normal");
		mButtonValue = buttonValue;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		// Both images get the square around the touch circle, so setTouchCircle must have run
		// before drawing.
		mPressedBtn.setBounds(mCenter.x - mRadius, mCenter.y - mRadius,
				mCenter.x + mRadius, mCenter.y + mRadius);
		mNormalBtn.setBounds(mCenter.x - mRadius, mCenter.y - mRadius,
				mCenter.x + mRadius, mCenter.y + mRadius);
		if(mPointerId != -1){
			mPressedBtn.draw(canvas);
		}else{
			mNormalBtn.draw(canvas);
		}
		
		
		// The label is drawn at its intrinsic size around the centre; integer halving drops a
		// pixel from odd sizes.
		mTxt.setBounds(
				mCenter.x - mTxt.getIntrinsicWidth() / 2,
                mCenter.y - mTxt.getIntrinsicHeight() / 2,
                mCenter.x + mTxt.getIntrinsicWidth() / 2,
                mCenter.y + mTxt.getIntrinsicHeight() / 2);
		mTxt.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(int action,int x, int y, int pointerId, MotionEvent event) {
		// Only release is handled here, because pressing comes from the owner calling
		// setPointerId. Every event is reported as consumed.
		if(this.isTouchReleased(action,event)){
			mPointerId = -1;
		}
		return true;
	}

	@Override
	public int getKeyState() {
		return mButtonValue;
	}

	public boolean hit(int x, int y) {
		boolean ret = false;
		// x must lie strictly inside the radius, while y may be up to 100dp away; for example, at
		// 240 dpi ye is 150 px.
		if (mExpandBtnTouchBound) {
			// expanded bound: within the button's width, and 100dp vertically
			int ye = (int) (100.0f * GameEngineConfig.mDpi / 160.0f);
			if (mCenter.x - mRadius < x && mCenter.x + mRadius > x && Math.abs(y - mCenter.y) < ye) {
				ret = true;
			}
		} else {
			ret = super.hit(x, y);
		}
		return ret;
	}
}
