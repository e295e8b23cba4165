/*
 * Captures microphone audio on an urgent-audio thread, amplifies it, encodes it with the shared
 * codec and sends each encoded frame through SendRtp. run sets the audio mode and creates an
 * AudioRecord with effects attached. The record is recreated whenever creation fails or the static
 * restartRequested flag is set. Each loop reads 80 samples, scales them by gainFactor with
 * clipping, and encodes them into a 10-byte frame. While CallSession.sendAlerting is set, that
 * frame is overwritten with bytes from the alerting asset. On stop it releases the record, closes
 * the asset and the codec, and restores normal audio mode.
 */
package com.raltedor.dialer.e;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import com.raltedor.dialer.CallSession;
import com.raltedor.dialer.CksTabService;
import com.raltedor.dialer.ckslib.CksNativeLibrary;
import com.raltedor.dialer.codecs.AudioCodec;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Audio capture thread.
 */
public final class RecordThread extends Thread
{
	/**
	 * Number of samples per frame.
	 */
	int frameSamples;

	/**
	 * Codec to use.
	 */
	AudioCodec codec;

	/**
	 * Native library.
	 */
	private CksNativeLibrary nativeLib;

	/**
	 * Whether thread is running.
	 */
	volatile boolean running = false;
	
	/**
	 * Whether we should restart audio capture.
	 */
	public static boolean restartRequested;
	
	public static boolean defaultEnabled = true;

	/**
	 * Gain factor, higher on devices of some manufacturers.
	 */
	public float gainFactor = 2f;

	/**
	 * Releases the audio recording object.
	 * @param record The audio record object.
	 */
	private static void releaseRecord(AudioRecord record)
	{
		// A null record is ignored. The effects are released only on the initialized path; an
		// uninitialized record is just released.
		if (record != null && record.getState() == AudioRecord.STATE_INITIALIZED)
		{
			record.stop();
			record.release();
			
			AudioEffects.releaseEffects();
		}
		else if (record != null && record.getState() != AudioRecord.STATE_INITIALIZED)
			record.release();
	}

	/**
	 * Converts the given short array to a byte array.
	 * @param array A short array.
	 * @return A byte array.
	 */
	private static byte [] toBytes(short array[])
	{
		byte result[] = new byte[array.length * 2];

		for(int i = 0; i < array.length; i++)
		{
			// Each sample is stored low byte first; for example 0x1234 becomes 0x34 then 0x12. The
			// source is zeroed as it goes, so entries that the next read does not fill stay
			// silent.
			result[i * 2] = (byte) (array[i] & 0x00FF);
			// The arithmetic shift keeps the sign, and the cast keeps only the low 8 bits of the
			// result.
			result[(i * 2) + 1] = (byte) ((array[i]) >> 8);

			// set to 0
			array[i] = 0;
		}

		return result;
	}

	public RecordThread(AudioCodec codec, CksNativeLibrary nativeLib)
	{
		this.codec = codec;
		this.frameSamples = 160;
		this.nativeLib = nativeLib;

		// Devices whose manufacturer string contains one of three names, matched
		// case-insensitively, get a gain of 3 instead of 2.
		if(android.os.Build.MANUFACTURER.toLowerCase().contains("Lenovo".toLowerCase()) ||
				android.os.Build.MANUFACTURER.toLowerCase().contains("Sony".toLowerCase()) ||
				android.os.Build.MANUFACTURER.toLowerCase().contains("Asus".toLowerCase()))
			this.gainFactor = 3f;
	}

    public final boolean isRunning() { return this.running; }

    public final void startCapture()
    {
    	this.running = true;
        this.start();
    }
    
    public final void stopCapture()
    {
    	this.running = false;
    }

