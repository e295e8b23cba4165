/*
 * Button handler for the demo result dialog: it dismisses the dialog and, only when it was built
 * with the status "Success", also finishes DemoActivity.
 */
package com.raltedor.dialer;

import android.content.DialogInterface;

final class DemoResultClickListener implements DialogInterface.OnClickListener {
	private final String resultStatus;
	final DemoActivity demoActivity;

	DemoResultClickListener(DemoActivity demoAct, String status) {
		this.demoActivity = demoAct;
		resultStatus 	  = status;
	}

	public final void onClick(DialogInterface dialog, int id) {
		// This is an exact, case-sensitive match, so any other status leaves the activity open for
		// another try.
		if(resultStatus.equals("Success"))
		{
			dialog.dismiss();
			demoActivity.finish();
		}
		else
		{
			dialog.dismiss();
			return;
		}
	}
}
