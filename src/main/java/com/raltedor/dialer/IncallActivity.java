/*
 * An in-call screen that shows the caller, the call state and elapsed time, and handles end,
 * accept, mute, speaker, Bluetooth and DTMF buttons. Call data is read from the static
 * CallSession: its info supplies the name, number and start time, its state chooses the label, and
 * its active flag marks a finished call. onStart turns on the screen and disables the keyguard,
 * and onStop undoes both and stops the timer, so these locks are held only while the screen is
 * visible. The speaker and Bluetooth flags are static and exclude each other, since each button
 * does nothing while the other is on.
 */
package com.raltedor.dialer;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import com.component.ConnectionState;
import com.raltedor.dialer.e.PlaybackThread;
import com.raltedor.dialer.view.Dtmfpad;

/**
 * This activity is the used for showing and changing call settings based on
 * the current state of the call
 * 
 * It also display the time elapsed since the call was established
 * 
 * Finally, adds instructions for handling button clicks
 */


public class IncallActivity  extends Activity implements View.OnClickListener {

	private PowerManager.WakeLock wakeLock;
	private KeyguardManager.KeyguardLock keyguardLock;

	private TextView nameView;
	private TextView numberView;
	TextView stateView;
	private Button endCallButton;
	private Button acceptCallButton;
	private ImageButton dtmfButton;
	private ImageButton speakerButton;
	private ImageButton micButton;
	private ImageButton bluetoothButton;
	private AudioManager audio;

	Chronometer callTimer;
	boolean timerStarted;
	private boolean muted;
	/**
	 * Static, so their value outlives this activity instance; they are reset in onCreate and again
	 * when the call ends.
	 */
	public static boolean speakerOn;
	public static boolean bluetoothOn;
	private Dtmfpad dtmfPad;

    final Handler handler = new IncallHandler(this);

	private int lastState = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lets the screen show over the lock screen and ignores touches from the cheek while the
		// phone is held to the ear.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.incall_layout);

		audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

		dtmfPad = findViewById(R.id.dtmfpad);

		callTimer = findViewById(R.id.callElapsed);
		nameView = findViewById(R.id.incall_name);
		numberView = findViewById(R.id.incall_number);
		stateView = findViewById(R.id.incall_state);

		endCallButton = findViewById(R.id.button_end_call);
		acceptCallButton = findViewById(R.id.button_accept_call);

		speakerButton = findViewById(R.id.speaker);
		dtmfButton = findViewById(R.id.dtmf);
		micButton = findViewById(R.id.mic);
		bluetoothButton = findViewById(R.id.btooth);

		endCallButton.setOnClickListener(this);
		acceptCallButton.setOnClickListener(this);
		speakerButton.setOnClickListener(this);
		dtmfButton.setOnClickListener(this);
		bluetoothButton.setOnClickListener(this);
		micButton.setOnClickListener(this);

		timerStarted = false;
		muted = false;
		speakerOn = false;
		bluetoothOn = false;

        if (CallSession.info != null) {
        	nameView.setText(CallSession.info.name);
			numberView.setText(CallSession.info.number);
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the volume and back keys, so the system changes no volume and
		// the back key never closes this screen; it only hides the DTMF pad.
		boolean retValue = true;

		switch (keyCode) {

		case KeyEvent.KEYCODE_VOLUME_UP:
			PlaybackThread.adjustVolume(keyCode);
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			PlaybackThread.adjustVolume(keyCode);
			break;

		case KeyEvent.KEYCODE_BACK:
			if (dtmfPad.getVisibility() == View.VISIBLE)
				dtmfPad.setVisibility(View.GONE);
			break;

		default:
			retValue = false;
		}

		return retValue;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Brings the view in line with the current CallSession state each time the screen returns
		// to the foreground.
		if (CallSession.state != null) {
			switch (CallSession.state) {
	        case ERinging:
	        	stateView.setText("Ringing...");
	        	break;
	        case ECallEstablished:
        		if (CallSession.info != null) {

        			// Base and start are applied only on the first established resume; later
        			// resumes rely on onStart to restart the stopped timer.
        			if (!timerStarted) {

						callTimer.setTextColor(Color.BLUE);
	        			callTimer.setBase(CallSession.info.base);
	        			callTimer.start();

	        			timerStarted = true;
        			}

	        		stateView.setText("Call Established");
        		}
	        	break;
	        case ECallReceiving:
	        	stateView.setText("Ringing...");
	        	// The accept button appears only for an incoming call, and the accept click hides
	        	// it again.
	        	acceptCallButton.setVisibility(View.VISIBLE);
	        	break;
	        case ECalling:
	        	stateView.setText("Calling...");
	        	break;
			default:
				break;
			}
        }

        // An inactive session shows the terminated text and stops the timer, then posts message 0
        // to the handler after 2000 ms.
        if (!CallSession.active) {
        	stateView.setTextColor(Color.RED);
        	stateView.setText("Call Terminated");
        	callTimer.stop();

        	if (bluetoothOn) {
        		audio.stopBluetoothSco();
        	}

        	handler.sendEmptyMessageDelayed(0, 2000);

        	speakerOn = false;
            bluetoothOn = false;
        }
	}

