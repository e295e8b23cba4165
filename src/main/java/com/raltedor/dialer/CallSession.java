package com.raltedor.dialer;

import com.component.ConnectionState;
import com.raltedor.dialer.ckslib.CksNativeLibrary;

/**
 * The state of the sign-in and of the current call, as CallController last kept it. Read by the
 * screens and the audio threads.
 */
public final class CallSession {

	/**
	 * The party of a call. base is the call's start in SystemClock.elapsedRealtime() terms, 0 until
	 * it is established.
	 */
	public static final class Info {
		public final String name;
		public final String number;
		public long base;

		Info(String name, String number) {
			this.name = name;
			this.number = number;
		}
	}

	/** Last state from the engine; balance and contact states are not kept here. */
	public static ConnectionState state;
	public static String message;
	public static String balance;
	/** True from the first call state until the call ends. */
	public static boolean active;
	public static Info info;
	public static CksNativeLibrary controller;
	/** Makes capture send the "alerting" asset in place of the microphone. */
	public static boolean sendAlerting;
	/** A contact pick that came while no dialer listened, run when the dialer resumes. */
	public static boolean pendingAction;
	static String pendingText;

	public static void runPendingAction() {
		pendingAction = false;
		CallController.getInstance().sendState(ConnectionState.JContact, pendingText);
	}

	public static void end() {
		if (controller != null)
			controller.CancelCall();
	}

	public static void accept() {
		if (controller != null)
			controller.AcceptCall();
	}

	static void reset() {
		state = null;
		message = null;
		balance = null;
		active = false;
		info = null;
		pendingAction = false;
		pendingText = null;
	}
}
