/*
 * Main-thread handler that switches Main between the splash and tab layouts and reacts to version
 * checks. Message 0 shows the splash layout, starts a version check and flags a tab reload.
 * Message 1 stops the splash animations and rebuilds the tabs. Message 2 compares a store version
 * with the installed one, and message 3 gets the native library instance. Work that depends on
 * verification is skipped when appAllowed is false.
 */
package com.raltedor.dialer;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.raltedor.dialer.ckslib.CksNativeLibrary;
import com.raltedor.dialer.d.DeviceInfo;

final class MainHandler extends Handler {
	final Main mainActivity;
	MainHandler(Main ma) {
		mainActivity = ma;
	}
	
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		int what = msg.what;
		String data = "";
		if (msg.obj != null) {
			// obj is cast to String for every message; an object of any other type throws
			// ClassCastException.
			data = (String)msg.obj;
		}
		
		switch (what) {
		case 0:
			mainActivity.setContentView(R.layout.splash_layout);
		
			if((mainActivity.splashLayoutAnim != null) && (mainActivity.splashObjAnim != null)) {
				// layout
				LinearLayout splashLayout = mainActivity.findViewById(R.id.splashLayout);
				splashLayout.clearAnimation();
				splashLayout.startAnimation(mainActivity.splashLayoutAnim);
				
				LinearLayout splashObj = mainActivity.findViewById(R.id.splashObj);
				splashObj.clearAnimation();
				splashObj.startAnimation(mainActivity.splashObjAnim);
			}
			
			if (mainActivity.appAllowed) {
				new VersionCheckTask(mainActivity).execute(); // version upgrade
			}
			
			// Lets onStart rebuild the tabs if message 1 does not arrive first.
			mainActivity.pendingTabReload = true;
			break;
		case 1: // tab
			if((mainActivity.splashLayoutAnim != null) && (mainActivity.splashObjAnim != null)) {
				// layout
				LinearLayout splashLayout = mainActivity.findViewById(R.id.splashLayout);
				if (splashLayout != null) {
					splashLayout.clearAnimation();
				}
				
				LinearLayout splashObj = mainActivity.findViewById(R.id.splashObj);
				if (splashObj != null) {
					splashObj.clearAnimation();
				}
				
				mainActivity.splashLayoutAnim = null;
				mainActivity.splashObjAnim = null;
			}
			
			mainActivity.pendingTabReload = false;
			mainActivity.setupTabs();
			
			if (!mainActivity.appAllowed) {
				mainActivity.showInternalError();
			}
			
			break;
		case 2: // show update dialog, or notify update available
			if (!mainActivity.appAllowed) {
				break;
			}
			
			// Only the first two dot-separated parts are compared; e.g. "2.3.1" gives major 2 and
			// minor 3. A version with no dot, or with a non-numeric part, throws here.
			String[] versionData = data.split("\\.");
			int newMajor = Integer.parseInt(versionData[0]);
			int newMinor = Integer.parseInt(versionData[1]);
			int[] buildVersionParts		= DeviceInfo.getVersionParts(mainActivity.getApplicationContext());
			
			// The store version is newer only when its major is higher, or the majors tie and its
			// minor is higher; e.g. 2.4 is newer than installed 2.3, but 2.9 is not newer than
			// 3.0.
			if ((newMajor > buildVersionParts[0])
					|| (newMajor == buildVersionParts[0] && (newMinor > buildVersionParts[1]))) {
				// A version the user already cancelled gets only a short toast instead of the
				// dialog.
				if (DialerPrefs.isUpdateNeeded(mainActivity.getApplicationContext(), data)) {
					mainActivity.showUpdateDialog(data);
				}
				else {
					Toast.makeText(mainActivity.getApplicationContext(), "New Version Available!", Toast.LENGTH_SHORT).show();
				}
			}
			break;
			
		case 3:
			if (mainActivity.appAllowed) {
				// The returned instance is discarded; the call is made only for its effect of
				// obtaining the instance.
				CksNativeLibrary.getInstance();
			}
			break;
		}
		
		// Removes any other queued messages with the same what, so a burst of identical messages
		// is handled once.
		super.removeMessages(what);
	}

}
