/*
 * Checks GameConfig's static path helpers. getStoragePath gives STORAGEPATH when that folder
 * exists and otherwise the canonical external storage path. getDefaultROMDir adds a folder that
 * depends on mType. getLocalPushImagePath builds a file name under .zzcs and creates that folder.
 * Every test changes shared statics, so tearDown puts them back.
 */
package com.ralsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** GameConfig's folder helpers on the card when it is usable, else on external storage. */
@RunWith(RobolectricTestRunner.class)
public class GameConfigTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		// These statics are global, so they are restored after every test; otherwise a later test
		// would see the temporary card or a changed type.
		GameConfig.STORAGEPATH = "/mnt/sdcard2";
		GameConfig.mType = GameConfig.GAME_ANDROID;
		GameConfig.mGameTypeName = "nes";
	}

	@Test
	public void romDirFollowsTypeAndStorage() throws Exception {
		// The folder is named but never created, so the card counts as unusable and the external
		// storage path is used instead.
		GameConfig.STORAGEPATH = new File(tmp.getRoot(), "no-card").getPath();
		String storage = Environment.getExternalStorageDirectory().getCanonicalPath();
		assertEquals(storage, GameConfig.getStoragePath());
		GameConfig.mType = GameConfig.GAME_MAME;
		// MAME roms go under ROMs/MAME4all/roms, while the NES type uses its type name under ROMs.
		assertEquals(storage + "/ROMs/MAME4all/roms/", GameConfig.getDefaultROMDir());
		GameConfig.mType = GameConfig.GAME_NES;
		assertEquals(storage + "/ROMs/nes/roms/", GameConfig.getDefaultROMDir());

		// newFolder creates the directory, so from here STORAGEPATH itself is the storage path.
		GameConfig.STORAGEPATH = tmp.newFolder("card").getPath();
		assertEquals(GameConfig.STORAGEPATH, GameConfig.getStoragePath());
		GameConfig.mType = GameConfig.GAME_MAME;
		assertEquals(GameConfig.STORAGEPATH + "/ROMs/MAME4all/roms/", GameConfig.getDefaultROMDir());
	}

	@Test
	public void pushImagePathMakesZzcsFolder() throws Exception {
		GameConfig.STORAGEPATH = tmp.newFolder("card").getPath();
		assertEquals(GameConfig.STORAGEPATH + "/.zzcs/push_3.png", GameConfig.getLocalPushImagePath(3));
		// Asking for the path is enough to create the .zzcs folder on the card.
		assertTrue(new File(GameConfig.STORAGEPATH, ".zzcs").isDirectory());
	}
}
