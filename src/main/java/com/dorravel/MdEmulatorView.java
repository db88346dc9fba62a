/*
 * Shows emulator frames through OpenGL ES, with the view acting as its own renderer, and draws a
 * virtual keypad over them. A producer thread calls the static updateTexture, which fills one of
 * two shared textures under that texture's lock, flips mDrawFirstCanvasBitmap and asks for a
 * render. onDrawFrame then draws whichever texture the flag names, which is the one written last.
 * updateSurfaceSize stores where the picture goes in GameEngineConfig, and onDrawFrame reads it
 * back each frame. The GL handle saved in onSurfaceCreated is reused by onPause and onResume to
 * free and reload textures.
 */
package com.dorravel;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.ralsavio.engine.GameEngineConfig;
import com.ralsavio.input.OnTrackballListener;
import com.ralsavio.input.Texture2D;
import com.ralsavio.input.VirtualKeypad;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class MdEmulatorView extends GLSurfaceView implements
		GLSurfaceView.Renderer {
	public static final int SCALING_STRETCH = 0;
	public static final int SCALING_RATIO = 1;
	public static final int SCALING_TOP = 2;

	public static Texture2D mFirstDrawTexture;
	public static Texture2D mSecondDrawTexture;
	public static Texture2D mDrawingTexture;
	/**
	 * False means the next updateTexture writes the first texture. onDrawFrame reads the flag the
	 * other way round, so true means the first texture holds the newest frame.
	 */
	public static boolean mDrawFirstCanvasBitmap = false;
	public static Object mFirstTextureLock = new Object();
	public static Object mSecondTextureLock = new Object();
	/**
	 * The static updateTexture uses this instance to reach the keypad and request a render. It is
	 * set only by reset, so a view must be constructed before any frame arrives.
	 */
	private static MdEmulatorView mEmulatorView;

	private float aspectRatio;
	private OnTrackballListener onTrackballListener;
	private int trackballSensitivity = 0;
	private int scalingMode = SCALING_STRETCH;
	private int actualWidth;
	private int actualHeight;
	/**
	 * Captured in onSurfaceCreated and cleared by reset; onPause and onResume pass it to texture
	 * and keypad calls.
	 */
	private static GL11 mGL = null;
	public VirtualKeypad mVKeypad;

	public MdEmulatorView(Context context, AttributeSet attrs) {
		super(context, attrs);

		reset();
		setFocusable(true);
		setFocusableInTouchMode(true);
		setZOrderOnTop(false);

		setEGLConfigChooser(8, 8, 8, 8, 16, 0);

		SurfaceHolder holder = getHolder();
		holder.setFormat(PixelFormat.TRANSLUCENT);
		holder.setKeepScreenOn(true);

		setRenderer(this);
		mVKeypad = new VirtualKeypad(context);
	}

	/**
	 * Drops all static frame state and makes this the instance that updateTexture talks to. It
	 * runs from the constructor, so a new view discards references held for an earlier one.
	 */
	public void reset() {
		mGL = null;
		mEmulatorView = this;
		mFirstDrawTexture = null;
		mSecondDrawTexture = null;
		mDrawingTexture = null;
		mDrawFirstCanvasBitmap = false;
	}

	public void setOnTrackballListener(OnTrackballListener l) {
		onTrackballListener = l;
	}

	public void setTrackballSensitivity(int trackballSensitivity) {
		this.trackballSensitivity = trackballSensitivity;
	}

	public void setActualSize(int w, int h) {
		if (actualWidth != w || actualHeight != h) {
			actualWidth = w;
			actualHeight = h;
			updateSurfaceSize();
		}
	}

	public void setScalingMode(int m) {
		if (scalingMode != m) {
			scalingMode = m;
			updateSurfaceSize();
		}
	}

	public int getScalingMode() {
		return scalingMode;
	}

	public void setAspectRatio(float ratio) {
		if (aspectRatio != ratio) {
			aspectRatio = ratio;
			updateSurfaceSize();
		}
	}

	/**
	 * Stores the picture's rectangle, in view pixels, in GameEngineConfig, where onDrawFrame reads
	 * it. Does nothing until the view and the frame both have non-zero sizes, which is why
	 * onSizeChanged calls it again.
	 */
	public void updateSurfaceSize() {
		int winWidth = getWidth();
		int winHeight = getHeight();

		if (winWidth == 0 || winHeight == 0 || actualWidth == 0
				|| actualHeight == 0) {
			return;
		}

		int requiredWidth = 0;
		int requiredHeight = 0;

		switch (scalingMode) {
		case SCALING_STRETCH:
			requiredWidth = winWidth;
			requiredHeight = winHeight;
			break;
		// For a 320x224 frame in a 1280x720 view: height 720, width 320/224*720 = 1028 after
		// truncation, and the left offset below becomes (1280-1028)/2 = 126.
		case SCALING_RATIO:
			requiredHeight = winHeight;
			requiredWidth = (int) (actualWidth / (float) actualHeight * winHeight);
			break;
		// Uses the top two thirds of the view; with the same numbers the height is 480, the width
		// 685 and the left offset 297.
		case SCALING_TOP:
			requiredHeight = winHeight * 2 / 3;
			requiredWidth = (int) (actualWidth / (float) actualHeight * requiredHeight);
			break;
		}
		GameEngineConfig.mSurfaceTop = 0;
		GameEngineConfig.mSurfaceLeft = (winWidth - requiredWidth) / 2;
		// A picture wider than the view gives a negative offset, so it is pinned to the left edge
		// instead.
		if (GameEngineConfig.mSurfaceLeft < 0)
			GameEngineConfig.mSurfaceLeft = 0;
		GameEngineConfig.mSurfaceWidth = requiredWidth;
		GameEngineConfig.mSurfaceHeight = requiredHeight;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		updateSurfaceSize();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mVKeypad.onTouchEvent(event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (onTrackballListener != null) {
			if (onTrackballListener.onTrackball(event, trackballSensitivity)) {
				return true;
			}
		}
		return super.onTrackballEvent(event);
	}

	public VirtualKeypad getVKeypad() {
		return mVKeypad;
	}

	/**
	 * The lock keeps the renderer from drawing a texture while it is created or refilled here on
	 * the caller's thread.
	 */
	public static void updateTexture(int[] image, int width, int height) {
		if (!mDrawFirstCanvasBitmap) {
			synchronized (mFirstTextureLock) {
				if (mFirstDrawTexture == null)
					mFirstDrawTexture = new Texture2D(image, width, height);
				else
					mFirstDrawTexture.update(image, width, height);
			}
		} else {
			synchronized (mSecondTextureLock) {
				if (mSecondDrawTexture == null)
					mSecondDrawTexture = new Texture2D(image, width, height);
				else
					mSecondDrawTexture.update(image, width, height);
			}
		}
		// After the flip the flag names the texture just written, which onDrawFrame selects; the
		// next frame goes to the other texture.
		mDrawFirstCanvasBitmap = !mDrawFirstCanvasBitmap;

		mEmulatorView.handleKeyStates();
		// Rendering is on demand (set in onSurfaceCreated), so the new frame is not shown without
		// this request.
		mEmulatorView.requestRender();
	}

	public void handleKeyStates() {
		mVKeypad.handleKeyStates();
	}

	static long time = 0;
	static int count = 0;

	/**
	 * Counts calls and, once more than 100 ms have passed, logs calls per second and restarts the
	 * window; for example, 6 calls over 120 ms logs 50.0.
	 */
	private void calcFPS() {
		count++;

		if (time == 0) {
			time = System.currentTimeMillis();
		}

		if ((System.currentTimeMillis() - time) > 100) {
			float diff = (System.currentTimeMillis() - time);
			float fps = (count / diff) * 1000;

			Log.i("glsurface", String.format("FPS=%.1f", fps));

			// restart
			time = System.currentTimeMillis();
			count = 0;
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Converts the left offset into the centred coordinates set by onSurfaceChanged: with a
		// 1280-wide view and an offset of 126, x starts at -514.
		int startX = GameEngineConfig.mSurfaceLeft - getWidth() / 2;
		// With y pointing up, the top of the view is at height/2, so this is the top edge minus
		// the picture height, matching mSurfaceTop of 0.
		int startY = getHeight() / 2 - GameEngineConfig.mSurfaceHeight;
		int width = GameEngineConfig.mSurfaceWidth;
		int height = GameEngineConfig.mSurfaceHeight;

		if (MdEmulatorView.mDrawFirstCanvasBitmap) {
			synchronized (mFirstTextureLock) {
				mDrawingTexture = mFirstDrawTexture;
				gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
				gl.glClear(GL11.GL_COLOR_BUFFER_BIT
						| GL11.GL_DEPTH_BUFFER_BIT);
				if (mDrawingTexture != null) {
					mDrawingTexture.drawAtPoint((GL11) gl, startX, startY,
							0.0f, width, height);

				}
			}
		} else {
			synchronized (mSecondTextureLock) {
				mDrawingTexture = mSecondDrawTexture;
				gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
				gl.glClear(GL11.GL_COLOR_BUFFER_BIT
						| GL11.GL_DEPTH_BUFFER_BIT);
				if (mDrawingTexture != null) {
					mDrawingTexture.drawAtPoint((GL11) gl, startX, startY,
							0.0f, width, height);
				}
			}
		}

		// Drawn after the frame so the keypad lies on top, blended with the alpha function set in
		// onSurfaceCreated.
		drawInputs(gl);
	}

	public void drawInputs(GL10 gl) {
		mVKeypad.drawGL(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 _gl, int width, int height) {
		GL11 gl = (GL11) _gl;
		gl.glViewport(0, 0, width, height);

		gl.glMatrixMode(GL11.GL_PROJECTION);
		gl.glLoadIdentity();

		// Puts the origin at the view centre with one unit per pixel; the offsets in onDrawFrame
		// depend on this.
		GLU.gluOrtho2D(gl, -width / 2, width / 2, -height / 2, height / 2);

		gl.glMatrixMode(GL11.GL_MODELVIEW);
	}

	@Override
	public void onSurfaceCreated(GL10 _gl, EGLConfig config) {
		GameEngineConfig.updateThreadPriority(GameEngineConfig.GAMETYPE_SNES);
		GL11 gl = (GL11) _gl;
		mGL = gl;
		this.setRenderMode(RENDERMODE_WHEN_DIRTY);

		gl.glEnable(GL11.GL_DITHER);
		gl.glDisable(GL11.GL_LIGHTING);
		gl.glEnable(GL11.GL_TEXTURE_2D);
		gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE,
				GL11.GL_MODULATE);

		gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		// Enables texture coordinate arrays for units 1 and 0 and ends on unit 0, so later
		// client-array calls target the first unit.
		gl.glClientActiveTexture(GL11.GL_TEXTURE1);
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		gl.glClientActiveTexture(GL11.GL_TEXTURE0);

		gl.glDisable(GL11.GL_DEPTH_TEST);
		gl.glEnable(GL11.GL_BLEND);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		gl.glClear(GL11.GL_COLOR_BUFFER_BIT |
		GL11.GL_DEPTH_BUFFER_BIT);
	}

	/**
	 * Releases the GL resources of both textures and the keypad with the saved handle before the
	 * GL thread pauses.
	 */
	@Override
	public void onPause() {
		if (mFirstDrawTexture != null)
			mFirstDrawTexture.clear(mGL);
		if (mSecondDrawTexture != null)
			mSecondDrawTexture.clear(mGL);

		mVKeypad.stopDraw();
		mVKeypad.clear(mGL);
		super.onPause();
	}

	@Override
	public void onResume() {
		mVKeypad.reload(mGL);
		mVKeypad.startDraw();
		super.onResume();
	}

	/**
	 * Drops the shared textures; a later updateTexture recreates them.
	 */
	public void destroy() {
		if (mFirstDrawTexture != null)
			mFirstDrawTexture.destroy();
		if (mSecondDrawTexture != null)
			mSecondDrawTexture.destroy();
		mFirstDrawTexture = null;
		mSecondDrawTexture = null;
	}
}
