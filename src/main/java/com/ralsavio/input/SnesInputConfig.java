/*
 * Holds the SNES key codes and the shared layout state for the on-screen controls. Single buttons
 * are bit flags combined with OR into a pad state, while UI actions use negative codes. The
 * protected static fields hold positions, radii and visibility flags, which controls such as
 * SnesStickControl read when they are constructed.
 */
package com.ralsavio.input;

import android.graphics.Point;

public class SnesInputConfig {

    /**
     * BTN_UP through BTN_START, except BTN_C, are distinct powers of two, so any set of them can
     * be ORed together and tested with AND.
     */
    public static final int BTN_NOBUTTON  = 0;
    public static final int BTN_UP   	  = 2048;
    public static final int BTN_DOWN	  = 1024;
    public static final int BTN_LEFT      = 512;
    public static final int BTN_RIGHT  	  = 256;
    public static final int BTN_A         = 128;
    public static final int BTN_B         = 32768;
    public static final int BTN_C         = 33024;
    public static final int BTN_TL        = 32;
    public static final int BTN_TR        = 16;
    public static final int BTN_X		  = 64;
    public static final int BTN_Y	      = 16384;
    public static final int BTN_SELECT    = 8192;
    public static final int BTN_START     = 4096;
    public static final int BTN_A_TURBO   = 256;
    public static final int BTN_B_TURBO   = 512;

    /**
     * Diagonals set two flags at once; for example, UP_RIGHT = 2048 | 256 = 2304, so a test for
     * BTN_UP also matches it.
     */
    public static final int BTN_UP_RIGHT    = BTN_UP | BTN_RIGHT; 
	public static final int BTN_DOWN_RIGHT	= BTN_DOWN | BTN_RIGHT;
	public static final int BTN_DOWN_LEFT   = BTN_DOWN | BTN_LEFT;
	public static final int BTN_UP_LEFT     = BTN_UP | BTN_LEFT;

    /**
     * The GAMEPAD_ codes repeat the BTN_ values bit for bit.
     */
    public static final int GAMEPAD_UP         = 2048;
    public static final int GAMEPAD_DOWN       = 1024;
    public static final int GAMEPAD_LEFT       = 512;
    public static final int GAMEPAD_RIGHT      = 256;
    public static final int GAMEPAD_A          = 128;
    public static final int GAMEPAD_B          = 32768;
    public static final int GAMEPAD_TL         = 32;
    public static final int GAMEPAD_TR         = 16;
    public static final int GAMEPAD_X          = 64;
    public static final int GAMEPAD_Y          = 16384;
    public static final int GAMEPAD_SELECT     = 8192;
    public static final int GAMEPAD_START      = 4096;

    public static final int GAMEPAD_UP_RIGHT   = GAMEPAD_UP | GAMEPAD_RIGHT;
    public static final int GAMEPAD_DOWN_RIGHT = GAMEPAD_DOWN | GAMEPAD_RIGHT;
    public static final int GAMEPAD_DOWN_LEFT  = GAMEPAD_DOWN | GAMEPAD_LEFT;
    public static final int GAMEPAD_UP_LEFT    = GAMEPAD_UP | GAMEPAD_LEFT;

    /**
     * Flags 1, 2 and 4 fall below the lowest button bit, 16, so they never overlap a button flag.
     */
    public static final int GAMEPAD_SUPERSCOPE_TURBO  = 1;
    public static final int GAMEPAD_SUPERSCOPE_PAUSE  = (1 << 1);
    public static final int GAMEPAD_SUPERSCOPE_CURSOR = (1 << 2);
   
    
    /**
     * Negative values cannot clash with the non-negative button masks above.
     */
    public static final int BTN_SAVE     = -1002;
    public static final int BTN_LOAD 	 = -1003;
    public static final int BTN_MUTE     = -1001;
    public static final int BTN_KEYBOARD = -1004;
    public static final int BTN_SCALE    = -1005;

    

    /**
     * Sizes start at 0 and Points at null. SnesStickControl copies mWayControlPointer at
     * construction, so that Point must be assigned before any stick is built.
     */
    protected static int mRoundButtonRadius;
    protected static int mSaveBtnRadius;
    protected static int mLoadBtnRadius;
    protected static int mMuteBtnRadius;
    protected static int mKeyboardRadius;
    protected static int mScaleBtnRadius;
    protected static int mRectButtonWidth;
    protected static int mRectButtonHeight;
    
    protected static int mWayControlDrawRadius;
    protected static int mWayControlTouchRadius;
    protected static int mWayControlRudderRadius;

    protected static Point mLoadPointer;
    protected static Point mSavePointer;
    protected static Point mScalePointer;
    protected static Point mMutePointer;
    protected static Point mKeyboardPointer;

    
    protected static Point mStartPointer;
    protected static Point mWayControlPointer;
    
    
    
    
    public static final int mInputType = 0;
    
    /**
     * Each starts as its matching BTN_ code and, being non-final, can be reassigned.
     */
    protected static int mBtnAValue = BTN_A;
    protected static int mBtnBValue = BTN_B;
    protected static int mBtnXValue = BTN_X;
    protected static int mBtnYValue = BTN_Y;
    protected static int mBtnLeftValue = BTN_LEFT;
    protected static int mBtnRightValue = BTN_RIGHT;
    
    /**
     * There is one position and one visibility flag per button, paired by name.
     */
    protected static Point mBtnAPointer;
    protected static Point mBtnBPointer;
    protected static Point mBtnXPointer;
    protected static Point mBtnYPointer;
    protected static Point mBtnLeftPointer;
    protected static Point mBtnRightPointer;
    
    protected static boolean mBtnAVisible;
    protected static boolean mBtnBVisible;
    protected static boolean mBtnXVisible;
    protected static boolean mBtnYVisible;
    protected static boolean mBtnLeftVisible;
    protected static boolean mBtnRightVisible;
    
    protected static Point mCoinPointer;

    protected static boolean mBtnCVisible;
    
    protected static Point mBtnCPointer;
}
