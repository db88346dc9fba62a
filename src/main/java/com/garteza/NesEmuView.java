/*
 * Sizes and places the game image on an RGB_565 surface view. setActualSize, setScalingMode, scale
 * and size changes each recompute a rectangle from the view size, the game's frame size and one of
 * three scaling modes. The result is written into the shared static fields of GameEngineConfig.
 * Nothing is computed until both the view and the frame have nonzero sizes. Trackball events go
 * first to an optional listener, which receives the stored sensitivity.
 */
package com.garteza;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralsavio.engine.GameEngineConfig;
import com.ralsavio.input.OnTrackballListener;

public class NesEmuView extends SurfaceView {

    /**
     * The scaling modes take the values 0 to 2, so scale can cycle through them with modulo 3.
     */
    public static final int SCALING_STRETCH = 0;
    public static final int SCALING_RATIO = 1;
    public static final int SCALING_TOP = 2;

    private static final String LOG_TAG = "EmulatorView";
    private OnTrackballListener onTrackballListener;
    private int trackballSensitivity = 0;
    private int scalingMode = SCALING_STRETCH;

    private int actualWidth;
    private int actualHeight;

    public NesEmuView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        SurfaceHolder holder = getHolder();
        holder.setFormat(PixelFormat.RGB_565);
        holder.setKeepScreenOn(true);
        setFocusableInTouchMode(true);
    }

    public SurfaceView getView() {
        return this;
    }

    public void scale() {
        // Cycles STRETCH, RATIO, TOP and back to STRETCH: from 2, the increment gives 3, and 3 % 3
        // is 0.
        scalingMode = ++scalingMode % 3;
        GameEngineConfig.mEraseFrame = true;
        updateScaleSize();
    }

    /**
     * Computes the same placement as updateSurfaceSize but leaves the holder's buffer size
     * untouched.
     */
    public void updateScaleSize() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Before layout, or before setActualSize is called, the sizes are zero. Returning here
        // keeps the previous GameEngineConfig values and avoids dividing by a zero frame height.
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
            // Width follows the frame's aspect at full view height. For example, a 256x224 frame
            // in a 480-high view gives (256/224)*480 = 548.57, truncated to 548.
            width = (int) (((float) actualWidth / (float) actualHeight) * height);
            break;
        case SCALING_TOP:
            // Height is two thirds of the view, and width keeps the game's aspect at that height.
            height = viewHeight * 2 / 3;
            width = (int) (((float) actualWidth / (float) actualHeight) * height);
            break;
        }
        GameEngineConfig.mSurfaceTop = 0;
        // Centres the image horizontally. On a narrow view, RATIO can be wider than the view: a
        // 480-wide view with a width of 914 gives -217, which is clamped to 0 so the image starts
        // at the left edge.
        GameEngineConfig.mSurfaceLeft = (viewWidth - width) / 2;
        if (GameEngineConfig.mSurfaceLeft < 0) {
            GameEngineConfig.mSurfaceLeft = 0;
        }
        GameEngineConfig.mSurfaceWidth = width;
        GameEngineConfig.mSurfaceHeight = height;
    }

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
        GameEngineConfig.mSurfaceLeft = (viewWidth - width) / 2;
        if (GameEngineConfig.mSurfaceLeft < 0) {
            GameEngineConfig.mSurfaceLeft = 0;
        }
        GameEngineConfig.mSurfaceWidth = width;
        GameEngineConfig.mSurfaceHeight = height;

        Log.i("ZZCS", " set fixed size ************* " + viewWidth + " "
                + viewHeight);
        SurfaceHolder holder = getHolder();

        // The buffer is sized to the whole view, not to the computed rectangle. postInvalidate
        // queues a redraw and may be called off the UI thread.
        holder.setFixedSize(viewWidth, viewHeight);
        postInvalidate();
    }

    /**
     * getWidth and getHeight already hold the new size here, so the arguments are not needed.
     */
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        updateSurfaceSize();
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Returns true only when the listener consumes the event; otherwise the default trackball
        // handling runs.
        if (onTrackballListener != null && onTrackballListener.onTrackball(event, trackballSensitivity)) {
            return true;
        }
        return super.onTrackballEvent(event);
    }

    public void setActualSize(int width, int height) {
        // Repeated calls with the same size do nothing, so only a real change resizes the surface.
        if (actualWidth != width || actualHeight != height) {
            actualWidth = width;
            actualHeight = height;
            updateSurfaceSize();
        }    
    }

    public void setOnTrackballListener(OnTrackballListener listener) {
        onTrackballListener = listener;
    }

    public void setTrackballSensitivity(int trackballSensitivity) {
        this.trackballSensitivity = trackballSensitivity;
    }

    public void setScalingMode(int scalingMode) {
        if (this.scalingMode != scalingMode) {
            this.scalingMode = scalingMode;
            updateSurfaceSize();
        }
    }

}
