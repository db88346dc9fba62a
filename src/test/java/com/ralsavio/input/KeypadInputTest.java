/*
 * Tests the on-screen keypad and the hardware keyboard as key masks. keypad builds a VirtualKeypad
 * for SNES on an 800x480 screen with the chosen dpad option, and records onKeyTriggered masks in
 * keys and save presses in saves. touch sends one pointer-0 event and then runs one frame of
 * handleKeyStates. Other tests check the per-type key tables, sticks moved by setCenter, and
 * Keyboard's held-key masks.
 */
package com.ralsavio.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ralsavio.engine.GameEngineConfig;
import com.ralsavio.example.AppSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The on-screen keypad (VirtualKeypad driven as the input views drive it: touches, then one
 * handleKeyStates per frame) and the hardware keys (Keyboard), as key masks of the rom type.
 */
@RunWith(RobolectricTestRunner.class)
public class KeypadInputTest {
	/** What the keypad hands on: onKeyTriggered masks, and counts of the event keys. */
	private final List<Integer> keys = new ArrayList<>();
	/**
	 * Counts onSaveTriggered calls.
	 */
	private int saves;
	private Activity activity;

	private VirtualKeypad keypad(String dpadOption) throws Exception {
		// JUnit makes a new instance for each test, so the centre is started once per test and
		// reused when a test builds several keypads.
		if (activity == null) {
			activity = AppSetup.startCentre();
		}
		GameEngineConfig.mRomType = GameEngineConfig.GAMETYPE_SNES;
		GameEngineConfig.mControllerType = 0;
		GameEngineConfig.SCREEN_WIDTH = 800;
		GameEngineConfig.SCREEN_HEIGHT = 480;
		GameEngineConfig.mDpi = 240;
		// The dpad option is read from the default preferences, so it is written before the keypad
		// is built.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString("dpad_options", dpadOption).commit();
		VirtualKeypad keypad = new VirtualKeypad(activity);
		keypad.initControls(activity, 800, 480);
		keypad.reload(null);
		keypad.setKeyListener(new VirtualKeypad.KeyListener() {
			public void onKeyTriggered(int key) { keys.add(key); }
			public void onSaveTriggered() { saves++; }
			public void onLoadTriggered() {}
			public void onMuteTriggered() {}
			public void onScaleTriggered() {}
		});
		return keypad;
	}

	/** One touch of pointer 0, then one frame. */
	private static void touch(VirtualKeypad keypad, int action, Point at, int dx, int dy) {
		keypad.onTouchEvent(MotionEvent.obtain(0, 0, action, at.x + dx, at.y + dy, 0));
		// Each touch is followed by exactly one frame, as the input views run them.
		keypad.handleKeyStates();
	}

	@Test
	public void keyTablePerRomType() {
		// rom type, then the masks of generic UP 3, L 9, A 11, X 13, P 15
		int[][] tables = {
				{ GameEngineConfig.GAMETYPE_NES, NesInputConfig.BTN_UP, 0, NesInputConfig.BTN_A,
						NesInputConfig.BTN_A_TURBO, NesInputConfig.BTN_C },
				{ GameEngineConfig.GAMETYPE_MAME, MameInputConfig.BTN_UP, 0, MameInputConfig.BTN_A,
						MameInputConfig.BTN_X, MameInputConfig.BTN_C },
				{ GameEngineConfig.GAMETYPE_SNES, SnesInputConfig.BTN_UP, SnesInputConfig.BTN_TL,
						SnesInputConfig.BTN_A, SnesInputConfig.BTN_X, SnesInputConfig.BTN_C } };
		// Generic codes for up, L, A, X and P. NES and MAME have no L, so their tables give 0 for
		// it.
		int[] codes = { 3, 9, 11, 13, 15 };
		for (int[] table : tables) {
			GameEngineConfig.mRomType = table[0];
			VControlConfig.updateKeyMap();
			for (int i = 0; i < codes.length; i++) {
				assertEquals("type " + table[0] + " code " + codes[i], table[i + 1],
						VControlConfig.getEngineKey(codes[i]));
			}
			assertEquals(0, VControlConfig.getEngineKey(0));
			// Codes 18 to 22 map to 1000 + code for every rom type.
			for (int code = 18; code <= 22; code++) {
				assertEquals("type " + table[0], 1000 + code, VControlConfig.getEngineKey(code));
			}
		}
	}

