/*
 * Adapts the MAME emulator exposed by Emulator and EmulatorView to the GameEngine interface.
 * loadGame stacks an EmulatorView under a MameInputView inside a FrameLayout, wires the virtual
 * keypad to Emulator.setPadData, registers this engine with Emulator, configures it through
 * updateMAME4all, then either switches a running emulator to the current ROM or starts emulation.
 * getEmuView, updateVideoRender, updateOnTrackballListener, setTrackballSensitivity and
 * getGameView all go through mEmulatorView, so they depend on loadGame having run first. Keypad
 * keys, onGameKeyChanged and the trackball listener send their input to Emulator.setPadData as bit
 * masks.
 */
package com.ralsavio.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralsavio.input.Keyboard;
import com.ralsavio.input.MameInputConfig;
import com.ralsavio.input.MameInputView;
import com.ralsavio.input.OnTrackballListener;
import com.ralsavio.input.VControlConfig;
import com.ralsavio.input.VirtualKeypad;
import com.seleuco.mame4all.Emulator;
import com.seleuco.mame4all.views.EmulatorView;

import java.io.File;
import java.io.IOException;

public class MameEngine extends GameEngine {
	
	public final static int BUFFER_SIZE = 49152;
	public final static String ROMS_DIR = "/ROMs/MAME4all/";

	public final static String MAGIC_FILE = "dont-delete-00001.bin";

	private Context mCtx;
	private EmulatorView mEmulatorView;
	private MameInputView mMameInputView;
	/**
	 * The listener's Handler binds to the Looper of the thread that constructs this engine, so
	 * construction must happen on a thread that has one, such as the main thread.
	 */
	private TrackballListener mTrackballListener = new TrackballListener();

	public MameEngine(Context cxt) {
		mCtx = cxt;
		// Emulator receives the context at construction, before loadGame registers the engine
		// itself.
		Emulator.setContext(mCtx);
	}
	
	@Override
	public void destroy() {
		
	}

	@Override
	public Bitmap getScreenShot() {
		return null;
	}

	@Override
	public View loadGame() {

		// mKeyboard is created once and reused by later loadGame calls.
		if (mKeyboard == null) {
			mKeyboard = new Keyboard(this);
		}

		FrameLayout rootLayout = new FrameLayout(mCtx);
		rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		// Replaced on every loadGame, so later calls to the view-based methods act on the newest
		// view.
		mEmulatorView = new EmulatorView(mCtx, null);
		mEmulatorView.setOnKeyListener(mKeyboard);
		mEmulatorView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// FrameLayout converts the plain ViewGroup params into FrameLayout.LayoutParams when the
		// child is added, which the cast in updateMAME4all relies on; configuring before this
		// addView would fail that cast.
		rootLayout.addView(mEmulatorView);

		// Added after the emulator view, so it draws on top of it in the FrameLayout.
		mMameInputView = new MameInputView(mCtx, null);
		mMameInputView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		VirtualKeypad vkeypad = mMameInputView.getVKeypad();

		vkeypad.setKeyListener(new VirtualKeypad.KeyListener() {
			public void onKeyTriggered(int key) {
				Emulator.setPadData(key);
			}

			public void onLoadTriggered() {

			}

			public void onSaveTriggered() {

			}

			// Flips the global sound flag in GameEngineConfig rather than state kept by this
			// engine.
			public void onMuteTriggered() {
				 GameEngineConfig.mHasSound = !GameEngineConfig.mHasSound;
				 
			}

			public void onScaleTriggered() {
				 mEmulatorView.changeScaleType();
			}
		});
		rootLayout.addView(mMameInputView);
		Emulator.setMameEngine(this);
		updateMAME4all();
		
		// Only an emulator that is already running with a different ROM is switched in place; e.g.
		// running "pacman" while mRomName is "galaga" takes this branch, while an idle emulator or
		// the same name creates the ROM directories and calls emulate.
		if(Emulator.isEmulating() &&
				!Emulator.mPlayGameName.equals(GameEngineConfig.mRomName)){
			Emulator.mPlayGameName = GameEngineConfig.mRomName;
			runMAMME4allAsEmulatorRunning(Emulator.mPlayGameName);
		}else{
			Emulator.mPlayGameName = GameEngineConfig.mRomName;
			GameEngineConfig.ensureROMsDir(GameEngineConfig.getDefaultZZCSDir());
			GameEngineConfig.ensureROMsDir(GameEngineConfig.getMameRomDir());
			runMAME4all();
		}

		return rootLayout;
	}

