/*
 * createInstance keeps one instance per engine name in a static map, so every caller of an engine
 * shares its fields. The video size is fixed by engine name: 320 wide for md and 256 otherwise,
 * 240 high for nes and 224 otherwise. onTrackball never consumes an event.
 */
package com.snesemu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.ralsavio.input.OnTrackballListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Stand-in for the surface emulator core (engines "nes", "md", "snes" and "snes_comp"), whose real
 * code is native and comes with the downloaded engine library. It emulates nothing: it keeps what
 * the engines hand it in public fields, so that a test can read them, and renders no frame.
 */
public class Emulator implements OnTrackballListener {
	/** One core per engine name, as the native library holds one. */
	private static HashMap<String, Emulator> sInstances = new HashMap<String, Emulator>();

	public String engine;
	public HashMap<String, Object> options = new HashMap<String, Object>();
	public String romPath;
	public int keyStates;
	public int[] surfaceRegion = new int[4];
	public SurfaceHolder surface;
	public boolean paused = true;

	private Emulator(String engine) {
		this.engine = engine;
	}

	public static Emulator createInstance(Context ctx, String engine) {
		Emulator emulator = sInstances.get(engine);
		if (emulator == null) {
			emulator = new Emulator(engine);
			sInstances.put(engine, emulator);
		}
		return emulator;
	}

	public void setOption(String name, boolean value) {
		options.put(name, value);
	}

	public void setOption(String name, String value) {
		options.put(name, value);
	}

	public void setOption(String name, int value) {
		options.put(name, value);
	}

	public boolean loadROM(String path) {
		if (!new File(path).exists()) {
			return false;
		}
		romPath = path;
		return true;
	}

	public void unloadROM() {
		romPath = null;
	}

	public int getVideoWidth() {
		return engine.equals("md") ? 320 : 256;
	}

	public int getVideoHeight() {
		return engine.equals("nes") ? 240 : 224;
	}

	/** Nothing is rendered here, so the frame is left blank. */
	public void getScreenshot(ByteBuffer buffer) {
		while (buffer.hasRemaining()) {
			buffer.put((byte) 0);
		}
		buffer.rewind();
	}

	public void setKeyStates(int states) {
		keyStates = states;
	}

	public void setSurfaceRegion(int left, int top, int width, int height) {
		surfaceRegion = new int[] { left, top, width, height };
	}

	public void setSurface(SurfaceHolder holder) {
		surface = holder;
	}

	/** Writes a small text state: the ROM path and the key states. */
	public void saveState(String fileName) {
		try {
			FileWriter writer = new FileWriter(fileName);
			writer.write(romPath + "\n" + keyStates + "\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void loadState(String fileName) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(fileName));
			romPath = reader.readLine();
			keyStates = Integer.parseInt(reader.readLine());
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	@Override
	public boolean onTrackball(MotionEvent event, int sensitivity) {
		return false;
	}
}