	@Test
	public void buttonsHeldTriggeredOnceAndKeyboardCyclesDisplay() throws Exception {
		VirtualKeypad keypad = keypad(GameEngineConfig.DPAD_OPTION_JOYSTICK);

		// a face button is held over frames: its mask stays, nothing else is reported until release
		Point a = keypad.mButtonAControl.mCenter;
		touch(keypad, MotionEvent.ACTION_DOWN, a, 0, 0);
		// An extra frame with A still held adds nothing, because a mask is reported only when it
		// changes.
		keypad.handleKeyStates();
		assertEquals(Arrays.asList(SnesInputConfig.BTN_A), keys);
		touch(keypad, MotionEvent.ACTION_UP, a, 0, 0);
		assertEquals(Arrays.asList(SnesInputConfig.BTN_A, 0), keys);

		// save fires once per press, however many frames it is held
		Point save = keypad.mSaveControl.mCenter;
		// Save is held for two frames and counted once. It counts again only after a release and a
		// new press, and it never adds to keys.
		touch(keypad, MotionEvent.ACTION_DOWN, save, 0, 0);
		keypad.handleKeyStates();
		assertEquals(1, saves);
		touch(keypad, MotionEvent.ACTION_UP, save, 0, 0);
		touch(keypad, MotionEvent.ACTION_DOWN, save, 0, 0);
		assertEquals(2, saves);
		touch(keypad, MotionEvent.ACTION_UP, save, 0, 0);
		assertEquals(Arrays.asList(SnesInputConfig.BTN_A, 0), keys);

		// the keyboard button: all shown -> top hidden -> all hidden -> all shown
		Point keyboard = keypad.mkeyboardControl.mCenter;
		// The first press and release of the keyboard button hides the top row, so save is
		// disabled and a touch on it is ignored, while A still works.
		touch(keypad, MotionEvent.ACTION_DOWN, keyboard, 0, 0);
		touch(keypad, MotionEvent.ACTION_UP, keyboard, 0, 0);
		assertFalse(keypad.mSaveControl.isEnable());
		assertTrue(keypad.mButtonAControl.isEnable());
		touch(keypad, MotionEvent.ACTION_DOWN, save, 0, 0);
		assertFalse(keypad.mSaveControl.isTouched());
		assertEquals(2, saves);

		// The second press and release hides the face buttons too, so touching A adds nothing to
		// keys.
		touch(keypad, MotionEvent.ACTION_DOWN, keyboard, 0, 0);
		touch(keypad, MotionEvent.ACTION_UP, keyboard, 0, 0);
		assertFalse(keypad.mButtonAControl.isEnable());
		touch(keypad, MotionEvent.ACTION_DOWN, a, 0, 0);
		assertEquals(Arrays.asList(SnesInputConfig.BTN_A, 0), keys);

		// The third press and release shows everything again, so save counts once more.
		touch(keypad, MotionEvent.ACTION_DOWN, keyboard, 0, 0);
		touch(keypad, MotionEvent.ACTION_UP, keyboard, 0, 0);
		touch(keypad, MotionEvent.ACTION_DOWN, save, 0, 0);
		assertEquals(3, saves);
	}

