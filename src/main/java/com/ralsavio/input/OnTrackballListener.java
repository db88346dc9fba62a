package com.ralsavio.input;

import android.view.MotionEvent;

/**
 * Callback taking a trackball MotionEvent and an int argument, returning boolean.
 */
public interface OnTrackballListener {
    boolean onTrackball(MotionEvent event, int softKeyArg);
}
