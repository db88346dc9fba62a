/*
 * Runs one SNES emulator session behind the GameEngine interface. loadGame chooses an emulator
 * core, creates the Emulator, and wraps a SnesEmulatorView in a full-screen FrameLayout. It then
 * wires the view's surface and virtual-keypad callbacks, sets the core options, loads the ROM and
 * starts emulation. The emulator and view stay in fields so that later calls can reach them:
 * pause/resume, state save/load, screenshots, trackball and key changes. Several of these
 * dereference mEmulator without a null check, so they need loadGame to have succeeded first. All
 * key input ends in setKeyStates as a bitmask.
 */
package com.ralsavio.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.garteza.snes.SnesEmulatorView;
import com.ralsavio.input.Keyboard;
import com.ralsavio.input.SnesInputConfig;
import com.ralsavio.input.VControlConfig;
import com.ralsavio.input.VirtualKeypad;
import com.snesemu.Emulator;

import java.nio.ByteBuffer;

public class SNesEngine extends GameEngine {
	/**
	 * Null until loadGame runs; getScreenShot, loadState, saveState and the keypad callbacks use
	 * it unchecked.
	 */
	private Emulator mEmulator;
	/**
	 * Static, so every engine instance shares one view, and each loadGame call replaces it.
	 */
	public static SnesEmulatorView mEmulatorView;
	/**
	 * Reused by surfaceChanged to hold the video rectangle centred in the surface.
	 */
	private Rect surfaceRegion = new Rect();
	private Context mCtx;
	private VirtualKeypad mVirtualKeypad;
	/**
	 * Written by the keypad's scale callback and read later inside the posted Runnable.
	 */
	private int mScaleMode;
	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the engine, so
	 * posted work runs there.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Suffixes of app ids that force the old core in loadGame.
	 */
	private String[] needOldEngineGameList = {"snes_marioworld", "chronotrigger", "snes_earthworm2"};
	/**
	 * true selects the "snes_comp" engine and false selects "snes"; loadGame recomputes it.
	 */
	public boolean mUseCCore = true;

	public SNesEngine(Context ctx) {
		mCtx = ctx;
	}

	/**
	 * The null checks let this run even when loadGame never ran or failed part-way.
	 */
	public void destroy() {
		if (mEmulatorView != null) {
			mEmulatorView.destroy();
		}
		if (mEmulator != null) {
			mEmulator.unloadROM();
		}
	}

	@Override
	public Bitmap getScreenShot() {
		// Two bytes per pixel matches RGB_565; for example, 256x224 video needs 114688 bytes.
		int width = mEmulator.getVideoWidth();
		int height = mEmulator.getVideoHeight();
		ByteBuffer buffer =  ByteBuffer.allocateDirect(width * height * 2);

        mEmulator.getScreenshot(buffer);
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bmp.copyPixelsFromBuffer(buffer);
        return bmp;
	}

