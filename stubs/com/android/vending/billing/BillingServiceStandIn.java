// Stand-in for the store's billing service, which is not rebuilt here: it answers as the store would
// for an account that has paid for nothing. Its catalogue (SKU to price) is given by its caller, and
// only a test's own addPurchase gives it an owned purchase.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
	private final Context _context;
	private final Map<String, String> _prices;
	private final Map<String, String[]> _owned = new LinkedHashMap<String, String[]>();

	public BillingServiceStandIn(Context context, Map<String, String> prices) {
		_context = context;
		_prices = prices;
	}

	public synchronized void addPurchase(String purchaseJson, String signature) throws JSONException {
		_owned.put(new JSONObject(purchaseJson).getString("purchaseToken"), new String[] {purchaseJson, signature});
	}

	/**
	 * Each detail holds only productId and price, whereas the store's detail JSON also carries
	 * fields such as type, title and description.
	 */
	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (!_prices.containsKey(sku))
				continue;
			Map<String, String> detail = new LinkedHashMap<String, String>();
			detail.put("productId", sku);
			detail.put("price", _prices.get(sku));
			details.add(new JSONObject(detail).toString());
		}
		Bundle bundle = response(0);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!_prices.containsKey(sku))
			return response(4);
		Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		Bundle bundle = response(0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(_context, 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	/**
	 * Returns every owned purchase at once and ignores type and continuationToken. Unlike the
	 * store, it gives no INAPP_PURCHASE_ITEM_LIST.
	 */
	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : _owned.values()) {
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		Bundle bundle = response(0);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return _owned.remove(purchaseToken) != null ? 0 : 8;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}
}
