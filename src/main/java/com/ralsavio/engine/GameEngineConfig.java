/*
 * Holds static configuration shared by the game engines: game type codes, per-engine library
 * checksums, archive names, sizes and versions, screen and surface geometry, option strings, and
 * storage paths built from them. Every path helper resolves the external storage directory through
 * its canonical path and falls back to a fixed "/sdcard" prefix when that throws IOException.
 * loadDrawable and loadBitmap decode PNG files from the inputs directory and memoize them in two
 * static maps keyed by file name, one holding soft and one holding weak references.
 * updateThreadPriority reads PERFORMANCE_OPTION to choose the calling thread's priority. All state
 * here is static and mutable, so every caller reads and writes the same values.
 */
package com.ralsavio.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Process;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class GameEngineConfig {

	public final static String PREFS_NAME = "appcenter_prefs";
	public static final int GAMETYPE_APK = 0;
	public static final int GAMETYPE_MAME = 1;
	public static final int GAMETYPE_NES = 2;
	public static final int GAMETYPE_SNES = 3;
	public static final int GAMETYPE_FLASH = 4;
	public static final int GAMETYPE_MD = 5;
	public static final int GAMETYPE_GBA = 6;
	

	public static final String ENGINELIBMD5_MAME = "4e6b1c18021c7ce53e1e846c17c7440e";
	public static final String ENGINELIBMD5_NES = "91fba062b25c62735155e4e02c51c7ba";
	public static final String ENGINELIBMD5_SNES = "c0df089fa80bf1a456f6fed38b8a1243";
	public static final String ENGINELIBMD5_MD = "2060a37448ec9ea0caffe0b2d98568d7";
	public static final String ENGINELIBMD5_GBA = "d2e444040fd6910ad62286bfd5e14118";
	public static final String ENGINELIBREMOTEPATH_MAME = "core1.zip";
	public static final String ENGINELIBREMOTEPATH_NES = "core2.zip";
	public static final String ENGINELIBREMOTEPATH_SNES = "core3.zip";
	public static final String ENGINELIBREMOTEPATH_MD = "core5.zip";
	public static final String ENGINELIBREMOTEPATH_GBA = "core6.zip";
	public static final int ENGINELIBSIZE_MAME = 3627822;
	public static final int ENGINELIBSIZE_NES = 254077;
	public static final int ENGINELIBSIZE_SNES = 999249;
	public static final int ENGINELIBSIZE_MD = 124129;
	public static final int ENGINELIBSIZE_GBA = 346607;
	public static final int ENGINELIBVER_MD = 10;
	public static final int ENGINELIBVER_MAME = 1;
	public static final int ENGINELIBVER_NES = 1;
	public static final int ENGINELIBVER_SNES = 1;
	public static final int ENGINELIBVER_GBA = 1;
	
	
	
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	
	public static  String mRomName;	
	
	public static  String mApkId;
	
	public static int mRomType;
	
	public static int  CPU_FREQ = 0;
	
	public static int mSurfaceLeft;
	public static int mSurfaceTop;
	public static int mSurfaceWidth;
	public static int mSurfaceHeight;
	
	public static String PERFORMANCE_OPTION_DEFAULT = "performance1";
	public static String PERFORMANCE_OPTION_HIGHTHREADPRIORITY = "performance2";
	public static String PERFORMANCE_OPTION_USEOLDCORE = "performance3";
	/**
	 * Only PERFORMANCE_OPTION_HIGHTHREADPRIORITY changes behavior in updateThreadPriority; any
	 * other value, including the default, gives display priority.
	 */
	public static String PERFORMANCE_OPTION = PERFORMANCE_OPTION_DEFAULT;
	
	public static String DPAD_OPTION_JOYSTICK = "dpad1";
	public static String DPAD_OPTION_DPAD_EIGHTWAYS = "dpad2";
	public static String DPAD_OPTION_DPAD_FOURWAYS = "dpad3";
	public static String DPAD_OPTION = DPAD_OPTION_JOYSTICK;
	
	
	
	public static Matrix mMatrix = new Matrix();
	
	/**
	 * Computed once when the class initializes, so a later change in external storage does not
	 * move these paths; each engine path is this directory plus its archive name, e.g.
	 * ENGINELIBLOCALPATH + "/core2.zip" for NES.
	 */
	public static final String ENGINELIBLOCALPATH = GameEngineConfig.getStoragePath() + "/.zzcs";
	public static final String ENGINELIBLOCALPATH_MAME = ENGINELIBLOCALPATH + "/" + ENGINELIBREMOTEPATH_MAME;
	public static final String ENGINELIBLOCALPATH_NES = ENGINELIBLOCALPATH + "/" + ENGINELIBREMOTEPATH_NES;
	public static final String ENGINELIBLOCALPATH_SNES = ENGINELIBLOCALPATH + "/" + ENGINELIBREMOTEPATH_SNES;
	public static final String ENGINELIBLOCALPATH_MD = ENGINELIBLOCALPATH + "/" + ENGINELIBREMOTEPATH_MD;
	public static final String ENGINELIBLOCALPATH_GBA = ENGINELIBLOCALPATH + "/" + ENGINELIBREMOTEPATH_GBA;
	
	
	/**
	 * 是否清屏
	 */
	public static boolean mEraseFrame = true;

	/**
	 * 是否播放音效
	 */
	public static boolean mHasSound = true;

	/**
	 * 游戏手柄类型
	 */
	public static int mControllerType = 0;

	/**
	 * DPI
	 */
	public static float mDpi = 240;

	/**
	 * 默认ROM目录所用的包名
	 */
	public static String PKGNAME_INCENTER = "romdynamictest";

	/**
	 * Returns the cached drawable while its soft reference still holds it; otherwise decodes
	 * getInputResDir() + "/" + filename + ".png", wraps it and caches it, so "btn_a" reads
	 * <storage>/.zzcs/inputs/btn_a.png.
	 */
	public static Drawable loadDrawable(Context ctx, String filename){
	    Drawable drawable;

	    // A key whose reference has been cleared falls through, and the put below replaces that
	    // stale entry.
	    if (engineImageCache.containsKey(filename)){
	        SoftReference<Drawable> softReference = engineImageCache.get(filename);
	        drawable = softReference.get();
	        if (drawable != null){
	            return drawable;
	        }
	    }
	    String imgPath = getInputResDir(ctx) + "/" + filename + ".png";
	    // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, and
	    // that result is still wrapped and cached.
	    Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
	    drawable = new BitmapDrawable(bitmap);
	    engineImageCache.put(filename, new SoftReference<Drawable>(drawable));
	    return drawable;
	}

	/**
	 * Same lookup as loadDrawable but through weak references, so a cached bitmap survives only
	 * while something else holds it strongly; after that it is decoded again from disk.
	 */
	public static Bitmap loadBitmap(Context ctx, String filename){
	    Bitmap bitmap;

	    if (engineBitmapCache.containsKey(filename)){
	        WeakReference<Bitmap> weakReference = engineBitmapCache.get(filename);
	        bitmap = weakReference.get();
	        if (bitmap != null){
	            return bitmap;
	        }
	    }
	    String imgPath = getInputResDir(ctx) + "/" + filename + ".png";
	    bitmap = BitmapFactory.decodeFile(imgPath);
	    // A null decode result is stored too, and since get() then yields null the next call
	    // retries the decode.
	    engineBitmapCache.put(filename, new WeakReference<Bitmap>(bitmap));
	    return bitmap;
	}


	/**
	 * Keyed by the bare file name without directory or extension.
	 */
	private static HashMap<String, SoftReference<Drawable>> engineImageCache = new HashMap<String, SoftReference<Drawable>>();

	private static HashMap<String, WeakReference<Bitmap>> engineBitmapCache = new HashMap<String, WeakReference<Bitmap>>();
	
	
	/**
	 * The context does not affect the result; this is the same inputs folder under
	 * ENGINELIBLOCALPATH, recomputed on each call.
	 */
	public static String getInputResDir(Context ctx) {
		return getStoragePath() + "/.zzcs/inputs";
	}
	
	/**
	 * Has no trailing slash, so callers append "/..." themselves, unlike getRootPath and the ROM
	 * directory helpers, which end in "/".
	 */
	public static String getStoragePath(){
		
		String res_dir = "/sdcard";
		try {
			res_dir = Environment.getExternalStorageDirectory().getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res_dir;
	}
	
	public static String getRootPath(){
		
		String res_dir = "/sdcard/.zzcs/";
		try {
			res_dir = Environment.getExternalStorageDirectory().getCanonicalPath() + "/.zzcs/";
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res_dir;
	}

	public static String getMameRomDir() {
		
		String res_dir = "/sdcard/.zzcs/roms/mame/";
		try {
			res_dir = Environment.getExternalStorageDirectory().getCanonicalPath() + "/.zzcs/roms/mame/";
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res_dir;
	}
	
	/**
	 * Reads PKGNAME_INCENTER at call time, so with its default this returns
	 * <storage>/.zzcs/roms/romdynamictest/.
	 */
	public static String getDefaultZZCSDir() {
		
		String res_dir = "/sdcard/.zzcs/roms/" + PKGNAME_INCENTER + "/";
		try {
			res_dir = Environment.getExternalStorageDirectory().getCanonicalPath() + "/.zzcs/roms/" + PKGNAME_INCENTER + "/";
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res_dir;
	}	
	
	/**
	 * String concatenation turns a null apkid into a "null" path segment.
	 */
	public static String getDefaultZZCSDir(String apkid) {
		
		String res_dir = "/sdcard/.zzcs/roms/" + apkid + "/";
		try {
			res_dir = Environment.getExternalStorageDirectory().getCanonicalPath() + "/.zzcs/roms/" + apkid + "/";
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res_dir;
	}	

	// returns true only if the directory was newly created
	public static boolean ensureROMsDir(String roms_dir) {
		
		// A directory that already exists and a failed mkdirs both give false, so false does not
		// tell these two cases apart.
		boolean result = false;
		File res_dir = new File(roms_dir);
		if (!res_dir.exists()) {
			if (res_dir.mkdirs())
				result = true;
		}

		return result;
	}
	
	//gba bios
	public static final String getGBABiosPath(){
		// getRootPath already ends in "/", giving <storage>/.zzcs/gba_bios.bin.
		return GameEngineConfig.getRootPath() + "gba_bios.bin";
	}
	
	/**
	 * Changes the priority of the calling thread only; URGENT_AUDIO is used just for MAME, SNES
	 * and MD under the high-priority option, so an NES game under that option still gets DISPLAY.
	 */
	public static void updateThreadPriority(int romType)	{
		if(PERFORMANCE_OPTION.equals(PERFORMANCE_OPTION_HIGHTHREADPRIORITY)){
			if (romType == GAMETYPE_MAME ||
					romType == GAMETYPE_SNES ||					
					romType == GAMETYPE_MD ) {
				Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
			} else {
				Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
			}
		}else{
			Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
		}
	}
}
