/*
 * Loads a native library and drives several emulator engines behind one entry point. It checks a
 * downloaded engine archive against a fixed MD5 digest and unpacks it into the app's files
 * directory, then records the installed engine version in private preferences. It also unpacks
 * per-game archives into rom directories and later deletes those files. Every type-specific step
 * is chosen by comparing an int against the GameEngineConfig.GAMETYPE_* constants. The instance,
 * the per-type engines and the current engine sit in static fields. loadRom picks the current
 * engine, and the pause, resume, save-state and screenshot calls then go to it, with much of the
 * shared state written into GameEngineConfig static fields.
 */
package com.ralsavio.engine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;

import com.ralsavio.Md5Handler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class GameEngineInterface {
    /**
     * Used in realInstallEngine both as the read chunk size and as the BufferedOutputStream buffer
     * size, so one read never overflows the buffered writer's own buffer.
     */
    public static final int BUFFER_SIZE = 49152;
    private Context mCtx;
    /**
     * Set only by loadRom and null until its first call; every delegate except
     * loadKeyboardSettings checks it for null first.
     */
    private static GameEngine mCurrentEngine;
    private static GameEngineInterface mInterface;
    /**
     * Created lazily without synchronization, so callers are expected to use one thread; the
     * Context from the first call is kept and later ctx arguments are ignored.
     */
    public static GameEngineInterface getInstance(Context ctx) {
        if (mInterface == null) {
            mInterface = new GameEngineInterface(ctx);
        }
        return mInterface;
    }
    /**
     * Each engine is built on the first loadRom of its type and then reused by every later loadRom
     * of that type.
     */
    private static NesEngine mNesEngine;
    private static MameEngine mMameEngine;
    private static SNesEngine mSNesEngine;
    private static MdEngine mMdEngine;
    private static GBAEngine mGBAEngine;
    /**
     * Holds the "cpufreq" key and the per-engine "enginever_*" keys; the single editor is reused
     * by every updateEngineVer call.
     */
    private SharedPreferences sPref;
    private SharedPreferences.Editor prefEdit;
   
	/**
	 * The native library must already be in the files directory before the first instance is
	 * built, since System.load throws if the file is missing; realInstallEngine unpacks engine
	 * archives into that same directory.
	 */
	public GameEngineInterface(Context ctx) {
		mCtx = ctx;
		System.load(ctx.getFilesDir().getAbsolutePath() +"/libzzcsengine.so");
		sPref = mCtx.getSharedPreferences("appcenter_prefs", Context.MODE_PRIVATE);
		prefEdit = sPref.edit();
		// A missing "cpufreq" key leaves CPU_FREQ at 0.
		GameEngineConfig.CPU_FREQ = sPref.getInt("cpufreq", 0);
	}
    /**
     * Returns the expected digest of each engine archive; an unknown type gets an empty string,
     * which installEngine treats as no digest to check.
     */
    public String getEngineMd5(int engineType) {
    	String hash = "";
    	if (engineType == GameEngineConfig.GAMETYPE_MD) {
    		hash = "2060a37448ec9ea0caffe0b2d98568d7";
    	}
    	else if (engineType == GameEngineConfig.GAMETYPE_MAME) {
    		hash = "4e6b1c18021c7ce53e1e846c17c7440e";
    	}
    	else if (engineType == GameEngineConfig.GAMETYPE_NES){
    		hash = "91fba062b25c62735155e4e02c51c7ba";
    	}
    	else if (engineType == GameEngineConfig.GAMETYPE_SNES){
    		hash = "c0df089fa80bf1a456f6fed38b8a1243";
    	}
    	else if (engineType == GameEngineConfig.GAMETYPE_GBA){
    		hash = "d2e444040fd6910ad62286bfd5e14118";
    	}
    	return hash;
    }
    /**
     * Same mapping as getEngineZipFilePath, but an unknown type yields "" here instead of null.
     */
    public String getEngineLocalpath(int engineType) {
    	String localpath = "";
    	if (engineType == GameEngineConfig.GAMETYPE_MD) {
    		localpath = GameEngineConfig.ENGINELIBLOCALPATH_MD;
    	}
    	else if (engineType == GameEngineConfig.GAMETYPE_MAME) {
    		localpath = GameEngineConfig.ENGINELIBLOCALPATH_MAME;
    	}
    	else if (engineType == GameEngineConfig.GAMETYPE_NES){
    		localpath = GameEngineConfig.ENGINELIBLOCALPATH_NES;
    	}
    	else if (engineType == GameEngineConfig.GAMETYPE_SNES){
    		localpath = GameEngineConfig.ENGINELIBLOCALPATH_SNES;
    	}
    	else if (engineType == GameEngineConfig.GAMETYPE_GBA){
    		localpath = GameEngineConfig.ENGINELIBLOCALPATH_GBA;
    	}
    	return localpath;
    }
    /**
     * Maps each engine type to the archive file name for that engine; an unknown type yields "".
     */
    public String getEngineRemotePath(int engineType) {
    	String localpath = "";
    	if (engineType == GameEngineConfig.GAMETYPE_MD) {
    		localpath = "core5.zip";
    	}
    	else if (engineType == GameEngineConfig.GAMETYPE_MAME) {
    		localpath = "core1.zip";
    	}
    	else if (engineType == GameEngineConfig.GAMETYPE_NES){
    		localpath = "core2.zip";
    	}
    	else if (engineType == GameEngineConfig.GAMETYPE_SNES){
    		localpath = "core3.zip";
    	}
    	else if (engineType == GameEngineConfig.GAMETYPE_GBA){
    		localpath = "core6.zip";
    	}
    	return localpath;
    }
    /**
     * Unpacks a game archive at localpath. config.xml goes to the per-app directory, and entries
     * with the type's rom suffix go to that type's rom directory. Then it creates four empty files
     * named after apkid and deletes the archive. Returns true only if all of that finishes; any
     * exception is swallowed, the archive is left in place and the method falls through to return
     * false.
     */
    public boolean installGame(String apkid, int romtype, String localpath) {
    	if (romtype == GameEngineConfig.GAMETYPE_MAME) {
            try {
            	FileInputStream fins = null;
            	File localfile = new File(localpath);
                // MAME roms go to one directory shared by all games, while every other type keeps
                // roms in the per-app directory from getDefaultZZCSDir(apkid).
                String romDirPath = GameEngineConfig.getMameRomDir();
                fins = new FileInputStream(localfile);
                ZipInputStream inZip = new ZipInputStream(fins);
                ZipEntry zipEntry = null;
                String strEntry = ""; //保存每个zip的条目名称
                // After getNextEntry the stream is positioned at that entry's data, so the inner
                // read loop ends at the end of this entry, not of the whole archive.
                while ((zipEntry = inZip.getNextEntry()) != null) {
                	strEntry = zipEntry.getName();
                	String filePath = "";
                	// Only an entry named exactly config.xml at the archive root matches; any
                	// other name leaves filePath empty, and that entry is skipped.
                	if (strEntry.equals("config.xml")) {
                		GameEngineConfig.ensureROMsDir(GameEngineConfig.getDefaultZZCSDir(apkid));
                		filePath = GameEngineConfig.getDefaultZZCSDir(apkid) + "config.xml";
                	}
                	else if (strEntry.endsWith(".zip")){
                		GameEngineConfig.ensureROMsDir(GameEngineConfig.getMameRomDir());
                		filePath = romDirPath + strEntry;
                		// An entry such as "../x.zip" resolves above the rom directory, fails the
                		// prefix test and is skipped rather than written.
                		if (!isInsideDir(new File(romDirPath), new File(filePath))) {
                			filePath = "";
                		}
                	}
                	// createNewFile does nothing if the file exists, but FileOutputStream
                	// truncates it, so reinstalling overwrites earlier content.
                	if (filePath.length() > 0) {
                    	File file = new File(filePath);
                		file.createNewFile();
    	            	FileOutputStream fouts = new FileOutputStream(file);
    	            	byte[] buffer = new byte[4096];
    	            	int len = 0;
    	            	while ((len = inZip.read(buffer)) != -1) {
    	            		fouts.write(buffer, 0, len);
    	            		fouts.flush();
    	            	}
    	            	fouts.close();
                	}
                }
                inZip.close();
                
                //创建nv文件
                String strFile = romDirPath + apkid + ".zip";
                File ff = new File(strFile);
                ff.createNewFile();
                strFile = romDirPath + apkid + ".nes";
                ff = new File(strFile);
                ff.createNewFile();
                strFile = romDirPath + apkid + ".rom";
                ff = new File(strFile);
                ff.createNewFile();
                strFile = romDirPath + apkid + ".exe";
                ff = new File(strFile);
                ff.createNewFile();
                // Reached only after every entry and all four files were written, so a failed
                // install keeps the archive for another attempt.
                if (localfile.exists()) {
                	localfile.delete();
                }
                return true;
            }catch(Exception e){
            	
            }
    	}
    	else if (romtype == GameEngineConfig.GAMETYPE_NES){
            try {
            	FileInputStream fins = null;
            	File localfile = new File(localpath);
                fins = new FileInputStream(localfile);
                ZipInputStream inZip = new ZipInputStream(fins);
                ZipEntry zipEntry = null;
                String strEntry = ""; //保存每个zip的条目名称
                while ((zipEntry = inZip.getNextEntry()) != null) {
                	strEntry = zipEntry.getName();
                	String filePath = "";
                	if (strEntry.equals("config.xml")) {
                		GameEngineConfig.ensureROMsDir(GameEngineConfig.getDefaultZZCSDir(apkid));
                		filePath = GameEngineConfig.getDefaultZZCSDir(apkid) + "config.xml";
                	}
                	else if (strEntry.endsWith(".nes")){
                		GameEngineConfig.ensureROMsDir(GameEngineConfig.getDefaultZZCSDir(apkid));
                		filePath = GameEngineConfig.getDefaultZZCSDir(apkid) + strEntry;
                		if (!isInsideDir(new File(GameEngineConfig.getDefaultZZCSDir(apkid)), new File(filePath))) {
                			filePath = "";
                		}
                	}
                	if (filePath.length() > 0) {
                    	File file = new File(filePath);
                		file.createNewFile();
    	            	FileOutputStream fouts = new FileOutputStream(file);
    	            	byte[] buffer = new byte[4096];
    	            	int len = 0;
    	            	while ((len = inZip.read(buffer)) != -1) {
    	            		fouts.write(buffer, 0, len);
    	            		fouts.flush();
    	            	}
    	            	fouts.close();
                	}
                }
                inZip.close();
                
                //创建nv文件
                String strFile = GameEngineConfig.getDefaultZZCSDir(apkid) + apkid + ".zip";
                File ff = new File(strFile);
                ff.createNewFile();
                strFile = GameEngineConfig.getDefaultZZCSDir(apkid) + apkid + ".nes";
                ff = new File(strFile);
                ff.createNewFile();
                strFile = GameEngineConfig.getDefaultZZCSDir(apkid) + apkid + ".rom";
                ff = new File(strFile);
                ff.createNewFile();
                strFile = GameEngineConfig.getDefaultZZCSDir(apkid) + apkid + ".exe";
                ff = new File(strFile);
                ff.createNewFile();
                if (localfile.exists()) {
                	localfile.delete();
                }
                return true;
            }catch(Exception e){
            	
            }
    	}    	
    	else if (romtype == GameEngineConfig.GAMETYPE_SNES){
            try {
            	FileInputStream fins = null;
            	File localfile = new File(localpath);
                fins = new FileInputStream(localfile);
                ZipInputStream inZip = new ZipInputStream(fins);
                ZipEntry zipEntry = null;
                String strEntry = ""; //保存每个zip的条目名称
                while ((zipEntry = inZip.getNextEntry()) != null) {
                	strEntry = zipEntry.getName();
                	String filePath = "";
                	if (strEntry.equals("config.xml")) {
                		GameEngineConfig.ensureROMsDir(GameEngineConfig.getDefaultZZCSDir(apkid));
                		filePath = GameEngineConfig.getDefaultZZCSDir(apkid) + "config.xml";
                	}
                	else if (strEntry.endsWith(".zip")){
                		GameEngineConfig.ensureROMsDir(GameEngineConfig.getDefaultZZCSDir(apkid));
                		filePath = GameEngineConfig.getDefaultZZCSDir(apkid) + strEntry;
                		if (!isInsideDir(new File(GameEngineConfig.getDefaultZZCSDir(apkid)), new File(filePath))) {
                			filePath = "";
                		}
                	}
                	if (filePath.length() > 0) {
                    	File file = new File(filePath);
                		file.createNewFile();
    	            	FileOutputStream fouts = new FileOutputStream(file);
    	            	byte[] buffer = new byte[4096];
    	            	int len = 0;
    	            	while ((len = inZip.read(buffer)) != -1) {
    	            		fouts.write(buffer, 0, len);
    	            		fouts.flush();
    	            	}
    	            	fouts.close();
                	}
                }
                inZip.close();
                
                //创建nv文件
                String strFile = GameEngineConfig.getDefaultZZCSDir(apkid) + apkid + ".zip";
                File ff = new File(strFile);
                ff.createNewFile();
                strFile = GameEngineConfig.getDefaultZZCSDir(apkid) + apkid + ".nes";
                ff = new File(strFile);
                ff.createNewFile();
                strFile = GameEngineConfig.getDefaultZZCSDir(apkid) + apkid + ".rom";
                ff = new File(strFile);
                ff.createNewFile();
                strFile = GameEngineConfig.getDefaultZZCSDir(apkid) + apkid + ".exe";
                ff = new File(strFile);
                ff.createNewFile();
                if (localfile.exists()) {
                	localfile.delete();
                }
                return true;
            }catch(Exception e){
            	
            }
    	}
    	else if (romtype == GameEngineConfig.GAMETYPE_MD){
            try {
            	FileInputStream fins = null;
            	File localfile = new File(localpath);
                fins = new FileInputStream(localfile);
                ZipInputStream inZip = new ZipInputStream(fins);
                ZipEntry zipEntry = null;
                String strEntry = ""; //保存每个zip的条目名称
                while ((zipEntry = inZip.getNextEntry()) != null) {
                	strEntry = zipEntry.getName();
                	String filePath = "";
                	if (strEntry.equals("config.xml")) {
                		GameEngineConfig.ensureROMsDir(GameEngineConfig.getDefaultZZCSDir(apkid));
                		filePath = GameEngineConfig.getDefaultZZCSDir(apkid) + "config.xml";
                	}
                	else if (strEntry.endsWith(".zip")){
                		GameEngineConfig.ensureROMsDir(GameEngineConfig.getDefaultZZCSDir(apkid));
                		filePath = GameEngineConfig.getDefaultZZCSDir(apkid) + strEntry;
                		if (!isInsideDir(new File(GameEngineConfig.getDefaultZZCSDir(apkid)), new File(filePath))) {
                			filePath = "";
                		}
                	}
                	if (filePath.length() > 0) {
                    	File file = new File(filePath);
                		file.createNewFile();
    	            	FileOutputStream fouts = new FileOutputStream(file);
    	            	byte[] buffer = new byte[4096];
    	            	int len = 0;
    	            	while ((len = inZip.read(buffer)) != -1) {
    	            		fouts.write(buffer, 0, len);
    	            		fouts.flush();
    	            	}
    	            	fouts.close();
                	}
                }
                inZip.close();
                
                //创建nv文件
                String strFile = GameEngineConfig.getDefaultZZCSDir(apkid) + apkid + ".zip";
                File ff = new File(strFile);
                ff.createNewFile();
                strFile = GameEngineConfig.getDefaultZZCSDir(apkid) + apkid + ".smc";
                ff = new File(strFile);
                ff.createNewFile();
                strFile = GameEngineConfig.getDefaultZZCSDir(apkid) + apkid + ".rom";
                ff = new File(strFile);
                ff.createNewFile();
                strFile = GameEngineConfig.getDefaultZZCSDir(apkid) + apkid + ".exe";
                ff = new File(strFile);
                ff.createNewFile();
                if (localfile.exists()) {
                	localfile.delete();
                }
                return true;
            }catch(Exception e){
            	
            }
    	}
    	else if (romtype == GameEngineConfig.GAMETYPE_GBA){
            try {
            	FileInputStream fins = null;
            	File localfile = new File(localpath);
                fins = new FileInputStream(localfile);
                ZipInputStream inZip = new ZipInputStream(fins);
                ZipEntry zipEntry = null;
                String strEntry = ""; //保存每个zip的条目名称
                while ((zipEntry = inZip.getNextEntry()) != null) {
                	strEntry = zipEntry.getName();
                	String filePath = "";
                	if (strEntry.equals("config.xml")) {
                		GameEngineConfig.ensureROMsDir(GameEngineConfig.getDefaultZZCSDir(apkid));
                		filePath = GameEngineConfig.getDefaultZZCSDir(apkid) + "config.xml";
                	}
                	else if (strEntry.endsWith(".gba")){
                		GameEngineConfig.ensureROMsDir(GameEngineConfig.getDefaultZZCSDir(apkid));
                		filePath = GameEngineConfig.getDefaultZZCSDir(apkid) + strEntry;
                		if (!isInsideDir(new File(GameEngineConfig.getDefaultZZCSDir(apkid)), new File(filePath))) {
                			filePath = "";
                		}
                	}
                	if (filePath.length() > 0) {
                    	File file = new File(filePath);
                		file.createNewFile();
    	            	FileOutputStream fouts = new FileOutputStream(file);
    	            	byte[] buffer = new byte[4096];
    	            	int len = 0;
    	            	while ((len = inZip.read(buffer)) != -1) {
    	            		fouts.write(buffer, 0, len);
    	            		fouts.flush();
    	            	}
    	            	fouts.close();
                	}
                }
                inZip.close();
                
                //创建nv文件
                String strFile = GameEngineConfig.getDefaultZZCSDir(apkid) + apkid + ".zip";
                File ff = new File(strFile);
                ff.createNewFile();
                strFile = GameEngineConfig.getDefaultZZCSDir(apkid) + apkid + ".smc";
                ff = new File(strFile);
                ff.createNewFile();
                strFile = GameEngineConfig.getDefaultZZCSDir(apkid) + apkid + ".rom";
                ff = new File(strFile);
                ff.createNewFile();
                strFile = GameEngineConfig.getDefaultZZCSDir(apkid) + apkid + ".exe";
                ff = new File(strFile);
                ff.createNewFile();
                if (localfile.exists()) {
                	localfile.delete();
                }
                return true;
            }catch(Exception e){
            	
            }
    	}
    	// Returned for any romtype without a branch above and after a swallowed exception.
    	return false;    	
    }
    
	/**
	 * Deletes config.xml and the rom named romname plus the type's suffix, skipping files that do
	 * not exist. The four empty files from installGame are named after apkid and are not removed
	 * here.
	 */
	public void removeGame(int romtype, String apkid, String romname) {
    	if (romtype == GameEngineConfig.GAMETYPE_MAME) {
            String strFile = GameEngineConfig.getDefaultZZCSDir(apkid) + "config.xml";
            File file = new File(strFile);
            if (file.exists()) {
            	file.delete();
            }
            // Only this game's rom is deleted from the shared MAME directory; other games' roms
            // there stay.
            strFile = GameEngineConfig.getMameRomDir() + romname + ".zip";
            file = new File(strFile);
            if (file.exists()) {
            	file.delete();
            }
    	}
    	else if (romtype == GameEngineConfig.GAMETYPE_NES) {
            String strFile = GameEngineConfig.getDefaultZZCSDir(apkid) + "config.xml";
            File file = new File(strFile);
            if (file.exists()) {
            	file.delete();
            }
            strFile = GameEngineConfig.getDefaultZZCSDir(apkid) + romname + ".nes";
            file = new File(strFile);
            if (file.exists()) {
            	file.delete();
            }
    	}
    	else if (romtype == GameEngineConfig.GAMETYPE_SNES) {
            String strFile = GameEngineConfig.getDefaultZZCSDir(apkid) + "config.xml";
            File file = new File(strFile);
            if (file.exists()) {
            	file.delete();
            }
            strFile = GameEngineConfig.getDefaultZZCSDir(apkid) + romname + ".zip";
            file = new File(strFile);
            if (file.exists()) {
            	file.delete();
            }
    	}
    	else if (romtype == GameEngineConfig.GAMETYPE_MD) {
            String strFile = GameEngineConfig.getDefaultZZCSDir(apkid) + "config.xml";
            File file = new File(strFile);
            if (file.exists()) {
            	file.delete();
            }
            strFile = GameEngineConfig.getDefaultZZCSDir(apkid) + romname + ".zip";
            file = new File(strFile);
            if (file.exists()) {
            	file.delete();
            }
    	}
    	else if (romtype == GameEngineConfig.GAMETYPE_GBA) {
            String strFile = GameEngineConfig.getDefaultZZCSDir(apkid) + "config.xml";
            File file = new File(strFile);
            if (file.exists()) {
            	file.delete();
            }
            strFile = GameEngineConfig.getDefaultZZCSDir(apkid) + romname + ".gba";
            file = new File(strFile);
            if (file.exists()) {
            	file.delete();
            }
    	}
    }
	/**
	 * Returns the configured archive size for the engine type, or 0 for an unknown type.
	 */
	public int getEngineSize(int engineType) {
    	int size = 0;
    	if (engineType == GameEngineConfig.GAMETYPE_MD) {
    		size = GameEngineConfig.ENGINELIBSIZE_MD;
    	}
    	else if (engineType == GameEngineConfig.GAMETYPE_MAME) {
    		size = GameEngineConfig.ENGINELIBSIZE_MAME;
    	}
    	else if (engineType == GameEngineConfig.GAMETYPE_NES){
    		size = GameEngineConfig.ENGINELIBSIZE_NES;
    	}
    	else if (engineType == GameEngineConfig.GAMETYPE_SNES){
    		size = GameEngineConfig.ENGINELIBSIZE_SNES;
    	}
    	else if (engineType == GameEngineConfig.GAMETYPE_GBA){
    		size = GameEngineConfig.ENGINELIBSIZE_GBA;
    	}
    	return size;
	}
	/**
	 * Returns false when the type has no path, the archive is missing, the digest differs or
	 * extraction fails. On a digest match the archive is unpacked and, on success, the version is
	 * recorded. The archive is then deleted whether or not extraction succeeded.
	 */
	public boolean installEngine(int engineType) {
		boolean res = false;
		Md5Handler md5 = new Md5Handler();
		String localpath = getEngineZipFilePath(engineType);
		if (localpath != null) {
	    	File localfile = new File(localpath);
			if (localfile.exists()) {
				String hash = md5.md5Calc(localfile);
				// equalsIgnoreCase lets an upper-case hex digest from md5Calc match the lower-case
				// constants; an empty expected digest skips the comparison entirely.
				if (getEngineMd5(engineType).length() <= 0 || hash.equalsIgnoreCase(getEngineMd5(engineType))) {
					res = realInstallEngine(localpath);
					if (res) {
			            updateEngineVer(engineType);
					}
					// Deleted after any attempt whose digest matched, so a failed extraction needs
					// a fresh download; a digest mismatch leaves the file where it is.
					localfile = new File(localpath);
					if (localfile.exists()) {
			        	localfile.delete();
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * Unpacks every entry into the app's files directory and returns true only after the whole
	 * archive is read. Any exception is printed and gives false, and files written before the
	 * failure stay on disk.
	 */
	private boolean realInstallEngine(String filePath) {
		File f = new File(filePath);
		try {
			InputStream inputStream = new FileInputStream(f);
		    ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputStream));
		    ZipEntry ze;
			byte[] buffer = new byte[BUFFER_SIZE];
			int count;
			String destination = mCtx.getFilesDir().getPath();
			while ((ze = zis.getNextEntry()) != null) {
				// FileOutputStream cannot create missing parent directories, so a file entry must
				// come after the directory entry that creates its folder, or an exception ends the
				// install.
				if (!ze.isDirectory()) {
					String fileName = ze.getName();
					String destFN = destination + File.separator + fileName;
					File destFile = new File(destFN);
					// Entries resolving outside the files directory are skipped without failing
					// the install.
					if (!isInsideDir(new File(destination), destFile)) {
						continue;
					}
					// Any existing file of the same name is removed before its replacement is
					// written.
					if (destFile.exists()) {
						destFile.delete();
					}
					FileOutputStream fout = new FileOutputStream(destFN);
					BufferedOutputStream bufferOut = new BufferedOutputStream(fout, BUFFER_SIZE);
					while ((count = zis.read(buffer, 0, BUFFER_SIZE)) != -1) {
						bufferOut.write(buffer, 0, count);
					}
					bufferOut.flush();
					bufferOut.close();
				}
				else {
					String fileName = ze.getName();
					String destFN = destination + File.separator + fileName;
					File destFile = new File(destFN);
					if (!isInsideDir(new File(destination), destFile)) {
						continue;
					}
					destFile.mkdirs();
				}
			}
			zis.close();
            return true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. Appending the separator
	 * stops a base such as "/a/files" from accepting "/a/files2/x". The directory itself counts as
	 * inside. An IOException from getCanonicalPath propagates and aborts the caller's whole
	 * install through its catch.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}
	/**
	 * Returns null for an unknown type, which installEngine checks before touching the file
	 * system.
	 */
	private String getEngineZipFilePath(int engineType) {
		String localpath = null;
	    	if (engineType == GameEngineConfig.GAMETYPE_MD) {
	    		localpath = GameEngineConfig.ENGINELIBLOCALPATH_MD;
	    	}
	    	else if (engineType == GameEngineConfig.GAMETYPE_MAME) {
	    		localpath = GameEngineConfig.ENGINELIBLOCALPATH_MAME;
	    	}
	    	else if (engineType == GameEngineConfig.GAMETYPE_NES){
	    		localpath = GameEngineConfig.ENGINELIBLOCALPATH_NES;
	    	}
	    	else if (engineType == GameEngineConfig.GAMETYPE_SNES){
	    		localpath = GameEngineConfig.ENGINELIBLOCALPATH_SNES;
	    	}
	    	else if (engineType == GameEngineConfig.GAMETYPE_GBA){
	    		localpath = GameEngineConfig.ENGINELIBLOCALPATH_GBA;
	    	}
	    	return localpath;
	}
    /**
     * APK and FLASH count as supported here even though loadRom has no branch for them.
     */
    public boolean isGameSupported(int romtype) {
    	if (romtype == GameEngineConfig.GAMETYPE_APK || romtype == GameEngineConfig.GAMETYPE_NES || romtype == GameEngineConfig.GAMETYPE_MAME
    			|| romtype == GameEngineConfig.GAMETYPE_SNES || romtype == GameEngineConfig.GAMETYPE_FLASH || romtype == GameEngineConfig.GAMETYPE_MD 
    			|| romtype == GameEngineConfig.GAMETYPE_GBA) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Always returns true, so needUpdateEngineLib decides on the stored version alone.
     */
    public boolean isLibExist(int engineType) {
    	return true;
    }
	/**
	 * Stores the version built into GameEngineConfig for the type; commit writes synchronously,
	 * and an unknown type just commits the editor unchanged.
	 */
	private void updateEngineVer(int engineType) {
		if (engineType == GameEngineConfig.GAMETYPE_NES) {
			prefEdit.putInt("enginever_nes", GameEngineConfig.ENGINELIBVER_NES);
		} else if (engineType == GameEngineConfig.GAMETYPE_MAME) {
			prefEdit.putInt("enginever_mame", GameEngineConfig.ENGINELIBVER_MAME);
		} else if (engineType == GameEngineConfig.GAMETYPE_SNES) {
			prefEdit.putInt("enginever_snes", GameEngineConfig.ENGINELIBVER_SNES);
		} else if (engineType == GameEngineConfig.GAMETYPE_MD) {
			prefEdit.putInt("enginever_md", GameEngineConfig.ENGINELIBVER_MD);
		} else if (engineType == GameEngineConfig.GAMETYPE_GBA) {
			prefEdit.putInt("enginever_gba", GameEngineConfig.ENGINELIBVER_GBA);
		}
		prefEdit.commit();
	}
	/**
	 * An engine that was never installed reads version 0, so it needs an update whenever the
	 * configured version is above 0. For example, stored 2 against ENGINELIBVER_NES 3 gives true.
	 * APK and unknown types give false.
	 */
	public boolean needUpdateEngineLib(int engineType) {
		if (engineType == GameEngineConfig.GAMETYPE_APK) {
			return false;
		}
		if (engineType == GameEngineConfig.GAMETYPE_NES) {
				int ver = sPref.getInt("enginever_nes", 0);
				if (ver < GameEngineConfig.ENGINELIBVER_NES || !isLibExist(engineType)) {
					return true;
				}
		} else if (engineType == GameEngineConfig.GAMETYPE_MAME) {
			int ver = sPref.getInt("enginever_mame", 0);
			if (ver < GameEngineConfig.ENGINELIBVER_MAME || !isLibExist(engineType)) {
				return true;
			}				
		} else if (engineType == GameEngineConfig.GAMETYPE_SNES) {
			int ver = sPref.getInt("enginever_snes", 0);
			if (ver < GameEngineConfig.ENGINELIBVER_SNES || !isLibExist(engineType)) {
				return true;
			}				
		} else if (engineType == GameEngineConfig.GAMETYPE_MD) {
			int ver = sPref.getInt("enginever_md", 0);
			if (ver < GameEngineConfig.ENGINELIBVER_MD || !isLibExist(engineType)) {
				return true;
			}				
		} else if (engineType == GameEngineConfig.GAMETYPE_GBA) {
			int ver = sPref.getInt("enginever_gba", 0);
			if (ver < GameEngineConfig.ENGINELIBVER_GBA || !isLibExist(engineType)) {
				return true;
			}				
		}
		return false;
	}
	
	/**
	 * Casts mCtx to Activity, so the Context given to the first getInstance call must be an
	 * Activity or this throws ClassCastException.
	 */
	public void readMetric() {
    	DisplayMetrics dm = new DisplayMetrics(); 
    	((Activity)mCtx).getWindowManager().getDefaultDisplay().getMetrics(dm); 
    	GameEngineConfig.mDpi = dm.densityDpi;
    	GameEngineConfig.SCREEN_WIDTH = dm.widthPixels;
    	GameEngineConfig.SCREEN_HEIGHT = dm.heightPixels;
	}
	
	/**
	 * Returns null until loadRom has selected an engine.
	 */
	public Bitmap getScreenShot()
	{
		if(mCurrentEngine != null)
			return mCurrentEngine.getScreenShot();
		return null;
	
	}
	public void loadState(String fullFileName)
	{
		if(mCurrentEngine != null)
		{
			mCurrentEngine.loadState(fullFileName);
		}
	}
	/**
	 * Despite its name, this calls the engine's saveState.
	 */
	public void setState(String fullFileName)
	{
		if(mCurrentEngine != null)
		{
			mCurrentEngine.saveState(fullFileName);
		}
	}
	/**
	 * Handed to an engine only inside loadRom, so a listener set after loading reaches the current
	 * engine only on the next loadRom; the MAME branch never passes it on.
	 */
	private SaveLoadListener mSaveLoadListener;
	public void setSaveLoadListener(SaveLoadListener listener)
	{
		mSaveLoadListener = listener;
	}
	/**
	 * Refreshes screen metrics and writes the rom details and performance option into
	 * GameEngineConfig before the engine is touched. It then destroys the current engine and
	 * selects or creates the engine for romType. Finally it returns the View from loadGame. For a
	 * type with no branch, the previous engine is destroyed yet remains current and null is
	 * returned.
	 */
	public View loadRom(String apkId, String romName, int romType, int controllerType) {
		//读取分辨率
		readMetric();
		GameEngineConfig.mControllerType = controllerType;
		GameEngineConfig.mRomName = romName;
		GameEngineConfig.mRomType = romType;
		GameEngineConfig.mApkId = apkId;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mCtx);
		// Falls back to PERFORMANCE_OPTION_DEFAULT when the user has never set
		// "performance_options".
		GameEngineConfig.PERFORMANCE_OPTION = settings.getString("performance_options", 
				GameEngineConfig.PERFORMANCE_OPTION_DEFAULT);
		//加载引擎和游戏
		if (mCurrentEngine != null) {
			// Destroyed even when the same type is loaded again, because the reused engine object
			// then runs loadGame on a fresh start.
			mCurrentEngine.destroy();
		}
		View returnView = null;
		if (romType == GameEngineConfig.GAMETYPE_NES) {
			if (null == mNesEngine) {
				mNesEngine = new NesEngine(mCtx);
			}
			mCurrentEngine = mNesEngine;
			mCurrentEngine.setSaveLoadListener(mSaveLoadListener);
			returnView =  mCurrentEngine.loadGame();
		}
		else if (romType == GameEngineConfig.GAMETYPE_MAME) {
			if (null == mMameEngine) {
				mMameEngine = new MameEngine(mCtx);
			}
			mCurrentEngine = mMameEngine;
			returnView =  mCurrentEngine.loadGame();
		}
		else if (romType == GameEngineConfig.GAMETYPE_SNES) {
			if (null == mSNesEngine) {
				mSNesEngine = new SNesEngine(mCtx);
			}
			mCurrentEngine = mSNesEngine;
			mCurrentEngine.setSaveLoadListener(mSaveLoadListener);

			returnView =  mCurrentEngine.loadGame();
		}
		else if (romType == GameEngineConfig.GAMETYPE_MD) {
			if (null == mMdEngine) {
				mMdEngine = new MdEngine(mCtx);
			}
			mCurrentEngine = mMdEngine;
			mCurrentEngine.setSaveLoadListener(mSaveLoadListener);
			returnView =  mCurrentEngine.loadGame();
		}
		else if (romType == GameEngineConfig.GAMETYPE_GBA) {
			if (null == mGBAEngine) {
				mGBAEngine = new GBAEngine(mCtx);
			}
			mCurrentEngine = mGBAEngine;
			mCurrentEngine.setSaveLoadListener(mSaveLoadListener);
			returnView =  mCurrentEngine.loadGame();
		}
		return returnView;
	}
	public void onPause() {
		if (mCurrentEngine != null) {
			mCurrentEngine.pause();
		}
	}
	public void onResume() {
		// Set before resume so the engine sees the erase request on its first frame after
		// resuming.
		GameEngineConfig.mEraseFrame = true;
		if (mCurrentEngine != null) {
			mCurrentEngine.resume();
		}
	}
	public void onDestroy() {
		if (mCurrentEngine != null) {
			mCurrentEngine.destroy();
		}
	}
	/**
	 * Calls the current engine without a null check, so it must follow a loadRom call.
	 */
	public void loadKeyboardSettings() {
		mCurrentEngine.loadKeyboardSettings(mCtx);
	}
	public void enableSound() {
		// A global flag in GameEngineConfig, shared by every engine rather than stored per engine.
		GameEngineConfig.mHasSound = true;
	}
	public void disableSound() {
		GameEngineConfig.mHasSound = false;
	}
}
