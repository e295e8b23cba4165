/*
 * Callback contract for delivering a received RTP buffer with an int count.
 */
package com.raltedor.dialer.ckslib;

public interface RtpListener {
    public void onRtpResponse(byte [] response, int n);
}
