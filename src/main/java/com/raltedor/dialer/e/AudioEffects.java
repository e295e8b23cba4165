/*
 * Holds at most one echo canceler, noise suppressor and automatic gain control at a time, in
 * static fields shared by every caller and bound to the audio session of a given AudioRecord.
 * attachEffects creates and enables each effect the platform reports as available. releaseEffects
 * disables, releases and clears whichever fields are set, so calling it a second time does
 * nothing.
 */
package com.raltedor.dialer.e;

import android.annotation.SuppressLint;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;

/**
 * Attaches and releases audio effects for recording.
 */
public final class AudioEffects
{
	/**
	 * Echo canceler.
	 */
	private static AcousticEchoCanceler echoCanceler = null;
	
	/**
	 * Noise suppressor.
	 */
	private static NoiseSuppressor noiseSuppressor = null;
	
	/**
	 * Gain control.
	 */
	private static AutomaticGainControl gainControl = null;
	
	/**
	 * Releases audio/DSP effect objects.
	 */
	@SuppressLint("NewApi")
	public static void releaseEffects()
	{
		if (echoCanceler != null)
		{
			echoCanceler.setEnabled(false);
			echoCanceler.release();
			echoCanceler = null;
		}
		
		if (noiseSuppressor != null)
		{
			noiseSuppressor.setEnabled(false);
			noiseSuppressor.release();
			noiseSuppressor = null;
		}
		
		if (gainControl != null)
		{
			gainControl.setEnabled(false);
			gainControl.release();
			gainControl = null;
		}
	}

	/**
	 * Attaches audio/DSP effect objects, if available.
	 * @param record The audio recording device.
	 */
	@SuppressLint("NewApi")
	public static void attachEffects(AudioRecord record)
	{
		// Below API level 16, or with a null record, nothing is attached and the static fields
		// keep their current values.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || record == null)
			return;

		if (AcousticEchoCanceler.isAvailable())
		{
			echoCanceler = AcousticEchoCanceler.create(record.getAudioSessionId());
	
			// If create returns null, that effect stays absent; an effect that is already on is
			// not enabled a second time.
			if (echoCanceler != null && !echoCanceler.getEnabled())
				echoCanceler.setEnabled(true);
		}
		
		if (NoiseSuppressor.isAvailable())
		{
			noiseSuppressor = NoiseSuppressor.create(record.getAudioSessionId());
			
			if (noiseSuppressor != null && !noiseSuppressor.getEnabled())
				noiseSuppressor.setEnabled(true);
		}
	
		if (AutomaticGainControl.isAvailable())
		{
			gainControl = AutomaticGainControl.create(record.getAudioSessionId());
			
			// Unlike the other two, gain control is enabled without first checking its current
			// state.
			if (gainControl != null)
				gainControl.setEnabled(true);
		}
	}
}