	/**
	 * Passes the app's files directory from getLibDir and the shared MAME ROM directory under
	 * .zzcs.
	 */
	public void runMAME4all() {
		Emulator.emulate(getLibDir(), GameEngineConfig.getMameRomDir());
	}
	
	public void runMAMME4allAsEmulatorRunning(String romname){	
		Emulator.emulateAsRunning(romname);
	}

	public EmulatorView getEmuView() {
		return mEmulatorView;
	}

	public void loadState(String fname) {
		
	}

	/**
	 * Emulator.pause runs even before loadGame; the null check only guards the input view, and
	 * resume reverses the order, input view first.
	 */
	public void pause() {
		 Emulator.pause();
		 if (mMameInputView != null)
			 mMameInputView.onPause();
		
	}

	public void reset() {
		
	}

	public void resume() {
		if (mMameInputView != null)
			mMameInputView.onResume();
		Emulator.resume();	
	}

	public void saveState(String fname) {
		
	}
	
	public void stop() {
	}	
	
	/**
	 * Focus lets the key listener set in loadGame receive key events; the render mode is the
	 * constant from getVideoRenderMode.
	 */
	public void updateVideoRender() {
		EmulatorView emuView = getEmuView();
		emuView.setVisibility(View.VISIBLE);
		emuView.requestFocus();
		Emulator.setVideoRenderMode(getVideoRenderMode());
	}

	public int getVideoRenderMode() {
		return 2;
	}

	public void updateMAME4all() {
		EmulatorView emuView = getEmuView();
		
		Emulator.setValue(1, 0);
		Emulator.setValue(7, 1);
		Emulator.setValue(8, 0);
		Emulator.setDebug(false);
		Emulator.setThreadedSound(true);
		Emulator.setFrameLimit(false);
		updateVideoRender();

		emuView.setScaleType(1);
		// Works only after the view has been added to the FrameLayout in loadGame, as noted there.
		FrameLayout.LayoutParams emuParams = (FrameLayout.LayoutParams) emuView
				.getLayoutParams();
		emuParams.gravity = Gravity.CENTER;
		emuParams.leftMargin = 0;
		Emulator.setFrameFiltering(false);
		emuView.requestLayout();
		emuView.invalidate();
		Emulator.ensureScreenDrawed();
	}	
	
	/**
	 * Derives the files directory by swapping "cache" for "files" in the canonical cache path,
	 * e.g. /data/data/pkg/cache becomes /data/data/pkg/files; any exception falls back to building
	 * that form from the package name.
	 */
	public String getLibDir(){
		String lib_dir = null;
		try{
			lib_dir = mCtx.getCacheDir().getCanonicalPath().replace("cache", "files");
		}catch(Exception e){
			e.printStackTrace();
			String packageName = mCtx.getPackageName();
			lib_dir = "/data/data/" + packageName + "/files" ;
		}
		
		return lib_dir;
	}
	
