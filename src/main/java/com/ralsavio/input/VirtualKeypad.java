/*
 * Builds and runs an on-screen game keypad for an Android emulator front end, drawn with OpenGL ES
 * 1.x. The expected order is construct, then initControls (which calls reset and parseConfig to
 * choose buttons from the controller and ROM type, lays them out from screen size and DPI, and
 * fills mControls), then reload to load each control's images and key id. After that, drawGL
 * renders the enabled controls, onTouchEvent gives touch pointers to controls, and handleKeyStates
 * turns touched controls into one summed key value or special callbacks on the KeyListener. Button
 * choices and positions live in static VControlConfig fields, so they are shared beyond this
 * instance.
 */
package com.ralsavio.input;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.ralsavio.engine.GameEngineConfig;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class VirtualKeypad {
	private boolean mInited = false;

	/**
	 * Active controls in insertion order; this order decides which control wins a touch when hit
	 * areas overlap, and the draw order, so later entries paint over earlier ones.
	 */
	public ArrayList<VControl> mControls;

	/**
	 * Holds the "appcenter_prefs" store, read in initControls for the runFromGameEntry flag;
	 * layout settings come from the default preferences instead.
	 */
	private SharedPreferences sPref;
	private SharedPreferences.Editor prefEdit;
	private Context mCtx;

	// button controls
	public VControl mButtonAControl;
	public VControl mButtonBControl;
	public VControl mButtonXControl;
	public VControl mButtonYControl;
	public VControl mButtonPControl;
	public VControl mButtonLeftControl;
	public VControl mButtonRightControl;
	public VControl mButtonSelectControl;
	public VControl mButtonStartControl;
	public VControl mSaveControl;
	public VControl mLoadControl;
	public VControl mScaleControl;
	public VControl mkeyboardControl;

	public VControl mMuteControl;
	
	// main control
	public VStickControl mStickControl;
	public VDpadControl mDpadControl;

	// key window display option
	public final int KEYTYPE_DISPLAYALL = 0;
	public final int KEYTYPE_HIDE_TOP = 1;
	public final int KEYTYPE_HIDE_ALL = 2;

	/**
	 * Current display mode, one of the three KEYTYPE values, cycled by changeKeyDisplay and
	 * applied by refreshVKeypad.
	 */
	private int mkeyType = KEYTYPE_DISPLAYALL;

	/**
	 * Set by parseConfig for the layouts that enlarge touch areas, and copied to the A, B, X, Y
	 * and P buttons in initControls.
	 */
	private boolean mExpandButtonTouchBound;

	/**
	 * drawGL paints controls only while this is true; toggled by startDraw and stopDraw.
	 */
	public boolean mDrawThreadEnable;

	int count;

	/**
	 * Last summed key state sent to the listener, so onKeyTriggered fires only when the sum
	 * changes.
	 */
	private int mLastKey;
	private int mLastOptionKey;

	/**
	 * Keypad opacity from 0 to 1 (or more, if the saved setting exceeds 10), taken from the
	 * vkey_alpha setting divided by 10.
	 */
	private float mAlpha;

	public VirtualKeypad(Context context) {
		count = 0;
		mControls = new ArrayList<VControl>();
		mDrawThreadEnable = false;
		mInited = false;
		mAlpha = 1.0f;
		mExpandButtonTouchBound = false;

		mLastKey = 0;
		mLastOptionKey = 0;
		listener = null;

		sPref = context.getSharedPreferences(
				"appcenter_prefs", Context.MODE_PRIVATE);
		prefEdit = sPref.edit();
		mCtx = context;

		// The key map is refreshed before any control exists, so later getEngineKey lookups in
		// handleKeyStates see current bindings.
		VControlConfig.updateKeyMap();

		mButtonAControl = new VControl(context);
		mButtonBControl = new VControl(context);
		mButtonPControl = new VControl(context);
		mButtonXControl = new VControl(context);
		mButtonYControl = new VControl(context);
		mButtonLeftControl = new VControl(context);
		mButtonRightControl = new VControl(context);
		mButtonSelectControl = new VControl(context);
		mButtonStartControl = new VControl(context);
		mSaveControl = new VControl(context);
		// Save, load, scale, keyboard and mute are marked trigger-once so holding them does not
		// repeat the action they fire through handleKeyStates.
		mSaveControl.setOnlyTriggerOnce(true);
		mLoadControl = new VControl(context);
		mLoadControl.setOnlyTriggerOnce(true);
		mScaleControl = new VControl(context);
		mScaleControl.setOnlyTriggerOnce(true);
		mkeyboardControl = new VControl(context);
		mkeyboardControl.setOnlyTriggerOnce(true);
		mMuteControl = new VMuteControl(context);
		mMuteControl.setOnlyTriggerOnce(true);

		mStickControl = new VStickControl(context);
		mDpadControl = new VDpadControl(context);
	}

	/**
	 * Releases GL data only for controls currently in mControls; controls left out by the last
	 * initControls are not visited.
	 */
	public void clear(GL10 gl) {
		for (int i = 0; i < mControls.size(); i++)
			mControls.get(i).clear(gl);
	}

	/**
	 * Must run after initControls, since the clearing pass walks mControls; every control then
	 * gets its normal and pressed image names plus the key id that getKeyState later reports.
	 */
	public void reload(GL10 gl) {
		// clear the old data first
		for (int i = 0; i < mControls.size(); i++)
			mControls.get(i).clear(gl);

		// load with new data
		mButtonAControl.setData("btn_a", "btn_a_pressed", 11);
		mButtonBControl.setData("btn_b", "btn_b_pressed", 12);
		mButtonPControl.setData("btn_p", "btn_p_pressed", 15);
		mButtonXControl.setData("btn_x", "btn_x_pressed", 13);
		mButtonYControl.setData("btn_y", "btn_y_pressed", 14);
		mButtonLeftControl.setData("btn_l", "btn_l_pressed", 9);
		mButtonRightControl.setData("btn_r", "btn_r_pressed", 10);
		mButtonSelectControl.setData("select_normal", "select_pressed", 16);
		mButtonStartControl.setData("start_normal", "start_pressed", 17);
		mSaveControl.setData("btn_save", "btn_save_pressed", 20);
		mLoadControl.setData("btn_load", "btn_load_pressed", 21);
		mScaleControl.setData("btn_scale", "btn_scale_pressed", 18);
		mkeyboardControl.setData("keyboard_normal", "keyboard_pressed", 22);
		mMuteControl.setData("btn_speaker", "btn_silent", 19);

		mStickControl.setStickData("circle_nav", "circle_btn");
		mDpadControl.setDpadData("toparrow", "leftarrow", "bottomarrow",
				"rightarrow", "dpad_unselected", "dpad_selected");
	}

	/**
	 * A pointer id of -1 matches no real Android pointer id, so after this no control owns a touch
	 * until onTouchEvent assigns one.
	 */
	public void reset() {
		// set the default pointer id
		for (int i = 0; i < mControls.size(); i++) {
			mControls.get(i).mPointerId = -1;
		}

		// set the default config
		VControlConfig.mUseBtnA = false;
		VControlConfig.mUseBtnB = false;
		VControlConfig.mUseBtnP = false;
		VControlConfig.mUseBtnX = false;
		VControlConfig.mUseBtnY = false;
		VControlConfig.mUseBtnL = false;
		VControlConfig.mUseBtnR = false;
		VControlConfig.mUseBtnSave = true;
		VControlConfig.mUseBtnLoad = true;
		VControlConfig.mUseSelect = true;
		VControlConfig.mUseKeyboard = true;
		VControlConfig.mUseScale = true;
		VControlConfig.mUseStart = true;
	}

	// parse configuration with mControllerType
	public void parseConfig() {
		mExpandButtonTouchBound = false;

		// Each case below only sets flags to true on top of the defaults from reset; any
		// controller type not listed falls to the full layout.
		int type = GameEngineConfig.mRomType;
		switch (GameEngineConfig.mControllerType) {
		case 0:
		case 1:
			VControlConfig.mUseBtnA = true;
			VControlConfig.mUseBtnB = true;
			mExpandButtonTouchBound = true;
			break;
		case 2:
			VControlConfig.mUseBtnA = true;
			VControlConfig.mUseBtnB = true;
			VControlConfig.mUseBtnP = true;
			mExpandButtonTouchBound = true;
			break;
		case 3:
			VControlConfig.mUseBtnA = true;
			VControlConfig.mUseBtnB = true;
			VControlConfig.mUseBtnX = true;
			VControlConfig.mUseBtnY = true;
			break;
		case 4:
			VControlConfig.mUseBtnA = true;
			VControlConfig.mUseBtnB = true;
			mExpandButtonTouchBound = true;
			break;
		case 5:
			VControlConfig.mUseBtnA = true;
			VControlConfig.mUseBtnB = true;
			VControlConfig.mUseBtnP = true;
			mExpandButtonTouchBound = true;
			break;
		case 6:
			// single b button
			VControlConfig.mUseBtnB = true;
			mExpandButtonTouchBound = true;
			break;
		case 7:
			VControlConfig.mUseBtnA = true;
			VControlConfig.mUseBtnB = true;
			mExpandButtonTouchBound = true;
			break;
		case 8:
			VControlConfig.mUseBtnA = true;
			VControlConfig.mUseBtnB = true;
			VControlConfig.mUseBtnX = true;
			VControlConfig.mUseBtnY = true;
			break;
		case 9:
			VControlConfig.mUseBtnA = true;
			VControlConfig.mUseBtnB = true;
			VControlConfig.mUseBtnP = true;
			mExpandButtonTouchBound = true;
			break;
		case 10:
			VControlConfig.mUseBtnA = true;
			VControlConfig.mUseBtnB = true;
			VControlConfig.mUseBtnX = true;
			VControlConfig.mUseBtnY = true;
			VControlConfig.mUseBtnL = true;
			VControlConfig.mUseBtnR = true;
			break;
		case 11:
			VControlConfig.mUseBtnA = true;
			VControlConfig.mUseBtnB = true;
			VControlConfig.mUseBtnX = true;
			VControlConfig.mUseBtnY = true;
			VControlConfig.mUseBtnL = true;
			VControlConfig.mUseBtnR = true;
			break;
		case 12:
			VControlConfig.mUseBtnA = true;
			VControlConfig.mUseBtnB = true;
			VControlConfig.mUseBtnP = true;
			mExpandButtonTouchBound = true;
			break;
		case 13:
			VControlConfig.mUseBtnA = true;
			VControlConfig.mUseBtnB = true;
			VControlConfig.mUseBtnX = true;
			VControlConfig.mUseBtnY = true;
			break;
		case 14:
			VControlConfig.mUseBtnA = true;
			VControlConfig.mUseBtnB = true;
			VControlConfig.mUseBtnX = true;
			VControlConfig.mUseBtnY = true;
			break;
		case 15:
			VControlConfig.mUseBtnA = true;
			VControlConfig.mUseBtnB = true;
			VControlConfig.mUseBtnP = true;
			mExpandButtonTouchBound = true;
			break;
		case 16:
			VControlConfig.mUseBtnA = true;
			VControlConfig.mUseBtnB = true;
			VControlConfig.mUseBtnP = true;
			mExpandButtonTouchBound = true;
			break;
		case 17:
			VControlConfig.mUseBtnA = true;
			VControlConfig.mUseBtnB = true;
			VControlConfig.mUseBtnL = true;
			VControlConfig.mUseBtnR = true;
			break;
		default:
			// full control
			VControlConfig.mUseBtnA = true;
			VControlConfig.mUseBtnB = true;
			VControlConfig.mUseBtnX = true;
			VControlConfig.mUseBtnY = true;
			VControlConfig.mUseBtnL = true;
			VControlConfig.mUseBtnR = true;
			VControlConfig.mUseBtnSave = true;
			VControlConfig.mUseBtnLoad = true;
			mExpandButtonTouchBound = false;
			break;
		}

		// disable the save state and load state buttons for rom type 1
		if (type == GameEngineConfig.GAMETYPE_MAME) {
			VControlConfig.mUseBtnSave = false;
			VControlConfig.mUseBtnLoad = false;
		}

	}

	/**
	 * Reads size and alpha settings (default 10, so a scale of 1.0) and the dpad option, then
	 * rebuilds the whole layout; calling it again after a screen size change recomputes every
	 * position and the active control list.
	 */
	public void initControls(Context context, int width, int height) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		int size = settings.getInt("vkey_size", 10);
		float sizeScale = (float) size / 10;
		int alpha = settings.getInt("vkey_alpha", 10);
		mAlpha = (float) alpha / 10;
		String option = settings.getString("dpad_options",
				GameEngineConfig.DPAD_OPTION_JOYSTICK);
		GameEngineConfig.DPAD_OPTION = option;

		int type = GameEngineConfig.mRomType;

		// reset the data
		reset();
		parseConfig();

		// Calculate the scale of screen dpi
		float scale = GameEngineConfig.mDpi / 240.0f;
		if (width > 960) {
			if (1.2f > (GameEngineConfig.mDpi / 240.0f))
				scale = 1.2f;
			else
				scale = GameEngineConfig.mDpi / 240.0f;
		}

		// Stick and round buttons are placed from the bottom edge (height minus an offset), while
		// select, start and the top row use y from the top edge. Example: scale 1.2, height 720
		// puts the stick centre at (144, 576).
		int origin_y = (height >= GameEngineConfig.SCREEN_HEIGHT) ? (int) (120.0f * scale)
				: (int) (140.0f * scale);

		// intit control pointer
		VControlConfig.mWayControlPointer = new Point((int) (120.0f * scale),
				height - origin_y);
		VControlConfig.mWayControlDrawRadius = (int) (90.0f * scale * sizeScale);
		VControlConfig.mWayControlRudderRadius = (int) (50.0f * scale * sizeScale);
		// The stick's touch radius ignores sizeScale, so shrinking the keypad does not shrink the
		// area that catches the stick.
		VControlConfig.mWayControlTouchRadius = (int) (190.0f * scale);

		VControlConfig.mRoundButtonRadius = (int) (50.0f * scale * sizeScale);
		VControlConfig.mRectButtonWidth = (int) (102.0f * scale);
		VControlConfig.mRectButtonHeight = (int) (48.0f * scale);

		// init VButtont pointer
		origin_y = (int) (120.0f * scale);
		VControlConfig.mBtnAPointer = new Point(width - (int) (60.0f * scale),
				height - origin_y);

		origin_y = (int) (60.0f * scale);
		VControlConfig.mBtnBPointer = new Point(width - (int) (156.0f * scale),
				height - origin_y);

		origin_y = (int) (180.0f * scale);
		VControlConfig.mBtnXPointer = new Point(width - (int) (156.0f * scale),
				height - origin_y);

		origin_y = (int) (120.0f * scale);
		VControlConfig.mBtnYPointer = new Point(width - (int) (252.0f * scale),
				height - origin_y);

		// Shoulder buttons sit top right by default, near the face buttons for GBA, and on wide
		// screens either side of the centre at the bottom. Example: width 1280, scale 1.2 gives L
		// at x 580 and R at x 700, both at y height minus 72.
		int origin_x = (int) (252.0f * scale);
		origin_y = (int) (220.0f * scale);
		if (type == GameEngineConfig.GAMETYPE_GBA) {
			origin_x = (int) (156.0f * scale);
			origin_y = (int) (180.0f * scale);
		} else if (GameEngineConfig.SCREEN_WIDTH > 480) {
			origin_x = (int) (width / 2 + 50.0f * scale);
			origin_y = (int) (60.0f * scale);
		}
		VControlConfig.mBtnLeftPointer = new Point(width - origin_x,
				height - origin_y);

		origin_x = (int) (60.0f * scale);
		origin_y = (int) (220.0f * scale);
		if (type == GameEngineConfig.GAMETYPE_GBA) {
			origin_x = (int) (252.0f * scale);
			origin_y = (int) (120.0f * scale);
		} else if (GameEngineConfig.SCREEN_WIDTH > 480) {
			origin_x = (int) (width / 2 - 50.0f * scale);
			origin_y = (int) (60.0f * scale);
		}
		VControlConfig.mBtnRightPointer = new Point(width - origin_x,
				height - origin_y);
		
		origin_y = (int) (60.0f * scale);
		VControlConfig.mBtnCPointer = new Point(width - (int) (262.0f * scale),
				height - origin_y);

		origin_y = (int) (60.0f * scale);
		VControlConfig.mCoinPointer = new Point((int) (60.0f * scale), origin_y);

		origin_y = (int) (120.0f * scale);
		VControlConfig.mStartPointer = new Point((int) (60.0f * scale),
				origin_y);

		origin_y = (int) (50.0f * scale);
		VControlConfig.mMutePointer = new Point(
				width - (int) (130.0f * scale), origin_y);
		VControlConfig.mMuteBtnRadius = (int) (20.0f * scale);

		origin_y = (int) (50.0f * scale);
		VControlConfig.mKeyboardPointer = new Point(
				width - (int) (60.0f * scale), origin_y);
		VControlConfig.mKeyboardRadius = (int) (30.0f * scale);

		origin_y = (int) (50.0f * scale);
		VControlConfig.mSavePointer = new Point(
				width - (int) (400.0f * scale), origin_y);
		VControlConfig.mSaveBtnRadius = (int) (30.0f * scale);

		VControlConfig.mLoadPointer = new Point(
				width - (int) (320.0f * scale), origin_y);
		VControlConfig.mLoadBtnRadius = (int) (30.0f * scale);

		origin_y = (int) (120.0f * scale);
		VControlConfig.mScalePointer = new Point(
				width - (int) (60.0f * scale), origin_y);
		VControlConfig.mScaleBtnRadius = (int) (30.0f * scale);

		mStickControl.mTouchOutofBound = true;
		mStickControl.setPosition(VControlConfig.mWayControlPointer,
				VControlConfig.mWayControlDrawRadius,
				VControlConfig.mWayControlRudderRadius,
				VControlConfig.mWayControlTouchRadius);

		mDpadControl.mTouchOutofBound = true;
		// The dpad is offset from the stick centre by 1.2 in x and 0.9 in y. Example: stick (144,
		// 576) gives dpad (172, 518) with radius 1.5 times the stick's draw radius.
		Point point = new Point(
				(int) (VControlConfig.mWayControlPointer.x * 1.2),
				(int) (VControlConfig.mWayControlPointer.y * 0.9));
		mDpadControl.setPosition(point,
				(int) (VControlConfig.mWayControlDrawRadius * 1.5),
				VControlConfig.mWayControlTouchRadius);

		mButtonAControl.setTouchCircle(VControlConfig.mBtnAPointer,
				VControlConfig.mRoundButtonRadius);
		mButtonAControl.mExpandBtnTouchBound = mExpandButtonTouchBound;

		mButtonBControl.setTouchCircle(VControlConfig.mBtnBPointer,
				VControlConfig.mRoundButtonRadius);
		mButtonBControl.mExpandBtnTouchBound = mExpandButtonTouchBound;

		mButtonXControl.setTouchCircle(VControlConfig.mBtnXPointer,
				VControlConfig.mRoundButtonRadius);
		mButtonXControl.mExpandBtnTouchBound = mExpandButtonTouchBound;

		mButtonYControl.setTouchCircle(VControlConfig.mBtnYPointer,
				VControlConfig.mRoundButtonRadius);
		mButtonYControl.mExpandBtnTouchBound = mExpandButtonTouchBound;

		mButtonPControl.setTouchCircle(VControlConfig.mBtnCPointer,
				VControlConfig.mRoundButtonRadius);
		mButtonPControl.mExpandBtnTouchBound = mExpandButtonTouchBound;

		// Shoulder touch circles are 10 pixels smaller than other round buttons except on GBA.
		// Example: radius 60 becomes 50.
		int touchScale = 10;

		if (type == GameEngineConfig.GAMETYPE_GBA)
			touchScale = 0;
		mButtonLeftControl.setTouchCircle(VControlConfig.mBtnLeftPointer,
				VControlConfig.mRoundButtonRadius - touchScale);
		mButtonLeftControl.setVisibility(true);
		mButtonRightControl.setTouchCircle(VControlConfig.mBtnRightPointer,
				VControlConfig.mRoundButtonRadius - touchScale);
		mButtonRightControl.setVisibility(true);

		mButtonSelectControl.setTouchCircle(VControlConfig.mCoinPointer,
				VControlConfig.mRoundButtonRadius);
		mButtonSelectControl.setDrawWidth(VControlConfig.mRectButtonWidth,
				VControlConfig.mRectButtonHeight);

		mButtonStartControl.setTouchCircle(VControlConfig.mStartPointer,
				VControlConfig.mRoundButtonRadius);
		mButtonStartControl.setDrawWidth(VControlConfig.mRectButtonWidth,
				VControlConfig.mRectButtonHeight);

		mMuteControl.setTouchCircle(VControlConfig.mMutePointer,
				VControlConfig.mMuteBtnRadius);

		mSaveControl.setTouchCircle(VControlConfig.mSavePointer,
				VControlConfig.mSaveBtnRadius);

		mLoadControl.setTouchCircle(VControlConfig.mLoadPointer,
				VControlConfig.mLoadBtnRadius);

		mScaleControl.setTouchCircle(VControlConfig.mScalePointer,
				VControlConfig.mScaleBtnRadius);

		mkeyboardControl.setTouchCircle(VControlConfig.mKeyboardPointer,
				VControlConfig.mKeyboardRadius);

		// Rebuilt from the flags each time; mute is always added, and exactly one of stick or dpad
		// is added last, so it is checked last for new touches.
		mControls.clear();
		if (VControlConfig.mUseBtnA) {
			mControls.add(mButtonAControl);
		}
		if (VControlConfig.mUseBtnB) {
			mControls.add(mButtonBControl);
		}
		if (VControlConfig.mUseBtnP) {
			mControls.add(mButtonPControl);
		}
		if (VControlConfig.mUseBtnX) {
			mControls.add(mButtonXControl);
		}
		if (VControlConfig.mUseBtnY) {
			mControls.add(mButtonYControl);
		}
		if (VControlConfig.mUseBtnL) {
			mControls.add(mButtonLeftControl);
		}
		if (VControlConfig.mUseBtnR) {
			mControls.add(mButtonRightControl);
		}
		if (VControlConfig.mUseSelect) {
			mControls.add(mButtonSelectControl);
		}
		if (VControlConfig.mUseStart) {
			mControls.add(mButtonStartControl);
		}
		if (VControlConfig.mUseBtnSave) {
			mControls.add(mSaveControl);
		}
		if (VControlConfig.mUseBtnLoad) {
			mControls.add(mLoadControl);
		}
		if (VControlConfig.mUseScale) {
			mControls.add(mScaleControl);
		}
		if (VControlConfig.mUseKeyboard) {
			mControls.add(mkeyboardControl);
		}
		mControls.add(mMuteControl);

		if (option.equals(GameEngineConfig.DPAD_OPTION_JOYSTICK))
			mControls.add(mStickControl);
		else
			mControls.add(mDpadControl);

		// When launched from a game entry, keyboard and select are disabled for every ROM type
		// except MAME.
		boolean run_fromEntry = sPref.getBoolean("runFromGameEntry", false);
		if (run_fromEntry) {
			if (type != GameEngineConfig.GAMETYPE_MAME) {
				mkeyboardControl.setEnable(false);
				mButtonSelectControl.setEnable(false);
			}
		}
		// mInited lets drawGL start painting; refreshVKeypad then applies the current display mode
		// to the new control list.
		mInited = true;
		
		refreshVKeypad();
		
	}

	public void stopDraw() {
		mDrawThreadEnable = false;
	}

	public void startDraw() {
		mDrawThreadEnable = true;
	}

	/**
	 * Calls before initControls, or while drawing is stopped, only bump count. A non-default alpha
	 * tints all controls through glColor4f and is reset to opaque afterwards so later GL drawing
	 * is not tinted.
	 */
	public void drawGL(GL10 gl) {
		if (!mInited) {
			count++;
			return;
		}

		if (mDrawThreadEnable) {
			if (mAlpha != 1.0f)
				gl.glColor4f(1.0f, 1.0f, 1.0f, mAlpha);
			for (int i = 0; i < mControls.size(); i++) {
				if (mControls.get(i).isVisible() && mControls.get(i).isEnable())
					mControls.get(i).drawGL(gl);
			}
			if (mAlpha != 1.0f)
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		} else
			count++;
	}

	/**
	 * Handles every pointer in the event with the event's whole action value, ignoring points with
	 * x at 0 or less, and always reports the event as consumed.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = 0; i < event.getPointerCount(); i++) {
			int pointId = event.getPointerId(i);
			int action = event.getAction();
			int x = (int) event.getX(i);
			int y = (int) event.getY(i);

			if (x > 0) {
				boolean handled = false;
				// First pass looks for the control that already owns this pointer: it keeps the
				// touch if the point is inside or the control accepts out-of-bound movement,
				// otherwise it is released and the pointer becomes free.
				for (int j = 0; j < mControls.size(); j++) {
					VControl control = mControls.get(j);
					boolean hit = control.hit(x, y);
					if (control.mPointerId == pointId) {
						if (hit || control.acceptTouchOutofBound()) {
							handled = true;
							control.onTouchEvent(action, x, y, pointId, event);
							break;
						} else if (!hit && !control.acceptTouchOutofBound()) {
							control.release();
							break;
						}
					}
				}
				// A free pointer goes to the first enabled control it hits, so sliding a finger
				// off one button onto another moves the press to the new button within the same
				// event.
				if (!handled) {
					for (int j = 0; j < mControls.size(); j++) {
						VControl control = mControls.get(j);
						boolean hit = control.hit(x, y);
						if (hit && control.isEnable()) {
							control.mPointerId = pointId;
							control.onTouchEvent(action, x, y, pointId, event);
							break;
						}
					}
				}
			}
		}
		return true;
	}

	// //////////////////////////////handle key event
	// ////////////////////////////////

	// key listener
	private KeyListener listener;

	public void setKeyListener(KeyListener kl) {
		listener = kl;
	}

	// handle key status
	public void handleKeyStates() {
		// Adds the mapped key of every touched control; the special keys fire their own callback
		// and add nothing. Two touched buttons mapping to k1 and k2 report k1 + k2.
		int finalKey = 0;

		for (int i = 0; i < mControls.size(); i++) {
			VControl control = mControls.get(i);
			if (control.isTouched()) {
				// scale, mute, save, load and keyboard keys trigger their own
				// events instead of being added to the key state
				int key = control.getKeyState();
				key = VControlConfig.getEngineKey(key);
				switch (key) {
				// Scale, mute, save and load go straight to the listener, and 1022 cycles the
				// display mode instead of reaching the listener.
				case 1018:
					listener.onScaleTriggered();
					break;
				case 1019:
					listener.onMuteTriggered();
					break;
				case 1020:
					listener.onSaveTriggered();
					break;
				case 1021:
					listener.onLoadTriggered();
					break;
				case 1022:
					changeKeyDisplay();
					break;
				default:
					// otherwise, sum all keys together
					finalKey += key;
					break;
				}
			}
		}

		// Releasing every button gives 0, which differs from the last nonzero sum, so the release
		// is reported once.
		if (listener != null && mLastKey != finalKey) {
			mLastKey = finalKey;
			listener.onKeyTriggered(finalKey); // notify only when the key state changes
		}

	}

	/**
	 * Cycles the mode 0 to 1 to 2 and back to 0, one step per keyboard press.
	 */
	public void changeKeyDisplay() {
		mkeyType = ++mkeyType % 3;

		refreshVKeypad();

	}

	public void hideVKeypad() {
		mkeyType = KEYTYPE_HIDE_ALL;

		refreshVKeypad();

	}

	/**
	 * The keyboard control is skipped in both full modes, so it stays usable to cycle the display
	 * back. Hide-top disables the top row, select, start and shoulders but leaves face buttons and
	 * the stick or dpad as they were.
	 */
	private void refreshVKeypad() {
		
		if (mkeyType == KEYTYPE_DISPLAYALL) {
			for (int i = 0; i < mControls.size(); i++) {
				VControl control = mControls.get(i);
				if (control != mkeyboardControl)
					control.setEnable(true);
			}

		} else if (mkeyType == KEYTYPE_HIDE_TOP) {

			mButtonSelectControl.setEnable(false);
			mButtonStartControl.setEnable(false);
			mSaveControl.setEnable(false);
			mLoadControl.setEnable(false);
			mScaleControl.setEnable(false);
			mMuteControl.setEnable(false);
			mButtonLeftControl.setEnable(false);
			mButtonRightControl.setEnable(false);

		} else if (mkeyType == KEYTYPE_HIDE_ALL) {
			for (int i = 0; i < mControls.size(); i++) {
				VControl control = mControls.get(i);
				if (control != mkeyboardControl)
					control.setEnable(false);
			}
		}
	}

	/**
	 * Callbacks sent by handleKeyStates: one for each change of the summed key state, and one for
	 * each of the save, load, mute and scale controls.
	 */
	public static interface KeyListener {
		public void onKeyTriggered(int key);

		public void onSaveTriggered();

		public void onLoadTriggered();

		public void onMuteTriggered();

		public void onScaleTriggered();

	}
}
