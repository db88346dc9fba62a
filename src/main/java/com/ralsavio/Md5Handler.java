/*
 * Runs the "md" instance of the native Emulator behind a full-screen MdEmulatorView, whose
 * built-in VirtualKeypad sends masks straight to the core, while hardware keys go through Keyboard
 * into onGameKeyChanged. loadGame creates everything, sets the core options, loads the ROM and
 * starts the core, and returns null if the ROM fails to load. State, screenshot and trackball
 * calls reach the core or view without null checks, so they need a successful loadGame first.
 */
package com.ralsavio;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Works out the MD5 of a downloaded file, which installEngine compares with the engine's hash.
 */
public class Md5Handler {

	/**
	 * Returns the file's MD5 as lower-case hex, or "" when the file cannot be read.
	 */
	public String md5Calc(File file) {
		StringBuilder hex = new StringBuilder();
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
			for (byte b : digest.digest()) {
				// Negative bytes print unsigned with two digits, so -1 gives ff and 10 gives 0a.
				hex.append(String.format("%02x", b));
			}
		} catch (IOException e) {
			return "";
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
		return hex.toString();
	}
}
