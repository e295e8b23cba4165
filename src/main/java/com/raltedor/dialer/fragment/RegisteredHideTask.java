/*
 * Runnable that fades out the dialer's error layout; StateHandler posts it five seconds after an
 * ERegistered message that carries text.
 */
package com.raltedor.dialer.fragment;

final class RegisteredHideTask implements Runnable {
    final StateHandler handler;

    RegisteredHideTask(StateHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        handler.fragment.hideErrorLayout();
    }
}
