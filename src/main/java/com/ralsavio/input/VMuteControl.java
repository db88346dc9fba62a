/*
 * Mute button whose picture follows the global sound flag and not the touch: it draws the normal
 * texture while GameEngineConfig.mHasSound is true and the pressed texture while it is false.
 */
package com.ralsavio.input;

import android.content.Context;

import com.ralsavio.engine.GameEngineConfig;

import javax.microedition.khronos.opengles.GL10;

/**
 * Mute button: it shows its pressed image while sound is off, whatever the touch.
 */
public class VMuteControl extends VControl {

	public VMuteControl(Context ctx) {
		super(ctx);
	}

	@Override
	public void drawGL(GL10 gl) {
		drawButton(gl, GameEngineConfig.mHasSound ? mNormalTexture : mPressedTexture);
	}
}
