/*
 * Launches MainActivity under Robolectric and checks its lifecycle wiring through side effects:
 * the activity Util holds, the one service connection billing binds, and the calls FlurryAgent
 * writes to the log under the Flurry tag.
 */
package com.evrano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.evrano.projectn.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Collects the messages of the Flurry tag in the order they were logged, which is the order of
	 * the calls.
	 */
	private static List<String> flurryCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Flurry"))
			calls.add(item.msg);
		return calls;
	}

	@Test
	public void launchSetsUpUtilAndBillingAndTracksTheSession() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

		// Checked by identity, so Util must hold this very activity object.
		assertSame(controller.get(), Util.Instance()._activity);
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
		assertEquals(List.of("onStartSession YOUR_FLURRY_API_KEY"), flurryCalls());

		controller.stop();
		// stop runs onStop, which ends the session, so the list grows by exactly one call.
		assertEquals(List.of("onStartSession YOUR_FLURRY_API_KEY", "onEndSession"), flurryCalls());
	}

	@Test
	public void eventsReachAnalyticsWithTheirParameters() {
		Tracker.Track1("stage", "level", "3");
		Tracker.Track2("buy", "item", "cake", "coins", "40");

		// The expected strings follow the parameter map's toString, so they also fix the order in
		// which Track2's two pairs print.
		assertEquals(List.of("logEvent stage {level=3}", "logEvent buy {item=cake, coins=40}"), flurryCalls());
	}
}
