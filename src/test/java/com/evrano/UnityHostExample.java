/*
 * Runs the plug-in's main paths in one test and prints what they produce instead of asserting it:
 * a toast, a vibration, an analytics event, billing support, price loading and a cancelled
 * purchase. Billing answers arrive asynchronously and show up in the log under the Unity tag, so
 * the test waits for one before buying.
 */
package com.evrano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.android.vending.billing.BillingServiceStandIn;
import com.evrano.billing.InAppBillingManager;
import com.evrano.projectn.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

// The README's start: Android launches MainActivity with the store's stand-in bound, then this plays the
// game's scripts, calling the plug-in's static methods, and prints what the game and the device get.
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void playTheGamesPart() throws Exception {
		// Sends every log line, the Unity and Flurry ones included, to standard output, so the run
		// shows what the game and analytics receive.
		ShadowLog.stream = System.out;
		Application application = RuntimeEnvironment.getApplication();
		Map<String, String> prices = new HashMap<String, String>();
		prices.put("cake_pack", "$0.99");
		prices.put("coin_pack", "$1.99");
		// Registered before the activity is built, because onCreate starts the binding.
		// Robolectric hands this store service to a bind made with this action and package.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "BillingService"), new BillingServiceStandIn(application, prices));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling the main looper delivers the service connection callback, and only after that
		// does billing report itself supported.
		shadowOf(Looper.getMainLooper()).idle();

		Util.ToastMessage("Welcome back!");
		// The toast appears only once the main looper runs the posted work.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

		Util.Vibrate(200);
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		System.out.println("vibrator: " + shadowOf(vibrator).getMilliseconds() + " ms");

		Tracker.Track1("stage_clear", "stage", "1");

		System.out.println("billing supported: " + InAppBillingManager.IsBillingSupported());
		InAppBillingManager.InitBilling("cake_pack,coin_pack");
		// Polls up to 100 times, 50 ms apart (about five seconds), until any message reaches the
		// game, so the prices are loaded before BuyItem.
		for (int tries = 0; tries < 100 && ShadowLog.getLogsForTag("Unity").isEmpty(); tries++)
			Thread.sleep(50);

		InAppBillingManager.BuyItem("cake_pack");
		// BuyItem starts the store's PendingIntent for a result. Robolectric records it as an
		// IntentSenderRequest, and the result must carry that request code back.
		ShadowActivity.IntentSenderRequest buyScreen = shadowOf(activity).getLastIntentSenderRequest();
		System.out.println("started: the store's buy screen, request code " + buyScreen.requestCode);
		// the player leaves the buy screen without paying
		shadowOf(activity).callOnActivityResult(buyScreen.requestCode, Activity.RESULT_CANCELED,
				new Intent().putExtra("RESPONSE_CODE", 1));
	}
}