	/**
	 * A separate tree from the .zzcs paths, matching ROMS_DIR under external storage.
	 */
	public String getResDir() {
		
		String res_dir = "/sdcard/ROMs/MAME4all/";
		try {
			res_dir = Environment.getExternalStorageDirectory().getCanonicalPath() + "/ROMs/MAME4all/";
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res_dir;
	}

	/**
	 * Unlike ensureROMsDir, existing directories count as success: true means both the resource
	 * directory and its saves/ subdirectory now exist.
	 */
	public boolean ensureResDir() {
		
		boolean result = false;
		File res_dir = new File(getResDir());
		if (res_dir.exists() || res_dir.mkdirs()) {
			String str_sav_dir = getResDir() + "saves/";
			File sav_dir = new File(str_sav_dir);
			if (sav_dir.exists() || sav_dir.mkdirs())
				result = true;
		}

		return result;
	}

	/**
	 * pad_data persists across events, so the direction bits and the BTN_B press bit combine in
	 * one mask sent to the emulator.
	 */
	private class TrackballListener implements OnTrackballListener {

		protected long pad_data = 0;
		protected Handler handler = new Handler();
		protected Runnable finishTrackBallMove = new Runnable() {
			public void run() {
				// Finishes trackball movement: clears up, down, left, right.
				pad_data &= ~MameInputConfig.BTN_UP;
				pad_data &= ~MameInputConfig.BTN_DOWN;
				pad_data &= ~MameInputConfig.BTN_LEFT;
				pad_data &= ~MameInputConfig.BTN_RIGHT;
				Emulator.setPadData(pad_data);
			}
		};

		/**
		 * With gap at 0 any nonzero offset sets a direction, e.g. x = -0.5 and y = 0.3 give LEFT |
		 * DOWN; a move with both offsets zero keeps the previous directions until the delayed
		 * release runs.
		 */
		public boolean onTrackball(MotionEvent event, int sensitivity) {

			int action = event.getAction();
			if (action == MotionEvent.ACTION_MOVE) {
				int track = 0; // no-direction
				int gap = 0;
				float cx = event.getX();
				float cy = event.getY();

				if (cy < -gap)
					track |= MameInputConfig.BTN_UP;
				else if (cy > gap)
					track |= MameInputConfig.BTN_DOWN;

				if (cx < -gap)
					track |= MameInputConfig.BTN_LEFT;
				else if (cx > gap)
					track |= MameInputConfig.BTN_RIGHT;

				// Each move reschedules the release, so directions clear sensitivity * 100 ms after
				// the last move; sensitivity 3 gives 300 ms. The release leaves the press bit
				// BTN_B untouched.
				handler.removeCallbacks(finishTrackBallMove);
				handler.postDelayed(finishTrackBallMove, sensitivity * 100); // clears the movement after the delay

				if (track != 0) {
					// first clears other movement buttons and overwrites them.
					pad_data &= ~MameInputConfig.BTN_UP;
					pad_data &= ~MameInputConfig.BTN_DOWN;
					pad_data &= ~MameInputConfig.BTN_LEFT;
					pad_data &= ~MameInputConfig.BTN_RIGHT;
					pad_data |= track;
				}

			} else if (action == MotionEvent.ACTION_DOWN) {

				// The press and release of the trackball map to BTN_B; a move never clears this
				// bit.
				pad_data |= MameInputConfig.BTN_B;

			} else if (action == MotionEvent.ACTION_UP) {
				pad_data &= ~MameInputConfig.BTN_B;
			}

			// Sent after every event, including actions other than move, down and up, and the
			// event is always reported as consumed.
			Emulator.setPadData(pad_data);

			return true;
		}
	};
	
	@Override
	public int getGameLeftRight() {
		// Both horizontal direction bits, e.g. for callers that clear or test the left-right axis
		// as one mask.
		return MameInputConfig.BTN_LEFT | MameInputConfig.BTN_RIGHT;
	}

	@Override
	public int getGameUpDown() {
		return MameInputConfig.BTN_UP | MameInputConfig.BTN_DOWN;
	}

	@Override
	public int[] getGameKeys() {
		// Order follows the VControlConfig indices listed; indices 11 and 12 each appear twice,
		// and the two literal entries are the values onGameKeyChanged handles apart from pad data.
		int[] gameKeys = {
				VControlConfig.getEngineKey(3),
				VControlConfig.getEngineKey(4),
				VControlConfig.getEngineKey(1),
				VControlConfig.getEngineKey(2),
				VControlConfig.getEngineKey(5),
				VControlConfig.getEngineKey(6),
				VControlConfig.getEngineKey(7),
				VControlConfig.getEngineKey(8),
				VControlConfig.getEngineKey(16),
				VControlConfig.getEngineKey(17),
				VControlConfig.getEngineKey(11),
				VControlConfig.getEngineKey(11),
				VControlConfig.getEngineKey(12),
				VControlConfig.getEngineKey(12),
				VControlConfig.getEngineKey(15),
				VControlConfig.getEngineKey(13),
				VControlConfig.getEngineKey(14),
				VControlConfig.getEngineKey(9),
				VControlConfig.getEngineKey(10),
				65536,
				131072};
		return gameKeys;
	}	
	
	@Override
	public void updateOnTrackballListener(boolean needSet) {
		// The same listener instance is reattached each time, so its pad_data and pending release
		// survive a detach.
		mEmulatorView.setOnTrackballListener(needSet ? mTrackballListener
				: null);
	}

	@Override
	public void setTrackballSensitivity(int sensitivity) {
		mEmulatorView.setTrackballSensitivity(sensitivity);
	}

	@Override
	public void onGameKeyChanged(int keyState) {
		// For 65536 this sends a timed pulse, setValue(2, 1) then setValue(2, 0) after 100 ms,
		// only while Emulator.isInMAME(), and blocks the calling thread for that time; 131072 is
		// dropped; any other state goes to setPadData unchanged.
		if(keyState == 65536){
			if(Emulator.isInMAME()){
				Emulator.setValue(2, 1);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Emulator.setValue(2, 0);
			}		
		}else if(keyState == 131072){
			// ignored
		}else {
			Emulator.setPadData(keyState);
		}
	}

	@Override
	public SurfaceView getGameView() {
		// Returns null until loadGame has created the view.
		return mEmulatorView;
	}

}