	@Override
	public final void run()
	{
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		// These model-string checks set static flags declared on PlaybackThread, and they are set
		// only when capture runs.
		PlaybackThread.isSamsung = android.os.Build.MODEL.contains("SAMSUNG") ||
								   android.os.Build.MODEL.contains("SPH-") ||
								   android.os.Build.MODEL.contains("SGH-") ||
								   android.os.Build.MODEL.contains("GT-");

		PlaybackThread.isLenovo	= android.os.Build.MODEL.contains("Lenovo") ||
								  android.os.Build.MODEL.contains("lenovo");

		Context appContext = CksTabService.getContext();
		
		if (appContext != null)
		{
			AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
	
			if (audioManager.isSpeakerphoneOn())
				audioManager.setSpeakerphoneOn(false);
	
			// GINGERBREAD_MR1 is API 10, so this is the same API 11 boundary as the HONEYCOMB
			// check in the restart path.
			if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			else
				audioManager.setMode(AudioManager.MODE_IN_CALL);
		}

		int bufferSize = AudioRecord.getMinBufferSize(codec.getSampleRate(), AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			
		// A minimum of 4096 bytes or less, which includes a negative error result, is replaced by
		// 6144.
		if(bufferSize <= 4096)
			bufferSize = 6144;

		// Audio source to record from.
		int audioSource = (	Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ?
								MediaRecorder.AudioSource.VOICE_COMMUNICATION :
								MediaRecorder.AudioSource.MIC;

		// Number of samples to read at a time.
		this.frameSamples = 80;
		// At 80 samples per frame this is 10 bytes. That matches 8 kbit/s at 8000 Hz: 80 samples
		// last 10 ms, and 10 ms at 8 kbit/s is 80 bits.
		byte encoded[] =  new byte [ frameSamples / 8 ] ;
		// Holds 160 shorts, but read fills at most 80. toBytes still converts all 160, so aData
		// gets 160 shorts, of which encode is told to use read.
		short buffer[] = new short[2 * frameSamples];
		byte bbuffer[];
		AudioRecord record = null;
		InputStream auxIn = null;

		try
		{
			appContext = CksTabService.getContext();
			
			if (appContext != null)
				auxIn = appContext.getAssets().open("alerting");					// throws
		}
		catch (IOException e) {}

		// Initialized once before the loop and closed once after it, on the codec that playback
		// also uses.
		this.codec.init();

		while(this.running)
		{
			if ((record == null) || restartRequested)
			{
				try
				{
					// A restart releases the current record and re-asserts the communication audio
					// mode before a new record is built below.
					if (restartRequested)
					{
						releaseRecord(record);

						record = null;
						
						restartRequested = false;

						appContext = CksTabService.getContext();

						if (appContext != null)
						{
							AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);

							if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
							else
								audioManager.setMode(AudioManager.MODE_IN_CALL);

							audioManager.setStreamSolo(AudioManager.STREAM_RING, true);
						}

						record = null;
					}

					record = new AudioRecord(	audioSource,
												this.codec.getSampleRate(),
												AudioFormat.CHANNEL_IN_MONO,
												AudioFormat.ENCODING_PCM_16BIT,
												bufferSize
					);

					// A record that failed to initialize is released, and the loop tries again on
					// its next pass.
					if (record != null && record.getState() != AudioRecord.STATE_INITIALIZED)
					{
						releaseRecord(record);
						
						record = null;
					}

					if (record != null)
					{
						AudioEffects.attachEffects(record);

						// Effects are attached before recording starts. An interrupt during this
						// one-second sleep ends up in the catch below, which discards the record.
						Thread.sleep(1000);

						record.startRecording();

						// If recording did not actually start, the record is dropped and creation
						// is retried.
						if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
						{
							releaseRecord(record);
							
							record = null;
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();

					releaseRecord(record);
					
					record = null;

					// Creation is retried on the next iteration, as long as running is still set.
					continue;
				}
			}

			if (record == null)
				continue;

			int read = record.read(buffer, 0, frameSamples);

			// Only ERROR_BAD_VALUE skips the frame.
			if (read == AudioRecord.ERROR_BAD_VALUE)
				continue;

			bbuffer = toBytes(buffer);

			int bbuffer_len = bbuffer.length;

			int bbuffer_offset = 0;

			int bbuffer_idx;

			// Amplify the 16-bit little-endian samples, clipping at the limits.
			for (bbuffer_idx = 0; bbuffer_idx < bbuffer_len; bbuffer_idx += 2)
			{

				int bbuffer_pt1 = bbuffer[bbuffer_offset+bbuffer_idx+0] & 0xFF;

				int bbuffer_pt2 = bbuffer[bbuffer_offset+bbuffer_idx+1] * 256;

				// The unsigned low byte is combined with the sign-extended high byte; for example
				// bytes 0x34 and 0xFF give 52 | -256 = -204.
				float sample = bbuffer_pt1 | bbuffer_pt2;

				// Times the gain factor, e.g. -204 becomes -408 at 2; results beyond the 16-bit range
				// are clipped below to 32767 or -32768.
				sample *= this.gainFactor;

				if (sample >= Short.MAX_VALUE)
				{
					bbuffer[bbuffer_offset+bbuffer_idx+0] = (byte)0xFF;
					bbuffer[bbuffer_offset+bbuffer_idx+1] = (byte)0x7F;
				}
				else if (sample <= Short.MIN_VALUE)
				{
					bbuffer[bbuffer_offset+bbuffer_idx+0] = (byte)0x00;
					bbuffer[bbuffer_offset+bbuffer_idx+1] = (byte)0x80;
				}
				else
				{
					// Adding 0.5 and then truncating toward zero rounds positives half up, while
					// for example -408.0 becomes -407.
					int result = (int)(sample + 0.5f);

					bbuffer[bbuffer_offset+bbuffer_idx+0] = (byte)(result & 0xFF);
					bbuffer[bbuffer_offset+bbuffer_idx+1] = (byte)((result >> 8) & 0xFF);
				}
			}

			// Reads the amplified little-endian bytes back as 16-bit samples for the codec.
			ByteBuffer b = ByteBuffer.wrap(bbuffer);
			b.order(ByteOrder.LITTLE_ENDIAN);
			ShortBuffer sb = b.asShortBuffer();

			short[] aData = new short[bbuffer.length/2];
			sb.get(aData);
			
			// The number of samples actually read is passed as the size.
			this.codec.encode(aData, 0, encoded, read);

			if (CallSession.sendAlerting && auxIn != null)
				try
				{
					// When fewer bytes remain than one encoded frame, reset is called first. The
					// read then overwrites the microphone frame in encoded.
					if(auxIn.available() < encoded.length) auxIn.reset();

					auxIn.read(encoded,0,encoded.length);
				}
				catch (Exception e) {}

			// A frame is sent on every pass that gets this far, whether it came from the
			// microphone or from the alerting asset.
			this.nativeLib.SendRtp(encoded);
		}

		// Runs only after running is cleared, and also releases the attached effects when the
		// record was initialized.
		releaseRecord(record);

		if (auxIn != null)
			try
			{
				auxIn.close();
			}
			catch (IOException e) {}
		
		this.codec.close();

		appContext = CksTabService.getContext();

		if (appContext != null)
		{
			AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);

			// Puts the audio manager back to speaker off and normal mode.
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}

}
