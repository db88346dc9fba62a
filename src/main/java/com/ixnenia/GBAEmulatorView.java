/*
 * Draws emulator frames into a SurfaceView by locking its canvas and copying a pixel array into a
 * 240x160 rectangle centred in the surface. updateSurfaceSize picks the surface's buffer size from
 * the scaling mode and the view's shape and applies it with setFixedSize. The system then scales
 * that buffer to the view and reports the new size to surfaceChanged, which recentres the
 * rectangle. setEmulator hands this view to the emulator as its render target.
 */
package com.ixnenia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralsavio.input.OnTrackballListener;
import com.ralsavio.input.Texture2D;

public class GBAEmulatorView extends SurfaceView implements
		SurfaceHolder.Callback {

	public static final int SCALING_STRETCH = 0;
	public static final int SCALING_RATIO = 1;
	public static final int SCALING_TOP = 2;
	public static Texture2D mFirstDrawTexture;
	public static Texture2D mSecondDrawTexture;
	public static Texture2D mDrawingTexture;
	public static boolean mDrawFirstCanvasBitmap = false;
	public static Object mFirstTextureLock = new Object();
	public static Object mSecondTextureLock = new Object();
	private Rect surfaceRegion;
	private Emulator emulator;
	private int actualWidth;
	private int actualHeight;
	private float aspectRatio;
	private int scalingMode;
	private OnTrackballListener onTrackballListener;
	private int trackballSensitivity = 0;

	public GBAEmulatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scalingMode = SCALING_STRETCH;
		surfaceRegion = new Rect();
		// Starts at a 240x160 frame so updateSurfaceSize has non-zero sizes before setActualSize
		// is called.
		actualWidth = 240;
		actualHeight = 160;
		getHolder().addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	public void setOnTrackballListener(OnTrackballListener l) {
		onTrackballListener = l;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// For a 284x160 buffer the rectangle starts at (22, 0); a buffer smaller than 240x160
		// gives negative offsets.
		surfaceRegion.left = (width - 240) / 2;
		surfaceRegion.top = (height - 160) / 2;
		surfaceRegion.right = surfaceRegion.left + 240;
		surfaceRegion.bottom = surfaceRegion.top + 160;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	public void setEmulator(Emulator e) {
		emulator = e;
		emulator.setRenderSurface(this);
	}

	/**
	 * The region width is used as the stride, so data must hold at least 240x160 pixels in rows of
	 * 240. Nothing is drawn if the canvas cannot be locked.
	 */
	public void onImageUpdate(int[] data) {
		SurfaceHolder holder = getHolder();
		if (holder != null) {
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				canvas.drawBitmap(data, 0, surfaceRegion.width(),
						surfaceRegion.left, surfaceRegion.top,
						surfaceRegion.width(), surfaceRegion.height(), false,
						null);
				holder.unlockCanvasAndPost(canvas);
			}
		}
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

	public void onPause() {
	}

	public void onStop() {
	}

	public void onResume() {
	}

	/**
	 * Sizes the buffer in frame pixels rather than view pixels, so the system's scaling to the
	 * view does the enlarging. Returns early until both the view size and the frame size are
	 * known.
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
			// The whole frame, stretched to the window whatever its shape
			requiredWidth = actualWidth;
			requiredHeight = actualHeight;
			break;
		// Keeps the view's shape but never goes below the frame size. A 240x160 frame in a
		// 1280x720 view gives 284x160. In a 720x1280 view the width of 90 is too small, so the
		// buffer becomes 240 wide by 426 high.
		case SCALING_RATIO:
			requiredHeight = actualHeight;
			requiredWidth = requiredHeight * winWidth / winHeight;
			if (requiredWidth < actualWidth) {
				requiredWidth = actualWidth;
				requiredHeight = requiredWidth * winHeight / winWidth;
			}
			break;
		case SCALING_TOP:
			// Makes the buffer 1.5 times the frame height, so a 160-pixel frame gives 240 high
			// and, in a 1280x720 view, 426 wide.
			requiredHeight = actualHeight * 3 / 2;
			requiredWidth = requiredHeight * winWidth / winHeight;
			break;
		}

		// Round these values up to a multiple of 4
		requiredWidth = (requiredWidth + 3) & ~3;
		// For example, 426 becomes 428, while 284 stays as it is.
		requiredHeight = (requiredHeight + 3) & ~3;

		// Resizing the buffer leads to surfaceChanged, which recentres the drawing rectangle in
		// the new size.
		getHolder().setFixedSize(requiredWidth, requiredHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateSurfaceSize();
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

	public void destroy() {

	}

}
