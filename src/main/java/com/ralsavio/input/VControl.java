/*
 * Round touch button drawn in GL: onTouchEvent tracks only press and release, drawGL picks the
 * pressed image while a pointer holds the button, and getKeyState returns the key code, which in
 * one-shot mode is given only on the first poll of each press.
 */
package com.ralsavio.input;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import com.ralsavio.engine.GameEngineConfig;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * GL button of VirtualKeypad: a normal and a pressed image and one generic key code. Set to
 * trigger once, it gives its code once per press and 0 on later polls.
 */
public class VControl extends Control {

	protected ControlTexture2D mNormalTexture;

	protected ControlTexture2D mPressedTexture;

	private int mKeyCode;

	private boolean mOnlyTriggerOnce = false;

	private boolean mClickEventSpent = false;

	private boolean mEnable = true;

	/**
	 * 0 until setDrawWidth; then this size is drawn in place of the 2 * radius square.
	 */
	private int mDrawWidth = 0;

	private int mDrawHeight = 0;

	public VControl(Context ctx) {
		super(ctx);
		// Control turns expanded bounds on; only face buttons get them, from VirtualKeypad.
		mExpandBtnTouchBound = false;
	}

	public void setData(String normalImage, String pressedImage, int keyCode) {
		mNormalTexture = new ControlTexture2D(normalImage,
				GameEngineConfig.loadBitmap(mContext, normalImage));
		mPressedTexture = new ControlTexture2D(pressedImage,
				GameEngineConfig.loadBitmap(mContext, pressedImage));
		mKeyCode = keyCode;
	}

	public void setOnlyTriggerOnce(boolean once) {
		mOnlyTriggerOnce = once;
	}

	public void setEnable(boolean enable) {
		mEnable = enable;
	}

	public boolean isEnable() {
		return mEnable;
	}

	public void setDrawWidth(int width, int height) {
		mDrawWidth = width;
		mDrawHeight = height;
	}

	/**
	 * The textures are null until the first setData, and VirtualKeypad.reload clears before it
	 * sets data.
	 */
	public void clear(GL10 gl) {
		if (mNormalTexture != null) {
			mNormalTexture.clear(gl);
		}
		if (mPressedTexture != null) {
			mPressedTexture.clear(gl);
		}
	}

	public void drawGL(GL10 gl) {
		// pressed while a pointer holds the button
		drawButton(gl, mPointerId != -1 ? mPressedTexture : mNormalTexture);
	}

	/**
	 * Draws texture over the button's rectangle.
	 */
	protected void drawButton(GL10 gl, ControlTexture2D texture) {
		// The default size is the touch circle's diameter, so radius 40 draws 80 x 80.
		int w = 2 * mRadius;
		int h = 2 * mRadius;
		if (mDrawWidth > 0) {
			w = mDrawWidth;
			h = mDrawHeight;
		}
		drawTexture(gl, texture, mCenter, w, h);
	}

	/**
	 * Draws a w x h texture centred on a screen point. GL space has its origin at the centre of
	 * the screen and y up.
	 */
	protected static void drawTexture(GL10 gl, ControlTexture2D texture, Point center, int w, int h) {
		// Example: on an 800 x 480 screen an 80 x 80 texture centred at (100,400) gets left -340
		// and bottom -200.
		int left = center.x - GameEngineConfig.SCREEN_WIDTH / 2 - w / 2;
		int bottom = GameEngineConfig.SCREEN_HEIGHT / 2 - center.y - h / 2;
		texture.drawAtPoint((GL11) gl, left, bottom, 0, w, h);
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		// drawn with GL only
	}

	@Override
	public boolean onTouchEvent(int action, int x, int y, int pointerId, MotionEvent event) {
		if (action == MotionEvent.ACTION_DOWN) {
			// A new press re-arms the one-shot, so the next poll yields the code again.
			mClickEventSpent = false;
		}
		// Moves and other pointer actions change nothing, and every event is consumed.
		if (isTouchReleased(action, event)) {
			mClickEventSpent = false;
			mPointerId = -1;
		}
		return true;
	}

	@Override
	public int getKeyState() {
		if (mOnlyTriggerOnce) {
			// Example with one-shot on: polls during one press give the code, then 0, 0; after
			// release and a new press the code comes once more.
			if (mClickEventSpent) {
				return 0;
			}
			mClickEventSpent = true;
		}
		return mKeyCode;
	}

	@Override
	public boolean hit(int x, int y) {
		if (mExpandBtnTouchBound) {
			// within the button's width, and 100dp above or below its centre
			int ye = (int) (100.0f * GameEngineConfig.mDpi / 160.0f);
			return mCenter.x - mRadius < x && mCenter.x + mRadius > x
					&& Math.abs(y - mCenter.y) < ye;
		}
		return super.hit(x, y);
	}
}
