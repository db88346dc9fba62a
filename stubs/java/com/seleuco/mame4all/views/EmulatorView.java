/*
 * changeScaleType cycles scaleType 0, 1, 2, 0. An unconsumed event, or any event when no listener
 * is set, goes to SurfaceView.
 */
package com.seleuco.mame4all.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.ralsavio.input.OnTrackballListener;

/**
 * Stand-in for the MAME core's game view, which the native core draws on. It keeps its scale type
 * and hands trackball events to its listener, as GBAEmulatorView does.
 */
public class EmulatorView extends SurfaceView {
	public static final int SCALE_TYPES = 3;

	public int scaleType;
	private OnTrackballListener onTrackballListener;
	private int trackballSensitivity;

	public EmulatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScaleType(int type) {
		scaleType = type;
	}

	public void changeScaleType() {
		scaleType = (scaleType + 1) % SCALE_TYPES;
	}

	public void setOnTrackballListener(OnTrackballListener l) {
		onTrackballListener = l;
	}

	public void setTrackballSensitivity(int sensitivity) {
		trackballSensitivity = sensitivity;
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
}
