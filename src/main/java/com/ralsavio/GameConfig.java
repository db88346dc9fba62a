/*
 * Holds process-wide mutable settings as static fields and builds file paths under a storage root.
 * Every path method starts from getStoragePath, which is worked out again on each call, so paths
 * follow STORAGEPATH and the storage state at call time. The helpers for push images, icons and
 * temporary XML or zip files first call ensureDir on the hidden .zzcs root, while the ROM, MAME
 * and BIOS path methods only build strings and create nothing. getDefaultROMDir also writes
 * mGameTypeName from mType, so any code reading that field sees the change.
 */
package com.ralsavio;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class GameConfig{
	public static final boolean DEBUG_USE_JAR = true;
	public static final boolean DEBUG_ENGLINE = false;

	//engine file md5
	public static final String ENGINELIBMD5_ENGINEJAR = "f6a05a68539d323ef13601f44105d34e";
	public static final String ENGINELIBMD5_GBA = "d2e444040fd6910ad62286bfd5e14118";
	public static final String ENGINELIBMD5_MD = "2060a37448ec9ea0caffe0b2d98568d7";
	public static final String ENGINELIBMD5_MAME = "4e6b1c18021c7ce53e1e846c17c7440e";
	public static final String ENGINELIBMD5_NES = "91fba062b25c62735155e4e02c51c7ba";
	public static final String ENGINELIBMD5_SNES = "a029f50c1550f9e6dcbd8aa967643eee";

	/**
	 * Storage root that getStoragePath tries first; it is a mutable static, so changing it
	 * redirects every path built afterwards.
	 */
	public static String STORAGEPATH = "/mnt/sdcard2"; 
	
	//for app configration
	public static int GAME_ANDROID = 0;
	/**
	 * Values for mType; getDefaultROMDir maps GAME_MAME and GAME_NES to a folder name and keeps
	 * mGameTypeName unchanged for any other value.
	 */
	public static int GAME_MAME = 1;
	public static int GAME_NES = 2;

	public static int BOOK_TXT = 1001;

	/**
	 * Values for mAppStartWay, which starts as RUN_FROM_GAMEENTRY.
	 */
	public static final int RUN_FROM_GAMEENTRY = 0;
	public static final int RUN_FROM_APPCENTER = 1;
	public static final int RUN_FROM_SHORTCUT = 2;
	
	public static boolean mEraseFrame = true;
	public static float mFactor = 1.0f;
	public static float mDpi = 240f;
	public static int mControllerType = 0;
	public static int mType = GAME_ANDROID;
	public static String mGameTypeName = "nes";

	public static boolean TOPADBANNER = true;
	public static boolean PREMAPKEY = true;
	public static boolean PREINSTALL = false;
	
	public static boolean DELAY_FOR_MD = true;
	public static int DELAY_FOR_MD_INTERVAL = 15000;

	public static boolean FORHAPPYMOBI = true;
	
	//auto ftp
	public static boolean USEFTP = true;
	
	//auto push
	public static boolean USEPUSH = true;
	
	public static int CPU_FREQ = 0;
	
	/**
	 * Builds <storage>/ROMs/<type>/roms/ with a trailing slash, after setting mGameTypeName from
	 * mType; for example GAME_MAME gives .../ROMs/MAME4all/roms/, while GAME_ANDROID keeps the
	 * previous name, which starts as nes.
	 */
	public static String getDefaultROMDir() {
		if (mType == GAME_MAME) {
			mGameTypeName = "MAME4all";
		} else if (mType == GAME_NES) {
			mGameTypeName = "nes";
		}

		return new StringBuilder().append(
				getStoragePath()).append("/ROMs/").append(mGameTypeName).append("/roms/").toString();
	}
	
	public static int MAME_SPLIT_MAX_NUM = 20;
	
	/**
	 * Always uses the MAME folder whatever mType is, and unlike getDefaultROMDir it leaves
	 * mGameTypeName alone.
	 */
	public static String getDefaultMAMEROMDir() {
		return new StringBuilder().append(
				getStoragePath()).append("/ROMs/").append("MAME4all").append("/roms/").toString();
	}
	
	public static String getDefaultNesROMDir() {
		return new StringBuilder().append(
				getStoragePath()).append("/ROMs/").append("nes").append("/roms/").toString();
	}
	
	public static String getDefaultMAMEDir() {
		return new StringBuilder()
				.append(getStoragePath()).append("/ROMs/").append("MAME4all")
				.toString();
	}


	/**
	 * Returns <storage>/.zzcs/roms/<gamename>/ with a trailing slash, so a file name can be
	 * appended directly; a null gamename is appended as the text null.
	 */
	public static String getDefaultZZCSDir(String gamename) {
		return new StringBuilder()
		.append(getStoragePath()).append("/.zzcs/roms/").append(gamename).append("/").toString();
	}
	
	/**
	 * Unlike getDefaultMAMEROMDir, this points inside the hidden .zzcs tree rather than the
	 * visible ROMs folder.
	 */
	public static String getMameRomDir() {
		return new StringBuilder().append(getStoragePath()).append("/.zzcs/roms/mame/").toString();
	}
	
	
	
	public static String getGBABiosPath() {
		return new StringBuilder().append(getStoragePath()).append("/.zzcs/gba_bios.bin").toString();
	}

	public static String getDefaultZZCSDirPath() {
		return new StringBuilder().append(getStoragePath()).append("/.zzcs/roms/").toString();
	}
	
	public static String getDefaultRootPath() {
		return new StringBuilder().append(getStoragePath()).append("/.zzcs").toString();
	}
	
	/* returns true only when the directory did not exist and has been created */
	public static boolean ensureDir(String roms_dir) {
		// exists() is also true for a plain file at this path, which then returns false without
		// creating anything; mkdirs creates missing parent folders too.
		File res_dir = new File(roms_dir);
		if (!res_dir.exists()) {
			if (!res_dir.mkdirs()) {
				return false;
			}
			return true;
		}
		return false;
	}
	
	/* prefer the secondary card when it is writable, else the default external storage */
	public static String getStoragePath() {
		String path;
		// getCanonicalPath can throw IOException, and in that case the fixed path /sdcard is used
		// instead.
		try {
			File storage = new File(STORAGEPATH);
			if (storage.exists() && storage.canWrite()) {
				path = STORAGEPATH;
			} else {
				path = Environment.getExternalStorageDirectory().getCanonicalPath();
			}
		} catch (IOException e) {
			e.printStackTrace();
			path = "/sdcard";
		}
		return path;
	}
	
	
	public static String getLocalPushImagePath(int index){
		// Makes sure the hidden root folder exists before the caller writes the file; the result
		// is ignored because false also means the folder was already there.
		ensureDir(new StringBuilder().append(getStoragePath()).append("/.zzcs").toString());
		return new StringBuilder().append(getStoragePath()).append("/.zzcs/push_").append(index).append(".png").toString();
	}
	
	public static String getLocalPushIconPath(int index){
		ensureDir(new StringBuilder().append(getStoragePath()).append("/.zzcs").toString());
		return new StringBuilder().append(getStoragePath()).append("/.zzcs/icon_").append(index).append(".png").toString();
	}
	
	/**
	 * Same pattern as the push image paths: the root folder is ensured, then a fixed file name
	 * under it is returned.
	 */
	public static String getLatestXml(){
		ensureDir(new StringBuilder().append(getStoragePath()).append("/.zzcs").toString());
		return new StringBuilder().append(getStoragePath()).append("/.zzcs/latest.xml").toString();
	}
	
	public static String getAllZip(){
		ensureDir(new StringBuilder().append(getStoragePath()).append("/.zzcs").toString());
		return new StringBuilder().append(getStoragePath()).append("/.zzcs/all_tmp.zip").toString();
	}
	
	public static String getMainXml(){
		ensureDir(new StringBuilder().append(getStoragePath()).append("/.zzcs").toString());
		return new StringBuilder().append(getStoragePath()).append("/.zzcs/main_tmp.xml").toString();
	}
	
	public static String getLang(Context ctx){
		// Returns the country code of the current configuration locale, such as US, not its
		// language code.
		return ctx.getResources().getConfiguration().locale.getCountry();
	}
	
	/*
	 * start from engine state to know the way of game started
	 */
	public static int mAppStartWay = RUN_FROM_GAMEENTRY;
	
	/* control start from app center or game entry */
	public static boolean mAppCenterOpen = false;
	
	/* control start from shortcut*/
	public static boolean startFromShortcut = false;
	
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static final int DEFAULT_HOME_SMALL_IMAGE = 300;
	//surface view
	public static int mSurfaceWidth;
	public static int mSurfaceHeight;
	public static int mSurfaceLeft;
	public static int mSurfaceTop;
	
	public static boolean allowConfirmDialog = false;
	public static String mShowGame = "";
	
	//quickload
	public static boolean mQuickLoad = false;
	
	/* service web address*/
	public static String WEB_ADDRESS = "http://gameportal.example";
	
    /* game apkid */
    public static String mGameApkId;
    
    //game name
    public static String mGameName;
    
    /* ROM Name to Run */
	public static String mRomName;

	public static String mRunningGameApkId;
	
	public static String ENGINE_REMOTE_PATH = "http://engine.downloads.example/4/";

	// for performance
	public static String PERFORMANCE_OPTION_DEFAULT = "performance1";
	public static String PERFORMANCE_OPTION_HIGHTHREADPRIORITY = "performance2";
	public static String PERFORMANCE_OPTION_USEOLDCORE = "performance3";
	/**
	 * Currently chosen option, one of the three ids above, starting at the default.
	 */
	public static String PERFORMANCE_OPTION = PERFORMANCE_OPTION_DEFAULT;
	
	// for dpad performance
	public static String DPAD_OPTION_JOYSTICK = "dpad1";
	public static String DPAD_OPTION_DPAD_EIGHTWAYS = "dpad2";
	public static String DPAD_OPTION_DPAD_FOURWAYS = "dpad3";
	/**
	 * Currently chosen d-pad mode, one of the three ids above, starting as joystick.
	 */
	public static String DPAD_OPTION = DPAD_OPTION_JOYSTICK;
	
	public static boolean mHasSound = true;
	
	public static int mAdType = 2;
	public static boolean IGAMATE_CONNECTED = false;
	public static boolean IGAMATE_EARKEYPAD_CONNECTED = false;
	
}