	@Test
	public void stickAndDpadGiveDirections() throws Exception {
		VirtualKeypad keypad = keypad(GameEngineConfig.DPAD_OPTION_JOYSTICK);
		Point stick = keypad.mStickControl.mCenter;
		// near the centre no direction is taken yet
		touch(keypad, MotionEvent.ACTION_DOWN, stick, 5, 0);
		assertEquals(Arrays.asList(), keys);
		// the finger moves out past the ring (draw radius 90 here) to several angles
		int[][] moves = { { 0, -100, SnesInputConfig.BTN_UP }, { 71, -71, SnesInputConfig.BTN_UP_RIGHT },
				{ -100, 0, SnesInputConfig.BTN_LEFT }, { 71, 71, SnesInputConfig.BTN_DOWN_RIGHT } };
		for (int[] move : moves) {
			touch(keypad, MotionEvent.ACTION_MOVE, stick, move[0], move[1]);
		}
		// Each move was about 100 px out, beyond the 60 px travel. Screen y grows downward, so (0,
		// -100) is 90 degrees (up), (71, -71) is 45 (up-right), (-100, 0) is 180 (left) and (71,
		// 71) is 315 (down-right). The release adds 0.
		touch(keypad, MotionEvent.ACTION_UP, stick, 71, 71);
		assertEquals(Arrays.asList(SnesInputConfig.BTN_UP, SnesInputConfig.BTN_UP_RIGHT,
				SnesInputConfig.BTN_LEFT, SnesInputConfig.BTN_DOWN_RIGHT, 0), keys);

		// the dpad, touched 30 degrees above its +x axis: a diagonal with eight ways, right with four
		keys.clear();
		keypad = keypad(GameEngineConfig.DPAD_OPTION_DPAD_EIGHTWAYS);
		// (87, -50) is about 100 px out at about 30 degrees. With eight ways that falls in
		// 22.5..67.5, so it is up-right; with four ways it is right.
		touch(keypad, MotionEvent.ACTION_DOWN, keypad.mDpadControl.mCenter, 87, -50);
		assertEquals(Arrays.asList(SnesInputConfig.BTN_UP_RIGHT), keys);
		keys.clear();
		keypad = keypad(GameEngineConfig.DPAD_OPTION_DPAD_FOURWAYS);
		touch(keypad, MotionEvent.ACTION_DOWN, keypad.mDpadControl.mCenter, 87, -50);
		assertEquals(Arrays.asList(SnesInputConfig.BTN_RIGHT), keys);
	}

	@Test
	public void sticksMovedBySetCenterAreHitThereAndKeepTheirCentre() throws Exception {
		activity = AppSetup.startCentre();
		// The configured stick centre is (100, 300), so a stick that ignored setCenter would be
		// hit there instead of at (400, 300).
		NesInputConfig.mWayControlPointer = MameInputConfig.mWayControlPointer = new Point(100, 300);
		NesInputConfig.mWayControlTouchRadius = MameInputConfig.mWayControlTouchRadius = 80;
		NesInputConfig.mWayControlDrawRadius = MameInputConfig.mWayControlDrawRadius = 90;
		NesInputConfig.mWayControlRudderRadius = MameInputConfig.mWayControlRudderRadius = 30;
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 405, 300, 0);
		for (Control stick : new Control[] { new NesStickControl(activity), new MameStickControl(activity) }) {
			Point centre = new Point(400, 300);
			stick.setCenter(centre);
			assertTrue(stick.hit(400, 300));
			assertFalse(stick.hit(100, 300));
			// within the knob's travel the knob follows the finger, the centre stays
			stick.onTouchEvent(MotionEvent.ACTION_DOWN, 405, 300, 0, down);
			// The Point handed to setCenter is unchanged after the knob moves.
			assertEquals(new Point(400, 300), centre);
		}
	}

	@Test
	public void keyboardReportsHeldKeys() {
		List<Integer> states = new ArrayList<>();
		// Keyboard passes the whole held mask to its listener on every change of a bound key.
		Keyboard keyboard = new Keyboard(states::add);
		keyboard.mapKey(SnesInputConfig.BTN_A, KeyEvent.KEYCODE_Z);
		keyboard.mapKey(SnesInputConfig.BTN_B, KeyEvent.KEYCODE_X);
		int[][] presses = { { KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z }, { KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X },
				{ KeyEvent.ACTION_UP, KeyEvent.KEYCODE_Z }, { KeyEvent.ACTION_UP, KeyEvent.KEYCODE_X } };
		for (int[] press : presses) {
			assertTrue(keyboard.onKey(null, press[1], new KeyEvent(press[0], press[1])));
		}
		// Holding Z then X gives A, then A|B; releasing Z leaves B, and releasing X leaves 0.
		assertEquals(Arrays.asList(SnesInputConfig.BTN_A, SnesInputConfig.BTN_A | SnesInputConfig.BTN_B,
				SnesInputConfig.BTN_B, 0), states);
		// an unbound key is left to the view
		assertFalse(keyboard.onKey(null, KeyEvent.KEYCODE_Q, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q)));
		assertEquals(4, states.size());
	}
}
