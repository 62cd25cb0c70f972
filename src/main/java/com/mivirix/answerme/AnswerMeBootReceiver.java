package com.mivirix.answerme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Receives and handles {android.intent.action.BOOT_COMPLETED} intent action
 */
public class AnswerMeBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Boolean flag to check whether the listening service should start
		// automatically on boot or not.
		boolean runOnBoot = PreferenceManager.getDefaultSharedPreferences(
				context).getBoolean(Constants.prefKeySwitch,
				Constants.prefStoreSwitch);

		// Only start the service if the listening switch is on
		if (runOnBoot) {
			// Get the action from intent
			final String action = intent.getAction();
			// Start the service
			if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
				// Starts the service only when the stored switch is on (Constants.prefStoreSwitch
				// if never set) and the action is BOOT_COMPLETED; any other action is ignored.
				context.startService(new Intent(context, CallerService.class));
			}
		}
	}
}
