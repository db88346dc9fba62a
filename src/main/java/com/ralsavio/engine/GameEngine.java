/*
 * Defines the lifecycle and input methods each emulator engine implements, plus shared code that
 * turns saved preferences into key bindings and trackball settings. loadKeyboardSettings walks
 * Keyboard.prefKeys and hands each key to loadPreferences, which dispatches by key name. Key
 * bindings need mKeyboard to be set by the subclass first, as GBAEngine does in loadGame.
 */
package com.ralsavio.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.SurfaceView;
import android.view.View;

import com.ralsavio.input.GameKeyListener;
import com.ralsavio.input.Keyboard;

public abstract class GameEngine implements GameKeyListener{

	public abstract View loadGame();
	
	public abstract Bitmap getScreenShot();
	
	
	public abstract void resume();
	
	public abstract void pause();
	
	public abstract void stop();
	
	public abstract void saveState(String fileName);
	
	public abstract void loadState(String fileName);
	
	public abstract void reset();
	
	public abstract void destroy();
	
	/**
	 * Created by subclasses; loadKeyBindings uses it without a null check.
	 */
	protected  Keyboard mKeyboard = null;

	public abstract int getGameLeftRight();
	public abstract int getGameUpDown();
	public abstract int[] getGameKeys();
	public abstract void updateOnTrackballListener(boolean attach);
	public abstract void setTrackballSensitivity(int val);
	
	public abstract SurfaceView getGameView();
	
	protected SaveLoadListener mSaveLoadListener;
	
	public void setSaveLoadListener(SaveLoadListener listener){
		mSaveLoadListener = listener;
	}
	
	public void loadKeyboardSettings(Context context) {
	     
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    for (String key : Keyboard.prefKeys) {
	        loadPreferences(prefs, key, context);
	    }

	}
	
	public void loadPreferences(SharedPreferences prefs, String key, Context context) {
	    // Any gamepad key reloads the whole binding table, so several such keys only repeat the
	    // same full reload.
	    if (key.startsWith("gamepad")) {
	        loadKeyBindings(prefs, context);
	    } else if ("enableTrackball".equals(key)) {
	        updateOnTrackballListener(prefs.getBoolean(key, true));
	    } else if ("trackballSensitivity".equals(key)) {
	    	// The stored level is scaled to 5 times itself plus 10, so the default 2 gives 20.
	    	setTrackballSensitivity(prefs.getInt(key, 2)*5+10);
	    } 
	}

	public void loadKeyBindings(SharedPreferences prefs, Context context) {
	    // Pairs getGameKeys()[i] with the saved code for gameKeysPref[i], falling back to
	    // defaultMap[i]; both arrays must be at least as long as gameKeysPref.
	    int gameKeys[] = getGameKeys();
	    int defaultMap[] = Keyboard.getKeyMappings(context);
	    // The map is cleared first so bindings dropped from preferences do not linger.
	    mKeyboard.clearKeyMap();
	    String gameKeysPref[] = Keyboard.gameKeysPref;
	    for (int i = 0; i < gameKeysPref.length; ++i) {
	        mKeyboard.mapKey(gameKeys[i], prefs.getInt(gameKeysPref[i], defaultMap[i]));
	    }
	}

}
