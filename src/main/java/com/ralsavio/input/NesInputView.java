/*
 * Draws the virtual keypad in a transparent OpenGL ES surface above the window and hands every
 * touch to it. The view is its own renderer. surfaceChanged sizes the keypad, and onSurfaceCreated
 * sets the GL state and keeps the GL11 handle in a static field. Each frame is cleared to
 * transparent, drawn, and then used to poll key states. onResume and onPause pass that handle to
 * the keypad around starting and stopping drawing.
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

public  class NesInputView extends GLSurfaceView implements GLSurfaceView.Renderer {

	public VirtualKeypad mVKeypad;
	private Context mCtx;
    /**
     * Shared by all instances, and null until onSurfaceCreated runs; onResume passes it to the
     * keypad even while it is null.
     */
    private static GL11 mGL = null;
	public NesInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		mGL = null;
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setZOrderOnTop(true);
		
		// 8-bit RGBA, together with the TRANSPARENT holder format and top z-order, lets pixels
		// cleared to alpha 0 show what lies beneath.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		SurfaceHolder holder = getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);


		holder.setKeepScreenOn(true);

		this.setRenderer(this);

		mVKeypad = new VirtualKeypad(context);

	}
	
	public boolean onTouchEvent(MotionEvent event) {
		return mVKeypad.onTouchEvent(event);
	}
	
	public VirtualKeypad getVKeypad() {
		return mVKeypad;
	}

	public void handleKeyStates() {
		mVKeypad.handleKeyStates();
	}
	
	static long time = 0;
	static int count = 0;
	private void calcFPS() {
		count++;
		if (time == 0)
			time = System.currentTimeMillis();
		
		// Logs once more than 100 ms have passed; for example, 6 frames in 120 ms gives 6/120*1000
		// = 50.0 FPS.
		if (System.currentTimeMillis() - time > 100.0f) {
			float fps = (System.currentTimeMillis() - time);
			fps = (count / fps) * 1000.0f;
	   		Log.i("glsurface", String.format("FPS=%.1f", (fps)));
	   		time = System.currentTimeMillis();
	   		count = 0;
		}
	}
	
	public void onDrawFrame(GL10 gl) {		
	   	gl.glClearColor(0, 0, 0, 0);
	   	gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	   	
	   	drawInputs(gl);
	   	
		// Polling after drawing ties key reading to the frame rate, since rendering is continuous.
		handleKeyStates();
	}

	public void drawInputs(GL10 gl) {
	   	mVKeypad.drawGL(gl);

	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Lays out the controls for the new size before super hands the change on to the render
		// thread.
		mVKeypad.initControls(mCtx, width, height);
		super.surfaceChanged(holder, format, width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
	}

	@Override
	public void onSurfaceChanged(GL10 gl10, int width, int height) {
		GL11 gl = (GL11) gl10;
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// The origin sits at the centre, and integer halves mean an 801-pixel width gives
		// -400..400.
		GLU.gluOrtho2D(gl, -width / 2, width / 2, -height / 2,
				height / 2);
		gl.glMatrixMode(GL10.GL_MODELVIEW);


	}
	
	@Override
	public void onSurfaceCreated(GL10 gl10, EGLConfig config) {
    	GameEngineConfig.updateThreadPriority(GameEngineConfig.GAMETYPE_NES);
    	
    	GL11 gl = (GL11) gl10;
    	mGL = gl;
    	
    	setRenderMode(RENDERMODE_CONTINUOUSLY);

    	gl.glEnable(GL10.GL_DITHER);
    	gl.glDisable(GL10.GL_LIGHTING);
    	gl.glEnable(GL10.GL_TEXTURE_2D);
    	gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
    	gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    	gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    	gl.glClientActiveTexture(GL11.GL_TEXTURE1);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    	gl.glClientActiveTexture(GL11.GL_TEXTURE0);
    	gl.glDisable(GL10.GL_DEPTH_TEST);


		
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

    	gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	}	
		
	public void onResume() {
		// Resources are reloaded before drawing starts, and drawing stops before they are cleared.
		mVKeypad.reload(mGL);
		mVKeypad.startDraw();
        super.onResume();
	}

	public void onPause() {
		mVKeypad.stopDraw();
		mVKeypad.clear(mGL);
        super.onPause();

	}
}
