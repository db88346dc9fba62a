/*
 * Runs each engine end to end through GameActivity. setUp builds a fresh centre with the engine
 * library and keypad art installed. Each test installs a game zip, launches GameActivity through
 * Robolectric and reads the core object from the matching Emulator.createInstance. It then plays
 * surface callbacks, touches, trackball and key events into the views and asserts on the core's
 * fields. assertSavesAndLoads is the save and load path shared by the NES, SNES, MD and GBA tests.
 */
package com.ralsavio.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorravel.MdEmulatorView;
import com.garteza.NesEmuView;
import com.garteza.snes.SnesEmulatorView;
import com.ralsavio.example.AppSetup;
import com.ralsavio.example.GameActivity;
import com.ralsavio.input.GBAInputView;
import com.ralsavio.input.MameInputConfig;
import com.ralsavio.input.MameInputView;
import com.ralsavio.input.NesInputConfig;
import com.ralsavio.input.NesInputView;
import com.ralsavio.input.SnesInputConfig;
import com.ralsavio.input.VirtualKeypad;
import com.snesemu.Emulator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.IntSupplier;

/**
 * The engines' jobs through GameActivity, after the app's install steps.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineJobsTest {
	/**
	 * Context holding the installed engine library and input art; setUp rebuilds it for each test.
	 */
	private Activity centre;

	@Before
	public void setUp() throws Exception {
		centre = AppSetup.startCentre();
		// The mute test turns this static flag off, so every test starts with sound on again.
		GameEngineConfig.mHasSound = true;
	}

	private static View gameFrame(Activity game) {
		// The first child of the content frame is the view GameActivity passed to setContentView,
		// that is the engine's view.
		return ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void touch(View view, int action, Point p) {
		// A single-pointer event at p with down time and event time 0, delivered straight to the
		// view's onTouchEvent without going through dispatch.
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, p.x, p.y, 0));
	}

	/** Presses save with the mask held, then load: the state file holds the core's state. */
	private static void assertSavesAndLoads(GameActivity game, View input, VirtualKeypad pad, Runnable frame,
			IntSupplier keyStates, String romPath, int mask) throws Exception {
		// The A touch is a DOWN with no UP, so A stays held until the next touch. frame.run is the
		// per-frame step that hands the keypad's mask to the core.
		touch(input, MotionEvent.ACTION_DOWN, pad.mButtonAControl.mCenter);
		frame.run();
		assertEquals(mask, keyStates.getAsInt());
		// This second DOWN for pointer 0 lands on save, so A is no longer held. The state file
		// then holds the rom path and the saved mask, one per line, while the live mask reads 0.
		// Load restores the mask from the file.
		touch(input, MotionEvent.ACTION_DOWN, pad.mSaveControl.mCenter);
		frame.run();
		assertEquals(romPath + "\n" + mask + "\n", new String(Files.readAllBytes(new File(game.getStateFile()).toPath())));
		assertEquals(0, keyStates.getAsInt());
		touch(input, MotionEvent.ACTION_DOWN, pad.mLoadControl.mCenter);
		frame.run();
		assertEquals(mask, keyStates.getAsInt());
	}

	@Test
	public void nesLoadsTakesKeypadKeysAndSavesState() throws Exception {
		// Type 2 is the NES type; the installed rom is named game.nes.
		AppSetup.installGame(centre, 2, ".nes");
		GameActivity game = AppSetup.launch(centre, 2, 0).setup().get();
		Emulator core = Emulator.createInstance(game, "nes");
		// installGame puts the rom into the game's ZZCS folder under the name ROM plus the
		// extension.
		assertEquals(GameEngineConfig.getDefaultZZCSDir(AppSetup.APK_ID) + "game.nes", core.romPath);

		ViewGroup frame = (ViewGroup) gameFrame(game);
		NesEmuView view = (NesEmuView) frame.getChildAt(0);
		NesInputView input = (NesInputView) frame.getChildAt(1);
		// the core draws on the view's surface
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
		assertSame(view.getHolder(), core.surface);
		// The input view is given an 800x480 surface before any touch is aimed at the centres of
		// its controls.
		input.surfaceChanged(input.getHolder(), 0, 800, 480);
		// For NES the input view is a separate child, so its handleKeyStates stands in as the
		// frame step.
		assertSavesAndLoads(game, input, input.getVKeypad(), input::handleKeyStates, () -> core.keyStates,
				core.romPath, NesInputConfig.BTN_A);
	}

	/** Plays the window: the holder callbacks hear that the surface is made and is 800x480. */
	private static void surfaceChanged(SurfaceView view) {
		// Every registered holder callback hears both calls: first that the surface was created,
		// then that it is 800x480.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
			callback.surfaceChanged(view.getHolder(), 0, 800, 480);
		}
	}

	@Test
	public void snesLoadsAndItsKeypadReachesCoreListenerSoundAndScale() throws Exception {
		// Type 3 is the SNES type, installed from a .zip rom.
		AppSetup.installGame(centre, 3, ".zip");
		GameActivity game = AppSetup.launch(centre, 3, 0).setup().get();
		Emulator core = Emulator.createInstance(game, "snes_comp");
		assertEquals(GameEngineConfig.getDefaultZZCSDir(AppSetup.APK_ID) + "game.zip", core.romPath);
		SnesEmulatorView view = (SnesEmulatorView) ((ViewGroup) gameFrame(game)).getChildAt(0);
		surfaceChanged(view);
		assertSame(view.getHolder(), core.surface);
		// The region is the game's native 256x224 centred in 800x480: (800 - 256) / 2 = 272 and
		// (480 - 224) / 2 = 128.
		assertArrayEquals(new int[] { 272, 128, 256, 224 }, core.surfaceRegion);
		// A blank 256x224 frame; pushing a frame is what runs the keypad's per-frame handling in
		// this view.
		Runnable frame = () -> SnesEmulatorView.updateTexture(new int[256 * 224], 256, 224);
		VirtualKeypad pad = view.getVKeypad();
		assertSavesAndLoads(game, view, pad, frame, () -> core.keyStates, core.romPath, SnesInputConfig.BTN_A);

		// Touching mute turns the global sound flag off; setUp had set it on.
		touch(view, MotionEvent.ACTION_DOWN, pad.mMuteControl.mCenter);
		frame.run();
		assertFalse(GameEngineConfig.mHasSound);
		touch(view, MotionEvent.ACTION_DOWN, pad.mScaleControl.mCenter);
		frame.run();
		// The scale change takes effect through the main looper, so the looper is drained before
		// the mode is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SnesEmulatorView.SCALING_RATIO, view.getScalingMode());
		// the top mode keeps the game's aspect in two thirds of the view
		touch(view, MotionEvent.ACTION_DOWN, pad.mScaleControl.mCenter);
		frame.run();
		shadowOf(Looper.getMainLooper()).idle();
		// With a view 480 high this gives 320, and a width of (int)(256 / 224 * 320) = 365.
		assertEquals(view.getHeight() * 2 / 3, GameEngineConfig.mSurfaceHeight);
		assertEquals((int) (256f / 224 * GameEngineConfig.mSurfaceHeight), GameEngineConfig.mSurfaceWidth);
	}

	/** The legacy bitmaps copy no RGB_565 pixels, so this one runs with Android's own graphics. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void snesScreenshotIsTheCoresFrame() throws Exception {
		AppSetup.installGame(centre, 3, ".zip");
		AppSetup.launch(centre, 3, 0).setup();
		// engine(centre) returns the singleton the game used, so the screenshot comes from the
		// running SNES engine.
		Bitmap shot = AppSetup.engine(centre).getScreenShot();
		assertEquals(256, shot.getWidth());
		assertEquals(224, shot.getHeight());
		assertEquals(Color.BLACK, shot.getPixel(128, 112));
	}

	@Test
	public void mdLoadsWithItsOptionsAndSavesState() throws Exception {
		AppSetup.installGame(centre, 5, ".zip");
		GameActivity game = AppSetup.launch(centre, 5, 0).setup().get();
		Emulator core = Emulator.createInstance(game, "md");
		assertEquals(GameEngineConfig.getDefaultZZCSDir(AppSetup.APK_ID) + "game.zip", core.romPath);
		// The MD core is loaded with SRAM on and the six-button pad off.
		assertEquals(true, core.options.get("enableSRAM"));
		assertEquals(false, core.options.get("sixButtonPad"));
		MdEmulatorView view = (MdEmulatorView) ((ViewGroup) gameFrame(game)).getChildAt(0);
		surfaceChanged(view);
		assertSame(view.getHolder(), core.surface);
		// MD uses the SNES key masks; its frame step is a blank 320x224 frame.
		assertSavesAndLoads(game, view, view.getVKeypad(), () -> MdEmulatorView.updateTexture(new int[320 * 224], 320, 224),
				() -> core.keyStates, core.romPath, SnesInputConfig.BTN_A);
	}

	@Test
	public void gbaLoadsSavesStateAndGivesItsFixedScreenshot() throws Exception {
		AppSetup.installGame(centre, 6, ".gba");
		GameActivity game = AppSetup.launch(centre, 6, 0).setup().get();
		// GBA has its own Emulator class with its own createInstance.
		com.ixnenia.Emulator core = com.ixnenia.Emulator.createInstance(game, "gba");
		assertEquals(GameEngineConfig.getDefaultZZCSDir(AppSetup.APK_ID) + "game.gba", core.romPath);
		GBAInputView input = (GBAInputView) ((ViewGroup) gameFrame(game)).getChildAt(1);
		input.surfaceChanged(input.getHolder(), 0, 800, 480);
		assertSavesAndLoads(game, input, input.getVKeypad(), input::handleKeyStates, () -> core.keyStates,
				core.romPath, SnesInputConfig.BTN_A);
		assertEquals(128, AppSetup.engine(centre).getScreenShot().getWidth());
	}

	private GameActivity launchMame() throws Exception {
		// The emulating flag is static, so it is cleared before each MAME launch.
		com.seleuco.mame4all.Emulator.emulating = false;
		AppSetup.installGame(centre, 1, ".zip");
		return AppSetup.launch(centre, 1, 0).setup().get();
	}

	@Test
	public void mameStartsOnTheRomFolderAndTakesKeypadKeys() throws Exception {
		GameActivity game = launchMame();
		// The MAME rom goes to the shared MAME rom folder, not to the game's ZZCS folder, and the
		// core is started on the rom name.
		assertEquals(GameEngineConfig.getMameRomDir(), com.seleuco.mame4all.Emulator.romDir);
		assertEquals(AppSetup.ROM, com.seleuco.mame4all.Emulator.mPlayGameName);
		MameInputView input = (MameInputView) ((ViewGroup) gameFrame(game)).getChildAt(1);
		input.surfaceChanged(input.getHolder(), 0, 800, 480);
		touch(input, MotionEvent.ACTION_DOWN, input.getVKeypad().mButtonAControl.mCenter);
		input.handleKeyStates();
		assertEquals(MameInputConfig.BTN_A, com.seleuco.mame4all.Emulator.padData);
		// The MAME engine gives no screenshot.
		assertNull(AppSetup.engine(centre).getScreenShot());
	}

	@Test
	public void mameTrackballMoveReachesCoreAsDirectionUntilItSettles() throws Exception {
		GameActivity game = launchMame();
		View view = ((ViewGroup) gameFrame(game)).getChildAt(0);
		// A trackball move of -1 on x reaches the MAME pad data as left.
		view.dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -1f, 0f, 0));
		assertEquals(MameInputConfig.BTN_LEFT, com.seleuco.mame4all.Emulator.padData);
		// the default sensitivity 2 is scaled to 20, so the move is released after 2 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(0, com.seleuco.mame4all.Emulator.padData);
	}

	@Test
	public void missingRomGivesNoViewAndTheActivityFinishes() throws Exception {
		// No installGame comes before this launch, so loadRom returns null and onCreate finishes
		// the activity without setting any content.
		GameActivity game = AppSetup.launch(centre, 2, 0).create().get();
		assertTrue(game.isFinishing());
		assertNull(((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
	}

	@Test
	public void hardwareKeysFromPreferencesReachCoreWithoutOppositeDirections() throws Exception {
		// The binding is stored before launch because GameActivity reads the keyboard settings
		// only once, in onCreate.
		PreferenceManager.getDefaultSharedPreferences(centre).edit().putInt("gamepad_A", KeyEvent.KEYCODE_Z).commit();
		AppSetup.installGame(centre, 3, ".zip");
		GameActivity game = AppSetup.launch(centre, 3, 0).setup().get();
		Emulator core = Emulator.createInstance(game, "snes_comp");
		View view = ((ViewGroup) gameFrame(game)).getChildAt(0);

		// dispatchKeyEvent returns true for a bound key, and Z now sets A on the core.
		assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z)));
		assertEquals(SnesInputConfig.BTN_A, core.keyStates);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_Z));
		assertEquals(0, core.keyStates);
		// the default binding is replaced, so BUTTON_A is no longer the A key
		assertFalse(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));

		// Up, left and right are all held. Left and right cancel, so only up reaches the core.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(SnesInputConfig.BTN_UP, core.keyStates);
	}

	@Test
	public void pauseResumeAndDestroyReachTheCore() throws Exception {
		AppSetup.installGame(centre, 5, ".zip");
		ActivityController<GameActivity> controller = AppSetup.launch(centre, 5, 0).setup();
		Emulator core = Emulator.createInstance(controller.get(), "md");
		// The core holds B when the activity pauses; after resume the held keys are cleared to 0.
		core.setKeyStates(SnesInputConfig.BTN_B);
		controller.pause();
		assertTrue(core.paused);
		controller.resume();
		assertFalse(core.paused);
		assertEquals(0, core.keyStates);
		// Destroying the activity reaches the core, which drops its rom path.
		controller.pause().stop().destroy();
		assertNull(core.romPath);
	}
}
