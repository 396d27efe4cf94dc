/*
 * Contract for a billing backend: initialize with SKUs, request, confirm and replay purchases,
 * route activity results, and stop.
 */
package com.evrano.billing;

import android.content.Intent;

public interface BaseBillingProvider {
	boolean isSupported();
	boolean initialize(String skus);
	boolean stop();
	boolean confirmPurchase(String jsonObject);
	boolean requestPurchase(String sku);
	boolean checkPendingPurchases();
	boolean onActivityResult(int requestCode, int responseCode, Intent data);
}
