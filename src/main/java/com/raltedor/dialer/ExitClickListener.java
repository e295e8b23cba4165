/*
 * Exit handler for Main's internal-error dialog: it stops CksTabService, clears call data and the
 * log, then finishes the main activity.
 */
package com.raltedor.dialer;

import android.content.DialogInterface;
import android.content.Intent;

import com.raltedor.dialer.ckslib.CksLogger;

final class ExitClickListener implements DialogInterface.OnClickListener {
	final Main mainActivity;

	ExitClickListener(Main ma) {
		mainActivity = ma;
	}
	
	public final void onClick(DialogInterface dialog, int id) {
		// Stopped before finishing so the service is not left running after the activity closes.
		mainActivity.stopService(new Intent(mainActivity.getApplicationContext(), CksTabService.class));

		// Calling close and exit
		CallController.clearCallData();
		CksLogger.clearLog();
		
		mainActivity.finish();
	}
}
