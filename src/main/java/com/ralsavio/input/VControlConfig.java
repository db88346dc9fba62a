/*
 * Static, process-wide state: button switches and layout values for the GL keypad, plus three
 * tables that turn a generic key code into a bit mask of the current core. updateKeyMap picks the
 * table from GameEngineConfig.mRomType and getEngineKey reads it, so the rom type must be set and
 * updateKeyMap called before the engines build getGameKeys.
 */
package com.ralsavio.input;

import android.graphics.Point;

import com.ralsavio.engine.GameEngineConfig;

/**
 * Layout and flags of the GL keypad (VirtualKeypad), and the table from generic key codes to the
 * current rom type's key masks.
 */
public class VControlConfig {

	/**
	 * Public switches that turn single keypad buttons on or off; any class may set them.
	 */
	public static boolean mUseBtnA;
	public static boolean mUseBtnB;
	public static boolean mUseBtnP;
	public static boolean mUseBtnX;
	public static boolean mUseBtnY;
	public static boolean mUseBtnL;
	public static boolean mUseBtnR;
	public static boolean mUseBtnSave;
	public static boolean mUseBtnLoad;
	public static boolean mUseSelect;
	public static boolean mUseStart;
	public static boolean mUseKeyboard;
	public static boolean mUseScale;

	/**
	 * Sizes and centre points of the keypad's controls, shared by all instances; protected, so
	 * only this package and subclasses write them.
	 */
	protected static int mRoundButtonRadius;
	protected static int mRectButtonWidth;
	protected static int mRectButtonHeight;
	protected static int mSaveBtnRadius;
	protected static int mLoadBtnRadius;
	protected static int mMuteBtnRadius;
	protected static int mKeyboardRadius;
	protected static int mScaleBtnRadius;

	protected static int mWayControlDrawRadius;
	protected static int mWayControlRudderRadius;
	protected static int mWayControlTouchRadius;

	protected static Point mWayControlPointer;
	protected static Point mBtnAPointer;
	protected static Point mBtnBPointer;
	protected static Point mBtnCPointer;
	protected static Point mBtnXPointer;
	protected static Point mBtnYPointer;
	protected static Point mBtnLeftPointer;
	protected static Point mBtnRightPointer;
	protected static Point mCoinPointer;
	protected static Point mStartPointer;
	protected static Point mSavePointer;
	protected static Point mLoadPointer;
	protected static Point mScalePointer;
	protected static Point mMutePointer;
	protected static Point mKeyboardPointer;

	/**
	 * Indexed by generic code: 0 none, 1 LEFT, 2 RIGHT, 3 UP, 4 DOWN, 5 UP_LEFT, 6 UP_RIGHT,
	 * 7 DOWN_LEFT, 8 DOWN_RIGHT, 9 L, 10 R, 11 A, 12 B, 13 X, 14 Y, 15 P, 16 SELECT, 17 START,
	 * 18 SCALE, 19 MUTE, 20 SAVE, 21 LOAD, 22 KEYBOARD.
	 */
	private static final int[] SNES_KEYS = { 0,
			SnesInputConfig.BTN_LEFT, SnesInputConfig.BTN_RIGHT,
			SnesInputConfig.BTN_UP, SnesInputConfig.BTN_DOWN,
			SnesInputConfig.BTN_UP_LEFT, SnesInputConfig.BTN_UP_RIGHT,
			SnesInputConfig.BTN_DOWN_LEFT, SnesInputConfig.BTN_DOWN_RIGHT,
			SnesInputConfig.BTN_TL, SnesInputConfig.BTN_TR,
			SnesInputConfig.BTN_A, SnesInputConfig.BTN_B,
			SnesInputConfig.BTN_X, SnesInputConfig.BTN_Y,
			SnesInputConfig.BTN_C,
			SnesInputConfig.BTN_SELECT, SnesInputConfig.BTN_START,
			1018, 1019, 1020, 1021, 1022 };

	// NES has no L or R; X and Y are the turbo keys
	private static final int[] NES_KEYS = { 0,
			NesInputConfig.BTN_LEFT, NesInputConfig.BTN_RIGHT,
			NesInputConfig.BTN_UP, NesInputConfig.BTN_DOWN,
			NesInputConfig.BTN_UP_LEFT, NesInputConfig.BTN_UP_RIGHT,
			NesInputConfig.BTN_DOWN_LEFT, NesInputConfig.BTN_DOWN_RIGHT,
			0, 0,
			NesInputConfig.BTN_A, NesInputConfig.BTN_B,
			NesInputConfig.BTN_A_TURBO, NesInputConfig.BTN_B_TURBO,
			NesInputConfig.BTN_C,
			NesInputConfig.BTN_SELECT, NesInputConfig.BTN_START,
			1018, 1019, 1020, 1021, 1022 };

	// MAME has no L or R
	private static final int[] MAME_KEYS = { 0,
			MameInputConfig.BTN_LEFT, MameInputConfig.BTN_RIGHT,
			MameInputConfig.BTN_UP, MameInputConfig.BTN_DOWN,
			MameInputConfig.BTN_UP_LEFT, MameInputConfig.BTN_UP_RIGHT,
			MameInputConfig.BTN_DOWN_LEFT, MameInputConfig.BTN_DOWN_RIGHT,
			0, 0,
			MameInputConfig.BTN_A, MameInputConfig.BTN_B,
			MameInputConfig.BTN_X, MameInputConfig.BTN_Y,
			MameInputConfig.BTN_C,
			MameInputConfig.BTN_SELECT, MameInputConfig.BTN_START,
			1018, 1019, 1020, 1021, 1022 };

	/**
	 * The table of the rom type seen by the last updateKeyMap; SNES until then.
	 */
	private static int[] mKeyMap = SNES_KEYS;

	/**
	 * Must run again whenever mRomType changes, since the choice is cached in mKeyMap and
	 * getEngineKey never looks at the rom type itself.
	 */
	public static void updateKeyMap() {
		switch (GameEngineConfig.mRomType) {
		case GameEngineConfig.GAMETYPE_MAME:
			mKeyMap = MAME_KEYS;
			break;
		case GameEngineConfig.GAMETYPE_NES:
			mKeyMap = NES_KEYS;
			break;
		default:
			// Any rom type other than MAME or NES falls back to the SNES table.
			mKeyMap = SNES_KEYS;
			break;
		}
	}

	public static int getEngineKey(int key) {
		// key must be 0 to 22, or ArrayIndexOutOfBoundsException is thrown. Example: 13 gives
		// SnesInputConfig.BTN_X under SNES but NesInputConfig.BTN_A_TURBO under NES, and 9 gives 0
		// under NES or MAME; codes 18 to 22 give the same values in all three tables.
		return mKeyMap[key];
	}
}
