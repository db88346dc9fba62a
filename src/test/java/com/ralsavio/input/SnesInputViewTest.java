/*
 * Drives the keypad overlay through its touch entry point and checks what it reports and shows.
 * setUp gives the view a fixed 800 by 480 size, clears static config flags that earlier tests may
 * have left set, builds the controls and attaches a listener that records only key values. No draw
 * loop runs here, so poll calls the view's private handleKeyStates through reflection, turning the
 * current touch state into listener calls. tap wraps one such pass between a press and a release.
 */
package com.ralsavio.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.ralsavio.engine.GameEngineConfig;
import com.ralsavio.example.AppSetup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The canvas keypad overlay: touches reach its KeyListener, the keyboard button cycles what is shown,
 * reverseKeys flips the layout.
 */
@RunWith(RobolectricTestRunner.class)
public class SnesInputViewTest {
	private SnesInputView view;
	/**
	 * Every value given to onKeyTriggered, in order; JUnit makes a new test instance per test, so
	 * it starts empty each time.
	 */
	private final List<Integer> keys = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		Activity activity = AppSetup.startCentre();
		// A 2-button pad; the X, Y, L and R flags survive from earlier views, so clear them.
		GameEngineConfig.mControllerType = 0;
		SnesInputConfig.mBtnXVisible = SnesInputConfig.mBtnYVisible = false;
		SnesInputConfig.mBtnLeftVisible = SnesInputConfig.mBtnRightVisible = false;
		GameEngineConfig.mDpi = 240;
		view = new SnesInputView(activity, null);
		view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 800, 480);
		view.initControls(activity);
		view.setKeyListener(new SnesInputView.KeyListener() {
			public void onKeyTriggered(int key) { keys.add(key); }
			public void onSaveTriggered() {}
			public void onLoadTriggered() {}
			public void onMuteTriggered() {}
			public void onScaleTriggered() {}
		});
	}

	private void poll() throws Exception {
		Method handle = SnesInputView.class.getDeclaredMethod("handleKeyStates");
		handle.setAccessible(true);
		handle.invoke(view);
	}

	/** Press, one pass of the draw loop, release. */
	private void tap(Point p) throws Exception {
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		poll();
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
	}

	@Test
	public void touchOnButtonReachesListenerAsItsValue() throws Exception {
		tap(view.mButtonAControl.mCenter);
		poll();
		// The poll inside tap sees A held and reports 128; the release clears that state, so the
		// second poll reports 0.
		assertEquals(Arrays.asList(128, 0), keys);
	}

	@Test
	public void keyboardButtonCyclesWhatIsShownAndKeysReverse() throws Exception {
		// Each tap advances what is shown by one step; four taps bring every control back, so the
		// cycle seen here has four states.
		tap(view.mkeyboardControl.mCenter);
		assertFalse(view.mSaveControl.isVisible());
		assertTrue(view.mButtonAControl.isVisible());
		tap(view.mkeyboardControl.mCenter);
		tap(view.mkeyboardControl.mCenter);
		assertFalse(view.mButtonAControl.isVisible());
		tap(view.mkeyboardControl.mCenter);
		for (Control control : view.mControls) {
			assertTrue(control.isVisible());
		}
		int y = view.mButtonAControl.mCenter.y;
		int leftY = view.mButtonLeftControl.mCenter.y;
		view.reverseKeys();
		// reverseKeys mirrors centres about the 480 height, so a button at y 400 would move to y
		// 80.
		assertEquals(480 - y, view.mButtonAControl.mCenter.y);
		assertEquals(480 - leftY, view.mButtonLeftControl.mCenter.y);
		// a touch near the stick's new centre moves the knob, not the centre
		Point centre = new Point(SnesInputConfig.mWayControlPointer);
		tap(new Point(centre.x + 1, centre.y));
		assertEquals(centre, SnesInputConfig.mWayControlPointer);
	}
}
