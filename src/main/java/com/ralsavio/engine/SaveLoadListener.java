/*
 * Engines call these from keypad listeners, and skip them when none is set.
 */
package com.ralsavio.engine;

/**
 * Told when the keypad's save or load button is pressed; the app saves or loads the state.
 */
public interface SaveLoadListener {
	public void onSave();

	public void onLoad();
}
