/*
 * Checks the test dialog end to end. With a tone for 18500 Hz stored, the main screen's test
 * button opens the dialog and the shared Frequency is put in test mode. A CLIQrClicker feeding the
 * recorder is then pressed and released while the clicker picture is watched. Closing the dialog
 * must clear the test flag and leave no recording thread.
 */
package org.allario.CLIQr.Frequency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import org.allario.withLineCamera.AC_Main;
import org.allario.withLineCamera.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import clicker.CLIQrClicker;

@RunWith(RobolectricTestRunner.class)
public class AC_Dialog_CLIQr_TestTest {
	@Test
	public void theClickerIsDrawnPressedWhileTheRegisteredToneIsHeard() {
		CLIQrClicker clicker = new CLIQrClicker();
		ShadowAudioRecord.setSource(clicker);
		AC_Main main = Robolectric.setupActivity(AC_Main.class);
		Pref_CLIQr pref = new Pref_CLIQr(main);
		pref.setCLIQrFreqIndex(new FrequencyDetecting(16000, 1024).convertFrequencyToIndex(18500));
		// A stored frequency is needed as well; without one, the test button leads to the register
		// dialog, as AC_MainTest checks.
		pref.setCLIQrFreq(18498);
		main.findViewById(R.id.btn_cliqr_test).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(AC_Dialog_CLIQr_Test.class.getName(), intent.getComponent().getClassName());

		ActivityController<AC_Dialog_CLIQr_Test> dialog = Robolectric.buildActivity(AC_Dialog_CLIQr_Test.class, intent).setup();
		ImageView picture = dialog.get().findViewById(R.id.img_cliqr);
		// The dialog's reference to the singleton is kept so the flag can still be checked after
		// destroy.
		Frequency frequency = dialog.get().mFreq;
		assertTrue(frequency.isCliqrTesting);
		clicker.press(18500);
		// The picture changes only through handler messages, which Listening.until delivers by
		// idling the main looper.
		Listening.until("the pressed picture", () -> shadowOf(picture.getDrawable()).getCreatedFromResId() == R.drawable.dialog_cliqr_test_click_1);
		clicker.release();
		Listening.until("the released picture", () -> shadowOf(picture.getDrawable()).getCreatedFromResId() == R.drawable.dialog_cliqr_test_click_0);

		dialog.get().findViewById(R.id.btn_cancel).performClick();
		assertTrue(dialog.get().isFinishing());
		dialog.pause().stop().destroy();
		assertFalse(frequency.isCliqrTesting);
		assertFalse(Listening.isRecording());
	}
}
