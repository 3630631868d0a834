/*
 * Base class for the Robolectric tests: it starts a campus server on its default port before every
 * test and stops it after. Its static helpers let a test wait on main-looper work fed by worker
 * threads, launch the activity another one asked for, and inject a finger drag. waitFor is the
 * polling primitive the subclasses build on, and follow takes started-activity intents in the
 * order they were issued.
 */
package com.lanveria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.CampusServer;

/** Runs each test against the campus server stand-in on this machine (the hosts file maps its name here). */
@RunWith(RobolectricTestRunner.class)
public abstract class CampusTestCase {

	@Before
	public void startServer() throws Exception {
		CampusServer.start(CampusServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		CampusServer.stop();
	}

	/** Runs the main looper until the condition holds, while worker threads talk to the server. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs whatever worker threads posted to the main thread, so the
			// condition sees their results.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The condition is checked before the deadline, so it gets one last try even after
			// time has run out.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			// The real sleep gives background threads time to reach the server, which idling the
			// looper alone does not.
			Thread.sleep(20);
		}
	}

	/** Starts the activity that the given one asked for last, as the system would. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// This takes the intent off the shadow's queue, so a second follow on the same activity
		// needs a second start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		ActivityController<T> controller = Robolectric.buildActivity(expected, intent);
		return controller.setup().get();
	}

	public static android.content.Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A finger drag from (x0,y0) to (x1,y1) in the view's own coordinates. */
	public static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Five evenly spaced moves, 10 ms apart. For a drag from y 10 to y 400, the moves land at
		// y 88, 166, 244, 322 and 400, and the up comes at t+60.
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
	}
}