	/**
	 * Returns the frame holding the emulator view, or null when the ROM fails to load.
	 */
	public View loadGame() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCtx);
		String performanceOption = prefs.getString("performance_options", GameEngineConfig.PERFORMANCE_OPTION_DEFAULT);
		// Any preference value except the old-core option selects the C core.
		mUseCCore = !performanceOption.equals(GameEngineConfig.PERFORMANCE_OPTION_USEOLDCORE);
		
		// A matching app id overrides the preference; the loop stops at the first match.
		for (int i = 0; i < needOldEngineGameList.length; i ++) {
			if (GameEngineConfig.mApkId.equals("info.zzcs.game." + needOldEngineGameList[i])) {
				mUseCCore = false;
				break;
			}
		}
		mEmulator = Emulator.createInstance(
				mCtx, 
				getEmulatorEngine(mUseCCore));
		// The keyboard is created once and reused if loadGame runs again.
		if (mKeyboard == null) {
			mKeyboard = new Keyboard(this);
		}
		FrameLayout frame = new FrameLayout(mCtx);
		frame.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		mEmulatorView = new SnesEmulatorView(mCtx, null);
		mEmulatorView.setOnKeyListener(mKeyboard);
		mEmulatorView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		frame.addView(mEmulatorView);
		// The emulator is created above, before these callbacks can fire, so surfaceCreated can
		// use it directly.
		mEmulatorView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				if (mEmulator != null) {
					int w = mEmulator.getVideoWidth();
					int h = mEmulator.getVideoHeight();

					// Centres the native video; for example, an 800x480 surface with 256x224 video
					// gives left 272, top 128, right 528, bottom 352. A surface smaller than the
					// video gives negative offsets.
					surfaceRegion.left = (width - w) / 2;
					surfaceRegion.top = (height - h) / 2;
					surfaceRegion.right = surfaceRegion.left + w;
					surfaceRegion.bottom = surfaceRegion.top + h;

					VirtualKeypad vkeypad = mEmulatorView.getVKeypad();
					// The keypad layout is rebuilt for each new surface size.
					vkeypad.initControls(mCtx, width, height);
					mEmulator.setSurfaceRegion(surfaceRegion.left, surfaceRegion.top, w, h);
				}
			}
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				mEmulator.setSurface(holder);
			}
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				if (mEmulator != null) {
					mEmulator.setSurface(null);
				}
			}
		});
		mEmulatorView.requestFocus();
		VirtualKeypad vkeypad = mEmulatorView.getVKeypad();
		// Keypad actions go to the emulator, to the shared sound flag, or to the save/load
		// listener.
		vkeypad.setKeyListener(new VirtualKeypad.KeyListener() {
			@Override
			public void onKeyTriggered(int mask) {
				// The mask passes straight through, without the opposite-direction filtering that
				// onGameKeyChanged applies.
				mEmulator.setKeyStates(mask);
			}
			@Override
			public void onMuteTriggered() {
				GameEngineConfig.mHasSound = !GameEngineConfig.mHasSound;
			}
			@Override
			public void onLoadTriggered() {
				if (mSaveLoadListener != null)
					mSaveLoadListener.onLoad();
			}
			@Override
			public void onSaveTriggered() {
				if (mSaveLoadListener != null)
					mSaveLoadListener.onSave();
			}
			@Override
			public void onScaleTriggered() {
				GameEngineConfig.mEraseFrame = true;
				// Cycles the scaling mode from the view's current one: 0 to 1 to 2 to 0.
				mScaleMode = (mEmulatorView.getScalingMode() + 1) % 3;
				// Applying the mode is posted to mHandler, so it runs on that handler's thread
				// rather than on the thread that delivered the keypad event.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mEmulatorView.setScalingMode(mScaleMode);
					}
				});
			}
		});
		
		// set emulator options
		if (!mUseCCore) {
			// These four options are set only for the old core; the three below apply to both
			// cores.
			mEmulator.setOption("enableSRAM", true);
			mEmulator.setOption("apuEnabled", true);
			mEmulator.setOption("accurateRendering", true);
			mEmulator.setOption("flipScreen", true);
		}
		mEmulator.setOption("soundEnabled", true);
		mEmulator.setOption("frameSkipMode", "auto");
		mEmulator.setOption("maxFrameSkips", 1);
		
		// On failure the emulator exists but is never resumed, and the caller gets null.
		if (! loadROM()) {
			return null;
		}
		// Clearing the key state before starting ensures that no button begins held.
		mEmulator.setKeyStates(0);
		mEmulator.resume();
		return frame;
	}

	private boolean loadROM() {
		// This path always ends in ".zip", so the extension check below passes for it; any failure
		// toast then comes from the emulator's own load.
		String rompath = GameEngineConfig.getDefaultZZCSDir(GameEngineConfig.mApkId) + GameEngineConfig.mRomName + ".zip";
		if (!isROMSupported(rompath)) {
			Toast.makeText(mCtx, "failed to load rom", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!mEmulator.loadROM(rompath)) {
			Toast.makeText(mCtx, "failed to load rom", Toast.LENGTH_SHORT).show();
			return false;
		}
		// Gives the view the native video size to scale from.
		mEmulatorView.setActualSize(mEmulator.getVideoWidth(), mEmulator.getVideoHeight());
		return true;
	}

	private boolean isROMSupported(String path) {
		// Lower-casing lets upper-case extensions match too.
		String pathLower = path.toLowerCase();
		return (pathLower.endsWith("smc") ||
				pathLower.endsWith("zip"));
	}

	/**
	 * Maps the core flag to the engine name passed to Emulator.createInstance.
	 */
	private String getEmulatorEngine(boolean useCCore) {
		if (useCCore) {
			return "snes_comp";
		} else {
			return "snes";
		}
	}

	@Override
	public void loadState(String filename) {
		mEmulator.loadState(filename);
	}

	@Override
	public void saveState(String filename) {
		mEmulator.saveState(filename);
	}

	@Override
	public void pause() {
		if (mEmulator != null) {
			mEmulator.pause();
		}
		if (mEmulatorView != null) {
			mEmulatorView.onPause();
		}
	}

	@Override
	public void reset() {

	}

	@Override
	public void resume() {
		if (mEmulatorView != null) {
			mEmulatorView.onResume();
		}
		if (mEmulator != null) {
			mEmulator.setKeyStates(0);
			mEmulator.resume();
		}
	}

	@Override
	public void stop() {
		
	}

	@Override
	public int getGameLeftRight() {
		// Both horizontal buttons as one mask, tested in onGameKeyChanged.
		return SnesInputConfig.BTN_LEFT | SnesInputConfig.BTN_RIGHT;
	}

	@Override
	public int getGameUpDown() {
		return SnesInputConfig.BTN_UP | SnesInputConfig.BTN_DOWN;
	}
	
	@Override
	public int[] getGameKeys() {
		// Slots 0 to 18 come from VControlConfig engine keys, and slots 19 and 20 stay 0. Slots
		// 10/11 and 12/13 each repeat the same key.
		int[] keys = new int[21];
		keys[0] = VControlConfig.getEngineKey(3);
		keys[1] = VControlConfig.getEngineKey(4);
		keys[2] = VControlConfig.getEngineKey(1);
		keys[3] = VControlConfig.getEngineKey(2);
		keys[4] = VControlConfig.getEngineKey(5);
		keys[5] = VControlConfig.getEngineKey(6);
		keys[6] = VControlConfig.getEngineKey(7);
		keys[7] = VControlConfig.getEngineKey(8);
		keys[8] = VControlConfig.getEngineKey(16);
		keys[9] = VControlConfig.getEngineKey(17);
		keys[10] = VControlConfig.getEngineKey(11);
		keys[11] = VControlConfig.getEngineKey(11);
		keys[12] = VControlConfig.getEngineKey(12);
		keys[13] = VControlConfig.getEngineKey(12);
		keys[14] = VControlConfig.getEngineKey(15);
		keys[15] = VControlConfig.getEngineKey(13);
		keys[16] = VControlConfig.getEngineKey(14);
		keys[17] = VControlConfig.getEngineKey(9);
		keys[18] = VControlConfig.getEngineKey(10);
		return keys;
	}

	@Override
	public void updateOnTrackballListener(boolean useTrackball) {
		// Passing the emulator itself as the listener routes trackball events into it; null
		// detaches them.
		mEmulatorView.setOnTrackballListener(useTrackball ? mEmulator : null);
	}
	
	@Override
	public void setTrackballSensitivity(int sensitivity) {
		mEmulatorView.setTrackballSensitivity(sensitivity);
	}
	
	@Override
	public void onGameKeyChanged(int keys) {
		// When both opposite directions are held, both are cleared; for example, LEFT|RIGHT plus
		// another bit leaves only that other bit.
		int leftRight = getGameLeftRight();
        int upDown = getGameUpDown();
        if ((keys & leftRight) == leftRight) {
        	keys &= ~leftRight;
        }
        if ((keys & upDown) == upDown) {
        	keys &= ~upDown;
        }
		mEmulator.setKeyStates(keys);
	}

	@Override
	public SurfaceView getGameView() {
		return mEmulatorView;
	}
}
