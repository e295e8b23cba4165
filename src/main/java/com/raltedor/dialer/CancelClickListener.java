/*
 * Dialog button handler that cancels the dialog whose button was pressed, leaving the activity
 * untouched.
 */
package com.raltedor.dialer;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final Main mainActivity;
	
	CancelClickListener(Main mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
