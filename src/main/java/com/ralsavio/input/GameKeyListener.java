/*
 * Callback that receives a combined integer key state when game keys change.
 */
package com.ralsavio.input;

public interface GameKeyListener {
	void onGameKeyChanged(int state);
}
