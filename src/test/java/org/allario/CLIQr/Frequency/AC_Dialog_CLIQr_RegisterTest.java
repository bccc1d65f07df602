/*
 * Drives the registration dialog the way a user would. The dialog opens from the main screen's
 * register button, while a CLIQrClicker feeds the recorder and counts every block read. One test
 * holds an 18500 Hz tone until the dialog stores it, returns RESULT_OK and makes the test button
 * reachable; the other plays silence and cancels. After each test the dialog is destroyed and no
 * recording thread may remain.
 */
package org.allario.CLIQr.Frequency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.concurrent.atomic.AtomicInteger;

import org.allario.withLineCamera.AC_Main;
import org.allario.withLineCamera.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import clicker.CLIQrClicker;

@RunWith(RobolectricTestRunner.class)
public class AC_Dialog_CLIQr_RegisterTest {
	/**
	 * Incremented from the recording thread on each read, hence atomic.
	 */
	private final AtomicInteger blocks = new AtomicInteger();
	private final CLIQrClicker clicker = new CLIQrClicker() {
		@Override
		public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
			blocks.incrementAndGet();
			return super.readInShortArray(audioData, offsetInShorts, sizeInShorts, isBlocking);
		}
	};
	private AC_Main main;
	private ActivityController<AC_Dialog_CLIQr_Register> dialog;
	private Intent dialogIntent;

	@Before
	public void openFromTheMainScreen() {
		ShadowAudioRecord.setSource(clicker);
		main = Robolectric.setupActivity(AC_Main.class);
		// With no tone stored, the main screen opens a register dialog on start. That request is
		// discarded so that the next one comes from the button.
		shadowOf(main).getNextStartedActivityForResult();
		main.findViewById(R.id.btn_cliqr_regist).performClick();
		dialogIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(AC_Dialog_CLIQr_Register.class.getName(), dialogIntent.getComponent().getClassName());
		dialog = Robolectric.buildActivity(AC_Dialog_CLIQr_Register.class, dialogIntent).setup();
	}

	@After
	public void close() {
		dialog.pause().stop().destroy();
		assertFalse(Listening.isRecording());
	}

	@Test
	public void aHeldPressStoresTheClickersTone() {
		// Pressing only after the first read ensures the recorder is running before the tone
		// starts.
		Listening.until("the dialog to listen", () -> blocks.get() > 0);
		clicker.press(18500);
		Listening.until("the tone to be stored", () -> dialog.get().isFinishing());

		Pref_CLIQr pref = new Pref_CLIQr(main);
		assertEquals(new FrequencyDetecting(16000, 1024).convertFrequencyToIndex(18500), pref.getCLIQrFreqIndex());
		// The tolerance of 25 Hz is just over half of one bin's width, 44100 / 1024 ≈ 43 Hz.
		assertEquals(18500, pref.getCLIQrFreq(), 25);
		assertEquals("CLIQ.r 신호가 등록되었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog.get()).getResultCode());

		// With the result delivered and a tone stored, the test button opens the test dialog
		// rather than the register dialog.
		shadowOf(main).receiveResult(dialogIntent, Activity.RESULT_OK, null);
		main.findViewById(R.id.btn_cliqr_test).performClick();
		assertEquals(AC_Dialog_CLIQr_Test.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void silenceFillsNothingAndCancelStoresNothing() {
		// Twenty blocks, about 464 ms, are far more than the eleven equal blocks registration
		// needs, so an empty bar shows that silence did not count as a repeat.
		Listening.until("twenty quiet blocks", () -> blocks.get() >= 20);
		View bar = dialog.get().findViewById(R.id.register_color_bar);
		assertEquals(0, ((LinearLayout.LayoutParams)bar.getLayoutParams()).weight, 0);
		assertFalse(dialog.get().isFinishing());
		dialog.get().findViewById(R.id.btn_cancel).performClick();
		assertTrue(dialog.get().isFinishing());
		// Both values still read 0 after the cancel, just as when nothing has been stored.
		assertEquals(0, new Pref_CLIQr(main).getCLIQrFreq());
		assertEquals(0, new Pref_CLIQr(main).getCLIQrFreqIndex());
	}
}
