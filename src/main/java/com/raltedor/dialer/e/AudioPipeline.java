package com.raltedor.dialer.e;

/**
 * Represents an audio processing pipeline.
 */
public interface AudioPipeline
{
	/**
	 * Requests the pipeline to stop any ongoing processing and
	 * prepare for garbage collection.
	 * @return true if the pipeline has been properly stopped,
	 *         false otherwise. 
	 */
	public boolean stopAll();

	/**
	 * Sets the role of the device.
	 * @param role        Role of the device.
	 * @return true if properly set, false otherwise.
	 */
	public boolean setRole(int role);

	/**
	 * @return true if capturing ongoing, false otherwise.
	 */
	public boolean isRecording();
		
	/**
	 * @return true if playback ongoing, false otherwise.
	 */
	public boolean isPlaying();
}

// vim:set et sw=4 sts=4 cin:
