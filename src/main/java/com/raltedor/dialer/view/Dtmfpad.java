package com.raltedor.dialer.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.AttributeSet;

import com.raltedor.dialer.CallSession;

/**
 * The in-call keypad: each of 0-9, * and # goes to the engine as a DTMF digit and plays its tone.
 */
public class Dtmfpad extends Dialpad implements DialpadListener {
	private ToneGenerator toneGenerator;

	public Dtmfpad(Context context, AttributeSet attrs) {
		super(context, attrs, false);
		setOnDialpadKeyListener(this);
	}

	@Override
	public void onClick(int keyCode, int toneId) {
		// The DTMF tone ids are the engine's digits: 0-9, * as 10 and # as 11.
		if (CallSession.controller != null)
			CallSession.controller.SendDtmf(toneId);
		try {
			if (toneGenerator == null)
				toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
			toneGenerator.startTone(toneId, 150);
		} catch (RuntimeException e) {
		}
	}
}
