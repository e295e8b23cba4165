/*
 * Confirm-button handler for the clear-data dialog: it wipes every entry in the app's default
 * shared preferences, then switches Main's tab host to the Settings tab.
 */
package com.raltedor.dialer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class ClearDataClickListener implements DialogInterface.OnClickListener {
	final Main mainActivity;
	
	ClearDataClickListener(Main mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	public final void onClick(DialogInterface dialog, int id) {
		Context context = mainActivity.getApplicationContext();
		if (context != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			// commit is synchronous, so the wipe has finished before the tab switch below runs.
			editor.commit();
		}
		
		// Index 1 is Settings, following the order in which Main.setupTabs adds the tabs.
		mainActivity.tabHost.setCurrentTab(1);
	}
}
