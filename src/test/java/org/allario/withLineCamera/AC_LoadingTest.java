/*
 * Checks the loading screen's timing on Robolectric's paused main looper. Frames advance every 250
 * ms, and the main screen opens only after the animation ends, or at once on a tap.
 */
package org.allario.withLineCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AC_LoadingTest {
	@Test
	public void showsTheFramesInTurnThenOpensTheMainScreen() {
		AC_Loading loading = Robolectric.setupActivity(AC_Loading.class);
		ImageView image = loading.findViewById(R.id.img_loading_0);
		List<Integer> shown = new ArrayList<>();
		// Eight ticks of 250 ms show frames 0 to 6 and then 6 again, with no activity started up
		// to 1750 ms.
		for(int tick=0; tick<8; tick++) {
			shown.add(shadowOf(image.getDrawable()).getCreatedFromResId());
			assertNull(shadowOf(loading).getNextStartedActivity());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
		assertEquals(Arrays.asList(R.drawable.loading_0, R.drawable.loading_1, R.drawable.loading_2, R.drawable.loading_3,
				R.drawable.loading_4, R.drawable.loading_5, R.drawable.loading_6, R.drawable.loading_6), shown);

		// The eight ticks total 2000 ms; another 200 ms, reaching 2200 ms, is when AC_Main must
		// have been started and the loading screen finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(AC_Main.class.getName(), next.getComponent().getClassName());
		assertTrue(loading.isFinishing());
	}

	@Test
	public void aTapOpensTheMainScreenAtOnceAndOnlyOnce() {
		AC_Loading loading = Robolectric.setupActivity(AC_Loading.class);
		loading.findViewById(R.id.img_loading_0).performClick();
		assertEquals(AC_Main.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
		assertTrue(loading.isFinishing());
		// Three more seconds pass without a second start, so a tap also stops the timer from
		// launching the main screen again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(loading).getNextStartedActivity());
	}
}
