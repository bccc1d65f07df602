/*
 * Tests the main screen's gates and side effects with Robolectric. It covers what every entry
 * point does with no tone stored, and how the camera app in LINE_CAMERA is launched or offered for
 * install. It also checks how the start-at-boot box mirrors its stored flag, when SV_LINE runs,
 * and how a failing microphone turns CLIQr mode off. registerTone stores only a frequency, which
 * is enough for the screen to treat a tone as registered.
 */
package org.allario.withLineCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ImageView;

import org.allario.CLIQr.Frequency.AC_Dialog_CLIQr_Register;
import org.allario.CLIQr.Frequency.Pref_CLIQr;
import org.allario.withLineCamera.Service.SV_LINE;
import org.allario.withLineCamera.Setting.Preference_LineCamera;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AC_MainTest {
	private static final String LINE_CAMERA = "jp.naver.linecamera.android";
	private final Application app = RuntimeEnvironment.getApplication();

	private void registerTone() {
		new Pref_CLIQr(app).setCLIQrFreq(18498);
	}

	/**
	 * Returns the started activity's class, or the data string for an intent without a component
	 * such as the store link, or null when nothing was started.
	 */
	private static String nextActivity(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
	}

	@Test
	public void withNoToneEveryWayLeadsToTheRegisterDialog() {
		AC_Main main = Robolectric.setupActivity(AC_Main.class);
		// With no tone stored, the screen both shows a toast and opens the register dialog on
		// start.
		assertEquals("CLIQ.r 신호를 등록해야 이 앱을 사용하실 수 있습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(AC_Dialog_CLIQr_Register.class.getName(), nextActivity(main));

		// The camera button, the test button and the boot box must each redirect to registration
		// instead of acting.
		for(int button : new int[] {R.id.btn_lineCamera, R.id.btn_cliqr_test, R.id.cbox_bootService}) {
			ShadowToast.reset();
			main.findViewById(button).performClick();
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("CLIQ.r 신호를 등록해야"));
			assertEquals(AC_Dialog_CLIQr_Register.class.getName(), nextActivity(main));
		}
		// The boot box must not flip its flag while no tone is stored.
		assertFalse(new Preference_LineCamera(main).IsStartService_at_BootComplete());
		assertEquals(R.drawable.cbox_0, shadowOf(((ImageView)main.findViewById(R.id.cbox_bootService)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void withAToneTheStartAndTheButtonLaunchAnInstalledLineCamera() {
		registerTone();
		ComponentName camera = new ComponentName(LINE_CAMERA, LINE_CAMERA + ".Main");
		// Adding a launcher activity for the LINE_CAMERA package makes the camera look installed,
		// so no install prompt appears.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, launcher);

		AC_Main main = Robolectric.setupActivity(AC_Main.class);
		assertEquals(camera.getClassName(), nextActivity(main));
		main.findViewById(R.id.btn_lineCamera).performClick();
		assertEquals(camera.getClassName(), nextActivity(main));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void withoutLineCameraTheInstallDialogLeadsToTheStoreOrCloses() {
		registerTone();
		AC_Main main = Robolectric.setupActivity(AC_Main.class);
		// With no such package installed, the install prompt shows on start.
		AlertDialog atStart = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(atStart.isShowing());
		atStart.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button opens the store page for the package through a market URI.
		assertEquals("market://details?id=" + LINE_CAMERA, nextActivity(main));

		main.findViewById(R.id.btn_lineCamera).performClick();
		AlertDialog fromButton = ShadowAlertDialog.getLatestAlertDialog();
		fromButton.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(fromButton.isShowing());
		// The negative button only closes the prompt and starts nothing.
		assertNull(nextActivity(main));
	}

	@Test
	public void theBootBoxFlipsTheStoredFlagAndIsDrawnFromIt() {
		registerTone();
		ActivityController<AC_Main> controller = Robolectric.buildActivity(AC_Main.class).setup();
		ImageView box = controller.get().findViewById(R.id.cbox_bootService);
		Preference_LineCamera pref = new Preference_LineCamera(app);

		box.performClick();
		assertTrue(pref.IsStartService_at_BootComplete());
		assertEquals(R.drawable.cbox_1, shadowOf(box.getDrawable()).getCreatedFromResId());
		box.performClick();
		assertFalse(pref.IsStartService_at_BootComplete());
		assertEquals(R.drawable.cbox_0, shadowOf(box.getDrawable()).getCreatedFromResId());

		// The flag is changed without going through the screen; pausing and resuming must redraw
		// the box from storage.
		pref.setIsStartService_at_BootComplete(true);
		controller.pause().resume();
		assertEquals(R.drawable.cbox_1, shadowOf(box.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theServiceRunsWithTheScreenAndOutlivesItOnlyWhenSetToStartAtBoot() {
		registerTone();
		ActivityController<AC_Main> controller = Robolectric.buildActivity(AC_Main.class).setup();
		AC_Main main = controller.get();
		assertEquals(SV_LINE.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Opening registration stops SV_LINE, and any result, even a cancel, starts it again.
		main.findViewById(R.id.btn_cliqr_regist).performClick();
		assertEquals(SV_LINE.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Intent dialog = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(dialog, Activity.RESULT_CANCELED, null);
		assertEquals(SV_LINE.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		main.findViewById(R.id.btn_exit).performClick();
		assertTrue(main.isFinishing());
		controller.pause().stop().destroy();
		assertEquals(SV_LINE.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// With start-at-boot set, closing the screen leaves the service running.
		new Preference_LineCamera(app).setIsStartService_at_BootComplete(true);
		Robolectric.buildActivity(AC_Main.class).setup().pause().stop().destroy();
		assertNull(shadowOf(app).getNextStoppedService());
	}

	@Test
	public void aMicrophoneThatDoesNotWorkTurnsCliqrModeOff() {
		AC_Main main = Robolectric.setupActivity(AC_Main.class);
		Preference_LineCamera pref = new Preference_LineCamera(main);
		pref.setCLIQrMode(true);
		// Uses the same action string as Frequency.ACTION_MIC_DO_NOT_WORK; idling delivers it to
		// the screen's receiver.
		main.sendBroadcast(new Intent("kr.atoh.Vibratoh.MIC_do_not_work"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pref.isCLIQrMode());
	}
}
