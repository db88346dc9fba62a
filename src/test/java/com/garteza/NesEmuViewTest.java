/*
 * Lays out a NesEmuView at 800x480 for a 256x240 game and checks the image region it writes into
 * GameEngineConfig. By default the region is the whole view. After SCALING_RATIO it keeps the
 * game's aspect at full height and centres it across the width.
 */
package com.garteza;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ralsavio.engine.GameEngineConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The image region NesEmuView publishes once it is laid out. */
@RunWith(RobolectricTestRunner.class)
public class NesEmuViewTest {
	private static void assertRegion(int left, int width, int height) {
		assertEquals(left, GameEngineConfig.mSurfaceLeft);
		assertEquals(width, GameEngineConfig.mSurfaceWidth);
		assertEquals(height, GameEngineConfig.mSurfaceHeight);
	}

	@Test
	public void layoutPublishesRegionForScalingMode() {
		// The statics start at -1 so that a value left over from another test cannot make the
		// asserts pass.
		GameEngineConfig.mSurfaceLeft = GameEngineConfig.mSurfaceWidth = GameEngineConfig.mSurfaceHeight = -1;
		NesEmuView view = new NesEmuView(RuntimeEnvironment.getApplication(), null);
		view.setActualSize(256, 240);
		view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 800, 480);
		assertRegion(0, 800, 480);
		view.setScalingMode(NesEmuView.SCALING_RATIO);
		// 480 * 256 / 240 = 512 wide, and (800 - 512) / 2 = 144 from the left.
		assertRegion(144, 512, 480);
	}
}
