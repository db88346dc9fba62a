/*
 * createInstance keeps one instance per engine name in a static map that is never cleared, so
 * later calls and later tests get the same object with its fields. loadBIOS and loadROM accept any
 * path that exists as a file.
 */
package com.ixnenia;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

/**
 * Stand-in for the GBA emulator core, whose real code is native and comes with the downloaded
 * engine library. It emulates nothing: it keeps what GBAEngine hands it in public fields, so that a
 * test can read them, and renders no frame.
 */
public class Emulator {
	private static HashMap<String, Emulator> sInstances = new HashMap<String, Emulator>();

	public String engine;
	public HashMap<String, Boolean> options = new HashMap<String, Boolean>();
	public String romPath;
	public String biosPath;
	public int keyStates;
	public boolean paused = true;
	public GBAEmulatorView renderSurface;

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

	public boolean loadBIOS(String path) {
		if (!new File(path).exists()) {
			return false;
		}
		biosPath = path;
		return true;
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

	public void setKeyStates(int states) {
		keyStates = states;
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

	public void setRenderSurface(GBAEmulatorView view) {
		renderSurface = view;
	}
}
