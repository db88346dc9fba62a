/*
 * Test helper that repeats the app's install steps. startCentre nulls GameEngineInterface's
 * statics, starts a plain Activity, copies the engine library named by the engineLibrary system
 * property into its files folder, and copies the PNGs named by inputArt into the input art folder.
 * installGame zips a config and a rom and hands the zip to the engine. launch only builds a
 * GameActivity controller, so callers choose how far the lifecycle runs.
 */
package com.ralsavio.example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralsavio.engine.GameEngineConfig;
import com.ralsavio.engine.GameEngineInterface;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's install steps for the tests: the engine library into the files folder, the keypad art
 * into <storage>/.zzcs/inputs, games through installGame, then the game launched in GameActivity.
 */
public class AppSetup {
	/**
	 * The apk id every test game is installed and launched under.
	 */
	public static final String APK_ID = "info.zzcs.game.test";
	/**
	 * Base name of the rom; installGame adds the extension.
	 */
	public static final String ROM = "game";

	/** A fresh app process: the singleton and its engines start over. */
	public static Activity startCentre() throws Exception {
		// Nulling these statics by reflection makes getInstance build a new interface and new
		// engines, as a new process would.
		for (String name : new String[] { "mInterface", "mCurrentEngine", "mNesEngine",
				"mMameEngine", "mSNesEngine", "mMdEngine", "mGBAEngine" }) {
			Field field = GameEngineInterface.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		Activity centre = Robolectric.buildActivity(Activity.class).setup().get();
		// The engine library goes into the centre's files folder under the name libzzcsengine.so.
		copy(new File(System.getProperty("engineLibrary")), new File(centre.getFilesDir(), "libzzcsengine.so"));
		File art = new File(GameEngineConfig.getInputResDir(centre));
		art.mkdirs();
		for (File png : new File(System.getProperty("inputArt")).listFiles()) {
			copy(png, new File(art, png.getName()));
		}
		return centre;
	}

	public static GameEngineInterface engine(Context centre) {
		return GameEngineInterface.getInstance(centre);
	}

	/** Writes a zip of name/content pairs. */
	public static File zip(File file, String... entries) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		// Entries come in name and content pairs; with an odd count, entries[i + 1] throws on the
		// last name.
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new ZipEntry(entries[i]));
			out.write(entries[i + 1].getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();
		return file;
	}

	/** Installs APK_ID with its rom ROM + extension through installGame. */
	public static void installGame(Context centre, int romType, String extension) throws IOException {
		File zip = zip(new File(centre.getCacheDir(), "download.zip"), "config.xml", "<game/>",
				ROM + extension, "rom data");
		engine(centre).installGame(APK_ID, romType, zip.getPath());
	}

	public static ActivityController<GameActivity> launch(Context centre, int romType, int controllerType) {
		Intent intent = new Intent(centre, GameActivity.class)
				.putExtra(GameActivity.EXTRA_APK_ID, APK_ID)
				.putExtra(GameActivity.EXTRA_ROM_NAME, ROM)
				.putExtra(GameActivity.EXTRA_ROM_TYPE, romType)
				.putExtra(GameActivity.EXTRA_CONTROLLER_TYPE, controllerType);
		// The controller runs no lifecycle yet: callers call setup() to run the game, or create()
		// alone.
		return Robolectric.buildActivity(GameActivity.class, intent);
	}

	private static void copy(File from, File to) throws IOException {
		// Files.copy without options fails when the target exists, so the old file is deleted
		// first.
		to.delete();
		Files.copy(from.toPath(), to.toPath());
	}
}
