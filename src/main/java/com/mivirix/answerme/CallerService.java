/*
 * Keeps one CallerReceiver registered for phone-state broadcasts from onCreate until onDestroy.
 * onBind returns null, so clients cannot bind and the service runs only while started.
 */
package com.mivirix.answerme;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;

/**
 * Runs while the main switch is on. One CallerReceiver instance gets every phone-state broadcast,
 * so the sensors it registers on RINGING are released by the same instance on IDLE.
 */
public class CallerService extends Service {

	private CallerReceiver callerReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		callerReceiver = new CallerReceiver();
		registerReceiver(callerReceiver, new IntentFilter(
				TelephonyManager.ACTION_PHONE_STATE_CHANGED));
	}

	@Override
	public void onDestroy() {
		// The instance stored in onCreate must be the one unregistered here; after this call,
		// phone-state broadcasts no longer reach it.
		unregisterReceiver(callerReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
