/*
 * Binds to the Google Play in-app billing service on construction and uses the
 * IInAppBillingService binder once the connection callback fills _service. Price lookups,
 * consumption and pending-purchase scans each run on a new thread, and results go back to the game
 * as JSON through InAppBillingManager.SendMessage. A purchase starts in requestPurchase, which
 * launches the store's buy intent, and finishes in onActivityResult, which wraps the receipt
 * together with the stored payload. The price fetch needs both the binder and the SKU list, so it
 * is started from initialize and again from onServiceConnected.
 */
package com.evrano.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayBillingProvider implements BaseBillingProvider {
	private static final String TAG = "InAppBilling";
	
	// response code
	protected static final int BILLING_RESPONSE_RESULT_OK = 0;
	protected static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	protected static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 2;
	protected static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 3;
	protected static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 4;
	protected static final int BILLING_RESPONSE_RESULT_ERROR = 5;
	protected static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 6;
	protected static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 7;
	
	/**
	 * Request code for the buy intent; onActivityResult claims only the results that carry it.
	 */
	protected static final int PURCHASE_REQUEST_CODE = 100001;

    /**
     * Reference to this instance so the anonymous ServiceConnection can call its methods.
     */
    protected GooglePlayBillingProvider self = null;
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; isSupported reports
	 * exactly this.
	 */
	protected IInAppBillingService _service;
	/**
	 * Payload of the latest requestPurchase, returned in the receipt's extra field by
	 * onActivityResult.
	 */
	protected String _payload = null;
	protected Activity _activity;
	protected String[] _skus = null;

	/**
	 * bindService is asynchronous, so _service is still null when the constructor returns, and
	 * isSupported stays false until the connection callback runs.
	 */
	public GooglePlayBillingProvider(Activity activity, String provider) {
        self = this;
		_activity = activity;
		// The service is bound by its action string, with setPackage limiting the intent to the
		// store's package.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		_activity.bindService(serviceIntent, _service_conn, Context.BIND_AUTO_CREATE);
	}

	@Override
	public boolean isSupported() {
		return _service != null;
	}

	@Override
	public boolean initialize(String skus) {
		// send back a confirmation message
		_skus = skus.split(",");
        // For example, "gold,gems" gives two SKUs; spaces are kept, so " gems" would be a separate
        // id. Prices are fetched now only if the service is already bound; otherwise
        // onServiceConnected fetches them.
        requestPrices();
		return true;
	}

	/**
	 * Does nothing unless both _service and _skus are set, so only the later of initialize and
	 * onServiceConnected starts the fetch. The worker thread loops until a lookup succeeds, then
	 * sends INIT_CALLBACK with a JSON object that maps each productId to its price.
	 */
	protected void requestPrices() {
		if (_service != null && _skus != null) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					ArrayList<String> skuList = new ArrayList<String> ();
					for (String sku : _skus)
						skuList.add(sku);
				    
					Bundle querySkus = new Bundle();
				    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
				    
				    while(true) {
					    try {
					    	// Billing API version 3, querying the listed SKUs as the inapp item
					    	// type.
					    	Bundle skuDetails = _service.getSkuDetails(3, _activity.getPackageName(), "inapp", querySkus);
					    	int response = skuDetails.getInt("RESPONSE_CODE");
					    	
					    	if (response != BILLING_RESPONSE_RESULT_OK)
					    		continue; // Check BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE ?
						    
					    	JSONObject message_object = new JSONObject();
						    ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
						    
						    // For example, entries for gold at $0.99 and gems at $1.99 produce
						    // {"gold":"$0.99","gems":"$1.99"}.
						    for (String thisResponse : responseList) {
						    	JSONObject object = new JSONObject(thisResponse);
						    	String sku = object.getString("productId");
						    	String price = object.getString("price");
								message_object.put(sku, price);
						    }
						    InAppBillingManager.SendMessage(InAppBillingManager.INIT_CALLBACK, true, message_object.toString());
						    break;
					    	
					    } catch (RemoteException e) {
							Log.i("evrano", "getSkuDetails fail.. retry in 3 seconds");
					    	try {
								Thread.sleep(3000);
							} catch (InterruptedException interrupted) {}
					    	
					    } catch (JSONException e) {
					    }
				    }
				}
			};			
			thread.start();
		}
	}
	
	@Override
	public boolean stop() {
		boolean success = false;
		// Unbinds the connection opened in the constructor.
		if (_service_conn != null) {
			_activity.unbindService(_service_conn);
			success = true;
		}
		return success;
	}

	@Override
	public boolean confirmPurchase(String json) {
		String purchaseToken;
		try {
			JSONObject purchaseData = new JSONObject(json);
			// Only the purchaseToken field is read. If the JSON is malformed or has no token, the
			// error is printed and nothing is consumed; the method returns true either way.
			purchaseToken = purchaseData.getString("purchaseToken");
			
			 // consumePurchase is a blocking binder call, so it runs on a separate thread instead
			 // of the caller's.
			 Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							_service.consumePurchase(3, _activity.getPackageName(), purchaseToken);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				};			
				thread.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean requestPurchase(String sku) {
		boolean isSuccess = false;
		try {
			// The payload joins the SKU and the service object's hash, e.g. gold_12345678, and is
			// kept in _payload for onActivityResult.
			_payload = sku + "_" + _service.hashCode();
			Bundle buyIntentBundle = _service.getBuyIntent(3, _activity.getPackageName(), sku, "inapp", _payload);
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// A bundle without a RESPONSE_CODE is treated as OK.
			int responseCode = buyIntentBundle.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);

			// Any non-OK code, such as ITEM_ALREADY_OWNED, is sent to the game as a canceled
			// BUY_CALLBACK, and the method returns false.
			if (responseCode != BILLING_RESPONSE_RESULT_OK) {
				Log.i("inapp", "response code:" + responseCode);
				InAppBillingManager.SendMessage(InAppBillingManager.BUY_CALLBACK, false, "canceled");
			} else {
				// The buy screen's result arrives in the activity's onActivityResult with
				// PURCHASE_REQUEST_CODE and must be passed on to this provider.
				_activity.startIntentSenderForResult(pendingIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
				isSuccess = true;				
			}
			
		} catch (RemoteException e) {
		} catch (IntentSender.SendIntentException e) {
		}
		
		return isSuccess;
	}

	@Override
	public boolean checkPendingPurchases() {
		// On a worker thread, pages through the owned inapp purchases and sends one
		// PENDING_CALLBACK per purchase, carrying its data, signature and an empty payload. It
		// follows continuation tokens until none is left.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					String continuationToken = null;
					int response;
					Bundle ownedItems = _service.getPurchases(3, _activity.getPackageName(), "inapp", continuationToken);
					
					while(true) {
						response = ownedItems.getInt("RESPONSE_CODE");
						if (response == 0) {
							ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
							ArrayList<String> itemDataList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
							continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
	
							for (int index = 0; index < purchaseDataList.size(); ++index) {
								String purchaseData = purchaseDataList.get(index);
								// The signature list is aligned by index with the data list, so
								// entry i of each describes the same purchase.
								String itemData = itemDataList.get(index);
								String unityMsg = InAppBillingManager.ReceiptToJson(purchaseData, itemData, "");
								InAppBillingManager.SendMessage(InAppBillingManager.PENDING_CALLBACK, true, unityMsg);
							}
							if (continuationToken == null)
								break;
							// fetch the next page of owned items
							ownedItems = _service.getPurchases(3, _activity.getPackageName(), "inapp", continuationToken);
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
		return true;
	}
	
	protected void onServiceInit() { Log.i("inapp", "init service"); }

	/**
	 * Keeps _service current; on connect it retries the price fetch, because initialize may have
	 * run before the bind finished.
	 */
	ServiceConnection _service_conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			_service = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			_service = IInAppBillingService.Stub.asInterface(service);
			self.onServiceInit();
			self.requestPrices();
		}
	};

	@Override
	public boolean onActivityResult(int requestCode, int responseCode, Intent data) {
		// Results with any other request code return false so the caller can route them elsewhere.
		boolean handled = requestCode == PURCHASE_REQUEST_CODE;
		if (handled) {
			// A missing RESPONSE_CODE extra counts as OK.
			int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			final String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

			// A user cancel sends a canceled BUY_CALLBACK; OK wraps the receipt on a worker thread
			// and sends a successful BUY_CALLBACK; any other code sends failed.
			if (response == BILLING_RESPONSE_RESULT_USER_CANCELED) {
				InAppBillingManager.SendMessage(InAppBillingManager.BUY_CALLBACK, false, "canceled");
				Log.i(TAG, "user canceled purchase");

			} else {
				if (response == BILLING_RESPONSE_RESULT_OK) {
					Thread thread = new Thread() {
						@Override
						public void run() {
							try {
								// TODO:: check signature/data
								String item_meta = InAppBillingManager.ReceiptToJson(purchaseData, dataSignature, _payload);
								InAppBillingManager.SendMessage(InAppBillingManager.BUY_CALLBACK, true, item_meta);
								Log.i(TAG, "purchase success");
							} catch (Exception ex) {
								InAppBillingManager.SendMessage(InAppBillingManager.BUY_CALLBACK, false, "failed");
								Log.i(TAG, "purchase failed");
							}
						}
					};
					thread.start();
				} else {
					Log.i(TAG, "purchase failed");
					InAppBillingManager.SendMessage(InAppBillingManager.BUY_CALLBACK, false, "failed");
				}
			}
		}
		return handled;
	}

}
