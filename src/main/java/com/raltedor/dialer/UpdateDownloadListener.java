package com.raltedor.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Download in the update dialog: opens the app's page in the store.
 */
final class UpdateDownloadListener implements DialogInterface.OnClickListener {
	final Main mainActivity;

	UpdateDownloadListener(Main main) {
		mainActivity = main;
	}

	public final void onClick(DialogInterface dialog, int id) {
		try {
			mainActivity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + mainActivity.getPackageName())));
		} catch (Exception e) {}

		dialog.dismiss();
	}
}
