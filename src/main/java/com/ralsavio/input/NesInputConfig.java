/*
 * Static key codes and layout values for the NES on-screen controls. Buttons are bit flags: A 1, B
 * 2, SELECT 4, START 8, UP 16, DOWN 32, LEFT 64, RIGHT 128, with turbo A and B at 256 and 512.
 * Diagonals OR two directions, so BTN_DOWN_RIGHT is 32 | 128 = 160. The codes 1001 to 1005 are
 * plain action numbers, not single bits. The layout radii and points have no initializer here, so
 * they stay 0 or null until assigned.
 */
package com.ralsavio.input;

import android.graphics.Point;

public class NesInputConfig {
	public static final int mInputType = 0;

	public static final int BTN_NOBUTTON = 0;

	public static final int BTN_A = 1;
	public static final int BTN_B = 2;
	/**
	 * 3 is A | B, so a C press reports both A and B.
	 */
	public static final int BTN_C = 3;

	public static final int BTN_SELECT = 4;
	public static final int BTN_START = 8;

	public static final int BTN_UP = 16;
	public static final int BTN_DOWN = 32;
	public static final int BTN_LEFT = 64;
	public static final int BTN_RIGHT = 128;

	public static final int BTN_A_TURBO = 256;
	public static final int BTN_B_TURBO = 512;

	public static final int BTN_UP_LEFT = BTN_UP | BTN_LEFT;
	public static final int BTN_UP_RIGHT = BTN_UP | BTN_RIGHT;
	public static final int BTN_DOWN_LEFT = BTN_DOWN | BTN_LEFT;
	public static final int BTN_DOWN_RIGHT = BTN_DOWN | BTN_RIGHT;

	public static final int BTN_MUTE = 1001;
	public static final int BTN_SAVE = 1002;
	public static final int BTN_LOAD = 1003;
	public static final int BTN_KEYBOARD = 1004;
	public static final int BTN_SCALE = 1005;

	/**
	 * The A and B buttons report the plain A and B bits unless these fields are reassigned.
	 */
	protected static int mBtnAValue = BTN_A;
	protected static int mBtnBValue = BTN_B;

	public static boolean mBtnAVisible;
	public static boolean mBtnBVisible;
	/**
	 * No initializer, so all three visibility flags start false.
	 */
	public static boolean mBtnCVisible;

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
}
