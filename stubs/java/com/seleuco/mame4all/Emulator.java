/*
 * All state is static and nothing here resets it, so values set in one test stay for the next.
 * emulate only records the two folders and marks the core as emulating and unpaused, and
 * ensureScreenDrawed does nothing.
 */
package com.seleuco.mame4all;

import android.content.Context;

import com.ralsavio.engine.MameEngine;

import java.util.HashMap;

/**
 * Stand-in for the MAME core's Java face, whose real code is native and comes with the downloaded
 * engine library. It emulates nothing: it keeps what MameEngine hands it in public static fields,
 * so that a test can read them.
 */
public class Emulator {
	public static String mPlayGameName = "";

	public static Context context;
	public static MameEngine mameEngine;
	public static boolean emulating;
	public static boolean paused;
	public static String libDir;
	public static String romDir;
	public static long padData;
	public static HashMap<Integer, Integer> values = new HashMap<Integer, Integer>();
	public static boolean debug;
	public static boolean threadedSound;
	public static boolean frameLimit;
	public static int videoRenderMode;
	public static boolean frameFiltering;

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static void setMameEngine(MameEngine engine) {
		mameEngine = engine;
	}

	public static boolean isEmulating() {
		return emulating;
	}

	/** Starts the core on the rom folder; the game it runs is mPlayGameName. */
	public static void emulate(String libPath, String romPath) {
		libDir = libPath;
		romDir = romPath;
		emulating = true;
		paused = false;
	}

	public static void emulateAsRunning(String romName) {
		mPlayGameName = romName;
	}

	public static boolean isInMAME() {
		return emulating;
	}

	public static void pause() {
		paused = true;
	}

	public static void resume() {
		paused = false;
	}

	public static void setPadData(long data) {
		padData = data;
	}

	public static void setValue(int key, int value) {
		values.put(key, value);
	}

	public static void setDebug(boolean value) {
		debug = value;
	}

	public static void setThreadedSound(boolean value) {
		threadedSound = value;
	}

	public static void setFrameLimit(boolean value) {
		frameLimit = value;
	}

	public static void setVideoRenderMode(int mode) {
		videoRenderMode = mode;
	}

	public static void setFrameFiltering(boolean value) {
		frameFiltering = value;
	}

	public static void ensureScreenDrawed() {
	}
}
