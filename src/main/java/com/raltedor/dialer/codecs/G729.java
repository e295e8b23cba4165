package com.raltedor.dialer.codecs;

/**
 * G.729 codec implementation.
 */
public class G729 implements AudioCodec {
	protected int sampleRate = 8000;
	protected int frameSize = 160;
    private boolean libraryLoaded = false;
    private boolean loadFailed = false;
    protected String encodingName = "G729";
	protected String codecName = "G729";
	protected String bitrate = "8kbit";
	protected int payloadType = 18;

	public native int open();	

	@Override
	public final void init() 
	{	
		// System.loadLibrary reports a missing or unloadable library with UnsatisfiedLinkError,
		// which is an Error and not an Exception, so Throwable is caught.
		try {
			System.loadLibrary("g729_jni");			
			this.libraryLoaded = true;			
		}
		catch (Throwable e) {
			this.libraryLoaded = false;
			this.loadFailed = true;
		}

		// open() runs only when the library loaded; otherwise every native method of this class
		// fails when called.
		if (this.libraryLoaded)	{
			open();
		}		
	}
	
	@Override
	public native int decode (byte in[], short lin[], int size);
	/**
	 * Encodes the given linear frame using g729.
	 * @return The size of the encoded frame.
	 */
	@Override
	public native int encode(short lin[], int offset, byte encoded[], int size);

	@Override
	public native void close();


	/**
	 * @return the sampling rate (in Hz) of this codec.
	 */
	@Override
	public final int getSampleRate()
	{
		return this.sampleRate;
	}
}
