/*
 * Hosts the plug-in. It hands itself to Util and InAppBillingManager on create, brackets each
 * visible period with Tracker start and stop, forwards activity results to the billing manager and
 * stops billing on destroy.
 */
package com.evrano.projectn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evrano.Tracker;
import com.evrano.Util;
import com.evrano.billing.InAppBillingManager;

public class MainActivity extends Activity {
	/**
	 * Tied to the main looper, so work posted through getHandler runs on the UI thread, whichever
	 * thread posts it.
	 */
	private final Handler _handler = new Handler(Looper.getMainLooper());

	public Handler getHandler() {
		return _handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.Init(this);
		InAppBillingManager.Init(this, 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Tracker.Start(this);
	}

	@Override
	protected void onStop() {
		Tracker.Stop(this);
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		InAppBillingManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		InAppBillingManager.Stop();
		super.onDestroy();
	}
}
