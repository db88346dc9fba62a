/*
 * mapKey fills a sparse map from key code to game bits, and onKey keeps one running mask of the
 * bits held, sending all of it to the listener on every event of a bound key. The arrays
 * gameKeysPref, getKeyMappings and an engine's getGameKeys share one slot order.
 */
package com.ralsavio.input;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;

import java.util.Arrays;

/**
 * Hardware keys: each key code is bound to the game key bits of the engine, and the bits of the
 * keys held go to the listener on every key event.
 */
public class Keyboard implements View.OnKeyListener {

	/**
	 * Slot i pairs with getGameKeys()[i] of the engines and getKeyMappings()[i].
	 */
	public static final String[] gameKeysPref = {
			"gamepad_up",
			"gamepad_down",
			"gamepad_left",
			"gamepad_right",
			"gamepad_up_left",
			"gamepad_up_right",
			"gamepad_down_left",
			"gamepad_down_right",
			"gamepad_select",
			"gamepad_start",
			"gamepad_A",
			"gamepad_A_turbo",
			"gamepad_B",
			"gamepad_B_turbo",
			"gamepad_AB",
			"gamepad_X",
			"gamepad_Y",
			"gamepad_TL",
			"gamepad_TR",
			"gamepad_exit",
			"gamepad_menu" };

	/**
	 * The 21 gamepad preference keys followed by the two trackball ones, 23 in all.
	 */
	public static final String[] prefKeys;

	static {
		// copyOf pads the two new slots with null until they are filled below.
		prefKeys = Arrays.copyOf(gameKeysPref, gameKeysPref.length + 2);
		prefKeys[gameKeysPref.length] = "enableTrackball";
		prefKeys[gameKeysPref.length + 1] = "trackballSensitivity";
	}

	private GameKeyListener mListener;

	/**
	 * Key code to game key bits; a missing entry reads 0, unbound.
	 */
	private SparseIntArray mKeyMap = new SparseIntArray();

	/**
	 * Bits of every bound key currently down; starts empty and changes only in onKey.
	 */
	private int mKeyStates = 0;

	/**
	 * Default key codes, in the order of gameKeysPref. 0 is unbound.
	 */
	public static int[] getKeyMappings(Context context) {
		return new int[] {
				KeyEvent.KEYCODE_DPAD_UP,
				KeyEvent.KEYCODE_DPAD_DOWN,
				KeyEvent.KEYCODE_DPAD_LEFT,
				KeyEvent.KEYCODE_DPAD_RIGHT,
				0,
				0,
				0,
				0,
				KeyEvent.KEYCODE_BUTTON_SELECT,
				KeyEvent.KEYCODE_BUTTON_START,
				KeyEvent.KEYCODE_BUTTON_A,
				0,
				KeyEvent.KEYCODE_BUTTON_B,
				0,
				0,
				KeyEvent.KEYCODE_BUTTON_X,
				KeyEvent.KEYCODE_BUTTON_Y,
				KeyEvent.KEYCODE_BUTTON_L1,
				KeyEvent.KEYCODE_BUTTON_R1,
				0,
				0 };
	}

	public Keyboard(GameKeyListener listener) {
		mListener = listener;
	}

	public void clearKeyMap() {
		mKeyMap.clear();
	}

	/**
	 * A key code bound to several game keys gives all their bits. Key code 0 stays unbound.
	 */
	public void mapKey(int gameKey, int keyCode) {
		if (keyCode != 0) {
			// Example: mapping A and then B to the same code stores A | B, and only clearKeyMap
			// undoes it.
			mKeyMap.put(keyCode, mKeyMap.get(keyCode) | gameKey);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		int gameKey = mKeyMap.get(keyCode);
		// unbound keys are left to the view
		if (gameKey == 0) {
			return false;
		}
		// Other actions leave the mask as it is but still notify the listener and consume the
		// event.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			mKeyStates |= gameKey;
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			mKeyStates &= ~gameKey;
		}
		mListener.onGameKeyChanged(mKeyStates);
		return true;
	}
}
