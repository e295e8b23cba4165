package com.raltedor.dialer.codecs;

/**
 * Represents an audio codec.
 */
public interface AudioCodec
{
	/**
	 * @return the sampling rate (expressed in Hz) of this codec.
	 */
	int getSampleRate();
	
	/** Initializes internal data. To be called before any encoding or decoding
	 * operations.
	 */
	void init();
	
	/**
	 * Closes any internal resources held.
	 */
	void close();
	
	/**
	 * Decodes size bytes of in into lin. Callers treat the return value as the number of samples
	 * written to lin.
	 */
	int decode( byte in[], short lin[], int size);
	/**
	 * Encodes the given linear frame.
	 * @param lin The input frame, signed 16-bit mono PCM samples.
	 * @param offset The starting point from which to read samples.
	 * @param encoded Output buffer where to put the encoded frame.
	 * @return The size of the encoded frame.
	 */
	int encode(short lin[], int offset, byte encoded[], int size);

}
