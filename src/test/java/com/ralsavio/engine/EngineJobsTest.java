package com.ralsavio.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garteza.NesEmuView;
import com.ralsavio.example.AppSetup;
import com.ralsavio.example.GameActivity;
import com.ralsavio.input.NesInputConfig;
import com.ralsavio.input.NesInputView;
import com.ralsavio.input.VirtualKeypad;
import com.snesemu.Emulator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/**
 * The engines' jobs through GameActivity, after the app's install steps.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineJobsTest {
	private Activity centre;

	@Before
	public void setUp() throws Exception {
		centre = AppSetup.startCentre();
		GameEngineConfig.mHasSound = true;
	}

	private static View gameFrame(Activity game) {
		return ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void touch(View view, int action, Point p) {
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, p.x, p.y, 0));
	}

	@Test
	public void nesLoadsTakesKeypadKeysAndSavesState() throws Exception {
		AppSetup.installGame(centre, 2, ".nes");
		GameActivity game = AppSetup.launch(centre, 2, 0).setup().get();
		Emulator core = Emulator.createInstance(game, "nes");
		assertEquals(GameEngineConfig.getDefaultZZCSDir(AppSetup.APK_ID) + "game.nes", core.romPath);

		ViewGroup frame = (ViewGroup) gameFrame(game);
		NesEmuView view = (NesEmuView) frame.getChildAt(0);
		NesInputView input = (NesInputView) frame.getChildAt(1);
		input.surfaceChanged(input.getHolder(), 0, 800, 480);
		VirtualKeypad pad = input.getVKeypad();

		touch(input, MotionEvent.ACTION_DOWN, pad.mButtonAControl.mCenter);
		input.handleKeyStates();
		assertEquals(NesInputConfig.BTN_A, core.keyStates);

		touch(input, MotionEvent.ACTION_DOWN, pad.mSaveControl.mCenter);
		input.handleKeyStates();
		// the state file holds the core's state: its ROM and the keys held
		assertEquals(core.romPath + "\n1\n", new String(Files.readAllBytes(new File(game.getStateFile()).toPath())));
		assertEquals(0, core.keyStates);

		touch(input, MotionEvent.ACTION_DOWN, pad.mLoadControl.mCenter);
		input.handleKeyStates();
		assertEquals(1, core.keyStates);
	}
}
