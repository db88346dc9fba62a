/*
 * Draws a transparent virtual gamepad over the game and turns multi-touch into key values for a
 * KeyListener. When the surface is created, initControls runs once, guarded by mInited: it sizes
 * and places every control from screen size and dpi, stores the positions in the static
 * SnesInputConfig fields, and fills mControls. A background thread running run() redraws the
 * visible controls about every 30 ms and calls handleKeyStates, which sums the values of touched
 * controls and sends function keys to the listener. On the UI thread, onTouchEvent binds pointer
 * ids to controls in the same mControls list. surfaceDestroyed sets isStop to end the loop.
 */
package com.ralsavio.input;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralsavio.engine.GameEngineConfig;

import java.util.ArrayList;

/**
 * The view is its own draw-loop Runnable and its own surface callback, so the surface lifecycle
 * starts and stops the thread.
 */
public class SnesInputView extends SurfaceView implements Runnable,
		SurfaceHolder.Callback {
	public SnesStickControl m4wayControl; // 方向摇杆
	public ButtonControl mButtonAControl; // A按钮
	public ButtonControl mButtonBControl; // B按钮
	public ButtonControl mButtonXControl; // X按钮
	public ButtonControl mButtonYControl; // Y按钮
	public ButtonControl mButtonLeftControl; // L按钮
	public ButtonControl mButtonRightControl; // R按钮
	public SelectStartControl mButtonSelectControl; // Select按钮
	public SelectStartControl mButtonStartControl; // Start按钮

	public SaveLoadControl mLoadControl; // loadcontrol Button
	public SaveLoadControl mSaveControl; // saveControl Button
	public KeyboardControl mkeyboardControl; // keyboard Button
	/**
	 * Both setInputListener and setKeyListener write this one field, so the last call wins.
	 */
	private KeyListener listener = null;
	public MuteControl mMuteControl;
	public SaveLoadControl mScaleControl; // scaleControl Button

	/**
	 * List order matters: drawing goes front to back, so later controls paint on top, and
	 * onTouchEvent's hit search takes the first match, so earlier controls win where touch areas
	 * overlap.
	 */
	public ArrayList<Control> mControls = new ArrayList<Control>(); // 控制器类
	public ArrayList<Control> mControlTouched = new ArrayList<Control>(); // 触摸控制器类
	public boolean mInited = false; // 是否初始化判断
	/**
	 * Volatile because the surface callbacks write it on the UI thread while the draw thread reads
	 * it on every loop pass.
	 */
	private volatile boolean isStop = false; // 线程运行判断
	private SurfaceHolder mHolder; // SurfaceView Holder
	private Paint mPaint; // 画笔
	/**
	 * Last combined key value sent to the listener; it starts at 0, so nothing is sent until some
	 * key is first held.
	 */
	private int mLastKey = 0;

	// 四个键盘type
	public final int KEYTYPE_ALL = 0, KEYTYPE_HIDE_SETTINGS = 1,
			KEYTYPE_HIDE_LR = 2, KEYTYPE_HIDE_ALL = 3;
	/**
	 * Starts at 0 (KEYTYPE_ALL) and only changeKeyType advances it.
	 */
	private int mkeyType; // 当前键盘type

	public SnesInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setKeepScreenOn(true);
		mHolder = getHolder();
		mHolder.addCallback(this);

		mPaint = new Paint();
		mPaint.setColor(Color.GREEN);
		mPaint.setAntiAlias(true);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		// Keeping the surface above other windows with a transparent format lets the game show
		// through wherever no control is drawn.
		this.setZOrderOnTop(true);
		mHolder.setFormat(PixelFormat.TRANSPARENT);

	}

	/**
	 * Must run after layout because it reads getWidth/getHeight; surfaceCreated calls it once.
	 * reset() first clears only the A, B and C visibility flags, so each case below sets what it
	 * needs, and flags it leaves alone (X, Y, L, R in cases 0 to 4) keep their earlier static
	 * values.
	 */
	public void initControls(Context context) {
		// 根据机型类型选择虚拟键盘的类型 比如btn_a\btn_b\btn_x...
		GameEngineConfig.SCREEN_WIDTH = getWidth();
		GameEngineConfig.SCREEN_HEIGHT = getHeight();

		reset();

		// Stays true only for controller types 0 to 4; every other type sets it false before it is
		// copied into each face and shoulder button's mExpandBtnTouchBound.
		boolean expandButton = true;

		// 判断虚拟机是哪种类型，判断A、B、X、Y等按钮
		switch (GameEngineConfig.mControllerType) {
		// Types 0 to 4 differ only in which of A and B send turbo values and whether C is flagged
		// visible; type 0 uses plain A and B.
		case 0:
			SnesInputConfig.mBtnAVisible = true;
			SnesInputConfig.mBtnAValue = SnesInputConfig.BTN_A;
			SnesInputConfig.mBtnBVisible = true;
			SnesInputConfig.mBtnBValue = SnesInputConfig.BTN_B;
			break;
		case 1:
			SnesInputConfig.mBtnAVisible = true;
			SnesInputConfig.mBtnAValue = SnesInputConfig.BTN_A;
			SnesInputConfig.mBtnBVisible = true;
			SnesInputConfig.mBtnBValue = SnesInputConfig.BTN_B_TURBO;
			break;
		case 2:
			SnesInputConfig.mBtnAVisible = true;
			SnesInputConfig.mBtnAValue = SnesInputConfig.BTN_A;
			SnesInputConfig.mBtnBVisible = true;
			SnesInputConfig.mBtnBValue = SnesInputConfig.BTN_B;
			SnesInputConfig.mBtnCVisible = true;

			break;
		case 3:
			SnesInputConfig.mBtnAVisible = true;
			SnesInputConfig.mBtnAValue = SnesInputConfig.BTN_A_TURBO;
			SnesInputConfig.mBtnBVisible = true;
			SnesInputConfig.mBtnBValue = SnesInputConfig.BTN_B_TURBO;
			SnesInputConfig.mBtnCVisible = true;

			break;
		case 4:
			SnesInputConfig.mBtnAVisible = true;
			SnesInputConfig.mBtnAValue = SnesInputConfig.BTN_A_TURBO;
			SnesInputConfig.mBtnBVisible = true;
			SnesInputConfig.mBtnBValue = SnesInputConfig.BTN_B_TURBO;
			break;
		// Type 9 gives L and R their values but hides them, so those buttons are built but never
		// added to mControls.
		case 9:
			SnesInputConfig.mBtnAVisible = true;
			SnesInputConfig.mBtnAValue = SnesInputConfig.BTN_A;
			SnesInputConfig.mBtnBVisible = true;
			SnesInputConfig.mBtnBValue = SnesInputConfig.BTN_B;
			SnesInputConfig.mBtnXVisible = true;
			SnesInputConfig.mBtnXValue = SnesInputConfig.BTN_X;
			SnesInputConfig.mBtnYVisible = true;
			SnesInputConfig.mBtnYValue = SnesInputConfig.BTN_Y;
			SnesInputConfig.mBtnLeftVisible = false;
			SnesInputConfig.mBtnLeftValue = SnesInputConfig.BTN_LEFT;
			SnesInputConfig.mBtnRightVisible = false;
			SnesInputConfig.mBtnRightValue = SnesInputConfig.BTN_RIGHT;
			expandButton = false;
			break;
		// Types 10, 11 and the default set the same full six-button layout.
		case 10:
			SnesInputConfig.mBtnAVisible = true;
			SnesInputConfig.mBtnAValue = SnesInputConfig.BTN_A;
			SnesInputConfig.mBtnBVisible = true;
			SnesInputConfig.mBtnBValue = SnesInputConfig.BTN_B;
			SnesInputConfig.mBtnXVisible = true;
			SnesInputConfig.mBtnXValue = SnesInputConfig.BTN_X;
			SnesInputConfig.mBtnYVisible = true;
			SnesInputConfig.mBtnYValue = SnesInputConfig.BTN_Y;
			SnesInputConfig.mBtnLeftVisible = true;
			SnesInputConfig.mBtnLeftValue = SnesInputConfig.BTN_LEFT;
			SnesInputConfig.mBtnRightVisible = true;
			SnesInputConfig.mBtnRightValue = SnesInputConfig.BTN_RIGHT;
			expandButton = false;
			break;
		case 11:
			SnesInputConfig.mBtnAVisible = true;
			SnesInputConfig.mBtnAValue = SnesInputConfig.BTN_A;
			SnesInputConfig.mBtnBVisible = true;
			SnesInputConfig.mBtnBValue = SnesInputConfig.BTN_B;
			SnesInputConfig.mBtnXVisible = true;
			SnesInputConfig.mBtnXValue = SnesInputConfig.BTN_X;
			SnesInputConfig.mBtnYVisible = true;
			SnesInputConfig.mBtnYValue = SnesInputConfig.BTN_Y;
			SnesInputConfig.mBtnLeftVisible = true;
			SnesInputConfig.mBtnLeftValue = SnesInputConfig.BTN_LEFT;
			SnesInputConfig.mBtnRightVisible = true;
			SnesInputConfig.mBtnRightValue = SnesInputConfig.BTN_RIGHT;
			expandButton = false;
			break;
		default:
			SnesInputConfig.mBtnAVisible = true;
			SnesInputConfig.mBtnAValue = SnesInputConfig.BTN_A;
			SnesInputConfig.mBtnBVisible = true;
			SnesInputConfig.mBtnBValue = SnesInputConfig.BTN_B;
			SnesInputConfig.mBtnXVisible = true;
			SnesInputConfig.mBtnXValue = SnesInputConfig.BTN_X;
			SnesInputConfig.mBtnYVisible = true;
			SnesInputConfig.mBtnYValue = SnesInputConfig.BTN_Y;
			SnesInputConfig.mBtnLeftVisible = true;
			SnesInputConfig.mBtnLeftValue = SnesInputConfig.BTN_LEFT;
			SnesInputConfig.mBtnRightVisible = true;
			SnesInputConfig.mBtnRightValue = SnesInputConfig.BTN_RIGHT;
			expandButton = false;
			break;
		}

		// 虚拟键盘坐标设置
		int coordinateX = 0;
		int coordinateY = 0;
		int screenWidth = this.getWidth();
		int screenHeight = this.getHeight();

		// Scales layout constants by dpi relative to 240; for example mDpi 320 gives 1.333, so a
		// 120 offset becomes 160 px.
		float density = GameEngineConfig.mDpi / 240.0f;

		// On screens wider than 960 px the scale has a floor of 1.2: mDpi 160 would give 0.667 and
		// is raised to 1.2, while mDpi 480 keeps 2.0.
		if (screenWidth > 960) {
			if (1.2f > GameEngineConfig.mDpi / 240.0f) {
				density = 1.2f;
			} else {
				density = GameEngineConfig.mDpi / 240.0f;
			}
		}

		coordinateX = (int) (120 * density);

		if (screenHeight >= GameEngineConfig.SCREEN_HEIGHT) {
			coordinateY = (int) (120 * density);
		} else {
			coordinateY = (int) (140 * density);
		}

		// The stick center is measured from the bottom-left corner; with density 1.2 on a 720 px
		// tall view it lands at (144, 576).
		SnesInputConfig.mWayControlPointer = new Point(coordinateX,
				GameEngineConfig.SCREEN_HEIGHT - coordinateY);
		// At density 1.0 the stick draws at radius 90 with a 50 px knob and takes touches within
		// 170.
		SnesInputConfig.mWayControlDrawRadius = (int) (90 * density);
		SnesInputConfig.mWayControlRudderRadius = (int) (50 * density);
		SnesInputConfig.mWayControlTouchRadius = (int) (170 * density);

		SnesInputConfig.mRoundButtonRadius = (int) (50 * density);
		SnesInputConfig.mRectButtonWidth = (int) (102 * density);
		SnesInputConfig.mRectButtonHeight = (int) (48 * density);

		// A按钮位置
		coordinateX = (int) (60 * density);
		coordinateY = (int) (120 * density);
		SnesInputConfig.mBtnAPointer = new Point(screenWidth - coordinateX,
				screenHeight - coordinateY);

		// B按钮位置
		coordinateX = (int) (156 * density);
		coordinateY = (int) (60 * density);
		SnesInputConfig.mBtnBPointer = new Point(screenWidth - coordinateX,
				screenHeight - coordinateY);

		// X按钮位置
		coordinateX = (int) (156 * density);
		coordinateY = (int) (180 * density);
		SnesInputConfig.mBtnXPointer = new Point(screenWidth - coordinateX,
				screenHeight - coordinateY);

		// Y按钮位置
		coordinateX = (int) (252 * density);
		coordinateY = (int) (120 * density);
		SnesInputConfig.mBtnYPointer = new Point(screenWidth - coordinateX,
				screenHeight - coordinateY);

		// L按钮位置
		coordinateX = (int) (252 * density);
		coordinateY = (int) (220 * density);
		SnesInputConfig.mBtnLeftPointer = new Point(screenWidth - coordinateX,
				screenHeight - coordinateY);

		// R按钮位置
		coordinateX = (int) (60 * density);
		coordinateY = (int) (220 * density);
		SnesInputConfig.mBtnRightPointer = new Point(screenWidth - coordinateX,
				screenHeight - coordinateY);

		// C按钮位置
		coordinateX = (int) (262 * density);
		coordinateY = (int) (60 * density);
		SnesInputConfig.mBtnCPointer = new Point(screenWidth - coordinateX,
				screenHeight - coordinateY);

		// Coin按钮位置
		coordinateX = (int) (60 * density);
		coordinateY = (int) (60 * density);
		SnesInputConfig.mCoinPointer = new Point(coordinateX, coordinateY);

		// Start按钮位置
		coordinateX = (int) (60 * density);
		coordinateY = (int) (120 * density);
		SnesInputConfig.mStartPointer = new Point(coordinateX, coordinateY);

		// mute按钮
		coordinateX = (int) (130 * density);
		coordinateY = (int) (50 * density);
		int btnRadius = (int) (20 * density);
		SnesInputConfig.mMutePointer = new Point(screenWidth - coordinateX,
				coordinateY);
		SnesInputConfig.mMuteBtnRadius = btnRadius;

		// KeyShow按钮
		coordinateX = (int) (60 * density);
		coordinateY = (int) (50 * density);
		btnRadius = (int) (30 * density);
		SnesInputConfig.mKeyboardPointer = new Point(screenWidth
				- coordinateX, coordinateY);
		SnesInputConfig.mKeyboardRadius = btnRadius;

		// SaveControl按钮
		coordinateX = (int) (400 * density);
		btnRadius = (int) (30 * density);
		SnesInputConfig.mSavePointer = new Point(screenWidth - coordinateX,
				coordinateY);
		SnesInputConfig.mSaveBtnRadius = btnRadius;

		// loadControl按钮
		coordinateX = (int) (320 * density);
		SnesInputConfig.mLoadPointer = new Point(screenWidth - coordinateX,
				coordinateY);
		SnesInputConfig.mLoadBtnRadius = btnRadius;

		// scaleControl按钮
		coordinateX = (int) (60 * density);
		// Scale sits directly below the keyboard button, same x, at y = 120*density.
		coordinateY = (int) (120 * density);
		btnRadius = (int) (30 * density);
		SnesInputConfig.mScalePointer = new Point(screenWidth - coordinateX,
				coordinateY);
		SnesInputConfig.mScaleBtnRadius = btnRadius;

		// 方向摇杆
		m4wayControl = new SnesStickControl(context);
		// Only the stick gets this flag here; onTouchEvent keeps feeding a pointer a control owns
		// whenever acceptTouchOutofBound() is true, even if hit() fails.
		m4wayControl.mTouchOutofBound = true;
		// Added first, so the stick is tested first in both onTouchEvent passes and drawn
		// underneath the other controls.
		mControls.add(m4wayControl);
		// A键
		mButtonAControl = new ButtonControl(context,
				GameEngineConfig.loadDrawable(context, "btn_text_a"),
				SnesInputConfig.mBtnAValue);
		mButtonAControl.setTouchCircle(SnesInputConfig.mBtnAPointer,
				SnesInputConfig.mRoundButtonRadius);
		// Every face and shoulder button is built and stored in its field even when hidden, so
		// changeKeyType and reverseKeys can call it without null checks.
		mButtonAControl.mExpandBtnTouchBound = expandButton;
		// Every button is always constructed but is only added to mControls when visible.
		if (SnesInputConfig.mBtnAVisible) {
			mControls.add(mButtonAControl);
		}

		// B键
		mButtonBControl = new ButtonControl(context,
				GameEngineConfig.loadDrawable(context, "btn_text_b"),
				SnesInputConfig.mBtnBValue);
		mButtonBControl.setTouchCircle(SnesInputConfig.mBtnBPointer,
				SnesInputConfig.mRoundButtonRadius);
		mButtonBControl.mExpandBtnTouchBound = expandButton;
		if (SnesInputConfig.mBtnBVisible) {
			mControls.add(mButtonBControl);
		}

		// X键
		mButtonXControl = new ButtonControl(context,
				GameEngineConfig.loadDrawable(context, "btn_text_x"),
				SnesInputConfig.mBtnXValue);
		mButtonXControl.setTouchCircle(SnesInputConfig.mBtnXPointer,
				SnesInputConfig.mRoundButtonRadius);
		mButtonXControl.mExpandBtnTouchBound = expandButton;
		if (SnesInputConfig.mBtnXVisible) {
			mControls.add(mButtonXControl);
		}

		// Y键
		mButtonYControl = new ButtonControl(context,
				GameEngineConfig.loadDrawable(context, "btn_text_y"),
				SnesInputConfig.mBtnYValue);
		mButtonYControl.setTouchCircle(SnesInputConfig.mBtnYPointer,
				SnesInputConfig.mRoundButtonRadius);
		mButtonYControl.mExpandBtnTouchBound = expandButton;
		if (SnesInputConfig.mBtnYVisible) {
			mControls.add(mButtonYControl);
		}

		// LEFT键
		mButtonLeftControl = new ButtonControl(context,
				GameEngineConfig.loadDrawable(context, "btn_text_l"),
				SnesInputConfig.mBtnLeftValue);
		// L and R shrink their touch radius by a fixed 10 px that is not scaled by density; at
		// density 1.2 that gives 50 instead of 60.
		mButtonLeftControl.setTouchCircle(SnesInputConfig.mBtnLeftPointer,
				SnesInputConfig.mRoundButtonRadius - 10);
		mButtonLeftControl.mExpandBtnTouchBound = expandButton;
		if (SnesInputConfig.mBtnLeftVisible) {
			mControls.add(mButtonLeftControl);
		}

		// RIGHT键
		mButtonRightControl = new ButtonControl(context,
				GameEngineConfig.loadDrawable(context, "btn_text_r"),
				SnesInputConfig.mBtnRightValue);
		mButtonRightControl.setTouchCircle(
				SnesInputConfig.mBtnRightPointer,
				SnesInputConfig.mRoundButtonRadius - 10);
		mButtonRightControl.mExpandBtnTouchBound = expandButton;
		if (SnesInputConfig.mBtnRightVisible) {
			mControls.add(mButtonRightControl);
		}

		// Select(Coin)键
		mButtonSelectControl = new SelectStartControl(context,
				GameEngineConfig.loadDrawable(context, "select"),
				SnesInputConfig.BTN_SELECT, SnesInputConfig.mRectButtonWidth,
				SnesInputConfig.mRectButtonHeight);
		// Select and Start are drawn as rectangles but hit-tested as circles of the round-button
		// radius, and both are added for every controller type.
		mButtonSelectControl.setTouchCircle(SnesInputConfig.mCoinPointer,
				SnesInputConfig.mRoundButtonRadius);
		mControls.add(mButtonSelectControl);

		// Start键
		mButtonStartControl = new SelectStartControl(context,
				GameEngineConfig.loadDrawable(context, "start"),
				SnesInputConfig.BTN_START, SnesInputConfig.mRectButtonWidth,
				SnesInputConfig.mRectButtonHeight);
		mButtonStartControl.setTouchCircle(SnesInputConfig.mStartPointer,
				SnesInputConfig.mRoundButtonRadius);
		mControls.add(mButtonStartControl);

		// 静音键
		mMuteControl = new MuteControl(context,
				GameEngineConfig.loadDrawable(context, "btn_speaker"),
				GameEngineConfig.loadDrawable(context, "btn_silent"),
				SnesInputConfig.BTN_MUTE);
		mControls.add(mMuteControl);
		mMuteControl.setTouchCircle(SnesInputConfig.mMutePointer,
				SnesInputConfig.mMuteBtnRadius);

		// save键
		mSaveControl = new SaveLoadControl(context,
				GameEngineConfig.loadDrawable(context, "btn_save"),
				GameEngineConfig.loadDrawable(context, "btn_save_pressed"),
				SnesInputConfig.BTN_SAVE);
		mControls.add(mSaveControl);
		mSaveControl.setTouchCircle(SnesInputConfig.mSavePointer,
				SnesInputConfig.mSaveBtnRadius);

		// loadControl按钮
		mLoadControl = new SaveLoadControl(context,
				GameEngineConfig.loadDrawable(context, "btn_load"),
				GameEngineConfig.loadDrawable(context, "btn_load_pressed"),
				SnesInputConfig.BTN_LOAD);
		mControls.add(mLoadControl);
		mLoadControl.setTouchCircle(SnesInputConfig.mLoadPointer,
				SnesInputConfig.mLoadBtnRadius);

		// scaleControl按钮
		mScaleControl = new SaveLoadControl(context,
				GameEngineConfig.loadDrawable(context, "btn_scale"),
				GameEngineConfig.loadDrawable(context, "btn_scale_pressed"),
				SnesInputConfig.BTN_SCALE);
		mControls.add(mScaleControl);
		mScaleControl.setTouchCircle(SnesInputConfig.mScalePointer,
				SnesInputConfig.mScaleBtnRadius);
		mScaleControl.setTouchCircle(SnesInputConfig.mScalePointer,
				SnesInputConfig.mScaleBtnRadius);

		// keyboard切换按钮
		mkeyboardControl = new KeyboardControl(context,
				GameEngineConfig.loadDrawable(context, "keyboard_normal"),
				GameEngineConfig.loadDrawable(context, "keyboard_pressed"),
				SnesInputConfig.BTN_KEYBOARD);
		mkeyboardControl.setTouchCircle(SnesInputConfig.mKeyboardPointer,
				SnesInputConfig.mKeyboardRadius);
		// Added last, so it draws on top; changeKeyType never hides it, so the user can always
		// cycle back to the full layout.
		mControls.add(mkeyboardControl);
	}

	public void setInputListener(KeyListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// The canvas is locked and posted once per pass; finally unlocks only a non-null canvas,
		// so a null lockCanvas makes drawColor throw into the catch and the pass is skipped.
		Canvas canvas = null;
		while (!isStop) {
			try {
				canvas = mHolder.lockCanvas();
				// 清屏操作
				canvas.drawColor(0, PorterDuff.Mode.CLEAR);

				for (int i = 0; i < mControls.size(); i++) {
					if (mControls.get(i).isVisible()) {
						mControls.get(i).draw(canvas, mPaint);
					}
				}
				// Key polling rides on the draw loop, so input reaches the listener at most once
				// per frame.
				handleKeyStates();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (canvas != null) {
					mHolder.unlockCanvasAndPost(canvas);
				}
			}
			try {
				// The 30 ms pause caps the loop at about 33 passes a second, not counting draw
				// time.
				Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Held keys add up: holding A and B sends BTN_A + BTN_B in one value. The scale, keyboard,
	 * load, save and mute cases fire their action on every pass while the control reports touched,
	 * not once per press, and are left out of the sum.
	 */
	private void handleKeyStates() {
		int totalKey = 0;
		for (int i = 0; i < mControls.size(); i++) {
			Control control = mControls.get(i);
			if (control.isTouched()) {
				int key = control.getKeyState();
				// 负值为功能键，其余按键值累加
				switch (key) {
				case SnesInputConfig.BTN_SCALE:
					listener.onScaleTriggered();
					break;
				case SnesInputConfig.BTN_KEYBOARD:
					this.changeKeyType();
					break;
				case SnesInputConfig.BTN_LOAD:
					listener.onLoadTriggered();
					break;
				case SnesInputConfig.BTN_SAVE:
					listener.onSaveTriggered();
					break;
				case SnesInputConfig.BTN_MUTE:
					listener.onMuteTriggered();
					break;
				default:
					totalKey += key;
					break;
				}
			}
		}
		// Only changes are reported, so a held button sends one value and releasing everything
		// sends 0 once.
		if (listener != null && mLastKey != totalKey) {
			mLastKey = totalKey;
			listener.onKeyTriggered(totalKey);
		}
	}

	// 切换虚拟键盘
	public void changeKeyType() {
		// Cycles 0, 1, 2, 3, 0. Each state hides only what it adds; the earlier state's hiding
		// carries over because the order is fixed, and state 0 shows everything again.
		// setVisibility on a button never added to mControls has no effect, since run draws only
		// that list.
		mkeyType++;
		mkeyType = mkeyType % 4;
		if (mkeyType == KEYTYPE_ALL) {
			m4wayControl.setVisibility(true);
			mButtonAControl.setVisibility(true);
			mButtonBControl.setVisibility(true);
			mButtonXControl.setVisibility(true);
			mButtonYControl.setVisibility(true);
			mButtonLeftControl.setVisibility(true);
			mButtonRightControl.setVisibility(true);
			mButtonSelectControl.setVisibility(true);
			mButtonStartControl.setVisibility(true);

			mSaveControl.setVisibility(true);
			mLoadControl.setVisibility(true);
			mMuteControl.setVisibility(true);
			mScaleControl.setVisibility(true);
		} else if (mkeyType == KEYTYPE_HIDE_SETTINGS) {
			mSaveControl.setVisibility(false);
			mLoadControl.setVisibility(false);
			mMuteControl.setVisibility(false);
			mScaleControl.setVisibility(false);

			mButtonSelectControl.setVisibility(false);
			mButtonStartControl.setVisibility(false);
		} else if (mkeyType == KEYTYPE_HIDE_LR) {
			mButtonLeftControl.setVisibility(false);
			mButtonRightControl.setVisibility(false);

			mSaveControl.setVisibility(false);
			mLoadControl.setVisibility(false);
			mMuteControl.setVisibility(false);
			mScaleControl.setVisibility(false);

			mButtonSelectControl.setVisibility(false);
			mButtonStartControl.setVisibility(false);
		} else if (mkeyType == KEYTYPE_HIDE_ALL) {
			m4wayControl.setVisibility(false);
			mButtonAControl.setVisibility(false);
			mButtonBControl.setVisibility(false);
			mButtonXControl.setVisibility(false);
			mButtonYControl.setVisibility(false);

			mSaveControl.setVisibility(false);
			mLoadControl.setVisibility(false);
			mMuteControl.setVisibility(false);
			mScaleControl.setVisibility(false);

			mButtonLeftControl.setVisibility(false);
			mButtonRightControl.setVisibility(false);
			mButtonSelectControl.setVisibility(false);
			mButtonStartControl.setVisibility(false);
		}

	}

	// 镜像反转键
	public void reverseKeys() {
		// Mirrors every control vertically: x stays and y becomes height minus y. With height 720
		// the stick at y 576 moves to 144, and a second call restores it. The controls must
		// already exist, so call this only after initControls. Radii are not changed.
		int screenHeight = this.getHeight();

		// 摇杆反转
		SnesInputConfig.mWayControlPointer = new Point(
				SnesInputConfig.mWayControlPointer.x, screenHeight
						- SnesInputConfig.mWayControlPointer.y);
		// A按钮反转
		SnesInputConfig.mBtnAPointer = new Point(
				SnesInputConfig.mBtnAPointer.x, screenHeight
						- SnesInputConfig.mBtnAPointer.y);
		// B按钮反转
		SnesInputConfig.mBtnBPointer = new Point(
				SnesInputConfig.mBtnBPointer.x, screenHeight
						- SnesInputConfig.mBtnBPointer.y);
		// C按钮反转
		SnesInputConfig.mBtnCPointer = new Point(
				SnesInputConfig.mBtnCPointer.x, screenHeight
						- SnesInputConfig.mBtnCPointer.y);
		// X按钮反转
		SnesInputConfig.mBtnXPointer = new Point(
				SnesInputConfig.mBtnXPointer.x, screenHeight
						- SnesInputConfig.mBtnXPointer.y);
		// Y按钮反转
		SnesInputConfig.mBtnYPointer = new Point(
				SnesInputConfig.mBtnYPointer.x, screenHeight
						- SnesInputConfig.mBtnYPointer.y);
		// Coin按钮反转
		SnesInputConfig.mCoinPointer = new Point(SnesInputConfig.mCoinPointer.x,
				screenHeight - SnesInputConfig.mCoinPointer.y);
		// Start按钮反转
		SnesInputConfig.mStartPointer = new Point(
				SnesInputConfig.mStartPointer.x, screenHeight
						- SnesInputConfig.mStartPointer.y);
		// savecontrol按钮反转
		SnesInputConfig.mSavePointer = new Point(SnesInputConfig.mSavePointer.x,
				screenHeight - SnesInputConfig.mSavePointer.y);
		// loadcontrol按钮反转
		SnesInputConfig.mLoadPointer = new Point(SnesInputConfig.mLoadPointer.x,
				screenHeight - SnesInputConfig.mLoadPointer.y);
		// mutecontrol按钮反转
		SnesInputConfig.mMutePointer = new Point(SnesInputConfig.mMutePointer.x,
				screenHeight - SnesInputConfig.mMutePointer.y);
		// scalecontrol按钮反转
		SnesInputConfig.mScalePointer = new Point(
				SnesInputConfig.mScalePointer.x, screenHeight
						- SnesInputConfig.mScalePointer.y);
		// keyboardcontrol按钮反转
		SnesInputConfig.mKeyboardPointer = new Point(
				SnesInputConfig.mKeyboardPointer.x, screenHeight
						- SnesInputConfig.mKeyboardPointer.y);
		// L按钮反转
		SnesInputConfig.mBtnLeftPointer = new Point(
				SnesInputConfig.mBtnLeftPointer.x, screenHeight
						- SnesInputConfig.mBtnLeftPointer.y);
		// R按钮反转
		SnesInputConfig.mBtnRightPointer = new Point(
				SnesInputConfig.mBtnRightPointer.x, screenHeight
						- SnesInputConfig.mBtnRightPointer.y);

		// 摇杆刷新
		m4wayControl.setCenter(SnesInputConfig.mWayControlPointer);

		// A按钮刷新
		mButtonAControl.setCenter(SnesInputConfig.mBtnAPointer);
		// B按钮刷新
		mButtonBControl.setCenter(SnesInputConfig.mBtnBPointer);
		// X按钮刷新
		mButtonXControl.setCenter(SnesInputConfig.mBtnXPointer);
		// Y按钮刷新
		mButtonYControl.setCenter(SnesInputConfig.mBtnYPointer);
		// Coin按钮刷新
		mButtonSelectControl.setCenter(SnesInputConfig.mCoinPointer);
		// Start按钮刷新
		mButtonStartControl.setCenter(SnesInputConfig.mStartPointer);
		// mute按钮刷新
		mMuteControl.setCenter(SnesInputConfig.mMutePointer);
		// scale按钮刷新
		mScaleControl.setCenter(SnesInputConfig.mScalePointer);
		// save按钮刷新
		mSaveControl.setCenter(SnesInputConfig.mSavePointer);
		// load按钮刷新
		mLoadControl.setCenter(SnesInputConfig.mLoadPointer);
		// mkeyboard按钮刷新
		mkeyboardControl.setCenter(SnesInputConfig.mKeyboardPointer);
		// L按钮刷新
		mButtonLeftControl.setCenter(SnesInputConfig.mBtnLeftPointer);
		// R按钮刷新
		mButtonRightControl.setCenter(SnesInputConfig.mBtnRightPointer);
	}

	/**
	 * A size change does not re-run initControls, so positions stay those computed at first
	 * creation.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * isStop is cleared before a new thread starts, so a surface that is created again gets a
	 * fresh draw loop, while mInited keeps the original controls; any exception during init or
	 * thread start is swallowed.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		isStop = false;
		try {
			if (!mInited) {
				initControls(getContext());
				mInited = true;
			}

			new Thread(this).start();
		} catch (Exception e) {

		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The loop sees this at its next check and exits after finishing the current pass; the
		// thread is not joined.
		isStop = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each pointer is handled in two passes. First, the control that already owns this pointer
		// id gets the event if the finger is still on it or it accepts out-of-bound touches;
		// otherwise it is released. If no owner took the event, the first control hit claims the
		// pointer, so a finger sliding off B onto A releases B and then presses A.
		for (int i = 0; i < event.getPointerCount(); i++) {
			int pId = event.getPointerId(i);
			// getAction() is read once per pointer and the same value is passed to every control
			// the pointer reaches.
			int action = event.getAction();
			int x1 = (int) event.getX(i);
			int y1 = (int) event.getY(i);
			// Pointers at x 0 or less are skipped entirely.
			if (x1 > 0) {
				boolean clicked = false;
				for (int j = 0; j < mControls.size(); j++) {
					Control c = mControls.get(j);
					boolean hit = c.hit(x1, y1);
					if (c.mPointerId == pId) {
						if (hit || c.acceptTouchOutofBound()) {
							c.onTouchEvent(action, x1, y1, pId, event);
							clicked = true;
							break;
						}
						if (!hit && !c.acceptTouchOutofBound()) {
							c.release();
							break;
						}

					}

				}

				if (!clicked) {
					for (int j = 0; j < mControls.size(); j++) {
						Control c = mControls.get(j);
						boolean hit = c.hit(x1, y1);
						if (hit) {
							c.mPointerId = pId;
							c.onTouchEvent(action, x1, y1, pId, event);
							break;
						}
					}
				}
			}

		}
		// Returning true consumes every touch, so views below this overlay get no touch events
		// while it is showing.
		return true;
	}

	public void setKeyListener(KeyListener listener) {
		this.listener = listener;
	}

	public interface KeyListener {
		public void onKeyTriggered(int key);

		public void onSaveTriggered();

		public void onLoadTriggered();

		public void onMuteTriggered();

		public void onScaleTriggered();
	}

	/**
	 * Clears pointer ownership so no control stays bound to an old finger; on the first call
	 * mControls is still empty and only the A, B and C flags are reset.
	 */
	public void reset() {
		for (int i = 0; i < mControls.size(); i++) {
			Control c = mControls.get(i);
			c.mPointerId = -1;
		}
		SnesInputConfig.mBtnAVisible = false;
		SnesInputConfig.mBtnBVisible = false;
		SnesInputConfig.mBtnCVisible = false;
	}

}
