/*
 * Holds the latest frame in a reused bitmap and builds its GL texture lazily: update only marks
 * the frame changed, and drawAtPoint frees the old texture and wraps the bitmap anew before
 * drawing.
 */
package com.ralsavio.input;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * GL texture of an emulator frame given as ARGB pixels. The frame is kept in a bitmap; a
 * ControlTexture2D is wrapped around it again on the first draw after the frame changes or after
 * clear, since ControlTexture2D drops its bitmap once uploaded.
 */
public class Texture2D {

	private Bitmap mBitmap;

	private ControlTexture2D mTexture;

	/**
	 * True when the next draw must upload the bitmap again.
	 */
	private boolean mChanged;

	public Texture2D(int[] pixels, int width, int height) {
		update(pixels, width, height);
	}

	public void update(int[] pixels, int width, int height) {
		// The bitmap is reallocated only when the frame size changes.
		if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		// The stride equals width, so pixels must hold at least width x height values.
		mBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		mChanged = true;
	}

	public void drawAtPoint(GL11 gl, float x, float y, float z, float width, float height) {
		if (mChanged) {
			// free the texture of the old frame before uploading the new one
			if (mTexture != null) {
				mTexture.clear(gl);
			}
			mTexture = new ControlTexture2D(null, mBitmap);
			mChanged = false;
		}
		// Not null on the first draw, because the constructor's update sets mChanged.
		mTexture.drawAtPoint(gl, x, y, z, width, height);
	}

	/**
	 * Frees the GL texture. gl may be null when no texture was made.
	 */
	public void clear(GL10 gl) {
		if (mTexture != null) {
			mTexture.clear(gl);
		}
		// The bitmap is kept, so the next draw rebuilds the texture from it.
		mChanged = true;
	}

	public void destroy() {
		mTexture = null;
		mBitmap = null;
	}
}
