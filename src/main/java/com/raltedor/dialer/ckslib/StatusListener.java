/*
 * Receives each connection state CksNativeLibrary reports, with message text or "".
 */
package com.raltedor.dialer.ckslib;

import com.component.ConnectionState;

public interface StatusListener {
    public void onState(ConnectionState state, String msg);
}
