/*
 * Plays received call audio. run builds a fresh voice-call AudioTrack at the codec's sample rate,
 * then loops while running, polling CksNativeLibrary.rtpQueue with a one-second timeout. Empty
 * polls replay a ringtone every five seconds while CallSession is ringing. The first packet on a
 * new track stops the tone, flushes the track once if the call is established, and starts
 * playback. Every packet is then decoded into a 2048-sample buffer and written to the track in
 * chunks of 80 samples. Proximity, CPU and Wi-Fi locks are refreshed on each iteration, and they
 * are released together with the track once stopPlayback clears running.
 */
package com.raltedor.dialer.e;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.ToneGenerator;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.component.ConnectionState;
import com.raltedor.dialer.CallSession;
import com.raltedor.dialer.CksTabService;
import com.raltedor.dialer.IncallActivity;
import com.raltedor.dialer.Prefs;
import com.raltedor.dialer.ckslib.CksNativeLibrary;
import com.raltedor.dialer.codecs.AudioCodec;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Audio playback thread.
 */
public final class PlaybackThread extends Thread
{
	/**
	 * Set to 1 when a new track is created, cleared once packets are being played on it.
	 */
	public static int trackStarted = 0;
	
	/**
	 * The audio track.
	 */
	private AudioTrack track;
	
	/**
	 * The codec.
	 */
	private AudioCodec codec;
	
	/**
	 * Native library.
	 */
	CksNativeLibrary nativeLib;

	/**
	 * Audio manager.
	 */
	private AudioManager audioManager;

	/**
	 * Wake locks.
	 */
	private PowerManager.WakeLock wakeLock, cpuLock;
	
	/**
	 * Whether phone is Samsung.
	 */
	static boolean isSamsung = false;

	/**
	 * Whether phone is Lenovo.
	 */
	static boolean isLenovo = false;

	/**
	 * Wifi lock.
	 */
	private WifiManager.WifiLock wifiLock;
	
	/**
	 * Whether running.
	 */
	volatile boolean running;
	
	/**
	 * Whether CPU lock was just released and there's a plan to reacquire it shortly.
	 */
	boolean lockReleased;
	
	/**
	 * Whether CPU lock is waiting to be reacquired.
	 */
	boolean lockPending;

	/**
	 * Instantiates the thread.
	 */
	public PlaybackThread(AudioCodec codec, CksNativeLibrary aNativeLib)
	{
		// AudioEngine hands this same codec instance to the capture thread, which calls init and
		// close on it, so decoding here depends on that thread's lifecycle.
		this.codec = codec;
		this.nativeLib = aNativeLib;
	}

	/**
	 * Adjusts the volume of audio streams according to the KeyEvent code.
	 * @param code The hardware key code.
	 */
	public static void adjustVolume(int code)
	{
		// Without a service context the key press is ignored. Any code other than volume-up lowers
		// the voice-call volume.
		Context appContext = CksTabService.getContext();

		if(appContext != null)
		{
			AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
	
			audioManager.adjustStreamVolume(	AudioManager.STREAM_VOICE_CALL,
												(code == KeyEvent.KEYCODE_VOLUME_UP)?
													AudioManager.ADJUST_RAISE:
													AudioManager.ADJUST_LOWER,
												AudioManager.FLAG_SHOW_UI);
		}
	}

