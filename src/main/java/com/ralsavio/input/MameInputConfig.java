/*
 * Static key codes and layout values shared by the MAME on-screen controls. Directions and buttons
 * are single bits, so combinations are OR-ed: BTN_UP_RIGHT is 1 | 64 = 65. BTN_C is not a bit of
 * its own; it sets both the X and B bits. The codes 1001 to 1005 for mute, save, load, keyboard
 * and scale are plain numbers, not single bits. The layout radii and points have no initializer
 * here, so they stay 0 or null until assigned.
 */
package com.ralsavio.input;

import android.graphics.Point;

public class MameInputConfig {
	public static final int mInputType = 0;
	public static final int BTN_NOBUTTON = 0;

	public static final int BTN_UP = 1;
	/**
	 * The bit positions do not follow the order of the names: UP is 1, LEFT is 4, DOWN is 16 and
	 * RIGHT is 64.
	 */
	public static final int BTN_DOWN = BTN_UP << 4;
	public static final int BTN_LEFT = BTN_UP << 2;
	public static final int BTN_RIGHT = BTN_UP << 6;

	public static final int BTN_UP_LEFT = BTN_UP | BTN_LEFT;
	public static final int BTN_UP_RIGHT = BTN_UP | BTN_RIGHT;
	public static final int BTN_DOWN_LEFT = BTN_DOWN | BTN_LEFT;
	public static final int BTN_DOWN_RIGHT = BTN_DOWN | BTN_RIGHT;

	/**
	 * START is 256 and SELECT is 512; A, B, Y and X use bits 11, 13, 12 and 14.
	 */
	public static final int BTN_START = BTN_UP << 8;
	public static final int BTN_SELECT = BTN_UP << 9;

	public static final int BTN_Y = BTN_UP << 12;
	public static final int BTN_X = BTN_UP << 14;
	public static final int BTN_A = BTN_UP << 11;
	public static final int BTN_B = BTN_UP << 13;
	/**
	 * Equals 16384 | 8192 = 24576, so a C press reports X and B together.
	 */
	public static final int BTN_C = BTN_X | BTN_B;

	public static final int BTN_MUTE = 1001;
	public static final int BTN_SAVE = 1002;
	public static final int BTN_LOAD = 1003;
	public static final int BTN_KEYBOARD = 1004;
	public static final int BTN_SCALE = 1005;

	/**
	 * A sends the BTN_X bit.
	 */
	public static int mBtnAValue = BTN_X;
	/**
	 * B and C keep their own codes by default; only A is remapped, to the X bit.
	 */
	public static int mBtnBValue = BTN_B;
	public static int mBtnCValue = BTN_C;

	public static boolean mBtnAVisible;
	public static boolean mBtnBVisible;
	public static boolean mBtnCVisible = false;
	/**
	 * Because mInputType is the constant 0, both the X and Y visibility flags start false.
	 */
	public static boolean mBtnXVisible = mInputType > 0;
	public static boolean mBtnYVisible = mInputType > 1;

	protected static int mRectButtonWidth;
	protected static int mRectButtonHeight;

	protected static int mKeyboardRadius;
	protected static int mSaveBtnRadius;
	protected static int mLoadBtnRadius;
	protected static int mMuteBtnRadius;
	protected static int mScaleBtnRadius;

	protected static int mRoundButtonRadius;

	protected static int mWayControlTouchRadius;
	protected static int mWayControlDrawRadius;
	protected static int mWayControlRudderRadius;

	protected static Point mWayControlPointer;
	protected static Point mKeyboardPointer;
	protected static Point mSavePointer;
	protected static Point mLoadPointer;
	protected static Point mMutePointer;
	protected static Point mScalePointer;

	protected static Point mStartPointer;
	protected static Point mCoinPointer;
	protected static Point mBtnAPointer;
	protected static Point mBtnBPointer;
	protected static Point mBtnCPointer;
	protected static Point mBtnXPointer;
	protected static Point mBtnYPointer;
}
