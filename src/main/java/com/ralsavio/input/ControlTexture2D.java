/*
 * Wraps a bitmap as an OpenGL ES 1.x texture and draws it as a textured rectangle. The constructor
 * pads a bitmap whose sides are not powers of two onto a larger power-of-two bitmap and records
 * what fraction of it the image fills. load uploads the bitmap on first draw and then drops the
 * bitmap reference. drawAtPoint fills vertex and texture-coordinate buffers, refilling them only
 * when inputs change, and draws a four-vertex triangle strip. All GL methods need a current GL
 * context on the calling thread.
 */
package com.ralsavio.input;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class ControlTexture2D {
	private static final String LOG_TAG = ControlTexture2D.class.getSimpleName();

	// These are needed to calculate the texture coordinates, and to provide information like width/height.
    private int mWidth;
    private int mHeight;
    /**
     * Power-of-two sizes of the uploaded texture; they equal the image size when no padding was
     * needed.
     */
    private int mPaddedWidth;
    private int mPaddedHeight;
    /**
     * The share of the padded texture the image covers; for example, a 100x60 image on a 128x64
     * texture gives 0.78125 and 0.9375.
     */
    private float mNormalizedWidth;
    private float mNormalizedHeight;
    
    private String mCacheKey;

	private Bitmap mBitmap;

	/**
	 * 0 means no texture has been generated; load and clear both test for it.
	 */
	private int name = 0;

	private int _texParamMinFilter = GL10.GL_LINEAR;

	private int _texParamMagFilter = GL10.GL_LINEAR;

	private int _texParamWrapS = GL10.GL_CLAMP_TO_EDGE;

	private int _texParamWrapT = GL10.GL_CLAMP_TO_EDGE;

	/**
	 * The four corners in strip order: (x,y), (x+w,y), (x,y+h), (x+w,y+h).
	 */
	private float[] vertices = new float[12]; // 4 vertices * 3 floats cords

	private float[] coordinates = new float[8]; // 4 coords * 2 floats (u,v)

	private FloatBuffer mVertices;

	private FloatBuffer mCoordinates;

	/**
	 * The -1 starting values make the first draw fill the buffers; the normalized sizes are
	 * positive, so the texture coordinates are always filled on first draw.
	 */
	private float lastX = -1, lastY = -1, lastZ = -1, lastWidth = -1, lastHeight = -1,
			lastNorHeight = -1, lastNorWidth = -1;

	public ControlTexture2D(String cacheKey, Bitmap img) {
		mCacheKey = cacheKey;
		mWidth = img.getWidth();
        mHeight = img.getHeight();
        if (Shared.isPowerOf2(mWidth) && Shared.isPowerOf2(mHeight)) {
            mPaddedWidth = mWidth;
            mPaddedHeight = mHeight;

            mNormalizedWidth = 1.0f;
            mNormalizedHeight = 1.0f;
        } else {
            mPaddedWidth = Shared.nextPowerOf2(mWidth);
            mPaddedHeight = Shared.nextPowerOf2(mHeight);
            
            // The padded bitmap keeps an alpha channel only if the source has one. The image sits
            // at the top-left, and the rest of the bitmap stays blank.
            Bitmap paddedBitmap = Bitmap.createBitmap(mPaddedWidth, mPaddedHeight, img.hasAlpha()
                    ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas paddedCanvas = new Canvas(paddedBitmap);
            paddedCanvas.drawBitmap(img, 0, 0, null);
            img = paddedBitmap;
            
            mNormalizedWidth = (float) mWidth / mPaddedWidth;
            mNormalizedHeight = (float) mHeight / mPaddedHeight;
        }
		init(img);
	}

	private void init(Bitmap img) {
		mBitmap = img;
		// create buffer for vertices
		ByteBuffer vbb = ByteBuffer.allocateDirect(4 * 12);
		vbb.order(ByteOrder.nativeOrder());
		mVertices = vbb.asFloatBuffer();

		// create buffer for coords
		ByteBuffer tbb = ByteBuffer.allocateDirect(4 * 8);
		tbb.order(ByteOrder.nativeOrder());
		mCoordinates = tbb.asFloatBuffer();
	}

	public void clear(GL10 gl) {
		if (name != 0) {
			int[] textures = { name };
			gl.glDeleteTextures(1, textures, 0);
			name = 0;
		}
	}

	public void load(GL10 gl) {
		if (name == 0) {
			// generate a texture name
			int[] textures = new int[1];
			// Generation, binding and parameter setup must come before texImage2D, because the
			// upload targets whichever texture is bound.
			gl.glGenTextures(1, textures, 0);

			name = textures[0];

			gl.glBindTexture(GL10.GL_TEXTURE_2D, name);
			applyTexParameters(gl);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmap, 0);
			// The bitmap reference is dropped once its pixels are on the GPU.
			mBitmap = null;
		}
	}

	public void reload() {
	}

	public void applyTexParameters(GL10 gl) {
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, _texParamMinFilter);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, _texParamMagFilter);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, _texParamWrapS);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, _texParamWrapT);
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setSize(int width, int height) {
		this.mWidth = width;
		this.mHeight = height;
	}

	public void drawAtPoint(GL11 gl, float x, float y) {
		drawAtPoint(gl, x, y, 0, mWidth, mHeight);
	}

	public void drawAtPoint(GL11 gl, float x, float y, float z) {
		drawAtPoint(gl, x, y, z, mWidth, mHeight);
	}

	private void updateBuffer(float x, float y, float z, float width, float height) {
		// The vertex buffer is rewritten only when position, depth or size changes.
		if (lastX != x || lastY != y || lastZ != z || lastWidth != width || lastHeight != height) {
			vertices[0] = x;
			vertices[1] = y;
			vertices[2] = z;
			vertices[3] = width + x;
			vertices[4] = y;
			vertices[5] = z;
			vertices[6] = x;
			vertices[7] = height + y;
			vertices[8] = z;
			vertices[9] = width + x;
			vertices[10] = height + y;
			vertices[11] = z;

			mVertices.put(vertices);
			// put advances the buffer position, so it is rewound for glVertexPointer to read from
			// the start.
			mVertices.position(0);
			lastX = x;
			lastY = y;
			lastZ = z;
			lastWidth = width;
			lastHeight = height;
		}

		if (lastNorHeight != mNormalizedHeight || lastNorWidth != mNormalizedWidth) {
			// The vertex at y gets the image's last row and the one at y+height its first, so the
			// image shows upright when y grows upward.
			coordinates[0] = 0.0f;
			coordinates[1] = mNormalizedHeight;
			coordinates[2] = mNormalizedWidth;
			coordinates[3] = mNormalizedHeight;
			coordinates[4] = 0.0f;
			coordinates[5] = 0.0f;
			coordinates[6] = mNormalizedWidth;
			coordinates[7] = 0.0f;

			mCoordinates.put(coordinates);
			mCoordinates.position(0);

			lastNorHeight = mNormalizedHeight;
			lastNorWidth = mNormalizedWidth;
		}
	}

	public void drawAtPoint(GL11 gl, float x, float y, float z, float width, float height) {
		// Uploads lazily, refreshes the buffers, then binds the texture and draws two triangles
		// covering the rectangle. The client states and texturing are left enabled afterwards.
		gl.glEnable(GL10.GL_TEXTURE_2D);
		load(gl);
		updateBuffer(x, y, z, width, height);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, name);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mCoordinates);

		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
}
