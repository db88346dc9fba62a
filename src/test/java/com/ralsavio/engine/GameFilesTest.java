/*
 * Checks game and engine files through the GameEngineInterface singleton. For each rom type, a
 * game zip is installed into its folders and then removed. A core file whose hash differs is
 * refused by installEngine. Md5, size, paths, support and the stored-version update check are
 * compared for types 0 through 7.
 */
package com.ralsavio.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.ralsavio.example.AppSetup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Stream;

/** Game and engine files through GameEngineInterface: install, remove, engine cores and versions. */
@RunWith(RobolectricTestRunner.class)
public class GameFilesTest {
	/**
	 * The rom types that have engines; 4 and 7 are not among them.
	 */
	private static final int[] TYPES = { 1, 2, 3, 5, 6 };
	private Activity centre;
	private GameEngineInterface engine;

	@Before
	public void setUp() throws Exception {
		centre = AppSetup.startCentre();
		engine = AppSetup.engine(centre);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void installsEachRomTypeInItsFolderAndRemovesIt() throws Exception {
		String[] exts = { ".zip", ".nes", ".zip", ".zip", ".gba" };
		for (int i = 0; i < TYPES.length; i++) {
			int type = TYPES[i];
			String apkid = "game.type" + type;
			File home = new File(GameEngineConfig.getDefaultZZCSDir(apkid));
			// MAME roms go into the shared MAME rom folder; every other type puts its rom in the
			// game's home folder with the config.
			File romDir = type == 1 ? new File(GameEngineConfig.getMameRomDir()) : home;
			File zip = AppSetup.zip(new File(centre.getCacheDir(), "download.zip"), "config.xml", "<game/>",
					"game" + exts[i], "rom data", "../../climb" + exts[i], "out of the folder");
			assertTrue(engine.installGame(apkid, type, zip.getPath()));
			File rom = new File(romDir, "game" + exts[i]);
			File config = new File(home, "config.xml");
			assertEquals("rom data", read(rom));
			assertEquals("<game/>", read(config));
			// Install also leaves two marker files, named after the apk id with .rom and .exe,
			// beside the rom.
			assertTrue(new File(romDir, apkid + ".rom").exists());
			assertTrue(new File(romDir, apkid + ".exe").exists());
			assertFalse(zip.exists());
			try (Stream<java.nio.file.Path> all = Files.walk(Paths.get(GameEngineConfig.getStoragePath()))) {
				assertFalse("type " + type, all.anyMatch(p -> p.getFileName().toString().startsWith("climb")));
			}
			assertFalse(engine.installGame(apkid, type, zip.getPath()));

			// removeGame takes the type, the apk id and the rom's base name, and deletes both the
			// rom and the config.
			engine.removeGame(type, apkid, "game");
			assertFalse(rom.exists());
			assertFalse(config.exists());
		}
	}

	@Test
	public void installEngineRefusesCoreWhoseHashDiffers() throws Exception {
		for (int type : TYPES) {
			File core = new File(engine.getEngineLocalpath(type));
			core.getParentFile().mkdirs();
			// A zip holding a libcore entry whose contents are not the published core:
			// installEngine refuses it, leaves the file in place, and the engine still needs an
			// update.
			AppSetup.zip(core, "libcore" + type + ".so", "not the published core");
			assertFalse(engine.installEngine(type));
			assertTrue(core.exists());
			assertTrue(engine.needUpdateEngineLib(type));
			core.delete();
		}
		// Type 4 has no engine to install.
		assertFalse(engine.installEngine(4));
	}

	@Test
	public void engineFactsAndVersionsPerType() {
		// Every array is indexed by type. Types 0, 4 and 7 have no engine, so they have empty
		// strings, size 0 and no version key.
		String[] keys = { null, "mame", "nes", "snes", null, "md", "gba", null };
		String[] md5 = { "", GameEngineConfig.ENGINELIBMD5_MAME, GameEngineConfig.ENGINELIBMD5_NES,
				GameEngineConfig.ENGINELIBMD5_SNES, "", GameEngineConfig.ENGINELIBMD5_MD, GameEngineConfig.ENGINELIBMD5_GBA, "" };
		int[] size = { 0, GameEngineConfig.ENGINELIBSIZE_MAME, GameEngineConfig.ENGINELIBSIZE_NES,
				GameEngineConfig.ENGINELIBSIZE_SNES, 0, GameEngineConfig.ENGINELIBSIZE_MD, GameEngineConfig.ENGINELIBSIZE_GBA, 0 };
		String[] local = { "", GameEngineConfig.ENGINELIBLOCALPATH_MAME, GameEngineConfig.ENGINELIBLOCALPATH_NES,
				GameEngineConfig.ENGINELIBLOCALPATH_SNES, "", GameEngineConfig.ENGINELIBLOCALPATH_MD, GameEngineConfig.ENGINELIBLOCALPATH_GBA, "" };
		String[] remote = { "", GameEngineConfig.ENGINELIBREMOTEPATH_MAME, GameEngineConfig.ENGINELIBREMOTEPATH_NES,
				GameEngineConfig.ENGINELIBREMOTEPATH_SNES, "", GameEngineConfig.ENGINELIBREMOTEPATH_MD, GameEngineConfig.ENGINELIBREMOTEPATH_GBA, "" };
		SharedPreferences prefs = centre.getSharedPreferences("appcenter_prefs", 0);
		for (int type = 0; type <= 7; type++) {
			assertEquals(md5[type], engine.getEngineMd5(type));
			assertEquals(size[type], engine.getEngineSize(type));
			assertEquals(local[type], engine.getEngineLocalpath(type));
			assertEquals(remote[type], engine.getEngineRemotePath(type));
			// isGameSupported is true for every type below 7, including 0 and 4, which have no
			// engine.
			assertEquals(type < 7, engine.isGameSupported(type));
			if (keys[type] == null) {
				assertFalse(engine.needUpdateEngineLib(type));
				continue;
			}
			// MD needs stored version 10 and the others need 1. For MD, 9 stored under
			// enginever_md needs an update and 10 does not.
			int need = type == 5 ? 10 : 1;
			prefs.edit().putInt("enginever_" + keys[type], need - 1).commit();
			assertTrue("type " + type, engine.needUpdateEngineLib(type));
			prefs.edit().putInt("enginever_" + keys[type], need).commit();
			assertFalse("type " + type, engine.needUpdateEngineLib(type));
		}
	}
}
