/*
 * Gives Unity static entry points for in-app billing. Init creates a singleton around a Google
 * Play provider, and the wrapper methods forward to that provider, returning false when none is
 * set. Results travel back through SendMessage, which posts a JSON object with action, success and
 * optional content to the InAppBilling object's OnMessage method. The host activity must pass its
 * results to onActivityResult for a purchase to finish.
 */
package com.evrano.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingManager {

	private static final String TAG = "InAppBilling";
	public static final String UNITY_OBJECT = "InAppBilling";
	public static final String UNITY_METHOD = "OnMessage";
	public static final String INIT_CALLBACK = "InitBilling";
	public static final String BUY_CALLBACK = "BuyCallback";
	public static final String PENDING_CALLBACK = "PendingProduct";
		
	private BaseBillingProvider billingProvider = null;
	/**
	 * Created by the first Init; later Init calls only swap its provider.
	 */
	public static InAppBillingManager sInstance;

    public InAppBillingManager(Activity activity,
			BaseBillingProvider provider) {
		this.billingProvider = provider;
		Log.d(TAG, "Billing service started");
	}

	/**
	 * Each call builds a new provider, which binds the billing service again, and installs it in
	 * the singleton.
	 */
	public static void Init(Activity activity, int socialType) {
		BaseBillingProvider provider = new GooglePlayBillingProvider(activity, "");
		
		if (sInstance == null)
			sInstance = new InAppBillingManager(activity, provider);
		else
			sInstance.billingProvider = provider;
	}

	public static void Stop() {
		if (sInstance == null || sInstance.billingProvider == null) {
			Log.d(TAG, "Stopping failed, never initialized");
			return;
		}
		// The provider is dropped only when stop reports success, so a failed stop leaves it in
		// place for another attempt.
		if (sInstance.billingProvider.stop()) {
			sInstance.billingProvider = null;
		}
		Log.d(TAG, "Stopping billing service");
	}
	
	public static boolean onActivityResult(int requestCode, int responseCode, Intent data) {
		if (sInstance == null || sInstance.billingProvider == null) {
			return false;
		}
		return sInstance.billingProvider.onActivityResult(requestCode, responseCode, data);
	}
	
	public static boolean InitBilling(String json) {
		if (sInstance == null || sInstance.billingProvider == null) {
			return false;
		}
		return sInstance.billingProvider.initialize(json);
	}

	public static boolean IsBillingSupported() {
		if (sInstance == null || sInstance.billingProvider == null) {
			return false;
		}
		return sInstance.billingProvider.isSupported(); 
	}
	
	public static boolean BuyItem(String productId) {
		// Returns true only when the provider launched the buy flow; while the service is unbound,
		// the call just logs and returns false.
		if (sInstance == null || sInstance.billingProvider == null) 
			return false;
		else if (!sInstance.billingProvider.isSupported()) {
			Log.d(TAG, "No Billing Support Yet!");
		} else {
			try {
				return sInstance.billingProvider.requestPurchase(productId);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}
		
	public static boolean Confirm(String item_meta) {
		if (sInstance == null || sInstance.billingProvider == null) 
			return false;
		return sInstance.billingProvider.confirmPurchase(item_meta);
	}
	
	public static boolean CheckPendingPurchases() {
		if (sInstance == null || sInstance.billingProvider == null) 
			return false;
		return sInstance.billingProvider.checkPendingPurchases();
	}
	
	// ------------------
	// communicate utils
	// ------------------
	public static void SendMessage(String action, boolean success) {
		try {
			// Produces a message such as {"action":"InitBilling","success":true}; any failure is
			// swallowed, so no message is sent.
			JSONObject jMessage = new JSONObject().put("action", action).put("success", success);
			UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_METHOD, jMessage.toString());
		} catch (Exception e) {
		}
	}

	public static void SendMessage(String action, boolean success, String content) {
		try {
			// content is stored as a string, so JSON content such as a price map or receipt
			// arrives escaped and must be parsed a second time.
			JSONObject jMessage = new JSONObject().put("action", action).put("success", success).put("content", content);
			UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_METHOD, jMessage.toString());
		} catch (Exception e) {
		}
	}

	/**
	 * Returns an empty string if building the object fails; a null argument leaves that key out of
	 * the result.
	 */
	public static String ReceiptToJson(String data, String signature, String payload) {
		String item_meta = "";
		try {
			JSONObject jObject = new JSONObject().put("data", data).put("sign", signature).put("extra", payload);
			item_meta = jObject.toString();
		} catch (JSONException e) {
		}
		return item_meta;
	}
}
