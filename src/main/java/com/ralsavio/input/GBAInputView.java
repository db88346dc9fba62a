/*
 * A translucent GL view, placed above other windows, that renders itself and hosts a VirtualKeypad
 * for on-screen game controls. Touches go straight to the keypad. Each frame clears to transparent
 * black, lets the keypad draw, then lets it process key states. A surface size change first lays
 * out the keypad controls and then, on the GL thread, sets an orthographic projection centred on
 * the view. The GL11 handle captured in onSurfaceCreated is kept in a static field and handed to
 * the keypad's reload and clear from onResume and onPause.
 */
package com.ralsavio.input;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.ralsavio.engine.GameEngineConfig;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GBAInputView extends GLSurfaceView implements GLSurfaceView.Renderer {
	/**
	 * Static, so it is shared by every instance, and the constructor resets it to null. Until
	 * onSurfaceCreated runs again, onResume and onPause pass null to the keypad.
	 */
	private static GL11 mGL = null;

	private Context mCtx = null;

	static long time = 0;

	public VirtualKeypad mVKeypad;

	public GBAInputView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mCtx = context;

		mGL = null;

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);

		this.setZOrderOnTop(true);
		// Requests 8 bits per RGBA channel, a 16-bit depth buffer and no stencil. The alpha
		// channel, together with the TRANSLUCENT holder format, lets views underneath show through
		// cleared pixels.
		this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		SurfaceHolder sh = getHolder();
		sh.setFormat(PixelFormat.TRANSLUCENT);
		sh.setKeepScreenOn(true);
		// GLSurfaceView requires the config chooser to be set before setRenderer, so this call
		// must come after the lines above.
		this.setRenderer(this);

		mVKeypad = new VirtualKeypad(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mVKeypad.onTouchEvent(event);
	}

	public VirtualKeypad getVKeypad() {
		return mVKeypad;
	}

	public void handleKeyStates() {
		mVKeypad.handleKeyStates();
	}

	static int count = 0;

	/**
	 * Counts frames and logs a rate once more than 100 ms have passed, then restarts the window.
	 * For example, 7 frames over 116 ms logs 7 / 116 * 1000, about 60.3. The counters are static,
	 * so all instances share them.
	 */
	private void calcFPS() {
		if (time == 0) {
			time = System.currentTimeMillis();
		}
		count++;
		if (System.currentTimeMillis() - time > 100) {
			float fts = System.currentTimeMillis() - time;
			float fps = count / fts * 1000;

			Log.i("glsurface", String.format("FPS=%.1f", fps));

			time = System.currentTimeMillis();
			count = 0;
		}
	}

	public void onDrawFrame(GL10 gl) {
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		drawInputs(gl);

		// Key states are processed after drawing, on the GL thread, once per rendered frame.
		handleKeyStates();
	}

	public void drawInputs(GL10 gl) {
		mVKeypad.drawGL(gl);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Log.i("ZZCS", " gba surface changed ********** " + w + " " + h);
		// The controls are laid out from the pixel size before super passes the change on to the
		// GL thread.
		mVKeypad.initControls(mCtx, w, h);
		super.surfaceChanged(holder, format, w, h);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
	}

	/**
	 * The cast to GL11 assumes an OpenGL ES 1.1 context. The projection puts the origin at the
	 * view's centre, so a width of 800 spans x from -400 to 400. Integer halving means an odd
	 * width of 801 also spans -400 to 400.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GL11 gl11 = (GL11) gl;
		// Sets the current view port to the new size.
		gl11.glViewport(0, 0, width, height);
		// Select the projection matrix
		gl11.glMatrixMode(GL10.GL_PROJECTION);
		// Reset the projection matrix
		gl11.glLoadIdentity();
		// Set the clipping volume

		GLU.gluOrtho2D(gl11, -width / 2, width / 2, -height / 2, height / 2);

		// Select the modelview matrix
		gl11.glMatrixMode(GL10.GL_MODELVIEW);

	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GameEngineConfig.updateThreadPriority(GameEngineConfig.GAMETYPE_GBA);
		
		GL11 gl11 = (GL11) gl;
		mGL = gl11;

		// Continuous mode keeps onDrawFrame, and so handleKeyStates, running every frame even when
		// nothing asks for a redraw.
		setRenderMode(RENDERMODE_CONTINUOUSLY);
		gl11.glEnable(GL10.GL_DITHER);
		gl11.glDisable(GL10.GL_LIGHTING);
		gl11.glEnable(GL10.GL_TEXTURE_2D);
		gl11.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
				GL10.GL_MODULATE);
		gl11.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl11.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// supports multitexturing
		gl11.glClientActiveTexture(GL11.GL_TEXTURE1);
		gl11.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl11.glClientActiveTexture(GL11.GL_TEXTURE0);
		gl11.glDisable(GL10.GL_DEPTH_TEST);

		// Transparency is used
		gl11.glEnable(GL10.GL_BLEND);

		// Standard alpha blending, so the keypad images mix with the transparent background.
		gl11.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl11.glClearColor(0, 0, 0, 0);
		gl11.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	}

	public void onResume() {
		// Keypad resources are reloaded before the GL thread resumes. The handle comes from the
		// static field, which is null before the first surface exists.
		mVKeypad.reload(mGL);
		mVKeypad.startDraw();
		super.onResume();
	}

	public void onPause() {
		// Drawing stops before the keypad's GL resources are cleared, and both happen before the
		// GL thread pauses.
		mVKeypad.stopDraw();
		mVKeypad.clear(mGL);
		super.onPause();
	}
}
