/*
 * Runnable that fades out the dialer's error layout; StateHandler posts it four seconds after an
 * EAuthTrying message that carries text.
 */
package com.raltedor.dialer.fragment;

final class AuthTryHideTask implements Runnable {
    final StateHandler handler;

    AuthTryHideTask(StateHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        handler.fragment.hideErrorLayout();
    }
}
