/*
 * Runs on AuthManager's retry thread: it sets forceReset, sleeps four seconds and then calls
 * authenticate(). An interrupt during the sleep ends it without authenticating.
 */
package com.raltedor.dialer.auth;

/**
 * Retry thread for reauthentication.
 */
final class ReauthTask implements Runnable {
	final AuthManager owner;
	ReauthTask(AuthManager owner) {
		this.owner = owner;
	}
	@Override
	public final void run() {
		try {
			owner.forceReset = true;
			Thread.sleep(4000);
			owner.authenticate();
		} catch(Exception ex) {

		}
	}
}
