package com.raltedor.dialer;

import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Keeps the samples that the app plays through AudioTrack.write(short[]), which Robolectric's own
 * shadow drops.
 */
@Implements(AudioTrack.class)
public class PlayedAudio extends ShadowAudioTrack {
	static final List<Short> samples = new ArrayList<Short>();

	@Implementation
	protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
		synchronized (samples) {
			for (int i = 0; i < size; i++)
				samples.add(data[offset + i]);
		}
		return size;
	}
}