	/**
	 * Marks the timer that IncallHandler started, so resumes keep counting from the call's start.
	 */
	final void onCallEstablished() {
		timerStarted = true;
	}

	@Override
	public void onStart() {
		super.onStart();

		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);

		// Together, the two flags turn the screen on and keep it bright while the call screen is
		// visible.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "PlDialer.PWLock");
		wakeLock.acquire();

		KeyguardManager km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);

		keyguardLock = km.newKeyguardLock("PlDialer.KYLock");
		keyguardLock.disableKeyguard();

		// Because a Chronometer shows the elapsed time since base, restarting it with the call's
		// base includes the time it was stopped in the background.
		if (callTimer != null && CallSession.info != null && timerStarted) {

			callTimer.setBase(CallSession.info.base);
			callTimer.start();
		}
	}

	@Override
	public void onStop() {

		super.onStop();

		// isHeld guards against releasing a lock that is not held, which would throw.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}

		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
			keyguardLock = null;
		}

		if (callTimer != null)
			callTimer.stop();
	}

	@Override
	public void onClick(View v) {

		// While the DTMF pad is visible, every button here is ignored; the back key in onKeyDown
		// is what hides the pad.
		if (dtmfPad.getVisibility() == View.VISIBLE)
			return;

		switch(v.getId()) {

		case R.id.button_end_call:
			CallSession.end();
			break;

		case R.id.button_accept_call:
			acceptCallButton.setVisibility(View.GONE);
			CallSession.accept();
			break;

		case R.id.mic:
			// Mute applies only to an established call; the icon changes only when a controller
			// exists.
			if (CallSession.state != null && CallSession.state == ConnectionState.ECallEstablished) {
				if (muted) {

					if (CallSession.controller != null) {
						CallSession.controller.SetMute(false);
						micButton.setImageResource(R.drawable.incall_mic2);
					}
				}
				else {

					if (CallSession.controller != null) {
						CallSession.controller.SetMute(true);
						micButton.setImageResource(R.drawable.incall_mic);
					}
				}

				muted = !muted;
			}
			break;

		case R.id.btooth:

			// Bluetooth cannot be switched while the speaker is on.
			if (speakerOn)
				break;

			if ((CallSession.state != null && CallSession.state == ConnectionState.ECallEstablished) || CallSession.state == ConnectionState.ERinging) {
				if (bluetoothOn) {
					audio.stopBluetoothSco();
					bluetoothOn = false;
					bluetoothButton.setImageResource(R.drawable.incall_btooth2);
				}
				else {
					// Any running SCO connection is stopped before a new one starts, so only one
					// is active.
					audio.stopBluetoothSco();
					audio.startBluetoothSco();
					bluetoothOn = true;
					bluetoothButton.setImageResource(R.drawable.incall_btooth);
				}
			}
			break;

		case R.id.speaker:

			// The speaker cannot be switched while Bluetooth is on.
			if (bluetoothOn)
				break;

			if ((CallSession.state != null && CallSession.state == ConnectionState.ECallEstablished) || CallSession.state == ConnectionState.ERinging) {
				// Only the icon and the shared speakerOn flag change here; no audio routing call
				// is made in this method.
				if (speakerOn) {

					speakerButton.setImageResource(R.drawable.incall_speaker2);
				}
				else {

					speakerButton.setImageResource(R.drawable.incall_speaker);
				}

				speakerOn = !speakerOn;
			}
			break;

		case R.id.dtmf:
			// The DTMF pad can be opened only during an established call.
			if (CallSession.state != null && CallSession.state == ConnectionState.ECallEstablished) {
				if (dtmfPad.getVisibility() == View.GONE)

					dtmfPad.setVisibility(View.VISIBLE);

				else

					dtmfPad.setVisibility(View.GONE);
			}
			break;

		default:
		}
	}

}
