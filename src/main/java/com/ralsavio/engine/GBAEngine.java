/*
 * Runs a GBA emulator core behind the GameEngine interface. loadGame must run first: it creates
 * the emulator, the display view and a virtual keypad overlay in one frame, applies fixed options
 * and loads the ROM named by the engine config, returning null if that fails. The keypad listener
 * and onGameKeyChanged feed key state bit masks into the emulator, while scale, save, load and
 * mute requests go to the view, the SaveLoadListener or the shared sound flag. Pause, resume,
 * state save and load wrap emulator calls, and several methods assume loadGame has set mEmulator
 * and mEmulatorView.
 */
package com.ralsavio.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextPaint;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ralsavio.input.GBAInputView;
import com.ralsavio.input.Keyboard;
import com.ralsavio.input.VControlConfig;
import com.ralsavio.input.VirtualKeypad;
import com.ixnenia.Emulator;
import com.ixnenia.GBAEmulatorView;

public class GBAEngine extends GameEngine{
	private Context mCtx ; 

	private Emulator mEmulator;
	private GBAInputView mGBAInputView;
	/**
	 * Created on the thread that constructs the engine, so work posted to it runs on that thread's
	 * looper.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Static, so the view is shared by every instance and stays until the next loadGame replaces
	 * it; destroy does not clear it.
	 */
	public static GBAEmulatorView mEmulatorView;
	public boolean mUseCCore = true;
	
	/**
	 * Last scaling mode chosen with the scale key, cycling through 0, 1 and 2.
	 */
	private int mScaleMode;
	public GBAEngine(Context ctx){
		mCtx = ctx;
	}
	/**
	 * Tears down the view first, then unloads the ROM; the null checks allow a call before
	 * loadGame.
	 */
	@Override
	public void destroy() {
		
		if(mEmulatorView!=null){
			mEmulatorView.destroy();
		}
		if(mEmulator!=null){
			mEmulator.unloadROM();
		}
		
	}
	@Override
	public Bitmap getScreenShot() {
		// Returns a new 128 by 128 RGB_565 placeholder filled black with the word GBA, not a
		// capture of the emulator screen.
		TextPaint paint = new TextPaint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(24);
		Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		
		canvas.drawColor(Color.BLACK);
		canvas.drawText("GBA", 0, 0, paint);
		
		return bitmap;
	}
	@Override
	public View loadGame() {
		// Creates the core by the fixed name gba that getEmulatorEngine returns.
		mEmulator = Emulator.createInstance(mCtx, getEmulatorEngine(mUseCCore));
        // The Keyboard is kept across calls, so mappings already loaded into it survive a reload.
        if (mKeyboard == null) {
            mKeyboard = new Keyboard(this);
        }
        
        FrameLayout frame = new FrameLayout(mCtx);
        frame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The view gets hardware keys through the Keyboard and takes focus so those key events
        // reach it.
        mEmulatorView = new GBAEmulatorView(mCtx, null);
		mEmulatorView.setOnKeyListener(mKeyboard);
		mEmulatorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(mEmulatorView);
        mEmulatorView.requestFocus();
        mEmulatorView.setEmulator(mEmulator);
        mGBAInputView = new GBAInputView(mCtx, null);
        mGBAInputView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        VirtualKeypad vkeypad = mGBAInputView.getVKeypad();
        // Touch keypad events arrive here: key bit masks go straight to the emulator, and the
        // other buttons change view or engine settings.
        vkeypad.setKeyListener(new VirtualKeypad.KeyListener(){

			@Override
			public void onScaleTriggered() {
				GameEngineConfig.mEraseFrame = true;
				// Cycles the mode, for example from 2 to (2 + 1) % 3 = 0; the view update is
				// posted to mHandler so it runs on the handler's thread rather than the caller's.
				mScaleMode = (mEmulatorView.getScalingMode() + 1) % 3;
				mHandler.post(new Runnable(){
					public void run(){
						mEmulatorView.setScalingMode(mScaleMode);
					}
				});
			}

			@Override
			public void onSaveTriggered() {
				// Save and load are only forwarded; nothing happens unless setSaveLoadListener was
				// called.
				if(mSaveLoadListener!=null){
					mSaveLoadListener.onSave();
				}
			}
			
			@Override
			public void onLoadTriggered() {
				if(mSaveLoadListener!=null){
					mSaveLoadListener.onLoad();
				}

			}

			@Override
			public void onMuteTriggered() {
				// Flips the flag shared through the engine config; the emulator's own soundEnabled
				// option is not changed here.
				GameEngineConfig.mHasSound = !GameEngineConfig.mHasSound;
			}
			
			public void onKeyTriggered(int keystates) {
				mEmulator.setKeyStates(keystates);
			}
        	
        });
        
        // Added after the emulator view, so the keypad overlay is drawn on top of it.
        frame.addView(mGBAInputView);
        

        loadGlobalSettings();

        // On failure the method returns null instead of the frame, so callers must check the
        // result; on success key state is cleared and emulation resumed.
        if (!loadROM()) {
        	Log.i("ZZCS"," load gba rom failed ************ ");
            frame = null;
        } else{
        	
	        mEmulator.setKeyStates(0);
	        resumeEmulator();
	        Log.i("ZZCS","  load gba game frame ************************ "+frame);
        }
        return frame;
	}
	   
	private void loadGlobalSettings() {
		// Pauses while the options are set and resumes afterwards; this runs before the ROM is
		// loaded.
		pauseEmulator();
        mEmulator.setOption("enableSRAM", true);
        mEmulator.setOption("sixButtonPad", false);
        mEmulator.setOption("soundEnabled", true);
        resumeEmulator();
    }

