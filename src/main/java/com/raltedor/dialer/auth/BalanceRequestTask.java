package com.raltedor.dialer.auth;

import com.raltedor.dialer.ckslib.CksNativeLibrary;

import java.util.TimerTask;

/**
 * Requests a balance url from the native library.
 */
final class BalanceRequestTask extends TimerTask {
	final BalanceChecker owner;

	BalanceRequestTask(BalanceChecker owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Runs on the Timer thread; the answer arrives later through onBalanceUrlResponse.
		CksNativeLibrary.getInstance().RequestBalanceUrl();

		owner.attempts++;

		/**
		 * Stop polling once 2 attempts have been made.
		 */
		if (owner.attempts >= 2 && owner.pollTimer != null) {
			owner.stopTimers();
		}
	}
}
