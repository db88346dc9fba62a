/*
 * Example host activity that runs one installed game. onCreate takes the apk id, rom name, rom
 * type and controller type from the Intent, asks the engine singleton for the game view, and
 * finishes if there is none. The engine calls back onSave and onLoad, which write and read a state
 * file in the files folder. Pause, resume and destroy are passed on to the engine.
 */
package com.ralsavio.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralsavio.engine.GameEngineInterface;
import com.ralsavio.engine.SaveLoadListener;

import java.io.File;

/**
 * The example host: the part of a game-centre app that runs one installed game. It loads the ROM
 * named by its Intent extras, shows the engine's view, and saves and loads state to a file per game.
 */
public class GameActivity extends Activity implements SaveLoadListener {
	/**
	 * Intent extra keys; AppSetup.launch fills them all.
	 */
	public static final String EXTRA_APK_ID = "apkId";
	public static final String EXTRA_ROM_NAME = "romName";
	public static final String EXTRA_ROM_TYPE = "romType";
	public static final String EXTRA_CONTROLLER_TYPE = "controllerType";

	private GameEngineInterface mEngine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mEngine = GameEngineInterface.getInstance(this);
		// The listener is registered before loadRom, so the save and load controls of the new view
		// have a target.
		mEngine.setSaveLoadListener(this);
		View view = mEngine.loadRom(intent.getStringExtra(EXTRA_APK_ID),
				intent.getStringExtra(EXTRA_ROM_NAME),
				intent.getIntExtra(EXTRA_ROM_TYPE, 0),
				intent.getIntExtra(EXTRA_CONTROLLER_TYPE, 0));
		// A null view means the rom could not be loaded; the activity finishes without content.
		if (view == null) {
			finish();
			return;
		}
		setContentView(view);
		// Keyboard bindings are read once here, after the view is set, so changed preferences take
		// effect only on the next launch.
		mEngine.loadKeyboardSettings();
	}

	public String getStateFile() {
		// One state file per apk id in the files folder, so save and load always use the same
		// file.
		return new File(getFilesDir(), getIntent().getStringExtra(EXTRA_APK_ID) + ".state").getPath();
	}

	@Override
	public void onSave() {
		mEngine.setState(getStateFile());
	}

	@Override
	public void onLoad() {
		mEngine.loadState(getStateFile());
	}

	@Override
	protected void onResume() {
		super.onResume();
		mEngine.onResume();
	}

	@Override
	protected void onPause() {
		// The engine is paused before the activity's own pause, and it resumes only after
		// super.onResume.
		mEngine.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mEngine.onDestroy();
		super.onDestroy();
	}
}
