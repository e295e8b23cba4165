/*
 * Drives the dialer through its keypad, the in-call screen and broadcasts on top of the AppHarness
 * setup. It checks each outcome against the engine calls logged since the test began and against
 * CallSession. Tests usually start with signedIn(), then dial, then read the in-call screen from
 * the activity intents that CallController started.
 */
package com.raltedor.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;

import com.component.ConnectionState;
import com.raltedor.dialer.ckslib.CksNativeLibrary;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class CallTest extends AppHarness {

	/**
	 * Each label is clicked wherever it appears in the keypad view tree.
	 */
	private static void dial(Main main, String... keys) {
		View keypad = main.findViewById(R.id.dialerFragmentKeypad);
		for (String key : keys)
			press(keypad, key);
	}

	/** The in-call screen that CallController asked for, shown as Android would show it. */
	private static ActivityController<IncallActivity> callScreen() {
		// All started activities are drained and the last in-call intent is kept. If there was
		// none, the build gets a null intent.
		Intent shown = null;
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			if (started.getComponent().getClassName().equals(IncallActivity.class.getName()))
				shown = started;
		return Robolectric.buildActivity(IncallActivity.class, shown).setup();
	}

	@Test
	public void keypadFillsTheNumberWithPlusOnlyFirst() {
		Main main = signedIn();
		EditText number = main.findViewById(R.id.EditTextPhoneNumber);

		// The second "+" is not in the expected "+12#", so "+" only takes effect as the first
		// character.
		dial(main, "+", "1", "2", "+", "#");
		assertEquals("+12#", number.getText().toString());
		dial(main, "Del");
		assertEquals("+12", number.getText().toString());
		dial(main, "Clear");
		assertEquals("", number.getText().toString());
	}

	@Test
	public void callFromTheKeypadOpensTheCallScreenAndEndTerminatesIt() {
		Main main = signedIn();
		dial(main, "5", "5", "5", "Call");
		assertTrue(engineCalls().contains("CallToNumber 555"));

		ActivityController<IncallActivity> screen = callScreen();
		IncallActivity incall = screen.get();
		assertEquals("555", text(incall, R.id.incall_number));
		assertEquals("Call Established", text(incall, R.id.incall_state));
		Chronometer timer = incall.findViewById(R.id.callElapsed);
		// The chronometer must count from the start that followCall recorded when the call became
		// established.
		assertEquals(CallSession.info.base, timer.getBase());
		assertTrue(CallSession.info.base <= SystemClock.elapsedRealtime());

		incall.findViewById(R.id.button_end_call).performClick();
		assertFalse(CallSession.active);
		// The pause, new intent and resume replay how Android would deliver CallController's
		// second startActivity to the open screen.
		screen.pause().newIntent(new Intent(incall, IncallActivity.class)).resume();
		assertEquals("Call Terminated", text(incall, R.id.incall_state));
		// The screen closes itself within 2.5 s of showing the terminated state.
		idle(2500);
		assertTrue(incall.isFinishing());

		idle(1500);
		// An empty number with Call refills the last number "555" instead of dialling, so only one
		// CallToNumber is logged.
		dial(main, "Clear", "Call");
		assertEquals("555", ((EditText) main.findViewById(R.id.EditTextPhoneNumber)).getText().toString());
		assertEquals(1, engineCalls("CallToNumber").size());
	}

	@Test
	public void noCallWhileNotRegistered() {
		saveAccount();
		// The service is never started, so there is no sign-in and Call must not reach the engine.
		Main main = launchMain();
		dial(main, "5", "Call");
		assertFalse(engineCalls().toString().contains("CallToNumber"));
	}

	@Test
	public void incomingCallIsAccepted() {
		signedIn();
		// The engine reports a ringing incoming call with an empty party text.
		CksNativeLibrary.getInstance().UpdateDialerState(ConnectionState.ECallReceiving.getValue(), "", 0);
		IncallActivity incall = callScreen().get();
		assertEquals("Ringing...", text(incall, R.id.incall_state));
		assertEquals(View.VISIBLE, incall.findViewById(R.id.button_accept_call).getVisibility());

		incall.findViewById(R.id.button_accept_call).performClick();
		assertTrue(engineCalls().contains("AcceptCall"));
		// Accepting must bring the session to established, and that hides the accept button.
		assertEquals(ConnectionState.ECallEstablished, CallSession.state);
		assertEquals(View.GONE, incall.findViewById(R.id.button_accept_call).getVisibility());
	}

	@Test
	public void inCallKeysSendDtmfMuteSpeakerAndVolumeAndBackClosesThePad() throws Exception {
		Main main = signedIn();
		dial(main, "7", "Call");
		IncallActivity incall = callScreen().get();
		View pad = incall.findViewById(R.id.dtmfpad);

		// The mic button mutes, so exactly one "SetMute 1" is expected.
		incall.findViewById(R.id.mic).performClick();
		incall.findViewById(R.id.dtmf).performClick();
		assertEquals(View.VISIBLE, pad.getVisibility());
		press(pad, "5");
		press(pad, "*");
		press(pad, "#");
		incall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, pad.getVisibility());

		assertEquals("[SetMute 1]", engineCalls("SetMute").toString());
		// The pad sends tone ids, so * and # arrive as 10 and 11.
		assertEquals("[SendDtmf 5, SendDtmf 10, SendDtmf 11]", engineCalls("SendDtmf").toString());

		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
		incall.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// One volume-up press on the voice call stream moves it from 3 to 4.
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		incall.findViewById(R.id.speaker).performClick();
		// The speaker may switch on after the click returns, so the test waits for it.
		waitFor(audio::isSpeakerphoneOn);
		assertTrue(audio.isSpeakerphoneOn());
	}

	@Test
	public void callOfThePhoneItselfHoldsTheVoipCall() {
		Main main = signedIn();
		dial(main, "9", "Call");
		for (String phone : new String[] { TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE }) {
			main.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
					.putExtra(TelephonyManager.EXTRA_STATE, phone));
			idle(100);
		}
		// OFFHOOK and then IDLE must give hold on and then hold off, in that order.
		assertEquals("[SetHold 1, SetHold 0]", engineCalls("SetHold").toString());
	}

	@Test
	public void capturedAudioComesBackThroughPlayback() throws Exception {
		Main main = signedIn();
		// The list is locked for every access because the playback thread adds to it while the
		// test reads.
		synchronized (PlayedAudio.samples) {
			PlayedAudio.samples.clear();
		}
		dial(main, "8", "Call");
		// A real sleep lets the capture and playback threads run for about 2.5 s of audio.
		Thread.sleep(2500);
		CallSession.end();

		List<Short> played;
		synchronized (PlayedAudio.samples) {
			played = new ArrayList<Short>(PlayedAudio.samples);
		}
		// zeroCrossings reads the last 800 samples, so at least that many are needed.
		assertTrue(played.size() >= 800);
		// the far end echoes the 1 kHz tone, which plays back once the codec settled
		int crossings = zeroCrossings(played);
		// At 8 kHz a 1 kHz tone has 8 samples per period and two sign changes per period. The 100
		// periods in 100 ms give about 200 crossings, and ±20 allows for codec effects.
		assertTrue("crossings " + crossings, crossings >= 180 && crossings <= 220);
	}
}
