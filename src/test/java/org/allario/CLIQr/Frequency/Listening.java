/*
 * Gives the tests three helpers: polling with a deadline while the main looper is idled, a list
 * that records chosen broadcast actions, and a check for a live thread carrying the recorder's
 * name.
 */
package org.allario.CLIQr.Frequency;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Test helpers: wait on the recording thread with a time limit, and hear the app's broadcasts. */
public class Listening {
	/** Runs the main looper until the condition holds, failing after 10 s. */
	public static void until(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		// Idling first delivers the messages and broadcasts the recording thread has posted, so
		// the condition can see them. The 5 ms sleep lets that thread read more audio.
		while(System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if(condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(5);
			} catch(InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** The actions of the broadcasts sent from now on. */
	public static List<String> broadcasts(String... actions) {
		List<String> heard = new ArrayList<>();
		IntentFilter filter = new IntentFilter();
		for(String action : actions) {
			filter.addAction(action);
		}
		// The receiver stays registered for the rest of the test and runs on the main looper, so
		// the list only grows while until or an idle runs.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getAction());
			}
		}, filter);
		return heard;
	}

	public static boolean isRecording() {
		for(Thread thread : Thread.getAllStackTraces().keySet()) {
			// Matches the name Frequency gives its thread; if either name changes alone, this
			// check would always be false.
			if(thread.getName().equals("CLIQr recording") && thread.isAlive()) {
				return true;
			}
		}
		return false;
	}
}
