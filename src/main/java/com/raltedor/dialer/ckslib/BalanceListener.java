/*
 * Receives balance URL replies and request timeouts that CksNativeLibrary forwards.
 */
package com.raltedor.dialer.ckslib;

public interface BalanceListener {
    public void onBalanceUrlResponse(String msg);
    public void onBalanceURLRequestTimeout();
}
