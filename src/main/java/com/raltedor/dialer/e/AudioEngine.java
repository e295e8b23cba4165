package com.raltedor.dialer.e;

import com.raltedor.dialer.ckslib.CksNativeLibrary;
import com.raltedor.dialer.codecs.AudioCodec;
import com.raltedor.dialer.codecs.G729;

/**
 * Audio processing engine, implementing an audio pipeline.
 */
public final class AudioEngine implements AudioPipeline
{
	/**
	 * Audio capture thread.
	 */
	RecordThread recordThread = null;
	
	/**
	 * Audio playback thread.
	 */
	PlaybackThread playbackThread = null;

	/**
	 * Mode of the engine. 0 creates both the capture and the playback threads.
	 */
	int mode;

	/**
	 * Instantiates the engine.
	 */
	public AudioEngine(CksNativeLibrary nativeLib)
	{
		// One codec instance is shared by both threads; RecordThread.run also calls init on it and
		// closes it when capture ends.
		AudioCodec codec = new G729();
		try
		{
			// Mode is fixed at 0, so both the capture and the playback thread are always created.
			this.mode = 0; //both

			if (this.mode >= 0)
				this.recordThread = new RecordThread(codec, nativeLib);

			if (this.mode <= 0)
				this.playbackThread = new PlaybackThread(codec, nativeLib);

			codec.init();
		}
		catch (Exception e) {}
	}

	/* (non-Javadoc)
	 * @see AudioPipeline#stopAll()
	 */
	@Override
	public final boolean stopAll()
	{
		if (this.recordThread != null)
		{
			this.recordThread.stopCapture();
			// Threads are dropped after stopping because a Thread cannot be started twice; running
			// again needs a new engine.
			this.recordThread = null;
		}
		
		if (this.playbackThread != null)
		{
			this.playbackThread.stopPlayback();
			this.playbackThread = null;
		}

		return true;
	}

	/* (non-Javadoc)
	 * @see AudioPipeline#setRole(int)
	 */
	@Override
	public final boolean setRole(int newRole)
	{
		// A second start() on the same Thread throws IllegalThreadStateException, which is ignored
		// here.
		try
		{
			// Capture starts only for roles above 1 and playback only for roles 0 or below, so
			// role 1 starts neither.
			if (newRole > 1)
				if (this.recordThread != null && !this.recordThread.isRunning())
					this.recordThread.startCapture();

			if (newRole <= 0)
				if (this.playbackThread != null && !this.playbackThread.isRunning())
					this.playbackThread.startPlayback();
		}
		catch (IllegalThreadStateException e) {}

		return true;
	}

	/* (non-Javadoc)
	 * @see AudioPipeline#isRecording()
	 */
	@Override
	public final boolean isRecording()
	{
		return this.recordThread != null ? recordThread.isRunning() : false;
	}

	/* (non-Javadoc)
	 * @see AudioPipeline#isPlaying()
	 */
	@Override
	public final boolean isPlaying()
	{
		return this.playbackThread != null ? playbackThread.isRunning() : false;
	}

}