	/**
	 * Acquires or releases proximity / CPU / Wifi locks.
	 * @param lock true to acquire the locks, false to release them.
	 */
	private void updateWakeLocks(boolean lock)
	{
		try
		{
			if (lock)
			{
				// The locks are rebuilt only after a release or while one is pending. run sets
				// lockReleased before its loop, so the first call acquires everything, and later
				// calls skip this block.
				if (this.lockReleased || this.lockPending)
				{
					this.lockPending = false;
					
					// The nested release also frees the CPU and Wi-Fi locks, so on the way back
					// out both the proximity lock and the other two are created fresh.
					updateWakeLocks(false);
	
					this.lockReleased = false;
					
					if (this.wakeLock == null)
					{
						Context appContext = CksTabService.getContext();
		
						if (appContext != null)
						{
							PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
	
							this.wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Sipdroid.Receiver");
							this.wakeLock.acquire();
						}
					}
				}
			}
			else
			{
				this.lockReleased = true;
				
				if (this.wakeLock != null)
				{
					this.wakeLock.release();
					this.wakeLock = null;
				}
			}
		}
		catch (Exception e) {}
		
		if (lock)
		{
			// The CPU and Wi-Fi locks are created together, and only while no CPU lock is held, so
			// calling this on every loop iteration does not stack acquisitions.
			if (this.cpuLock == null)
			{
				Context appContext = CksTabService.getContext();
	
				if (appContext != null)
				{
					PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
	
					WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
	
					this.cpuLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Sipdroid.Receiver");
					this.cpuLock.acquire();
	
					this.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "Sipdroid.Receiver");
					this.wifiLock.acquire();
				}
			}
		}
		else if (this.cpuLock != null)
		{
			this.cpuLock.release();
			this.cpuLock = null;
			// The Wi-Fi lock is released only together with the CPU lock, because the two are
			// always acquired as a pair.
			this.wifiLock.release();
		}
	}

	/**
	 * Writes blocks of up to 80 16-bit PCM samples to the audio output.
	 * @param buffer Contains the PCM samples to play.
	 * @param length Length of the buffer to write.
	 */
	private synchronized void writeSamples(	short buffer[],
											int length)
	{
		int offset = 0;

		// A null buffer, or a length larger than the buffer, writes nothing. A length of zero
		// skips the loop.
		if (buffer == null || buffer.length < offset + length)
			return;

		for (int i = 0; i < length; i += 80)
		{
			// For example, with a length of 200 the chunks are 80 (i=0), 80 (i=80) and min(200,
			// 240) - 160 = 40 (i=160), which adds up to all 200 samples.
			int numSamples = Math.min(length, offset + i + 80) - i - offset;
			
			try
			{
				short samplesToWrite[] = Arrays.copyOfRange(buffer, offset + i, offset + i + numSamples);

				// samplesWritten adds up the count returned by each write and is reset to zero
				// whenever run builds a new track.
				this.samplesWritten += track.write(samplesToWrite, 0, samplesToWrite.length);
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				// After any failure, the rest of this packet's chunks are dropped.
				break;
			}
			catch (Exception e)
			{
				break;
			}
		}
	}

    public final boolean isRunning() { return this.running; }

    public final void startPlayback()
    {
    	this.running = true;
        // A Thread can be started only once, so a second call throws IllegalThreadStateException,
        // which AudioEngine.setRole catches.
        start();
    }
    
    public final void stopPlayback()
    {
    	// This only clears the flag. The loop sees it after the current poll, which can take up to
    	// a second, and then releases the locks, the track and the tone generator.
    	this.running = false;
    }

	/**
	 * Receives incoming frames from the queue, decodes and plays them.
	 */
	@Override
	public final void run()
	{
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
		
        synchronized (this)
        {
        	int minBufferSize = 2 *	AudioTrack.getMinBufferSize(
				this.codec.getSampleRate(),
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT
			);
        	
    		// A track left over from an earlier run is stopped and released before it is replaced.
    		if (track != null)
    		{
    			track.stop();
    			track.release();
    		}

    		float maxVolume = AudioTrack.getMaxVolume();

    		track = new AudioTrack(													// throws
				    				AudioManager.STREAM_VOICE_CALL,
				    				this.codec.getSampleRate(),
				    				AudioFormat.CHANNEL_OUT_MONO,
				    				AudioFormat.ENCODING_PCM_16BIT,
				    				minBufferSize,
				    				AudioTrack.MODE_STREAM
			);
    		track.setStereoVolume(maxVolume, maxVolume);

    		// Marks the track as new, so the first packet that arrives goes through the start-up
    		// checks before any samples are written.
    		trackStarted = 1;
    		this.samplesWritten = 0;
        }

		Context appContext = CksTabService.getContext();
		
		if (appContext != null)
			this.audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);

		short buffer[] = new short[2048];

		try
		{
			toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME);
		}
		catch (Exception e)
		{
			toneGenerator = null;
		}

        System.gc();

		// Packets queued before this track existed are dropped.
		CksNativeLibrary.rtpQueue.clear();

		int voiceTimer = 0;

		// Whether the track was flushed once the call got established.
		boolean trackFlushed = false;

		// Forces the first updateWakeLocks(true) in the loop to acquire every lock.
		this.lockReleased = true;

		while (running)
		{
			updateWakeLocks(true);

			try
		    {
		        // Poll timeout, in milliseconds.
		        int pollTimeout = 1000;

		        packet = CksNativeLibrary.rtpQueue.poll(pollTimeout, TimeUnit.MILLISECONDS);

		        if (packet == null)
		        {
		        	/**
		        	 * Play ringtone if ringing.
		        	 */
		        	if (CallSession.state != null && CallSession.state == ConnectionState.ERinging)
		        	{
		        		// voiceTimer counts the milliseconds of empty polls while ringing. After
		        		// five timeouts it reaches 5000 and the tone restarts, and the counter
		        		// resets only when a tone generator exists.
		        		voiceTimer += pollTimeout;

		        		if(voiceTimer >= 5 * pollTimeout)
		        		{
		        			if(toneGenerator != null)
		        			{
		        				try { toneGenerator.startTone(ToneGenerator.TONE_SUP_RINGTONE); }
		        				catch (Exception ex)
		        				{
		        					// If starting the tone fails, the generator is released and
		        					// discarded, and no more tones play during this run.
		        					toneGenerator.stopTone();
		        					toneGenerator.release();
		        					toneGenerator = null;
		        				}

		        				voiceTimer = 0;
		        			}
		        		}
		        	}

		        	continue;
		        }

		        if (trackStarted != 0)	// first packet on a new track
		        {
		        	if (toneGenerator != null)
		        	{
		        		toneGenerator.stopTone();
		        		toneGenerator.release();
		        		toneGenerator = null;
		        	}

		        	// The flush happens at most once per run, on the first packet of a new track
		        	// while the call is established.
		        	if (CallSession.state != null && CallSession.state == ConnectionState.ECallEstablished && !trackFlushed)
		        	{
		        		track.pause();
		        		track.flush();
		        		track.play();

		        		trackFlushed = true;
		        	}

		        	// If the track is not initialized, the call is cancelled and the packet is
		        	// skipped. trackStarted stays set, so the next packet repeats these checks.
		        	if (track != null && track.getState() != AudioTrack.STATE_INITIALIZED)
		        	{
		        		CksNativeLibrary.getInstance().CancelCall();

		        		continue;
		        	}
		        	else if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
		        		track.play();
		        }

				trackStarted = 0;

				// The speakerphone state is made to follow IncallActivity.speakerOn on every
				// received packet.
				if(IncallActivity.speakerOn != this.audioManager.isSpeakerphoneOn())
				{
					if(IncallActivity.speakerOn)
						this.audioManager.setSpeakerphoneOn(true);
					else
						this.audioManager.setSpeakerphoneOn(false);
				}
		    }
			catch (Exception e)
		    {
				e.printStackTrace();
		    }

			// Writing happens only after the start-up checks have cleared trackStarted. The value
			// returned by decode is used as the number of samples to play from buffer.
			if (running && trackStarted == 0)
				try
				{
					if (packet.data != null)
					{
						this.writeSamples( buffer, this.codec.decode(packet.data, buffer, packet.length));

						appContext = CksTabService.getContext();

						// When the enable_loop_back preference is set, the received encoded
						// payload is also sent back out through the native library.
						if (appContext != null && Prefs.getBoolean(appContext, "enable_loop_back", false))
							this.nativeLib.SendRtp(packet.data);
					}
				}
				catch (Exception e) {}
		}

		updateWakeLocks(false);

		// An initialized track is stopped before it is released; an uninitialized one is only
		// released.
		if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED)
		{
			track.stop();
			track.release();
		}
		else if (track != null && track.getState() != AudioTrack.STATE_INITIALIZED)
			track.release();

		track = null;

		if(toneGenerator != null)
		{
			toneGenerator.stopTone();
			toneGenerator.release();
		}
	}

	/**
	 * These fields keep their values across loop iterations, so packet still holds the last polled
	 * value after a timeout.
	 */
	private AudioPacket packet;
	private ToneGenerator toneGenerator;
	private int samplesWritten;

}

// vim:set et sw=4 sts=4 cin:
