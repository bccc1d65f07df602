/*
 * Exercises the Frequency singleton alone with no handler, so only its broadcasts are observed,
 * while a CLIQrClicker supplies the audio. It checks that silence, then a press and release of an
 * 18500 Hz tone, yield not-detected, detected and not-detected again. It also checks that a
 * different tone never counts as the registered one. With no tone stored, nothing is broadcast,
 * and repeated starts still run a single thread.
 */
package org.allario.CLIQr.Frequency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import clicker.CLIQrClicker;

@RunWith(RobolectricTestRunner.class)
public class FrequencyTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final CLIQrClicker clicker = new CLIQrClicker();
	private Frequency frequency;

	@Before
	public void setUp() {
		ShadowAudioRecord.setSource(clicker);
		frequency = Frequency.getInstance(app, null);
	}

	@After
	public void tearDown() {
		// Joins the recording thread so it cannot keep reading into the next test.
		frequency.stopRecording();
	}

	@Test
	public void pressAndReleaseOfTheRegisteredToneAreBroadcast() {
		Pref_CLIQr pref = new Pref_CLIQr(app);
		pref.setCLIQrFreqIndex(new FrequencyDetecting(16000, 1024).convertFrequencyToIndex(18500));
		List<String> heard = Listening.broadcasts(Frequency.ACTION_CLIQ_DETECTED, Frequency.ACTION_CLIQ_NOT_DETECTED);
		frequency.startRecording();
		// Silence must produce a not-detected broadcast first, with no detected one before the
		// press.
		Listening.until("a released block", () -> heard.contains(Frequency.ACTION_CLIQ_NOT_DETECTED));
		assertFalse(heard.contains(Frequency.ACTION_CLIQ_DETECTED));

		clicker.press(18500);
		Listening.until("the press", () -> heard.contains(Frequency.ACTION_CLIQ_DETECTED));
		clicker.release();
		Listening.until("the release", () -> heard.get(heard.size() - 1).equals(Frequency.ACTION_CLIQ_NOT_DETECTED));
	}

	@Test
	public void anotherToneIsNoPressAndNothingIsBroadcastWithoutARegisteredTone() {
		Pref_CLIQr pref = new Pref_CLIQr(app);
		pref.setCLIQrFreqIndex(new FrequencyDetecting(16000, 1024).convertFrequencyToIndex(18500));
		List<String> heard = Listening.broadcasts(Frequency.ACTION_CLIQ_DETECTED, Frequency.ACTION_CLIQ_NOT_DETECTED);
		// 20000 Hz lies about 1500 / 43 ≈ 35 bins away from the registered 18500 Hz.
		clicker.press(20000);
		frequency.startRecording();
		Listening.until("ten blocks", () -> heard.size() >= 10);
		assertFalse(heard.contains(Frequency.ACTION_CLIQ_DETECTED));

		frequency.stopRecording();
		// A condition that is already true still idles the main looper once, which delivers
		// broadcasts queued before the stop.
		Listening.until("the last blocks", () -> true);
		pref.setCLIQrFreqIndex(0);
		heard.clear();
		frequency.startRecording();
		// The second call returns at once because a thread is already set.
		frequency.startRecording();
		assertTrue(Listening.isRecording());
		frequency.stopRecording();
		// False right away, because stopRecording joins the thread before returning.
		assertFalse(Listening.isRecording());
		Listening.until("the last blocks", () -> true);
		// An index of 0 turns off the per-block broadcasts.
		assertEquals(0, heard.size());
	}
}
