/*
 * Cancel handler for the update dialog: it stores the offered version under
 * lastdialerversionupdate in the default preferences, so DialerPrefs.isUpdateNeeded later returns
 * false for that version, and then cancels the dialog.
 */
package com.raltedor.dialer;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class VersionUpdateClickListener implements DialogInterface.OnClickListener {
	final Main mainActivity;
	private final String versionToSkip;
	
	VersionUpdateClickListener(Main main, String versionCode) {
		mainActivity = main;
		versionToSkip = versionCode;
	}
	public final void onClick(DialogInterface dialog, int id) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mainActivity.getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		// Overwrites any earlier declined version, so only the most recent one is remembered.
		editor.putString("lastdialerversionupdate", versionToSkip);
		editor.commit();
		
		dialog.cancel();
	}
}
