/*
 * Renders the emulated frame through OpenGL ES and draws a virtual keypad on top of it. Frames are
 * double-buffered in a pair of static textures. An emulation thread calls the static
 * updateTexture, which fills whichever texture the flag selects, flips the flag and requests a
 * render. onDrawFrame then draws the texture the flag now points at, holding that texture's own
 * lock. Placement comes from the shared GameEngineConfig fields that updateSurfaceSize fills, and
 * onSurfaceChanged sets a centre-origin projection that onDrawFrame converts into. The static
 * fields tie updateTexture to the last instance constructed or reset.
 */
package com.garteza.snes;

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

public class SnesEmulatorView extends GLSurfaceView implements
        GLSurfaceView.Renderer {

    public static final int SCALING_STRETCH = 0;
    public static final int SCALING_RATIO = 1;
    public static final int SCALING_TOP = 2;

    private OnTrackballListener onTrackballListener;
    private int trackballSensitivity = 0;
    private int scalingMode = SCALING_STRETCH;
    private float aspectRatio;
    private int actualWidth;
    private int actualHeight;
    /**
     * Set by reset so the static updateTexture can reach the live view. mGL holds the context from
     * onSurfaceCreated for use in onPause and onResume.
     */
    private static SnesEmulatorView mEmulatorView = null;
    private static GL11 mGL = null;

    public VirtualKeypad mVKeypad;

    public SnesEmulatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Must run before any frame arrives, since updateTexture dereferences mEmulatorView.
        this.reset();

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        this.setZOrderOnTop(false);
        // Requests 8-bit RGBA with a 16-bit depth buffer and no stencil; GLSurfaceView needs the
        // chooser set before setRenderer.
        this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        SurfaceHolder holder = getHolder();
        holder.setFormat(PixelFormat.TRANSLUCENT);
        holder.setKeepScreenOn(true);
        this.setRenderer(this);

        mVKeypad = new VirtualKeypad(context);
    }

    /**
     * Drops all static texture state, so the next updateTexture builds a fresh Texture2D and
     * starts again with the first texture.
     */
    public void reset() {
        mGL = null;
        mEmulatorView = this;

        mFirstDrawTexture = null;
        mSecondDrawTexture = null;
        mDrawingTexture = null;
        mDrawFirstCanvasBitmap = false;
    }

    public void setOnTrackballListener(OnTrackballListener listener) {
        onTrackballListener = listener;
    }

    public void setTrackballSensitivity(int trackballSensitivity) {
        this.trackballSensitivity = trackballSensitivity;
    }

    public void setActualSize(int width, int height) {
        if (actualWidth != width || actualHeight != height) {
            actualWidth = width;
            actualHeight = height;
            updateSurfaceSize();
        }
    }

    public void setScalingMode(int scalingMode) {
        if (this.scalingMode != scalingMode) {
            this.scalingMode = scalingMode;
            updateSurfaceSize();
        }
    }

    public int getScalingMode() {
        return scalingMode;
    }

    public void setAspectRatio(float aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            updateSurfaceSize();
        }
    }

    /**
     * No buffer is resized here: the GL viewport always covers the whole view, and onDrawFrame
     * reads these fields to place the image.
     */
    public void updateSurfaceSize() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        if (viewWidth == 0 || viewHeight == 0 || actualWidth == 0
                || actualHeight == 0) {
            return;
        }

        int width = 0;
        int height = 0;
        switch (scalingMode) {
        case SCALING_STRETCH:
            width = viewWidth;
            height = viewHeight;
            break;

        case SCALING_RATIO:
            height = viewHeight;
            width = (int) (((float) actualWidth / (float) actualHeight) * height);
            break;

        case SCALING_TOP:
            height = viewHeight * 2 / 3;
            width = (int) (((float) actualWidth / (float) actualHeight) * height);
            break;
        }

        GameEngineConfig.mSurfaceTop = 0;
        // Centres the image. A rectangle wider than the view would give a negative offset, which
        // is clamped to 0.
        GameEngineConfig.mSurfaceLeft = (viewWidth - width) / 2;
        if (GameEngineConfig.mSurfaceLeft < 0) {
            GameEngineConfig.mSurfaceLeft = 0;
        }
        GameEngineConfig.mSurfaceWidth = width;
        GameEngineConfig.mSurfaceHeight = height;
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {

        updateSurfaceSize();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the virtual keypad, and its result decides whether the event is
        // consumed.
        return mVKeypad.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        if (onTrackballListener != null
                && onTrackballListener.onTrackball(event, trackballSensitivity)) {
            return true;
        }

        return super.onTrackballEvent(event);
    }

    public VirtualKeypad getVKeypad() {
        return mVKeypad;
    }

    /**
     * Called with each emulated frame. When the flag is false, the first texture is written and
     * the flag then becomes true, so onDrawFrame draws that same texture while the next call
     * writes the second. A Texture2D is created on first use and updated in place afterwards.
     */
    public static void updateTexture(int[] screen, int width, int height) {

        if (mDrawFirstCanvasBitmap == false) {
            synchronized (mFirstTextureLock) {

                if (mFirstDrawTexture == null) {

                    mFirstDrawTexture = new Texture2D(screen, width, height);
                } else {
                    mFirstDrawTexture.update(screen, width, height);
                }
            }
        } else {

            synchronized (mSecondTextureLock) {
                if (mSecondDrawTexture == null) {
                    mSecondDrawTexture = new Texture2D(screen, width, height);
                } else {
                    mSecondDrawTexture.update(screen, width, height);
                }
            }
        }

        mDrawFirstCanvasBitmap = !mDrawFirstCanvasBitmap;

        // Key states are polled once per delivered frame, then a render is requested, which is the
        // only trigger in RENDERMODE_WHEN_DIRTY.
        mEmulatorView.handleKeyStates();
        mEmulatorView.requestRender();
    }

    public void handleKeyStates() {
        mVKeypad.handleKeyStates();
    }

    static long time = 0;
    static int count = 0;

    /**
     * Counts frames and logs a rate once more than 100 ms have passed. For example, 6 frames in
     * 120 ms gives 6/120*1000 = 50.0 FPS. time is seeded on the first call.
     */
    private void calcFPS() {
        count++;
        if (time == 0)
            time = System.currentTimeMillis();

        if (System.currentTimeMillis() - time > 100) {
            float timediff = System.currentTimeMillis() - time;
            float ratio = (float) count / timediff;
            float fps = ratio * 1000f;

            Log.i("glsurface", String.format("FPS=%.1f", fps));

            time = System.currentTimeMillis();
            count = 0;
        }
    }

    public static Texture2D mDrawingTexture;
    public static Texture2D mFirstDrawTexture;
    public static Texture2D mSecondDrawTexture;
    public static boolean mDrawFirstCanvasBitmap = false;

    public static Object mFirstTextureLock = new Object();
    public static Object mSecondTextureLock = new Object();

    /**
     * The lock for the chosen texture is held through the clear and the draw, so updateTexture
     * cannot rewrite that texture mid-draw.
     */
    public void onDrawFrame(GL10 gl10) {

        // Converts the top-left pixel placement into the centre-origin, y-up projection. With an
        // 800x480 view and a 548x480 image, left = 126 - 400 = -274 and top = 240 - 480 = -240.
        int left = GameEngineConfig.mSurfaceLeft - this.getWidth() / 2;
        int top = this.getHeight() / 2 - GameEngineConfig.mSurfaceHeight;

        int width = GameEngineConfig.mSurfaceWidth;
        int height = GameEngineConfig.mSurfaceHeight;
        if (mDrawFirstCanvasBitmap) {
            synchronized (mFirstTextureLock) {

                mDrawingTexture = mFirstDrawTexture;

                gl10.glClearColor(0, 0, 0, 1);
                gl10.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

                if (mDrawingTexture != null) {
                    mDrawingTexture.drawAtPoint((GL11)gl10, left, top, 0, width, height);
                }
            }
        } else {

            synchronized (mSecondTextureLock) {

                mDrawingTexture = mSecondDrawTexture;

                gl10.glClearColor(0, 0, 0, 1);
                gl10.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
                if (mDrawingTexture != null) {
                    mDrawingTexture.drawAtPoint((GL11)gl10, left, top, 0, width, height);
                }
            }
        }
        
        // The keypad is drawn after the frame, so it overlays the frame using the alpha blending
        // set in onSurfaceCreated.
        drawInputs(gl10);
    }
    
    public void drawInputs(GL10 gl10) {
        
        mVKeypad.drawGL(gl10);
        
    }
    
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        GL11 gl11 = (GL11) gl;

        gl11.glViewport(0, 0, width, height);

        gl11.glMatrixMode(GL11.GL_PROJECTION);
        gl11.glLoadIdentity();
        // Puts (0,0) at the view's centre with y increasing upward; for example, an 800-wide view
        // spans -400 to 400.
        GLU.gluOrtho2D(gl11, -width / 2, width / 2, -height / 2, height / 2);

        gl11.glMatrixMode(GL11.GL_MODELVIEW);
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig config) {
        GameEngineConfig.updateThreadPriority(GameEngineConfig.GAMETYPE_SNES);

        GL11 gl = (GL11) gl10;

        mGL = gl;

        // Frames are drawn only on requestRender, which updateTexture issues once per frame.
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);
        
        gl.glEnable(GL11.GL_DITHER);
        gl.glDisable(GL11.GL_LIGHTING);
        gl.glEnable(GL11.GL_TEXTURE_2D);
        gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
        gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

        // Turn on the second texture
        gl.glClientActiveTexture(GL11.GL_TEXTURE1);
        gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        // Back to the first texture unit
        gl.glClientActiveTexture(GL11.GL_TEXTURE0);
        gl.glDisable(GL11.GL_DEPTH_TEST);
        gl.glEnable(GL11.GL_BLEND);
        gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
    }

    /**
     * Releases both frame textures and the keypad's GL resources with the stored context before
     * the GL thread pauses.
     */
    public void onPause() {

        if (mFirstDrawTexture != null) {
            mFirstDrawTexture.clear(mGL);
        }
        if (mSecondDrawTexture != null) {
            mSecondDrawTexture.clear(mGL);
        }

        mVKeypad.stopDraw();
        mVKeypad.clear(mGL);
        super.onPause();
    }

    public void onResume() {
        // The keypad is reloaded with the stored context before the GL thread resumes.
        mVKeypad.reload(mGL);
        mVKeypad.startDraw();
        super.onResume();
    }

    /**
     * Nulling the references makes the next updateTexture create new textures rather than update
     * destroyed ones.
     */
    public void destroy() {

        if (mFirstDrawTexture != null) {
            mFirstDrawTexture.destroy();
        }

        if (mSecondDrawTexture != null) {
            mSecondDrawTexture.destroy();
        }

        mFirstDrawTexture = null;
        mSecondDrawTexture = null;
    }

}
