/*
 * Tests SV_LINE's CLIQr mode, with a CLIQrClicker feeding the recorder and a tone for 18500 Hz
 * stored before each test. The mode follows which task ActivityManager reports on top. With the
 * LINE_CAMERA package in front, the service turns the mode on, posts notification 1 and starts the
 * shared recorder; once that package leaves the front, the mode ends and both are removed. The
 * tests cover the shutter rule for short and held presses, the notification's cancel dialog, a
 * failing microphone and the boot receiver.
 */
package org.allario.withLineCamera.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

import org.allario.CLIQr.Frequency.Frequency;
import org.allario.CLIQr.Frequency.FrequencyDetecting;
import org.allario.CLIQr.Frequency.Listening;
import org.allario.CLIQr.Frequency.Pref_CLIQr;
import org.allario.withLineCamera.Setting.Preference_LineCamera;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import clicker.CLIQrClicker;

@RunWith(RobolectricTestRunner.class)
public class SV_LINETest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final CLIQrClicker clicker = new CLIQrClicker();
	private final Preference_LineCamera pref = new Preference_LineCamera(app);
	private final NotificationManager notifications = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
	private ServiceController<SV_LINE> service;

	@Before
	public void setUp() {
		new Pref_CLIQr(app).setCLIQrFreqIndex(new FrequencyDetecting(16000, 1024).convertFrequencyToIndex(18500));
		ShadowAudioRecord.setSource(clicker);
		// The service is only created; mode changes come from the tasks that lineCameraInFront
		// sets.
		service = Robolectric.buildService(SV_LINE.class).create();
	}

	@After
	public void tearDown() {
		service.destroy();
		// Also stops the singleton's loop, so no recording thread reaches the next test.
		Frequency.getInstance(app, null).stopRecording();
	}

	private void lineCameraInFront(boolean inFront) {
		// A single running task whose top activity is in the camera package puts it in front; an
		// empty list means it is not.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("jp.naver.linecamera.android", "jp.naver.linecamera.android.Main");
		shadowOf((ActivityManager)app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(inFront ? Collections.singletonList(task) : Collections.emptyList());
	}

	private Notification notification() {
		return shadowOf(notifications).getNotification(1);
	}

	@Test
	public void aPressAndReleaseWhileLineCameraIsInFrontPressTheShutterOnce() {
		List<String> heard = Listening.broadcasts(SV_LINE.ACTION_LINE_SHUTTER, Frequency.ACTION_CLIQ_DETECTED,
				Frequency.ACTION_CLIQ_NOT_DETECTED);
		lineCameraInFront(true);
		Listening.until("CLIQr mode", () -> notification() != null && Listening.isRecording());
		assertTrue(pref.isCLIQrMode());
		assertEquals(app.getString(org.allario.withLineCamera.R.string.notification_content_cliqr_mode_on),
				shadowOf(notification()).getContentText());

		clicker.press(18500);
		// The tone is released as soon as one detected block is seen, making a short blip.
		Listening.until("a blip", () -> heard.contains(Frequency.ACTION_CLIQ_DETECTED));
		clicker.release();
		int blip = heard.size();
		// More than ten further blocks, about 230 ms, give the service time to react before the
		// test asserts that a blip fires no shutter.
		Listening.until("released blocks", () -> heard.size() > blip + 10);
		assertFalse(heard.contains(SV_LINE.ACTION_LINE_SHUTTER));

		clicker.press(18500);
		int held = heard.size();
		// More than eight detected blocks means at least 9 × 23.2 ≈ 209 ms of tone, well over the
		// 100 ms named here.
		Listening.until("a press held over 100 ms", () -> Collections.frequency(heard.subList(held, heard.size()),
				Frequency.ACTION_CLIQ_DETECTED) > 8);
		clicker.release();
		// The shutter broadcast comes once the held press is released.
		Listening.until("the shutter", () -> heard.contains(SV_LINE.ACTION_LINE_SHUTTER));
		int shutter = heard.indexOf(SV_LINE.ACTION_LINE_SHUTTER);
		Listening.until("more released blocks", () -> heard.size() > shutter + 10);
		// Ten more blocks pass after the shutter without a second one, so one held press fires
		// exactly one shot.
		assertEquals(1, Collections.frequency(heard, SV_LINE.ACTION_LINE_SHUTTER));

		lineCameraInFront(false);
		// Taking the camera out of the front ends the mode, removes the notification and stops
		// recording.
		Listening.until("the mode to end", () -> !pref.isCLIQrMode());
		assertNull(notification());
		assertFalse(Listening.isRecording());
	}

	@Test
	public void theNotificationOpensTheCancelDialogWhoseYesEndsTheMode() throws Exception {
		lineCameraInFront(true);
		Listening.until("CLIQr mode", () -> notification() != null);
		// The notification's content intent opens the cancel dialog.
		notification().contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent cancel = shadowOf(app).getNextStartedActivity();
		assertEquals(AC_Dialog_CLIQr_Cancel.class.getName(), cancel.getComponent().getClassName());

		AC_Dialog_CLIQr_Cancel no = Robolectric.buildActivity(AC_Dialog_CLIQr_Cancel.class, cancel).setup().get();
		// The negative button only closes the dialog and keeps the mode on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(no.isFinishing());
		assertTrue(pref.isCLIQrMode());

		AC_Dialog_CLIQr_Cancel yes = Robolectric.buildActivity(AC_Dialog_CLIQr_Cancel.class, cancel).setup().get();
		// The positive button ends the mode, removes the notification and stops recording.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(yes.isFinishing());
		assertFalse(pref.isCLIQrMode());
		assertNull(notification());
		assertFalse(Listening.isRecording());
	}

	@Test
	public void aMicrophoneThatDoesNotWorkEndsTheMode() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				// Every read fails, so Frequency's loop ends at once and broadcasts
				// ACTION_MIC_DO_NOT_WORK.
				return AudioRecord.ERROR;
			}
		});
		List<String> heard = Listening.broadcasts(Frequency.ACTION_MIC_DO_NOT_WORK);
		lineCameraInFront(true);
		Listening.until("MIC_do_not_work", () -> heard.size() > 0);
		assertFalse(pref.isCLIQrMode());
		assertNull(notification());
		// Besides ending the mode, the service tells the user with a toast.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("마이크를"));
		Listening.until("the recording to stop", () -> !Listening.isRecording());
	}

	@Test
	public void bootStartsTheServiceOnlyWhenSetTo() {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// With the flag unset, the boot action starts nothing; once the flag is set, SV_LINE is
		// started, matching BR_BootCompleted's rule.
		app.sendBroadcast(boot);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());

		pref.setIsStartService_at_BootComplete(true);
		app.sendBroadcast(boot);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SV_LINE.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
