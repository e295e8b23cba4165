/*
 * Touch listener that Main attaches to every tab indicator until a profile exists.
 */
package com.raltedor.dialer;

import android.view.MotionEvent;
import android.view.View;

final class TabTouchBlocker implements View.OnTouchListener {
	final Main mainActivity;

	TabTouchBlocker(Main mainActivity) {
		this.mainActivity = mainActivity;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes only ACTION_UP while no profile is saved, so taps never select the tab; other
		// events still pass through.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (!DialerPrefs.hasProfile(mainActivity)) {
				return true;
			}
		}
		return false;
	}
}
