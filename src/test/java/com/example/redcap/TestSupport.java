package com.example.redcap;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Runs the main looper until a condition holds: the app's requests answer on worker threads and
 * post their callbacks to the main thread.
 */
public class TestSupport {
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}
}
