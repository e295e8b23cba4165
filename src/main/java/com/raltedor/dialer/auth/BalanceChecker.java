package com.raltedor.dialer.auth;

import com.raltedor.dialer.CksTabService;
import com.raltedor.dialer.DialerPrefs;
import com.raltedor.dialer.Prefs;
import com.raltedor.dialer.ckslib.BalanceListener;

import java.util.Timer;

/**
 * Retrieves user balance from a balance server.
 */
public final class BalanceChecker implements BalanceListener {
	/**
	 * Polls the native library for a balance URL and starts a fetch once a usable URL arrives.
	 */
	private boolean balanceReady = false;

	/**
	 * Timer to request a balance url at intervals.
	 */
	Timer pollTimer;
	/**
	 * Second timer, cancelled together with the polling timer.
	 */
	private Timer retryTimer;

	/**
	 * Number of attempts to retrieve balance url.
	 */
	int attempts = 0;

	/**
	 * Stops polling for a balance url and resets the attempt count.
	 */
	public final synchronized void stopTimers() {
		// Resets the count so a new polling round again gets two requests.
		attempts = 0;

		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer.purge();
			pollTimer = null;
		}

		if (retryTimer != null) {
			retryTimer.cancel();
			retryTimer.purge();
			retryTimer = null;
		}
	}

	@Override
	public final void onBalanceURLRequestTimeout() {
	}

	/**
	 * Handles a balance url received from the native library.
	 */
	@Override
	public final synchronized void onBalanceUrlResponse(String url) {
		/**
		 * First kill the polling timer.
		 */
		stopTimers();

		// Only a fully ASCII URL is stored and used; any other reply restarts polling.
		if (url.matches("\\A\\p{ASCII}*\\z")) {
			/**
			 * Save the received url, then fetch the balance with it.
			 */
			Prefs.putString(CksTabService.getContext(),
					DialerPrefs.dialerBalanceUrlKey, url);
			/** Register to balance server right away */
			new BalanceFetchThread(this).start();
		} else {
			/**
			 * Start a timer to request the balance url again.
			 */
			pollTimer = new Timer();
			// First request is immediate, then every 2 seconds, until BalanceRequestTask stops it
			// after two attempts.
			pollTimer.scheduleAtFixedRate(new BalanceRequestTask(this), 0, 2000);
		}
	}
}