	private void resumeEmulator() {
        mEmulator.resume();
	   
    }

    private void pauseEmulator() {
          mEmulator.pause();
    }
    private boolean loadROM() {
        boolean result = false;
        // The ROM file is the ROM name plus .gba inside the per-apk folder, so ROM name game
        // becomes .../game.gba.
        String path = new StringBuilder().append(GameEngineConfig.getDefaultZZCSDir(GameEngineConfig.mApkId)).append(GameEngineConfig.mRomName).append(".gba").toString();
        if (!isROMSupported(path)) {
            Toast.makeText(mCtx, "failed to load rom", Toast.LENGTH_SHORT).show();
        } else {
            // The BIOS goes in before the ROM, and any ROM already loaded is unloaded before the
            // new one.
            loadBios();
            Log.i("ZZCS"," gba load rom **************** "+path);
            mEmulator.unloadROM();
            if (!mEmulator.loadROM(path)){
            	
                Toast.makeText(mCtx, "failed to load rom", Toast.LENGTH_SHORT).show();
            } else {
              // 240 by 160 is the GBA screen resolution, given to the view for scaling.
              mEmulatorView.setActualSize(240, 160);
              result = true;
            }
        }
        return result;
    }
    private boolean loadBios() {
    	return mEmulator.loadBIOS(GameEngineConfig.getGBABiosPath());
    }
    private boolean isROMSupported(String file) {
        // Case-insensitive suffix test that looks for gba without the dot.
        return file.toLowerCase().endsWith("gba");
    }
    private String getEmulatorEngine(boolean useCCore) {
    	return "gba";
    }
	/**
	 * Needs loadGame to have run, since mEmulator is used without a null check; emulation is
	 * paused around the call and resumed whatever the call did.
	 */
	@Override
	public void loadState(String state) {
		Log.i("ZZCS"," gba load state *************** "+state);
		pauseEmulator();
		mEmulator.loadState(state);
		resumeEmulator();
	}
	/**
	 * The null checks let pause run before loadGame or after a failed load.
	 */
	@Override
	public void pause() {
		if (mEmulator != null) {
            mEmulator.pause();
         }
		if(mGBAInputView!=null){
			mGBAInputView.onPause();
		}
	}
	@Override
	public void reset() {
		
	}
	/**
	 * The input view resumes before the emulator, and key state is reset to 0 so a key held when
	 * pausing is not seen as still pressed.
	 */
	@Override
	public void resume() {
		if(mGBAInputView!=null){
			mGBAInputView.onResume();
		}
        if (mEmulator != null) {
        	mEmulator.setKeyStates(0);
             mEmulator.resume();
        }
        Log.i("ZZCS"," resume gba engine *************");
	}
	/**
	 * Same pause, call, resume order as loadState, so the snapshot is taken while the core is
	 * paused.
	 */
	@Override
	public void saveState(String fileName) {
		Log.i("ZZCS"," gba save state *************** "+fileName);
		pauseEmulator();
		mEmulator.saveState(fileName);
		resumeEmulator();
	}
	@Override
	public void stop() {
		
	}
	@Override
	public int getGameLeftRight() {
		return 0;
	}
	@Override
	public int getGameUpDown() {
		return 0;
	}
	@Override
	public int[] getGameKeys() {
		// Builds the key table read by loadKeyBindings, where index i pairs with the i-th
		// preference key; each slot holds the engine key that VControlConfig gives for the control
		// number shown.
		int[] gameKeys = new int[21];
        gameKeys[0] = VControlConfig.getEngineKey(3);
        gameKeys[1] = VControlConfig.getEngineKey(4);
        gameKeys[2] = VControlConfig.getEngineKey(1);
        gameKeys[3] = VControlConfig.getEngineKey(2);
        gameKeys[4] = VControlConfig.getEngineKey(5);
        gameKeys[5] = VControlConfig.getEngineKey(6);
        gameKeys[6] = VControlConfig.getEngineKey(7);
        gameKeys[7] = VControlConfig.getEngineKey(8);
        gameKeys[8] = VControlConfig.getEngineKey(16);
        gameKeys[9] = VControlConfig.getEngineKey(17);
        gameKeys[10] = VControlConfig.getEngineKey(11);
        gameKeys[11] = VControlConfig.getEngineKey(11);
        gameKeys[12] = VControlConfig.getEngineKey(12);
        gameKeys[13] = VControlConfig.getEngineKey(12);
        gameKeys[14] = VControlConfig.getEngineKey(15);
        gameKeys[15] = VControlConfig.getEngineKey(13);
        gameKeys[16] = VControlConfig.getEngineKey(14);
        gameKeys[17] = VControlConfig.getEngineKey(9);
        gameKeys[18] = VControlConfig.getEngineKey(10);

        return gameKeys;
	}
	@Override
	public void updateOnTrackballListener(boolean attach) {
		
		
	}
	@Override
	public void setTrackballSensitivity(int sensitivity) {
		
		// Uses the static view without a null check, so this must follow loadGame.
		mEmulatorView.setTrackballSensitivity(sensitivity);
	}
	@Override
	public SurfaceView getGameView() {
		
		return mEmulatorView;
	}
	@Override
	public void onGameKeyChanged(int keyStates) {
		// Both masks are 0 here, so each test is true and clearing with ~0 leaves keyStates
		// unchanged before it reaches the emulator.
		int left = getGameLeftRight();
        int up = getGameUpDown();
        // Filter diagonals.
        if ((keyStates & left) == left) {
        	keyStates &= (~left);
        }
        if ((keyStates & up) == up) {
        	keyStates &= (~up);
        }
        mEmulator.setKeyStates(keyStates);
	}

}
