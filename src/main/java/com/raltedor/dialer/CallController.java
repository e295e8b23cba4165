package com.raltedor.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.component.ConnectionState;
import com.raltedor.dialer.auth.AuthManager;
import com.raltedor.dialer.auth.BalanceChecker;
import com.raltedor.dialer.ckslib.CksNativeLibrary;
import com.raltedor.dialer.ckslib.StatusListener;
import com.raltedor.dialer.d.DeviceInfo;
import com.raltedor.dialer.e.AudioEngine;

/**
 * Joins the engine to the app: signs in through AuthManager, keeps each engine state in
 * CallSession and passes it to the dialer, the in-call screen and the status bar, runs the call
 * audio, and reports network and phone changes to the engine. CksTabService registers it as its
 * receiver; the same instance serves getInstance().
 */
public class CallController extends BroadcastReceiver implements StatusListener {
	private static CallController instance;
	/** Static, so a listener set before the service starts stays with the service's instance. */
	private static ConnectionListener listener;

	private final CksNativeLibrary engine;
	private final AuthManager authManager;
	private final BalanceChecker balanceChecker = new BalanceChecker();
	private AudioEngine audioEngine;

	/**
	 * Takes over from any earlier instance and begins the sign-in with the stored account.
	 */
	public CallController() {
		instance = this;
		engine = CksNativeLibrary.getInstance();
		CallSession.controller = engine;
		authManager = new AuthManager(engine);
		if (engine != null) {
			engine.addBalanceListener(balanceChecker);
			engine.addStatusListener(this);
		}
		authManager.restartAuth();
	}

	public static synchronized CallController getInstance() {
		if (instance == null)
			new CallController();
		return instance;
	}

	public void setConnectionListener(ConnectionListener connectionListener) {
		listener = connectionListener;
	}

	/** Signs in afresh with the account just saved. */
	public void applySettings() {
		authManager.forceAuth();
	}

	public void reconnect() {
		authManager.restartAuth();
	}

	public void call(String number) {
		CallSession.info = new CallSession.Info("", number);
		if (engine != null)
			engine.CallToNumber(number);
	}

	/**
	 * Passes a state of the app's own (a picked contact) to the dialer, or keeps it for the
	 * dialer's next resume while none listens.
	 */
	public void sendState(ConnectionState state, String text) {
		if (listener != null) {
			listener.onStateChanged(state, text);
		} else {
			CallSession.pendingText = text;
			CallSession.pendingAction = true;
		}
	}

	@Override
	public synchronized void onState(ConnectionState state, String msg) {
		if (state == ConnectionState.JBalanceReceived) {
			CallSession.balance = msg;
		} else if (state != ConnectionState.JContact) {
			ConnectionState previous = CallSession.state;
			CallSession.state = state;
			CallSession.message = msg;
			if (state == ConnectionState.ERegistered && previous != ConnectionState.ERegistered && engine != null)
				engine.RequestBalanceUrl();
			followCall(state, msg);
		}
		if (listener != null)
			listener.onStateChanged(state, msg);
		showInStatusBar(state);
	}

	/** Starts, updates and ends the call's audio and screen as its states come. */
	private void followCall(ConnectionState state, String msg) {
		switch (state) {
		case ECalling:
		case ERinging:
		case ECallReceiving:
		case ECallEstablished:
			// An incoming call brings its own party; an outgoing one got it from call().
			if (CallSession.info == null || (!CallSession.active && state == ConnectionState.ECallReceiving))
				CallSession.info = new CallSession.Info("", msg);
			CallSession.active = true;
			if (audioEngine == null)
				audioEngine = new AudioEngine(engine);
			if (state != ConnectionState.ECallReceiving)
				audioEngine.setRole(0);
			if (state == ConnectionState.ECallEstablished) {
				if (CallSession.info.base == 0)
					CallSession.info.base = SystemClock.elapsedRealtime();
				audioEngine.setRole(2);
			}
			showCallScreen();
			break;
		case EPaused:
			break;
		default:
			if (CallSession.active) {
				CallSession.active = false;
				stopAudio();
				showCallScreen();
			}
		}
	}

	private void stopAudio() {
		if (audioEngine != null) {
			audioEngine.stopAll();
			audioEngine = null;
		}
	}

	private void showCallScreen() {
		Context context = CksTabService.getContext();
		if (context != null)
			context.startActivity(new Intent(context, IncallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Hands the state and the call's start to CksTabService for its notification. */
	private void showInStatusBar(ConnectionState state) {
		Context context = CksTabService.getContext();
		if (context != null) {
			long base = CallSession.active && CallSession.info != null ? CallSession.info.base : 0;
			context.startService(new Intent(context, CksTabService.class)
					.putExtra("state", state.getValue()).putExtra("base", base));
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
			// A call of the phone itself holds the VoIP call while it lasts.
			String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (engine != null && CallSession.active)
				engine.SetHold(!TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState));
		} else if (DeviceInfo.isNetworkConnected(context)) {
			if (engine != null)
				engine.ConnectionStablished();
		} else {
			if (engine != null)
				engine.ConnectionLost();
			onState(ConnectionState.EConnectionError, "No Internet Connection");
		}
	}

	/** Ends any call and the sign-in, and forgets the session; the next getInstance starts anew. */
	public static synchronized void clearCallData() {
		if (instance != null) {
			if (CallSession.active)
				CallSession.end();
			instance.stopAudio();
			instance.balanceChecker.stopTimers();
			instance.authManager.detachListener();
			if (instance.engine != null)
				instance.engine.onExit();
			instance = null;
		}
		listener = null;
		CallSession.reset();
	}
}
