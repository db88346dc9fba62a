/*
 * Base for on-screen controls. It holds the touch circle (centre and radius), the id of the
 * pointer holding the control (-1 for none), visibility, and the flags that subclasses and their
 * owners test. Subclasses supply drawing and key state. hit defaults to a distance test against
 * the radius, and isTouchReleased decides from a MotionEvent action whether this control's pointer
 * has lifted.
 */
package com.ralsavio.input;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

abstract public class Control {
	/**
	 * Instance fields rather than constants; mState starts as RELEASED.
	 */
	public int PRESSED = 0;
	public int RELEASED = 1;
	/**
	 * -1 means no pointer holds the control; isTouched tests for 0 or more.
	 */
	public int mPointerId;
	public Point mCenter;
	public abstract int getKeyState();
	public abstract void draw(Canvas canvas, Paint paint);
	
	protected Context mContext;
	
	public int mRadius;

	/**
	 * Returned by acceptTouchOutofBound; false unless a subclass or owner sets it.
	 */
	public boolean mTouchOutofBound;

	public boolean mExpandBtnTouchBound;

	public int mIndex;

	private boolean mVisible;

	public int mState = RELEASED;

	public Control(Context ctx) {
		mVisible = true;
		mPointerId = -1;
		mTouchOutofBound = false;
		// Expanded bounds default to on, so ButtonControl uses its tall hit strip unless this is
		// cleared.
		mExpandBtnTouchBound = true;
		mContext = ctx;
	}

	public void setVisibility(boolean visible) {
		mVisible = visible;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setTouchCircle(Point center, int radius) {
		mCenter = center;
		mRadius = radius;
	}

	public boolean isTouched() {
		return mPointerId >= 0;
	}

	public void setCenter(Point center) {
		mCenter = center;
	}

	public void onDraw() {

	}

	public boolean hit(int x, int y) {
		// The test is inclusive: a point exactly one radius away counts as a hit.
		int len = MathUtils.getLength(mCenter.x, mCenter.y, x, y);
		return len <= mRadius;
	}

	public void setPointerId(int pointerId) {
		mPointerId = pointerId;
	}
	
	public void release(){
		mPointerId = -1;
	}

	public boolean onTouchEvent(int action, int x, int y, int pointerId, MotionEvent event) {
		return false;
	}

	public boolean acceptTouchOutofBound() {
		return mTouchOutofBound;
	}
	
	/**
	 * Pointer 0 matches plain up actions. Ids 1 and 2 match ACTION_POINTER_UP with the id shifted
	 * in; for id 1 that is 6 + (1 << 8) = 262. Any up action that leaves at most one pointer
	 * releases the control, whichever pointer holds it.
	 */
	public boolean isTouchReleased(int action,MotionEvent event){
		if((action == MotionEvent.ACTION_UP && mPointerId == 0) ||
				(action == MotionEvent.ACTION_POINTER_UP && mPointerId == 0) ||
				(action == MotionEvent.ACTION_POINTER_UP  && mPointerId == 0) ||
				(action == MotionEvent.ACTION_POINTER_UP + (mPointerId << MotionEvent.ACTION_POINTER_ID_SHIFT) && mPointerId == 1) ||
				(action == MotionEvent.ACTION_POINTER_UP + (mPointerId << MotionEvent.ACTION_POINTER_ID_SHIFT) && mPointerId == 2) ||
				((action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP)  && event.getPointerCount() <= 1 ) )
	        	return true;
		
		return false;
	}
}
