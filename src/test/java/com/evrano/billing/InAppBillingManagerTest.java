/*
 * Drives InAppBillingManager's static API against a store service bound through Robolectric, with
 * SKUs a, b and c priced. It checks the boolean returns, the JSON messages sent to the game
 * (logged under the Unity tag) and the purchases left in the store. Answers arrive asynchronously,
 * so tests poll the log. Buy results are fed in by calling onActivityResult with the request code
 * of the last buy screen.
 */
package com.evrano.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.evrano.projectn.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingManagerTest {
	/**
	 * Purchase JSON for SKU a. The store keys owned purchases by its purchaseToken, and the
	 * receipt test compares against this exact string.
	 */
	private static final String PURCHASE = "{\"productId\":\"a\",\"purchaseToken\":\"token-a\"}";

	private BillingServiceStandIn store;
	private MainActivity activity;

	@Before
	public void launchWithTheStore() {
		Application application = RuntimeEnvironment.getApplication();
		Map<String, String> prices = new HashMap<String, String>();
		prices.put("a", "$0.99");
		prices.put("b", "$1.99");
		prices.put("c", "$2.99");
		// Kept in a field so tests can add owned purchases and read the store's state back.
		store = new BillingServiceStandIn(application, prices);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "BillingService"), store);
		// Built after the store is registered, because onCreate binds billing; the idle then
		// delivers the connection.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the messages the game hears for that action, once there are as many as expected
	private static List<JSONObject> heard(String action, int count) throws Exception {
		List<JSONObject> messages = new ArrayList<JSONObject>();
		// Rereads the whole log on each try, clearing first so nothing counts twice. It gives up
		// after 100 tries 50 ms apart (about five seconds), and the assert then reports the short
		// count.
		for (int tries = 0; tries < 100 && messages.size() < count; tries++) {
			Thread.sleep(50);
			messages.clear();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
				// Each Unity log line is gameObject.method, a space, then the message, so the JSON
				// is everything after the first space.
				JSONObject message = new JSONObject(item.msg.substring(item.msg.indexOf(' ') + 1));
				if (message.getString("action").equals(action))
					messages.add(message);
			}
		}
		assertEquals(count, messages.size());
		return messages;
	}

	private void storeAnswers(int response, String data, String signature) {
		ShadowActivity shadow = shadowOf(activity);
		Intent result = new Intent().putExtra("RESPONSE_CODE", response)
				.putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
		// The result code is always RESULT_OK here, so the outcome the game hears depends on the
		// RESPONSE_CODE extra alone.
		shadow.callOnActivityResult(shadow.getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, result);
	}

	@Test
	public void supportedOnlyOnceTheStoreIsConnected() {
		assertTrue(InAppBillingManager.IsBillingSupported());

		// A second Init resets the connection. Until the new binding's callback runs on the main
		// looper, support reads false and BuyItem refuses.
		InAppBillingManager.Init(activity, 0);
		assertFalse(InAppBillingManager.IsBillingSupported());
		assertFalse(InAppBillingManager.BuyItem("a"));

		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(InAppBillingManager.IsBillingSupported());
	}

	@Test
	public void initBillingSendsThePricesOfTheAskedSkus() throws Exception {
		// Only the asked SKUs come back: c is left out, so content holds two prices.
		assertTrue(InAppBillingManager.InitBilling("a,b"));

		JSONObject message = heard("InitBilling", 1).get(0);
		assertTrue(message.getBoolean("success"));
		JSONObject prices = new JSONObject(message.getString("content"));
		assertEquals(2, prices.length());
		assertEquals("$0.99", prices.getString("a"));
		assertEquals("$1.99", prices.getString("b"));
	}

	@Test
	public void paidPurchaseSendsTheReceipt() throws Exception {
		assertTrue(InAppBillingManager.BuyItem("a"));
		storeAnswers(0, PURCHASE, "signature-a");

		JSONObject message = heard("BuyCallback", 1).get(0);
		assertTrue(message.getBoolean("success"));
		JSONObject receipt = new JSONObject(message.getString("content"));
		assertEquals(PURCHASE, receipt.getString("data"));
		assertEquals("signature-a", receipt.getString("sign"));
		// extra must begin with the SKU and an underscore; the rest is not checked.
		assertTrue(receipt.getString("extra").startsWith("a_"));
	}

	@Test
	public void canceledUnavailableOrFailedPurchasesAreReported() throws Exception {
		assertTrue(InAppBillingManager.BuyItem("a"));
		// Trace: a answered with code 1 gives canceled. A SKU the store does not list makes
		// BuyItem return false and still reports canceled. b answered with code 6 gives failed.
		storeAnswers(1, null, null);
		assertFalse(InAppBillingManager.BuyItem("not-in-store"));
		assertTrue(InAppBillingManager.BuyItem("b"));
		storeAnswers(6, null, null);

		List<JSONObject> messages = heard("BuyCallback", 3);
		assertEquals("canceled", messages.get(0).getString("content"));
		assertEquals("canceled", messages.get(1).getString("content"));
		assertEquals("failed", messages.get(2).getString("content"));
		for (JSONObject message : messages)
			assertFalse(message.getBoolean("success"));
	}

	@Test
	public void confirmConsumesThePurchase() throws Exception {
		store.addPurchase(PURCHASE, "signature-a");
		// Confirm is given the whole purchase JSON. The loop reads the store directly until
		// nothing is owned; owned starts null, so at least one read happens.
		assertTrue(InAppBillingManager.Confirm(PURCHASE));

		List<String> owned = null;
		for (int tries = 0; tries < 100 && (owned == null || !owned.isEmpty()); tries++) {
			Thread.sleep(50);
			owned = store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		}
		assertTrue(owned.isEmpty());
	}

	@Test
	public void pendingPurchasesAreSentOneByOne() throws Exception {
		store.addPurchase(PURCHASE, "signature-a");
		store.addPurchase("{\"productId\":\"b\",\"purchaseToken\":\"token-b\"}", "signature-b");
		// Two owned purchases give two PendingProduct messages, in the store's insertion order,
		// each holding data and sign.
		assertTrue(InAppBillingManager.CheckPendingPurchases());

		List<JSONObject> messages = heard("PendingProduct", 2);
		JSONObject receipt = new JSONObject(messages.get(0).getString("content"));
		assertEquals(PURCHASE, receipt.getString("data"));
		assertEquals("signature-a", receipt.getString("sign"));
		assertEquals("signature-b", new JSONObject(messages.get(1).getString("content")).getString("sign"));
	}

	@Test
	public void stopUnbindsAndLaterCallsAnswerFalse() {
		InAppBillingManager.Stop();

		// The one connection bound at launch is unbound, and each of the three calls checked
		// afterwards returns false.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		assertFalse(InAppBillingManager.IsBillingSupported());
		assertFalse(InAppBillingManager.BuyItem("a"));
		assertFalse(InAppBillingManager.CheckPendingPurchases());
	}
}
