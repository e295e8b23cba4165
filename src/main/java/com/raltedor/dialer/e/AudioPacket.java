package com.raltedor.dialer.e;

/**
 * Represents an audio packet.
 */
public final class AudioPacket
{
	/**
	 * Data of the packet.
	 */
	byte data[];
	
	/**
	 * Length of the packet.
	 */
	int length;

	public AudioPacket(byte data[])
	{
		this.data = data;
		// The array is kept, not copied; length is fixed at construction.
		this.length = data.length;
	}
}

// vim:set et sw=4 sts=4 cin:
